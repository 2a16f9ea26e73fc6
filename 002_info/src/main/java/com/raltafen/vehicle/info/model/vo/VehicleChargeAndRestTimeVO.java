/*
 * Holds the filters of a charge or rest time list query: domain ids, a vehicle id, a vehicle name
 * and a vehicle type. Every field is nullable and has no default or check here.
 */
package com.raltafen.vehicle.info.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Query of the charge and rest time lists.
 */
public class VehicleChargeAndRestTimeVO implements Serializable {
    private List<Long> doMainIds;
    private Long vehicleId;
    private String vehicleName;
    /**
     * A Long, so this holds a numeric type id rather than a type name.
     */
    private Long vehicleType;

    private static final long serialVersionUID = 1L;

    public List<Long> getDoMainIds() {
        return doMainIds;
    }

    public void setDoMainIds(List<Long> doMainIds) {
        this.doMainIds = doMainIds;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public Long getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(Long vehicleType) {
        this.vehicleType = vehicleType;
    }
}
