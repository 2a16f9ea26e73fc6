/*
 * Holds one warning event of a vehicle as a bean: the warning-list entry it refers to, where it
 * happened, an optional order chain, its state and type codes, and its start and close times. The
 * codes are plain Integers with no checks, and nothing here keeps them in step with closeTime. A
 * write that closes a log therefore has to change those fields together.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;
import java.util.Date;

/**
 * One warning of a vehicle (vehicle_warn_log). An open log has warnState 0 and warnType 0.
 */
public class VehicleWarnLog implements Serializable {
    private Long id;
    private Long vehicleId;
    private Long warnListId;
    private Long mapId;
    /**
     * pos and point are free text that their setters trim. This class fixes no format for either
     * one.
     */
    private String pos;
    private String point;
    /**
     * A boxed Long, so a warning raised outside any order chain can leave it null.
     */
    private Long orderChainId;
    private Integer warnState;
    private Integer warnType;
    private Date startTime;
    /**
     * Nothing here derives the duration. It is closeTime minus startTime; for example, 09:00:00 to
     * 09:00:45 is 45 seconds.
     */
    private Date closeTime;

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

    public Long getWarnListId() {
        return warnListId;
    }

    public void setWarnListId(Long warnListId) {
        this.warnListId = warnListId;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos == null ? null : pos.trim();
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point == null ? null : point.trim();
    }

    public Long getOrderChainId() {
        return orderChainId;
    }

    public void setOrderChainId(Long orderChainId) {
        this.orderChainId = orderChainId;
    }

    public Integer getWarnState() {
        return warnState;
    }

    public void setWarnState(Integer warnState) {
        this.warnState = warnState;
    }

    public Integer getWarnType() {
        return warnType;
    }

    public void setWarnType(Integer warnType) {
        this.warnType = warnType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Date closeTime) {
        this.closeTime = closeTime;
    }
}
