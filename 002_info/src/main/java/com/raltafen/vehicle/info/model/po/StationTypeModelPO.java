/*
 * Maps one link row between a charging station type id and a vehicle model id; a station type that
 * serves several models needs one row per model.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;

/**
 * A vehicle model that a charging station type serves (station_type_model).
 */
public class StationTypeModelPO implements Serializable {
    private Long id;
    /**
     * Only ids are held; nothing here checks that the station type or the model exists.
     */
    private Long stationTypeId;
    private Long modelId;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStationTypeId() {
        return stationTypeId;
    }

    public void setStationTypeId(Long stationTypeId) {
        this.stationTypeId = stationTypeId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }
}
