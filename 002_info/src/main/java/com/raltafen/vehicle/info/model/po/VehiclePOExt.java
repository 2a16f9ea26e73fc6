/*
 * Extends VehiclePO with display data for one vehicle: its type name, its domain name and id, and
 * an online flag.
 */
package com.raltafen.vehicle.info.model.po;

public class VehiclePOExt extends VehiclePO {
    private String vehicleTypeName;
    private String domainName;
    private Long domainId;
    /**
     * This is a primitive boolean, so it reads false until setOnLine is called and can never be
     * null.
     */
    private boolean onLine;

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public void setVehicleTypeName(String vehicleTypeName) {
        this.vehicleTypeName = vehicleTypeName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }
}
