/*
 * Contract for components that consume events once listen() is called.
 */
package com.raltafen.vehicle.communication.listener;

public interface MessageListener {

	void listen();
}
