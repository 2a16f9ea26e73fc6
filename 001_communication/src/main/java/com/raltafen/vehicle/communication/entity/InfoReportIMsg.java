/*
 * Inbound status report from a vehicle, filled by fastjson from the JSON body and tied by
 * @HandleBy to InfoReportMessageHandler. It carries pose and motion values, route points, map and
 * order IDs, load and docking state. Primitive fields that the JSON leaves out stay at 0, while
 * carryState, status and the strings stay null.
 */
package com.raltafen.vehicle.communication.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.raltafen.vehicle.communication.annotations.HandleBy;
import com.raltafen.vehicle.communication.messageHandler.InfoReportMessageHandler;
import com.raltafen.vehicle.info.enumCodec.VehicleStatusEnumCodec;
import com.raltafen.vehicle.info.enums.VehicleStatusEnum;

@HandleBy(handlerClass = InfoReportMessageHandler.class)
public class InfoReportIMsg extends SessionMsg {
    private double x;           //车辆当前x坐标
    private double y;           //车辆当前y坐标
    private double dir;         //车辆当前角度
    private double vx;          //车辆速度
    private double vth;         //车辆转向角速度
    private double ele;         //车辆电量
    /**
     * fastjson uses VehicleStatusEnumCodec in both directions, so that codec, not fastjson's
     * default enum handling, sets the wire form of status.
     */
    @JSONField(deserializeUsing = VehicleStatusEnumCodec.class, serializeUsing = VehicleStatusEnumCodec.class)
    private VehicleStatusEnum status;          //车辆状态
    private String prePoint;    //车辆刚经过点编码
    private String nextPoint;   //车辆下一要走的点编码
    /**
     * The initializer 0 equals the default long value, so a report without warnId reads as 0
     * either way.
     */
    private long warnId = 0;         //车辆故障ID
    private long mapId;         //当前使用地图
    private long orderChainId;  //车辆当前执行的订单ID
    /**
     * Kept separate from orderChainId; both are plain longs that read as 0 when the JSON leaves
     * them out.
     */
    private long orderId;
    /**
     * This is an Integer, not an int, so a report without carryState leaves it null, and unboxing
     * it without a check throws NullPointerException.
     */
    private Integer carryState;   //车辆负载状态
    private String qrcode;      //车辆当前停靠的二维码
    private String targetName; //目标点名称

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

    /**
     * fastjson takes the property name vx from the setter name, so the parameter name has no
     * effect on the JSON key.
     */
    public void setVx(double v) {
        this.vx = v;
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

    public long getMapId() {
        return mapId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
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

    public Integer getCarryState() {
        return carryState;
    }

    public void setCarryState(Integer carryState) {
        this.carryState = carryState;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    /**
     * Lists every field except targetName.
     */
    @Override
    public String toString() {
        return "InfoReportIMsg{" +
                "x=" + x +
                ", y=" + y +
                ", dir=" + dir +
                ", vx=" + vx +
                ", vth=" + vth +
                ", ele=" + ele +
                ", status=" + status +
                ", prePoint='" + prePoint + '\'' +
                ", nextPoint='" + nextPoint + '\'' +
                ", warnId=" + warnId +
                ", mapId=" + mapId +
                ", orderChainId=" + orderChainId +
                ", orderId=" + orderId +
                ", carryState=" + carryState +
                ", qrcode='" + qrcode + '\'' +
                '}';
    }
}
