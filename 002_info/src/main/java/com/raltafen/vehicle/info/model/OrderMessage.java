/*
 * Outgoing order payload for one vehicle session: the chain id, a warnId, and the orders as
 * OrderDTO values. It is not Serializable and defines no equals or hashCode, so instances compare
 * by identity.
 */
package com.raltafen.vehicle.info.model;

import com.raltafen.vehicle.info.model.dto.OrderDTO;

import java.util.List;

/**
 * 下发订单内容
 */
public class OrderMessage {

    /** 车的sessionId */
    private String sessionId;

    /** 订单链Id */
    private long orderChainId;

    /**
     * A primitive int, so it reads 0 when never set; nothing in this class gives the number a
     * meaning.
     */
    private int warnId;

    /** 订单列表 */
    private List<OrderDTO> orders;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<OrderDTO> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderDTO> orders) {
        this.orders = orders;
    }

    public long getOrderChainId() {
        return orderChainId;
    }

    public void setOrderChainId(long orderChainId) {
        this.orderChainId = orderChainId;
    }

    public int getWarnId() {
        return warnId;
    }

    public void setWarnId(int warnId) {
        this.warnId = warnId;
    }

    @Override
    public String toString() {
        // Relies on OrderDTO's toString for the orders part.
        return "OrderMessage{" +
                "sessionId='" + sessionId + '\'' +
                ", orderChainId=" + orderChainId +
                ", warnId=" + warnId +
                ", orders=" + orders +
                '}';
    }
}
