/*
 * Records one connected spell of a vehicle as a bean: the session id, the connection type, the
 * connect and disconnect times, and the length of the spell. Nothing here derives
 * connectedTimeTakes from the two dates, so code that sets disconnectedTime has to set the
 * duration as well.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;
import java.util.Date;

/**
 * One connection of a vehicle (vehicle_connected_log); connectedTimeTakes is in seconds.
 */
public class VehicleConnectedLog implements Serializable {
    private Long id;
    private Long vehicleId;
    private String vehicleSessionId;
    private Integer connectedType;
    private Date connectedTime;
    private Date disconnectedTime;
    /**
     * Not computed from the dates here. For example, a connect at 10:00:00 and a disconnect at
     * 10:02:30 should be stored as 150.
     */
    private Long connectedTimeTakes;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleSessionId() {
        return vehicleSessionId;
    }

    public void setVehicleSessionId(String vehicleSessionId) {
        // Trims the session id so that values differing only by outer spaces are stored alike;
        // null stays null.
        this.vehicleSessionId = vehicleSessionId == null ? null : vehicleSessionId.trim();
    }

    public Integer getConnectedType() {
        return connectedType;
    }

    public void setConnectedType(Integer connectedType) {
        this.connectedType = connectedType;
    }

    public Date getConnectedTime() {
        return connectedTime;
    }

    public void setConnectedTime(Date connectedTime) {
        this.connectedTime = connectedTime;
    }

    public Date getDisconnectedTime() {
        return disconnectedTime;
    }

    public void setDisconnectedTime(Date disconnectedTime) {
        this.disconnectedTime = disconnectedTime;
    }

    public Long getConnectedTimeTakes() {
        return connectedTimeTakes;
    }

    public void setConnectedTimeTakes(Long connectedTimeTakes) {
        this.connectedTimeTakes = connectedTimeTakes;
    }
}
