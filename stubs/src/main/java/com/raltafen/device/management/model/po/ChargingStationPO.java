package com.raltafen.device.management.model.po;

import java.io.Serializable;

/**
 * Stand-in for the device management service's charging station,
 * an outside library of another product: only the members that this project calls.
 */
public class ChargingStationPO implements Serializable {
    private Long id;
    private Long mapId;
    private String spotCode;
    private Double x;
    private Double y;
    private Double radius;
    private Long typeId;
    private Boolean general;
    private Boolean enabledState;
    private Integer useState;
    private Integer priority;
    private Long vehicleId;
    private Long orderChainId;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public String getSpotCode() {
        return spotCode;
    }

    public void setSpotCode(String spotCode) {
        this.spotCode = spotCode;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public Double getRadius() {
        return radius;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Boolean getGeneral() {
        return general;
    }

    public void setGeneral(Boolean general) {
        this.general = general;
    }

    public Boolean getEnabledState() {
        return enabledState;
    }

    public void setEnabledState(Boolean enabledState) {
        this.enabledState = enabledState;
    }

    public Integer getUseState() {
        return useState;
    }

    public void setUseState(Integer useState) {
        this.useState = useState;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public Long getOrderChainId() {
        return orderChainId;
    }

    public void setOrderChainId(Long orderChainId) {
        this.orderChainId = orderChainId;
    }

    @Override
    public String toString() {
        return "ChargingStationPO[" +
                "id=" + id + ", " +
                "mapId=" + mapId + ", " +
                "spotCode=" + spotCode + ", " +
                "x=" + x + ", " +
                "y=" + y + ", " +
                "radius=" + radius + ", " +
                "typeId=" + typeId + ", " +
                "general=" + general + ", " +
                "enabledState=" + enabledState + ", " +
                "useState=" + useState + ", " +
                "priority=" + priority + ", " +
                "vehicleId=" + vehicleId + ", " +
                "orderChainId=" + orderChainId + "]";
    }

    /**
     * True when (x, y) lies within radius of the station's own coordinates.
     */
    public boolean isInArea(double x, double y) {
        return Math.hypot(this.x - x, this.y - y) <= radius;
    }
}
