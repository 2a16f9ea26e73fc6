/*
 * Inbound statistics report from a vehicle, filled by fastjson from the JSON body and handled, per
 * @HandleBy, by VehicleStatisticsMessageHandler.
 */
package com.raltafen.vehicle.communication.entity;

import com.alibaba.fastjson.JSONArray;
import com.raltafen.vehicle.communication.annotations.HandleBy;
import com.raltafen.vehicle.communication.messageHandler.VehicleStatisticsMessageHandler;

/**
 * Vehicle->RCS统计数据上报
 */
@HandleBy(handlerClass = VehicleStatisticsMessageHandler.class)
public class VehicleStatisticsIMsg extends SessionMsg {
    /**
     * 各动作执行次数，由JsonArray
     */
    private JSONArray actionNum;
    /**
     * 行驶里程
     */
    private String distance;
    /**
     * 碰撞次数
     */
    private Integer bumpCount;
    /**
     * 累计运行时间
     */
    private String runningTime;

    /**
     * actionNum is kept as a raw fastjson JSONArray, so its elements are not mapped to any type
     * here and callers must read them untyped.
     */
    public JSONArray getActionNum() {
        return actionNum;
    }

    public void setActionNum(JSONArray actionNum) {
        this.actionNum = actionNum;
    }

    /**
     * distance and runningTime arrive as strings, so any arithmetic on them needs parsing first;
     * all four fields stay null when the JSON leaves them out.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * This is an Integer, so a report without bumpCount leaves it null rather than 0.
     */
    public Integer getBumpCount() {
        return bumpCount;
    }

    public void setBumpCount(Integer bumpCont) {
        this.bumpCount = bumpCont;
    }

    public String getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(String runningTime) {
        this.runningTime = runningTime;
    }
}
