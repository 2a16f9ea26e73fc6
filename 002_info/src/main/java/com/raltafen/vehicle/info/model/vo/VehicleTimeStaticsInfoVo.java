/*
 * Groups one vehicle's id and name with its list of per-period statistics for output. vehicleId is
 * a primitive long, so an unset value reads as 0 rather than null. details holds the very list
 * that was passed in.
 */
package com.raltafen.vehicle.info.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One vehicle's time statistics, a detail per stored period.
 */
public class VehicleTimeStaticsInfoVo implements Serializable {
    private long vehicleId;
    private String vehicleName;
    private List<VehicleTimeStaticsVo> details;

    private static final long serialVersionUID = 1L;

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public List<VehicleTimeStaticsVo> getDetails() {
        return details;
    }

    public void setDetails(List<VehicleTimeStaticsVo> details) {
        this.details = details;
    }
}
