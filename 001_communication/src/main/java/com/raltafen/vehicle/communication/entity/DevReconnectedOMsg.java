/*
 * Reply body to a reconnect: the vehicle's name, the id of its new session and a warn id, which
 * VehicleSessionTest expects to be 0 on success.
 */
package com.raltafen.vehicle.communication.entity;

/**
 * 车辆重连的响应消息体.
 */
public class DevReconnectedOMsg implements MessageBody {
    private String name;
    private String sessionId;
    private long warnId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getWarnId() {
        return warnId;
    }

    public void setWarnId(long warnId) {
        this.warnId = warnId;
    }
}
