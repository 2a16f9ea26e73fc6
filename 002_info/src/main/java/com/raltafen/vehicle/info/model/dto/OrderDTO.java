/*
 * Holds one order as a serializable value: an id, point and line names, a route as a list of Spot,
 * four optional numeric settings and a fastjson JSONArray of extra info. equals and hashCode use
 * all ten fields, so two orders with the same orderId but different routes are not equal. Route
 * equality follows List.equals, which compares elements pairwise in order.
 */
package com.raltafen.vehicle.info.model.dto;

import com.alibaba.fastjson.JSONArray;
import com.raltafen.map.info.model.Spot;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 订单信息
 */
public class OrderDTO implements Serializable {
  /**
   * Primitive, so an unset id reads 0.
   */
  private long orderId;
  private String startPoint;
  private String endPoint;
  private String firstLine;
  /**
   * The setter stores and the getter returns the caller's list reference, with no copy made.
   */
  private List<Spot> route;
  /**
   * action, layingOff, orient and offset are boxed and stay null when not set.
   */
  private Integer action;
  private Integer layingOff;
  private Integer orient;
  private Double offset;
  /**
   * Compared in equals by JSONArray.equals and printed in toString through its own string form.
   */
  private JSONArray info;

  public long getOrderId() {
    return orderId;
  }

  public void setOrderId(long orderId) {
    this.orderId = orderId;
  }

  public String getStartPoint() {
    return startPoint;
  }

  public void setStartPoint(String startPoint) {
    this.startPoint = startPoint;
  }

  public String getEndPoint() {
    return endPoint;
  }

  public void setEndPoint(String endPoint) {
    this.endPoint = endPoint;
  }

  public String getFirstLine() {
    return firstLine;
  }

  public void setFirstLine(String firstLine) {
    this.firstLine = firstLine;
  }

  public List<Spot> getRoute() {
    return route;
  }

  public void setRoute(List<Spot> route) {
    this.route = route;
  }

  public Integer getAction() {
    return action;
  }

  public void setAction(Integer action) {
    this.action = action;
  }

  public Integer getLayingOff() {
    return layingOff;
  }

  public void setLayingOff(Integer layingOff) {
    this.layingOff = layingOff;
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

  public JSONArray getInfo() {
    return info;
  }

  public void setInfo(JSONArray info) {
    this.info = info;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    OrderDTO orderDTO = (OrderDTO) o;
    return orderId == orderDTO.orderId &&
            Objects.equals(startPoint, orderDTO.startPoint) &&
            Objects.equals(endPoint, orderDTO.endPoint) &&
            Objects.equals(firstLine, orderDTO.firstLine) &&
            Objects.equals(route, orderDTO.route) &&
            Objects.equals(action, orderDTO.action) &&
            Objects.equals(layingOff, orderDTO.layingOff) &&
            Objects.equals(orient, orderDTO.orient) &&
            Objects.equals(offset, orderDTO.offset) &&
            Objects.equals(info, orderDTO.info);
  }

  @Override
  public int hashCode() {
    // Objects.hash covers the same ten fields as equals, so equal orders hash alike; changing
    // route or info after the order is placed in a hash-based collection changes its hash.
    return Objects.hash(orderId, startPoint, endPoint, firstLine, route, action, layingOff, orient, offset, info);
  }

  @Override
  public String toString() {
    // String fields are wrapped in single quotes, so a null one prints as 'null'.
    return "OrderDTO{" +
            "orderId=" + orderId +
            ", startPoint='" + startPoint + '\'' +
            ", endPoint='" + endPoint + '\'' +
            ", firstLine='" + firstLine + '\'' +
            ", route=" + route +
            ", action=" + action +
            ", layingOff=" + layingOff +
            ", orient=" + orient +
            ", offset=" + offset +
            ", info=" + info +
            '}';
  }
}
