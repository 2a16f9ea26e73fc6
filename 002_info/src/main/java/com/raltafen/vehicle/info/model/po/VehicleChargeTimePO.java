/*
 * Holds one daily charge window of a vehicle within a domain as a plain bean. Its only logic is
 * trimming the two time texts in their setters, so a padded value is stored without the
 * surrounding spaces.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;

/**
 * A daily charge window of a vehicle (vehicle_charge_time). startTime and endTime are
 * LocalTime text such as "08:30"; type is a ChargeTimeTypeEnum code.
 */
public class VehicleChargeTimePO implements Serializable {
    private Long id;
    private Long vehicleId;
    private Long domainId;
    private String startTime;
    private String endTime;
    /**
     * A boxed Boolean, so an unset flag stays null rather than false and throws
     * NullPointerException if unboxed unchecked.
     */
    private Boolean enable;
    private Integer type;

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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        // Trims so that padded input still parses as a time of day; null passes through unchanged.
        this.startTime = startTime == null ? null : startTime.trim();
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime == null ? null : endTime.trim();
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
