/*
 * Carries one vehicle's statistics as boxed fields: Integer counters, Double battery and
 * temperature readings, a battery cycle count, and distance and running time as strings. Every
 * field is an object type, so each may be null when a value is absent, and unboxing a null one
 * into a primitive throws NullPointerException. No equals or hashCode is defined, so two instances
 * are equal only when they are the same object.
 */
package com.raltafen.vehicle.info.model.dto;

import java.io.Serializable;

public class VehicleStatisticsDataDTO implements Serializable {

    /**
     * Boxed, unlike the long vehicleId in VehicleTimeStatics, so null means not set.
     */
    private Long vehicleId;
    /**
     * cancelNum, chargeNum, moveNum, rollNum and upNum are Integer and start as null, not 0.
     */
    private Integer cancelNum;
    private Integer chargeNum;
    private Integer moveNum;
    private Integer rollNum;
    private Integer upNum;
    /**
     * voltage, designCapacity and temperature are Double and carry no unit in this class.
     */
    private Double voltage;
    private Double designCapacity;
    private Double temperature;
    private Integer battCycle;
    /**
     * distance and runningTime are held as text, so this class enforces no numeric format or unit
     * on them.
     */
    private String distance;
    private Integer bumpCount;
    private String runningTime;

    public Integer getCancelNum() {
        return cancelNum;
    }

    public void setCancelNum(Integer cancelNum) {
        this.cancelNum = cancelNum;
    }

    public Integer getChargeNum() {
        return chargeNum;
    }

    public void setChargeNum(Integer chargeNum) {
        this.chargeNum = chargeNum;
    }

    public Integer getMoveNum() {
        return moveNum;
    }

    public void setMoveNum(Integer moveNum) {
        this.moveNum = moveNum;
    }

    public Integer getRollNum() {
        return rollNum;
    }

    public void setRollNum(Integer rollNum) {
        this.rollNum = rollNum;
    }

    public Integer getUpNum() {
        return upNum;
    }

    public void setUpNum(Integer upNum) {
        this.upNum = upNum;
    }

    public Double getVoltage() {
        return voltage;
    }

    public void setVoltage(Double voltage) {
        this.voltage = voltage;
    }

    public Double getDesignCapacity() {
        return designCapacity;
    }

    public void setDesignCapacity(Double designCapacity) {
        this.designCapacity = designCapacity;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public Integer getBattCycle() {
        return battCycle;
    }

    public void setBattCycle(Integer battCycle) {
        this.battCycle = battCycle;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Integer getBumpCount() {
        return bumpCount;
    }

    public void setBumpCount(Integer bumpCount) {
        this.bumpCount = bumpCount;
    }

    public String getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(String runningTime) {
        this.runningTime = runningTime;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order; null values print as null and the two string
        // fields appear in single quotes.
        return "VehicleStatisticsDataDTO{" +
                "vehicleId=" + vehicleId +
                ", cancelNum=" + cancelNum +
                ", chargeNum=" + chargeNum +
                ", moveNum=" + moveNum +
                ", rollNum=" + rollNum +
                ", upNum=" + upNum +
                ", voltage=" + voltage +
                ", designCapacity=" + designCapacity +
                ", temperature=" + temperature +
                ", battCycle=" + battCycle +
                ", distance='" + distance + '\'' +
                ", bumpCount=" + bumpCount +
                ", runningTime='" + runningTime + '\'' +
                '}';
    }
}
