/*
 * Stores one vehicle's per-status time totals for one period as a bean. VehicleTimeStaticsTest
 * reads the totals of VehicleTimeStatics through getPo, so this is the form in which those counts
 * leave the aggregator. The counters are primitive longs, so they start at 0 rather than null, and
 * a fresh PO already reads as an empty period.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * Seconds that a vehicle spent charging, resting, working and in error between startTime
 * and endTime (vehicle_time_statics).
 */
public class VehicleTimeStaticsPO implements Serializable {
    /**
     * Boxed, unlike the counters, so it can stay null while no row id is known.
     */
    private Long id;
    private long vehicleId;
    private long chargeTime;
    private long restTime;
    private long workTime;
    private long errorTime;
    /**
     * LocalDateTime carries no zone, so both bounds mean whatever zone the writer used.
     */
    private LocalDateTime startTime;
    private LocalDateTime endTime;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public long getChargeTime() {
        return chargeTime;
    }

    public void setChargeTime(long chargeTime) {
        this.chargeTime = chargeTime;
    }

    public long getRestTime() {
        return restTime;
    }

    public void setRestTime(long restTime) {
        this.restTime = restTime;
    }

    public long getWorkTime() {
        return workTime;
    }

    public void setWorkTime(long workTime) {
        this.workTime = workTime;
    }

    public long getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(long errorTime) {
        this.errorTime = errorTime;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }
}
