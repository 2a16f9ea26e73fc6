/*
 * Groups a VehicleBO, a DomainExt and an int warnId into one serializable object, with no equals
 * or hashCode. Java serialization of a non-null field fails with NotSerializableException unless
 * that field's class is Serializable.
 */
package com.raltafen.vehicle.info.model;

import com.raltafen.map.info.model.custom.DomainExt;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

import java.io.Serializable;

/**
 * 车辆注册接收内容
 */
public class VehicleRegisterOutMessage implements Serializable {

    private VehicleBO vehicleBO;

    private DomainExt domainExt;

    /**
     * A primitive int, so it is 0 unless set.
     */
    private int warnId;


    public VehicleBO getVehicleBO() {
        return vehicleBO;
    }

    public void setVehicleBO(VehicleBO vehicleBO) {
        this.vehicleBO = vehicleBO;
    }

    public int getWarnId() {
        return warnId;
    }

    public void setWarnId(int warnId) {
        this.warnId = warnId;
    }

    public DomainExt getDomainExt() {
        return domainExt;
    }

    public void setDomainExt(DomainExt domainExt) {
        this.domainExt = domainExt;
    }

    @Override
    public String toString() {
        // Relies on the toString of VehicleBO and DomainExt for the nested parts.
        return "VehicleRegisterOutMessage{" +
                "vehicleBO=" + vehicleBO +
                ", domainExt=" + domainExt +
                ", warnId=" + warnId +
                '}';
    }
}
