/*
 * Serializable pair of a vehicle id and a count, both boxed Longs that may be null; without
 * equals, instances compare by identity.
 */
package com.raltafen.vehicle.info.model;

import java.io.Serializable;

public class VehicleAndCount implements Serializable {
    private Long vehicleId;
    private Long count;

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
