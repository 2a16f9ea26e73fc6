package com.raltafen.vehicle.info.model.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Query of the vehicle time statistics: the vehicles (all when null) and the period
 * ("yyyy-MM-dd HH:mm:ss", open when null).
 */
public class VehicleTimeStaticsDto implements Serializable {
    private List<Long> vehicleIds;
    private String startTime;
    private String endTime;

    private static final long serialVersionUID = 1L;

    public List<Long> getVehicleIds() {
        return vehicleIds;
    }

    public void setVehicleIds(List<Long> vehicleIds) {
        this.vehicleIds = vehicleIds;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
