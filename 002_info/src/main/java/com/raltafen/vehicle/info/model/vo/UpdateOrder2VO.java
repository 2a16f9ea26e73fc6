/*
 * Bundles a vehicle name, an override flag and an OrderChain into one serializable value.
 */
package com.raltafen.vehicle.info.model.vo;

import com.raltafen.vehicle.info.model.OrderChain;

import java.io.Serializable;

public class UpdateOrder2VO implements Serializable {

    private static final long serialVersionUID = -6310932660073081989L;

    private String vehicleName;

    /**
     * This is a Boolean wrapper, so it can be null as well as true or false, and unboxing it while
     * unset throws NullPointerException.
     */
    private Boolean override;

    private OrderChain orderChain;

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public Boolean getOverride() {
        return override;
    }

    public void setOverride(Boolean override) {
        this.override = override;
    }

    public OrderChain getOrderChain() {
        return orderChain;
    }

    public void setOrderChain(OrderChain orderChain) {
        this.orderChain = orderChain;
    }

    @Override
    public String toString() {
        // Prints the chain through its own toString, and a null chain prints as null.
        return "UpdateOrder2VO{" +
                "vehicleName='" + vehicleName + '\'' +
                ", override=" + override +
                ", orderChain=" + orderChain +
                '}';
    }
}
