/*
 * Outbound body naming the order chain to cancel; it implements MessageBody directly instead of
 * extending SessionMsg.
 */
package com.raltafen.vehicle.communication.entity;

/**
 * 订单取消
 */
public class OrderCancelOMsg implements MessageBody {

    /**
     * 任务链ID
     */
    private long orderChainId;

    public long getOrderChainId() {
        return orderChainId;
    }

    public void setOrderChainId(long orderChainId) {
        this.orderChainId = orderChainId;
    }
}
