/*
 * Holds one vehicle's time totals for the window from startTime to endTime, along with a ratio
 * value. It has no logic of its own: every field is filled and read only through its plain getter
 * and setter, and nothing checks that endTime follows startTime or that the totals fit the window.
 */
package com.raltafen.vehicle.info.model.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

public class VehicleTimeStaticsVo implements Serializable {
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    /**
     * The id and the four time totals are primitive longs, so a field that was never set reads as
     * 0 and cannot be told apart from a real zero.
     */
    private long vehicleId;
    private long errorTime;
    private long chargeTime;
    private long restTime;
    private long workTime;
    /**
     * actionRadio is the only boxed number here, so it stays null until set; unboxing
     * getActionRadio() into a double before then throws NullPointerException.
     */
    private Double actionRadio;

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

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public long getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(long errorTime) {
        this.errorTime = errorTime;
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

    public Double getActionRadio() {
        return actionRadio;
    }

    public void setActionRadio(Double actionRadio) {
        this.actionRadio = actionRadio;
    }
}
