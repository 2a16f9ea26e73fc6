/*
 * Maps one row that binds a charging station id to a vehicle id, along with the row's own id.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;

/**
 * The charging station bound to a vehicle (station_vehicle).
 */
public class StationVehiclePO implements Serializable {
    private Long id;
    private Long stationId;
    /**
     * Both ids are boxed Longs that stay null until set, so unboxing an unset value throws.
     */
    private Long vehicleId;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStationId() {
        return stationId;
    }

    public void setStationId(Long stationId) {
        this.stationId = stationId;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }
}
