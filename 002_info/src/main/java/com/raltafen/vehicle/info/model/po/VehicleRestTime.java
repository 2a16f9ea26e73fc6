/*
 * Holds a vehicle's idle-to-rest setting as a bean: a duration, two flags, and the time of its
 * last update. Nothing here validates these fields or links them together.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;
import java.util.Date;

/**
 * How long a vehicle may stay idle before it is sent to rest (vehicle_rest_time).
 */
public class VehicleRestTime implements Serializable {
    private Long id;
    private Long vehicleId;
    private Long restTime;
    /**
     * Both flags are boxed Booleans, so null is a third state beside true and false, and unboxing
     * an unset flag throws NullPointerException.
     */
    private Boolean interrupt;
    private Boolean enable;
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

    public Long getRestTime() {
        return restTime;
    }

    public void setRestTime(Long restTime) {
        this.restTime = restTime;
    }

    public Boolean getInterrupt() {
        return interrupt;
    }

    public void setInterrupt(Boolean interrupt) {
        this.interrupt = interrupt;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
