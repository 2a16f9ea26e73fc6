/*
 * Register request body that holds only the MAC address, paired by HandleBy with
 * RegisterMessageHandler. A MAC that matches no known vehicle gets error 2 and warnId 1.
 */
package com.raltafen.vehicle.communication.entity;

import com.raltafen.vehicle.communication.annotations.HandleBy;
import com.raltafen.vehicle.communication.messageHandler.RegisterMessageHandler;

/**
 * 设备注册 VEHICLE->RCS: the vehicle's MAC address.
 */
@HandleBy(handlerClass = RegisterMessageHandler.class)
public class DevRegisterIMsg implements MessageBody {
    private String macAddr;

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }
}
