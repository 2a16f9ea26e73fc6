/*
 * Maps one row that ties a vehicle id to a group id, with the time the binding was last updated.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;
import java.util.Date;

/**
 * The group that a vehicle belongs to (vehicle_bind_group).
 */
public class VehicleBindGroupPO implements Serializable {
    private Long id;
    private Long vehicleId;
    /**
     * Refers to a GroupPO by id; that group carries its own domainId, so the vehicle's domain can
     * be reached through this link.
     */
    private Long groupId;
    /**
     * The Date is stored by reference, so changing it after the set also changes this row.
     */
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

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
