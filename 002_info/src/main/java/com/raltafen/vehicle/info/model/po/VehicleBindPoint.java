/*
 * Maps one row that binds a vehicle to a spot on a map for a given spot type, with the time it was
 * last updated. Because spotType is part of the row, the same vehicle can carry separate bindings
 * for different spot types.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;
import java.util.Date;

/**
 * A spot bound to a vehicle for one spot type (vehicle_bind_point).
 */
public class VehicleBindPoint implements Serializable {
    private Long id;
    private Long vehicleId;
    /**
     * mapId is stored beside spotId, so each spot is named together with its map.
     */
    private Long mapId;
    private Long spotId;
    /**
     * An integer code for the kind of spot; this class places no limit on its values.
     */
    private Integer spotType;
    private Date updateTime;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public Long getSpotId() {
        return spotId;
    }

    public void setSpotId(Long spotId) {
        this.spotId = spotId;
    }

    public Integer getSpotType() {
        return spotType;
    }

    public void setSpotType(Integer spotType) {
        this.spotType = spotType;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
