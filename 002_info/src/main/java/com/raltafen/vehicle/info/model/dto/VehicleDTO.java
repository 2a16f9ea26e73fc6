/*
 * Holds one vehicle's reported state: position, heading, speed and ele as doubles, a
 * VehicleStatusEnum, previous and next point names, several ids and counters, and the nullable
 * idleTime and carryState. VehicleBO reads carryState from it to choose a load type. equals and
 * hashCode agree on the same eighteen fields, so equal objects always hash alike.
 */
package com.raltafen.vehicle.info.model.dto;

import com.raltafen.vehicle.info.enums.VehicleStatusEnum;

import java.io.Serializable;
import java.util.Objects;

public class VehicleDTO implements Serializable {
  private String sessionId;
  /**
   * x, y, dir, vx, vth and ele are primitives and read 0.0 until set.
   */
  private double x;
  private double y;
  private double dir;
  private double vx;
  private double vth;
  private double ele;
  private VehicleStatusEnum status;
  private String prePoint;
  private String nextPoint;
  /**
   * warnId, orderChainId, orderId, mapId and pickerBoxCount read 0 until set and are compared with
   * == in equals.
   */
  private long warnId;
  private long orderChainId;
  private long orderId;
  private long mapId;
  private long pickerBoxCount;
  /**
   * Null when not set; compared with Objects.equals.
   */
  private Long idleTime;
  /**
   * Null and 0 both make VehicleBO.getWeightType return NO_LOAD; any other value gives FULL_LOAD.
   */
  private Integer carryState;
  private String qrCode;
  /**
   * Appears in none of equals, hashCode or toString, so two objects that differ only here compare
   * equal and print the same.
   */
  private String targetName;

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public double getX() {
    return x;
  }

  public void setX(double x) {
    this.x = x;
  }

  public double getY() {
    return y;
  }

  public void setY(double y) {
    this.y = y;
  }

  public double getDir() {
    return dir;
  }

  public void setDir(double dir) {
    this.dir = dir;
  }

  public double getVx() {
    return vx;
  }

  public void setVx(double vx) {
    this.vx = vx;
  }

  public double getVth() {
    return vth;
  }

  public void setVth(double vth) {
    this.vth = vth;
  }

  public double getEle() {
    return ele;
  }

  public void setEle(double ele) {
    this.ele = ele;
  }

  public VehicleStatusEnum getStatus() {
    return status;
  }

  public void setStatus(VehicleStatusEnum status) {
    this.status = status;
  }

  public String getPrePoint() {
    return prePoint;
  }

  public void setPrePoint(String prePoint) {
    this.prePoint = prePoint;
  }

  public String getNextPoint() {
    return nextPoint;
  }

  public void setNextPoint(String nextPoint) {
    this.nextPoint = nextPoint;
  }

  public long getWarnId() {
    return warnId;
  }

  public void setWarnId(long warnId) {
    this.warnId = warnId;
  }

  public long getOrderChainId() {
    return orderChainId;
  }

  public void setOrderChainId(long orderChainId) {
    this.orderChainId = orderChainId;
  }

  public long getOrderId() {
    return orderId;
  }

  public void setOrderId(long orderId) {
    this.orderId = orderId;
  }

  public long getMapId() {
    return mapId;
  }

  public void setMapId(long mapId) {
    this.mapId = mapId;
  }

  public long getPickerBoxCount() {
    return pickerBoxCount;
  }

  public void setPickerBoxCount(long pickerBoxCount) {
    this.pickerBoxCount = pickerBoxCount;
  }

  public Long getIdleTime() {
    return idleTime;
  }

  public void setIdleTime(Long idleTime) {
    this.idleTime = idleTime;
  }

  public Integer getCarryState() {
    return carryState;
  }

  public void setCarryState(Integer carryState) {
    this.carryState = carryState;
  }

  public String getQrCode() {
    return qrCode;
  }

  public void setQrCode(String qrCode) {
    this.qrCode = qrCode;
  }

  public String getTargetName() {
    return targetName;
  }

  public void setTargetName(String targetName) {
    this.targetName = targetName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    VehicleDTO that = (VehicleDTO) o;
    // Doubles go through Double.compare, so NaN equals NaN and 0.0 differs from -0.0, matching how
    // Objects.hash hashes the boxed doubles; status is an enum and is compared with ==.
    return Double.compare(that.x, x) == 0 && Double.compare(that.y, y) == 0 && Double.compare(that.dir, dir) == 0 && Double.compare(that.vx, vx) == 0 && Double.compare(that.vth, vth) == 0 && Double.compare(that.ele, ele) == 0 && warnId == that.warnId && orderChainId == that.orderChainId && orderId == that.orderId && mapId == that.mapId && pickerBoxCount == that.pickerBoxCount && Objects.equals(sessionId, that.sessionId) && status == that.status && Objects.equals(prePoint, that.prePoint) && Objects.equals(nextPoint, that.nextPoint) && Objects.equals(idleTime, that.idleTime) && Objects.equals(carryState, that.carryState) && Objects.equals(qrCode, that.qrCode);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, keeping equal objects in the same hash bucket.
    return Objects.hash(sessionId, x, y, dir, vx, vth, ele, status, prePoint, nextPoint, warnId, orderChainId, orderId, mapId, pickerBoxCount, idleTime, carryState, qrCode);
  }

  @Override
  public String toString() {
    // qrCode is printed under the label qrcode, and string fields are quoted, so a null one prints
    // as 'null'.
    return "VehicleDTO{" +
            "sessionId='" + sessionId + '\'' +
            ", x=" + x +
            ", y=" + y +
            ", dir=" + dir +
            ", vx=" + vx +
            ", vth=" + vth +
            ", ele=" + ele +
            ", status=" + status +
            ", prePoint='" + prePoint + '\'' +
            ", nextPoint='" + nextPoint + '\'' +
            ", warnId=" + warnId +
            ", orderChainId=" + orderChainId +
            ", orderId=" + orderId +
            ", mapId=" + mapId +
            ", pickerBoxCount=" + pickerBoxCount +
            ", idleTime=" + idleTime +
            ", carryState=" + carryState +
            ", qrcode='" + qrCode + '\'' +
            '}';
  }
}
