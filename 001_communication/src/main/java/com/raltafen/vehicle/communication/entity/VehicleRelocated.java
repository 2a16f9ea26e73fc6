/*
 * Inbound relocation report from a vehicle, filled by fastjson from the JSON body and handled, per
 * @HandleBy, by VehicleRelocatedHandler.
 */
package com.raltafen.vehicle.communication.entity;

import com.raltafen.vehicle.communication.annotations.HandleBy;
import com.raltafen.vehicle.communication.messageHandler.VehicleRelocatedHandler;

/**
 * agv定位消息
 */
@HandleBy(handlerClass = VehicleRelocatedHandler.class)
public class VehicleRelocated extends SessionMsg {

    /**
     * 地图id
     */
    private String mapId;
    /**
     * 点编号
     */
    private String pointCode;
    /**
     * X坐标
     */
    private double x;
    /**
     * Y坐标
     */
    private double y;
    /**
     * 是否是机器人重定位
     */
    private boolean robotReloc;

    /**
     * mapId is a String here, while InfoReportIMsg carries mapId as a long, so the two need a
     * conversion before they can be compared.
     */
    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getPointCode() {
        return pointCode;
    }

    public void setPointCode(String pointCode) {
        this.pointCode = pointCode;
    }

    /**
     * When the JSON omits them, robotReloc defaults to false and x and y to 0.0, so a missing
     * coordinate cannot be told apart from a real zero.
     */
    public boolean isRobotReloc() {
        return robotReloc;
    }

    public void setRobotReloc(boolean robotReloc) {
        this.robotReloc = robotReloc;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
