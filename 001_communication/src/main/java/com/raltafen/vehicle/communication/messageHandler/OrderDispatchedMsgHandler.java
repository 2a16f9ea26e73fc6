/*
 * Treats the vehicle's order-dispatched packet as an acknowledgement. It cancels the resend task
 * that the order listener stored on the session's channel, so the order stops being rewritten
 * every 15 seconds.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.raltafen.vehicle.communication.constants.NettyConstant;
import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.entity.OrderDispatchedIMsg;
import com.raltafen.vehicle.communication.netty.ChannelContainer;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

import io.netty.channel.Channel;

import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class OrderDispatchedMsgHandler extends AbstractUpStreamMsgHandler<OrderDispatchedIMsg> {
	private Logger logger = LoggerFactory.getLogger(OrderDispatchedMsgHandler.class);
	@Resource
	ChannelContainer container;
	@Override
	protected Message doHandle(MessageHead head, OrderDispatchedIMsg body, VehicleBO v) {
		String sessionId = body.getSessionId();
		Channel channel = container.get(sessionId);
		if(channel!=null){
			Future future = channel.attr(NettyConstant.ATTRIBUTE_KEY_FUTURE).get();
			if(future!=null){
				// cancel returns false if the task was already cancelled or done. With no channel
				// or no stored task nothing happens, and no reply is sent in any case.
				boolean ret = future.cancel(true);
				logger.info("Order Dispatched Response; cancel callable => " + ret);
			}
		}
		return null;
	}
}
