/*
 * Contract for handling one decoded message and returning a reply message, or null as several
 * handlers do.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageBody;

public interface MessageHandler<T extends MessageBody> {
	
	Message handleMessage(Message<T> msg);

}
