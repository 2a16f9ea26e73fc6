/*
 * Holds one order as a mutable bean: its chain and position in it, action, target point code and
 * id, orient, offset, layingoff, start and end times, timeTakes, status, realOdem, weightOdem,
 * priority and route. The static warp builds a fresh instance from a Spot and an action, leaving
 * chain, index, status and timing for callers to fill through setters. The three String setters
 * trim their input, so equals, hashCode and toString see trimmed text. equals and hashCode agree
 * over all eighteen instance fields, while equalsSelective compares status alone.
 */
package com.raltafen.vehicle.info.model.po;

import com.raltafen.map.info.model.Spot;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class OrderPO implements Serializable {
    private Long id;

    private Long orderChainId;

    private Integer orderIndex;

    private Integer action;

    private String endPointCode;

    private Long endPointId;

    private String info;

    private Integer orient;

    private Double offset;

    private Integer layingoff;

    private Date startTime;

    private Date endTime;

    private Long timeTakes;

    private Integer status;

    private Double realOdem;

    private Double weightOdem;

    private Integer priority;

    private String route;

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize;
     * toString also prints it.
     */
    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrderChainId() {
        return orderChainId;
    }

    public void setOrderChainId(Long orderChainId) {
        this.orderChainId = orderChainId;
    }

    public Integer getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(Integer orderIndex) {
        this.orderIndex = orderIndex;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getEndPointCode() {
        return endPointCode;
    }

    public void setEndPointCode(String endPointCode) {
        // Trims outer whitespace and keeps null as null; for example " A12 " is stored as "A12",
        // and a whitespace-only value becomes empty, not null. warp goes through this setter too,
        // so a Spot code is stored trimmed.
        this.endPointCode = endPointCode == null ? null : endPointCode.trim();
    }

    public Long getEndPointId() {
        return endPointId;
    }

    public void setEndPointId(Long endPointId) {
        this.endPointId = endPointId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        // Same trim rule as the end point code, so two orders whose info differs only by outer
        // spaces compare equal.
        this.info = info == null ? null : info.trim();
    }

    public Integer getOrient() {
        return orient;
    }

    public void setOrient(Integer orient) {
        this.orient = orient;
    }

    public Double getOffset() {
        return offset;
    }

    public void setOffset(Double offset) {
        this.offset = offset;
    }

    public Integer getLayingoff() {
        return layingoff;
    }

    public void setLayingoff(Integer layingoff) {
        this.layingoff = layingoff;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getTimeTakes() {
        return timeTakes;
    }

    public void setTimeTakes(Long timeTakes) {
        this.timeTakes = timeTakes;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Double getRealOdem() {
        return realOdem;
    }

    public void setRealOdem(Double realOdem) {
        this.realOdem = realOdem;
    }

    public Double getWeightOdem() {
        return weightOdem;
    }

    public void setWeightOdem(Double weightOdem) {
        this.weightOdem = weightOdem;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        // Trimmed like info, and route takes part in equals and hashCode, so the stored text
        // rather than the raw input decides equality.
        this.route = route == null ? null : route.trim();
    }

    /**
     * The target must not be null because it is dereferenced at once. Only action, code, id,
     * layingoff, orient and offset are set; id, chain id, index, status, priority, times, info,
     * route and both odem values stay null.
     */
    public static OrderPO warp(Spot target, Integer action) {
        OrderPO orderPO = new OrderPO();
        orderPO.setAction(action);
        orderPO.setEndPointCode(target.getCode());
        orderPO.setEndPointId(target.getId());
        orderPO.setLayingoff(target.getLayingOff());
        orderPO.setOrient(target.getOrient());
        orderPO.setOffset(target.getOffset());
        return orderPO;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" [");
        // hashCode covers every field, so the printed hash changes whenever any field changes, and
        // equal orders print the same hash.
        sb.append("Hash = ").append(hashCode());
        sb.append(", id=").append(id);
        sb.append(", orderChainId=").append(orderChainId);
        sb.append(", orderIndex=").append(orderIndex);
        sb.append(", action=").append(action);
        sb.append(", endPointCode=").append(endPointCode);
        sb.append(", endPointId=").append(endPointId);
        sb.append(", info=").append(info);
        sb.append(", orient=").append(orient);
        sb.append(", offset=").append(offset);
        sb.append(", layingoff=").append(layingoff);
        sb.append(", startTime=").append(startTime);
        sb.append(", endTime=").append(endTime);
        sb.append(", timeTakes=").append(timeTakes);
        sb.append(", status=").append(status);
        sb.append(", realOdem=").append(realOdem);
        sb.append(", weightOdem=").append(weightOdem);
        sb.append(", priority=").append(priority);
        sb.append(", route=").append(route);
        sb.append(", serialVersionUID=").append(serialVersionUID);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Returns true only when the expectation has a non-null status equal to this status, and
     * ignores every other field. If the expectation's status is null the result is false even when
     * this status is null too, and a null expectation throws NullPointerException. For example, an
     * expectation status of 2 gives true against 2 and false against 3.
     */
    public boolean equalsSelective(OrderPO expectation) {
        if (expectation.getStatus() != null && expectation.getStatus().equals(this.getStatus())) {
            return true;
        } else {
            return false;
        
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two orders are equal only if they have the same class and all eighteen fields match by
        // Objects.equals, so null matches null; the class check keeps a subclass from equalling a
        // plain OrderPO.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderPO orderPO = (OrderPO) o;
        return Objects.equals(id, orderPO.id) &&
                Objects.equals(orderChainId, orderPO.orderChainId) &&
                Objects.equals(orderIndex, orderPO.orderIndex) &&
                Objects.equals(action, orderPO.action) &&
                Objects.equals(endPointCode, orderPO.endPointCode) &&
                Objects.equals(endPointId, orderPO.endPointId) &&
                Objects.equals(info, orderPO.info) &&
                Objects.equals(orient, orderPO.orient) &&
                Objects.equals(offset, orderPO.offset) &&
                Objects.equals(layingoff, orderPO.layingoff) &&
                Objects.equals(startTime, orderPO.startTime) &&
                Objects.equals(endTime, orderPO.endTime) &&
                Objects.equals(timeTakes, orderPO.timeTakes) &&
                Objects.equals(status, orderPO.status) &&
                Objects.equals(realOdem, orderPO.realOdem) &&
                Objects.equals(weightOdem, orderPO.weightOdem) &&
                Objects.equals(priority, orderPO.priority) &&
                Objects.equals(route, orderPO.route);
    }

    @Override
    public int hashCode() {
        // Uses the same eighteen fields as equals. Every field is mutable, so an order must not be
        // changed while it is a key in a hash-based set or map, or it can no longer be found
        // there.
        return Objects.hash(id, orderChainId, orderIndex, action, endPointCode, endPointId, info, orient, offset,
                layingoff, startTime, endTime, timeTakes, status, realOdem, weightOdem, priority, route);
    }
}
