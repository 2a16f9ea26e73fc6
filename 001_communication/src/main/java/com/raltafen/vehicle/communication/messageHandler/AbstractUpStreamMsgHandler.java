/*
 * Base for handlers of upstream message types. doHandleBefore passes the authenticated head, body
 * and cached vehicle straight to doHandle, the same forwarding the downstream base does.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.entity.SessionMsg;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

public abstract class AbstractUpStreamMsgHandler<T extends SessionMsg> extends AbstractSessionMsgHandler<T> {

	protected abstract Message doHandle(MessageHead head, T body, VehicleBO v);
	
	@Override
	protected Message doHandleBefore(MessageHead head, T body, VehicleBO v) {
		
		return this.doHandle(head,body,v);
		
	}
}
