/*
 * Inbound session message carrying one boolean, disconnect, which is false unless the JSON sets
 * it; @HandleBy names DevDisconnectedHandler for it.
 */
package com.raltafen.vehicle.communication.entity;

import com.raltafen.vehicle.communication.annotations.HandleBy;
import com.raltafen.vehicle.communication.messageHandler.DevDisconnectedHandler;

/*****************************************************************************
 *
 * DisConnectedIMsg 车辆断开通信
 */
@HandleBy(handlerClass = DevDisconnectedHandler.class)
public class DisConnectedIMsg extends SessionMsg {

	private boolean disconnect;

	public boolean isDisconnect() {
		return disconnect;
	}

	public void setDisconnect(boolean disconnect) {
		this.disconnect = disconnect;
	}

}
