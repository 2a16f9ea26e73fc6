/*
 * Serializable value that carries one OrderChain together with a session id string. Equality and
 * hashing use both fields, and the chain comparison goes through OrderChain.equals and down into
 * each Order.
 */
package com.raltafen.vehicle.info.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * 订单数据传递
 */
public class OrderEvent implements Serializable {

    /**
     * Fixed explicitly so serialized events stay readable as long as this value is unchanged.
     */
    private static final long serialVersionUID = -9203751294493867212L;
    /** sessionId */
    private String sessionId;
    /** 订单链 */
    private OrderChain orderChain;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public OrderChain getOrderChain() {
        return orderChain;
    }

    public void setOrderChain(OrderChain orderChain) {
        this.orderChain = orderChain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderEvent that = (OrderEvent) o;
        return Objects.equals(sessionId, that.sessionId) &&
                Objects.equals(orderChain, that.orderChain);
    }

    @Override
    public int hashCode() {

        // Hashes through the whole chain and each of its orders on every call, so the cost grows
        // with the chain's order count.
        return Objects.hash(sessionId, orderChain);
    }

    @Override
    public String toString() {
        // Includes the chain's full text, with every order and route.
        return "OrderEvent{" +
                "sessionId='" + sessionId + '\'' +
                ", orderChain=" + orderChain +
                '}';
    }
}
