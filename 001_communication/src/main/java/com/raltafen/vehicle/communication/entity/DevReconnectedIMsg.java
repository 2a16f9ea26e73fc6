/*
 * Body that a vehicle sends when it reconnects: its MAC address, position, map, current order,
 * whether it holds a task, and its carry state. The HandleBy annotation names ReconnectedHandler
 * for it.
 */
package com.raltafen.vehicle.communication.entity;

import com.raltafen.vehicle.communication.annotations.HandleBy;
import com.raltafen.vehicle.communication.messageHandler.ReconnectedHandler;

/**
 * 车辆重连 VEHICLE->RCS: the MAC address, position, map, order and task and carry state.
 */
@HandleBy(handlerClass = ReconnectedHandler.class)
public class DevReconnectedIMsg implements MessageBody {
    private String macAddr;
    /**
     * Boxed, so a coordinate missing from the JSON stays null. VehicleSessionTest sends a
     * reconnect without y and gets error 2, warnId 2.
     */
    private Double x;
    private Double y;
    private Long mapId;
    private Long orderId;
    /**
     * Primitive, so an absent isExistTask or carryState reads as 0.
     */
    private int isExistTask;
    private int carryState;

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public int getIsExistTask() {
        return isExistTask;
    }

    public void setIsExistTask(int isExistTask) {
        this.isExistTask = isExistTask;
    }

    public int getCarryState() {
        return carryState;
    }

    public void setCarryState(int carryState) {
        this.carryState = carryState;
    }
}
