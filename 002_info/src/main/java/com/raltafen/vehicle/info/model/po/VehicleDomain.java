/*
 * Binds a vehicle to a domain as a plain bean with the time of its last change. No field is
 * checked or derived here.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;
import java.util.Date;

/**
 * The domain that a vehicle is bound to (vehicle_domain).
 */
public class VehicleDomain implements Serializable {
    private Long id;
    /**
     * MapperTest sets only vehicleId and domainId before insert, so the other fields may be null
     * at that point.
     */
    private Long vehicleId;
    private Long domainId;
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

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
