/*
 * Extends the stored rest-time row with a vehicle name and a domain name, so one object carries
 * both the row and its display names. The two added fields are plain holders.
 */
package com.raltafen.vehicle.info.model.dto;

import com.raltafen.vehicle.info.model.po.VehicleRestTime;

import java.io.Serializable;

/**
 * A vehicle's rest time with the vehicle name and the domain name.
 */
public class VehicleRestTimeDTO extends VehicleRestTime implements Serializable {
    private String vehicleName;
    private String domainName;

    private static final long serialVersionUID = 1L;

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
