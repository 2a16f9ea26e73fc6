/*
 * Gatekeeper shared by session-bound handlers: handleMessage looks up the cached vehicle by the
 * body's session id before any subclass code runs. The method is final, so every subclass goes
 * through this check. A known session goes on to doHandleBefore with its cached vehicle. An
 * unknown session gets a reply built from a copy of the incoming head, marked UNAUTN_ERR, with a
 * failed OperationStatus carrying code 1.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.alibaba.dubbo.config.annotation.Reference;
import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageBody;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.entity.OperationStatus;
import com.raltafen.vehicle.communication.entity.SessionMsg;
import com.raltafen.vehicle.communication.enums.ErrorEnum;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

public abstract class AbstractSessionMsgHandler<T extends SessionMsg> implements MessageHandler<T> {
	
	@Reference(version = "${vehicle.service.version}")
	VehicleInfoApi vehicleInfoApi;

	@Override
	public final Message handleMessage(Message<T> msg) {
		
		T inBody = msg.getMsgBody();
		
		// 校验session id合法性
		VehicleBO v = vehicleInfoApi.queryCacheVehicleById(inBody.getSessionId());
		if(v != null){
			return this.doHandleBefore(msg.getMsgHead(), inBody, v);
		}else{
			MessageHead outHead = msg.getMsgHead().duplicate();
			outHead.setError(ErrorEnum.UNAUTN_ERR.getErrCode());
			
			MessageBody outBody = OperationStatus.fail(1);
			return new Message(outHead, outBody);
		}
	}

	protected abstract Message doHandleBefore(MessageHead head, T body, VehicleBO v);
}
