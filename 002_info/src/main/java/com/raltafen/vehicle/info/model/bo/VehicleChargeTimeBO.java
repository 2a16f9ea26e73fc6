/*
 * Extends VehicleChargeTimePO with a vehicle name and a domain name, so a charge-time record can
 * carry those two labels alongside its inherited fields; it adds no logic of its own.
 */
package com.raltafen.vehicle.info.model.bo;

import com.raltafen.vehicle.info.model.po.VehicleChargeTimePO;

import java.io.Serializable;

public class VehicleChargeTimeBO extends VehicleChargeTimePO implements Serializable {

    private String vehicleName;
    private String domainName;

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
