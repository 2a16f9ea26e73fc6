/*
 * Handles a vehicle's disconnection notice after the session check. When the body's disconnect
 * flag is set, it drops the session's channel from the container and evicts the vehicle from the
 * info service cache.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.raltafen.vehicle.communication.entity.DisConnectedIMsg;
import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.netty.ChannelContainer;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DevDisconnectedHandler extends AbstractUpStreamMsgHandler<DisConnectedIMsg> {
	private Logger logger = LoggerFactory.getLogger(DevDisconnectedHandler.class);
	@Resource
	ChannelContainer channelContainer;


	@Override
	protected Message doHandle(MessageHead head, DisConnectedIMsg body, VehicleBO v) {
		if(body.isDisconnect()){
			logger.info("**************the vehicle ["+v.getDto().getSessionId()+"] Active Disconnection**************");
			// Once the channel is removed here, a later successful order write finds no channel
			// and schedules no resend.
			channelContainer.remove(v.getDto().getSessionId());
			logger.warn("the vehicle ["+v.getDto().getSessionId()+"] disconnected, and remove cache");
			vehicleInfoApi.removeVehicleFromCache(body.getSessionId());
		}

		// No reply is returned, whether or not the flag was set.
		return null;
	}
}
