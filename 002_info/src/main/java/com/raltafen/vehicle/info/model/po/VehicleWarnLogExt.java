/*
 * Extends VehicleWarnLog with three display strings, the vehicle name, warning name and vehicle
 * type name, held as plain untrimmed fields.
 */
package com.raltafen.vehicle.info.model.po;

public class VehicleWarnLogExt extends VehicleWarnLog {

    private String vehicleName;
    private String warnName;
    private String vehicleTypeName;

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getWarnName() {
        return warnName;
    }

    public void setWarnName(String warnName) {
        this.warnName = warnName;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public void setVehicleTypeName(String vehicleTypeName) {
        this.vehicleTypeName = vehicleTypeName;
    }
}
