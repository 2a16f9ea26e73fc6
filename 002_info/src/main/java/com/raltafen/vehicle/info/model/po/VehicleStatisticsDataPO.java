/*
 * Holds one statistics record for a vehicle, linked by vehicleId and stamped with insertTime. It
 * carries integer counts (cancel, charge, roll, up, bump, battCycle), double readings (voltage,
 * designCapacity, temperature), and distance and runningTime as text. It is a plain mutable bean;
 * its only logic is trimming in the two String setters and building a debug string.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;
import java.util.Date;

public class VehicleStatisticsDataPO implements Serializable {
    private Long id;

    private Date insertTime;

    private Long vehicleId;

    private Integer cancelNum;

    private Integer chargeNum;

    private Integer rollNum;

    private Integer upNum;

    private Double voltage;

    private Double designCapacity;

    private Double temperature;

    private Integer battCycle;

    private Integer bumpCount;

    /**
     * Distance is stored as a String rather than a number, so any arithmetic on it needs parsing
     * by the caller.
     */
    private String distance;

    private String runningTime;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(Date insertTime) {
        this.insertTime = insertTime;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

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

    public Integer getBumpCount() {
        return bumpCount;
    }

    public void setBumpCount(Integer bumpCount) {
        this.bumpCount = bumpCount;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        // Trims outer whitespace and keeps null; for example " 12.5 " is stored as "12.5". No
        // format is checked, so non-numeric text is accepted.
        this.distance = distance == null ? null : distance.trim();
    }

    public String getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(String runningTime) {
        // Same trim rule as setDistance, and the text is stored unparsed.
        this.runningTime = runningTime == null ? null : runningTime.trim();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" [");
        // This class does not override equals or hashCode, so this prints Object's identity hash.
        // Two records with identical fields therefore show different hashes, and the value says
        // nothing about their content.
        sb.append("Hash = ").append(hashCode());
        sb.append(", id=").append(id);
        sb.append(", insertTime=").append(insertTime);
        sb.append(", vehicleId=").append(vehicleId);
        sb.append(", cancelNum=").append(cancelNum);
        sb.append(", chargeNum=").append(chargeNum);
        sb.append(", rollNum=").append(rollNum);
        sb.append(", upNum=").append(upNum);
        sb.append(", voltage=").append(voltage);
        sb.append(", designCapacity=").append(designCapacity);
        sb.append(", temperature=").append(temperature);
        sb.append(", battCycle=").append(battCycle);
        sb.append(", bumpCount=").append(bumpCount);
        sb.append(", distance=").append(distance);
        sb.append(", runningTime=").append(runningTime);
        // Prints the constant 1 for every record.
        sb.append(", serialVersionUID=").append(serialVersionUID);
        sb.append("]");
        return sb.toString();
    }
}
