/*
 * Serializable group of orders for one vehicle, with a priority (default 0), a cyclic flag and a
 * nullable idx. getNextOrder walks orderList in list order and returns the first order that is
 * WAITING or EXECUTING. hasCompleted is true when no such order exists. The @JSONField on
 * getNextOrder keeps fastjson from writing it as a property.
 */
package com.raltafen.vehicle.info.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 订单链
 */
public class OrderChain implements Serializable {

    private static final long serialVersionUID = 6392987372266691672L;
    private long orderChainId;
    /**
     * Boxed, so it may be null, and equals compares it with Objects.equals.
     */
    private Long idx;
    private List<Order> orderList;
    private int priority = 0;
    /**
     * Only the starting value for the adapter's cycle flag; a cyclic-action order in the list can
     * still turn that flag on.
     */
    private boolean isCircle = false;
    private long vehicleId;

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public long getOrderChainId() {
        return orderChainId;
    }

    public void setOrderChainId(long orderChainId) {
        this.orderChainId = orderChainId;
    }

    public Long getIdx() {
        return idx;
    }

    public void setIdx(Long idx) {

        this.idx = idx;
    }

    public List<Order> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<Order> orderList) {
        this.orderList = orderList;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 获取下一步订单
     *
     * @return 第一个等待中或执行中的订单，没有则为 null
     */
    @JSONField(serialize = false)
    public Order getNextOrder() {
        // Stays null when the list is null, empty, or holds no pending order. For example, states
        // FINISHED, EXECUTING, WAITING return the second order.
        Order nextOrder = null;
        if (orderList != null) {
            for (Order o : orderList) {
                // An order whose state is null matches neither constant and is skipped.
                if (Objects.equals(o.getState(), Order.OrderStateEnum.WAITING) || Objects.equals(o.getState(), Order.OrderStateEnum.EXECUTING)) {
                    nextOrder = o;
                    break;
                }
            }
        }
        return nextOrder;
    }

    /**
     * 全部完成
     *
     * @return boolean
     */
    public boolean hasCompleted() {
        // Also true for a null or empty list, and when every order is CANCELLED or ERROR.
        return this.getNextOrder() == null;
    }

    public boolean isCircle() {
        return isCircle;
    }

    public void setCircle(boolean circle) {
        isCircle = circle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderChain that = (OrderChain) o;
        // List.equals compares orders pairwise in sequence through Order.equals, so every field of
        // every order takes part.
        return orderChainId == that.orderChainId &&
                priority == that.priority &&
                isCircle == that.isCircle &&
                vehicleId == that.vehicleId &&
                Objects.equals(idx, that.idx) &&
                Objects.equals(orderList, that.orderList);
    }

    @Override
    public int hashCode() {

        return Objects.hash(orderChainId, idx, orderList, priority, isCircle, vehicleId);
    }

    @Override
    public String toString() {
        return "OrderChain{" +
                "orderChainId=" + orderChainId +
                ", idx=" + idx +
                ", orderList=" + orderList +
                ", priority=" + priority +
                ", isCircle=" + isCircle +
                ", vehicleId=" + vehicleId +
                '}';
    }
}
