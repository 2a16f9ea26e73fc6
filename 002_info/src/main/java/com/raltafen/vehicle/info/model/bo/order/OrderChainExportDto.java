package com.raltafen.vehicle.info.model.bo.order;

import com.raltafen.vehicle.info.model.po.OrderChainPO;

/**
 * An order chain row of the chain list and its export, with its vehicle's name.
 */
public class OrderChainExportDto extends OrderChainPO {
    private String vehicleName;

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }
}
