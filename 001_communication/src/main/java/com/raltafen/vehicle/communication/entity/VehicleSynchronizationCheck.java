/*
 * Inbound message a vehicle sends once connected, giving its software and hardware type as strings
 * and mapMd5 as a list of strings. fastjson fills it from the JSON body, and @HandleBy names
 * VehicleSynchronizationCheckHander for it. Any field missing from the JSON stays null.
 */
package com.raltafen.vehicle.communication.entity;

import com.raltafen.vehicle.communication.annotations.HandleBy;
import com.raltafen.vehicle.communication.messageHandler.VehicleSynchronizationCheckHander;

import java.util.List;

/**
 * 车辆和管理系统通信成功后机器人同步消息
 */
@HandleBy(handlerClass = VehicleSynchronizationCheckHander.class)
public class VehicleSynchronizationCheck extends SessionMsg {

    private String softwareType;
    private String hardwareType;
    private List<String> mapMd5;

    public String getSoftwareType() {
        return softwareType;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public void setHardwareType(String hardwareType) {
        this.hardwareType = hardwareType;
    }

    public List<String> getMapMd5() {
        return mapMd5;
    }

    public void setMapMd5(List<String> mapMd5) {
        this.mapMd5 = mapMd5;
    }
}
