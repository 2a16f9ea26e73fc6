/*
 * Carries one vehicle row between the mappers and the code that uses them, with value equality
 * over every field. The String setters trim their input, so a value that is read back differs from
 * the raw input only by outer whitespace. equals, hashCode and toString each use all ten fields.
 * MapperTest relies on insert writing the generated key back into id.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A vehicle as stored in the vehicle table. The String setters trim their input.
 */
public class VehiclePO implements Serializable {
    /**
     * Null until an insert fills in the generated key. MapperTest asserts that it is non-null
     * after insert. Setting it changes hashCode, so a PO held in a hash set before the insert is
     * no longer found by lookup afterward.
     */
    private Long id;
    private String name;
    private String code;
    private String macAddr;
    private Long vehicleTypeId;
    private Long modelId;
    /**
     * A plain Integer code with no range check here. The mapper test inserts 0.
     */
    private Integer enabledState;
    private String hardwareVer;
    private String softwareVer;
    private Date insertTime;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? null : name.trim();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code == null ? null : code.trim();
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr == null ? null : macAddr.trim();
    }

    public Long getVehicleTypeId() {
        return vehicleTypeId;
    }

    public void setVehicleTypeId(Long vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Integer getEnabledState() {
        return enabledState;
    }

    public void setEnabledState(Integer enabledState) {
        this.enabledState = enabledState;
    }

    public String getHardwareVer() {
        return hardwareVer;
    }

    public void setHardwareVer(String hardwareVer) {
        this.hardwareVer = hardwareVer == null ? null : hardwareVer.trim();
    }

    public String getSoftwareVer() {
        return softwareVer;
    }

    public void setSoftwareVer(String softwareVer) {
        this.softwareVer = softwareVer == null ? null : softwareVer.trim();
    }

    public Date getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(Date insertTime) {
        this.insertTime = insertTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass instead of instanceof, so an instance of any subclass never equals a plain
        // VehiclePO, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        VehiclePO that = (VehiclePO) o;
        // Objects.equals counts two nulls as equal, so two fresh POs with no fields set are equal.
        // Dates compare by their millisecond value.
        return Objects.equals(id, that.id) &&
                Objects.equals(name, that.name) &&
                Objects.equals(code, that.code) &&
                Objects.equals(macAddr, that.macAddr) &&
                Objects.equals(vehicleTypeId, that.vehicleTypeId) &&
                Objects.equals(modelId, that.modelId) &&
                Objects.equals(enabledState, that.enabledState) &&
                Objects.equals(hardwareVer, that.hardwareVer) &&
                Objects.equals(softwareVer, that.softwareVer) &&
                Objects.equals(insertTime, that.insertTime);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects get equal hashes.
        // Changing any of these fields after adding the PO to a HashSet leaves it in the wrong
        // bucket.
        return Objects.hash(id, name, code, macAddr, vehicleTypeId, modelId, enabledState, hardwareVer, softwareVer, insertTime);
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, and shows an unset field as the text null.
        return "VehiclePO[" +
                "id=" + id + ", " +
                "name=" + name + ", " +
                "code=" + code + ", " +
                "macAddr=" + macAddr + ", " +
                "vehicleTypeId=" + vehicleTypeId + ", " +
                "modelId=" + modelId + ", " +
                "enabledState=" + enabledState + ", " +
                "hardwareVer=" + hardwareVer + ", " +
                "softwareVer=" + softwareVer + ", " +
                "insertTime=" + insertTime + "]";
    }
}
