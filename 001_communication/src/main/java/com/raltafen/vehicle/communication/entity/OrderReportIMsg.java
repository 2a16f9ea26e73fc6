/*
 * A vehicle's report on the orders of one chain: the session id inherited from SessionMsg, each
 * order's state, and the vehicle's position and carry state. The HandleBy annotation pairs it with
 * OrderReportMessageHandler.
 */
package com.raltafen.vehicle.communication.entity;

import com.raltafen.vehicle.communication.annotations.HandleBy;
import com.raltafen.vehicle.communication.messageHandler.OrderReportMessageHandler;
import com.raltafen.vehicle.info.model.OrderState;

import java.util.List;

/**
 * 订单状态上报 VEHICLE->RCS: the states of the orders of a chain, with the position and carry state.
 */
@HandleBy(handlerClass = OrderReportMessageHandler.class)
public class OrderReportIMsg extends SessionMsg {
    private int warnId;
    /**
     * May be empty: OrderFlowTest reports a chain with no states and receives warnId 100 in the
     * reply.
     */
    private List<OrderState> orderState;
    private long orderChainId;
    private Double x;
    private Double y;
    /**
     * Boxed like x and y, so an omitted field stays null rather than 0.
     */
    private Integer carryState;

    public int getWarnId() {
        return warnId;
    }

    public void setWarnId(int warnId) {
        this.warnId = warnId;
    }

    public List<OrderState> getOrderState() {
        return orderState;
    }

    public void setOrderState(List<OrderState> orderState) {
        this.orderState = orderState;
    }

    public long getOrderChainId() {
        return orderChainId;
    }

    public void setOrderChainId(long orderChainId) {
        this.orderChainId = orderChainId;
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

    public Integer getCarryState() {
        return carryState;
    }

    public void setCarryState(Integer carryState) {
        this.carryState = carryState;
    }
}
