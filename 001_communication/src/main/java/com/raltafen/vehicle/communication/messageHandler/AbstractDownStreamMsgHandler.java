/*
 * Base for handlers of downstream message types. Once the parent's session check passes,
 * doHandleBefore forwards straight to the subclass's doHandle with the same head, body and cached
 * vehicle.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.entity.SessionMsg;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

public abstract class AbstractDownStreamMsgHandler<T extends SessionMsg> extends AbstractSessionMsgHandler<T> {
	
	@Override
	protected Message doHandleBefore(MessageHead head, T body, VehicleBO v) {
		
		return this.doHandle(head,body,v);
		
	}
	
	//如果小车身份验证成功,继续执行这个方法
	protected abstract Message doHandle(MessageHead head,T body, VehicleBO v);
}
