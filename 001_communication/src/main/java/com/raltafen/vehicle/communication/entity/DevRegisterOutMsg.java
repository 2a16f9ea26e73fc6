package com.raltafen.vehicle.communication.entity;

import com.alibaba.fastjson.JSONArray;

/**
 * 设备注册的响应消息体: the session id, the vehicle's name, the warn id and the maps of its domain
 * (id and name).
 */
public class DevRegisterOutMsg implements MessageBody {
    private String sessionId;
    private String name;
    private int warnId;
    private JSONArray mapInfo;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWarnId() {
        return warnId;
    }

    public void setWarnId(int warnId) {
        this.warnId = warnId;
    }

    public JSONArray getMapInfo() {
        return mapInfo;
    }

    public void setMapInfo(JSONArray mapInfo) {
        this.mapInfo = mapInfo;
    }
}
