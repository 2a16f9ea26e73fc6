/*
 * Carries one warning entry: the warning id and text, a company sign, a start time, and the
 * vehicle, map, order chain and point it concerns. It can be built empty and filled through
 * setters, or built in one call with the ten-argument constructor. equals and hashCode both use
 * all ten fields, so two instances with the same values count as the same entry in sets and maps.
 * It is Serializable with a fixed version id.
 */
package com.raltafen.vehicle.info.model.vo;

import java.io.Serializable;
import java.util.Objects;

public class WarnLogMessageVO implements Serializable {
    /**
     * The fixed id keeps serialized instances readable across builds while the fields stay
     * compatible; changing it makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -1375274722107304697L;
    private Long warnId;
    private String companySign;
    private String warnDescription;
    /**
     * startTime and point are kept as raw Strings: the class never parses them or checks their
     * format.
     */
    private String startTime;
    private Long vehicleId;
    private String vehicleName;
    private Long mapId;
    private String mapName;
    private Long orderChainId;
    private String point;

    /**
     * Prints every field, with String values in single quotes and null values as the text null.
     */
    @Override
    public String toString() {
        return "WarnLogMessageVO{" +
                "warnListId=" + warnId +
                ", companySign='" + companySign + '\'' +
                ", warnDescription='" + warnDescription + '\'' +
                ", startTime='" + startTime + '\'' +
                ", vehicleId=" + vehicleId +
                ", vehicleName='" + vehicleName + '\'' +
                ", mapId=" + mapId +
                ", mapName='" + mapName + '\'' +
                ", orderChainId=" + orderChainId +
                ", point='" + point + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain WarnLogMessageVO,
        // even when all its fields match.
        if (o == null || getClass() != o.getClass()) return false;
        WarnLogMessageVO that = (WarnLogMessageVO) o;
        // Objects.equals treats two nulls as equal, so two empty instances are equal.
        return Objects.equals(warnId, that.warnId) &&
                Objects.equals(companySign, that.companySign) &&
                Objects.equals(warnDescription, that.warnDescription) &&
                Objects.equals(startTime, that.startTime) &&
                Objects.equals(vehicleId, that.vehicleId) &&
                Objects.equals(vehicleName, that.vehicleName) &&
                Objects.equals(mapId, that.mapId) &&
                Objects.equals(mapName, that.mapName) &&
                Objects.equals(orderChainId, that.orderChainId) &&
                Objects.equals(point, that.point);
    }

    @Override
    public int hashCode() {
        // Uses the same ten fields as equals so equal objects hash alike. Because every field has
        // a setter, changing one after the object is stored in a HashSet or used as a HashMap key
        // leaves it under its old hash, and it can no longer be found there.
        return Objects.hash(warnId, companySign, warnDescription, startTime, vehicleId, vehicleName, mapId, mapName, orderChainId, point);
    }

    /**
     * Leaves all ten fields null until the setters fill them.
     */
    public WarnLogMessageVO() {

    }

    /**
     * Copies each argument straight into its field with no null checks. Several neighbouring
     * parameters share a type, such as vehicleId and mapId, so swapping them still compiles and
     * silently stores the wrong values.
     */
    public WarnLogMessageVO(Long warnId, String companySign, String warnDescription, String startTime, Long vehicleId, String vehicleName, Long mapId, String mapName, Long orderChainId, String point) {
        this.warnId = warnId;
        this.companySign = companySign;
        this.warnDescription = warnDescription;
        this.startTime = startTime;
        this.vehicleId = vehicleId;
        this.vehicleName = vehicleName;
        this.mapId = mapId;
        this.mapName = mapName;
        this.orderChainId = orderChainId;
        this.point = point;
    }

    public Long getWarnId() {
        return warnId;
    }

    public void setWarnId(Long warnId) {
        this.warnId = warnId;
    }

    public String getCompanySign() {
        return companySign;
    }

    public void setCompanySign(String companySign) {
        this.companySign = companySign;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getWarnDescription() {
        return warnDescription;
    }

    public void setWarnDescription(String warnDescription) {
        this.warnDescription = warnDescription;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public Long getOrderChainId() {
        return orderChainId;
    }

    public void setOrderChainId(Long orderChainId) {
        this.orderChainId = orderChainId;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}
