/*
 * Carries a stored order chain row together with the list of its orders, so both travel as one
 * serializable value. equals, hashCode and toString cover both parts.
 */
package com.raltafen.vehicle.info.model.bo;

import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderPO;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * An order chain with its orders.
 */
public class OrderChainBO implements Serializable {
    private OrderChainPO po;
    private List<OrderPO> orders;

    private static final long serialVersionUID = 1L;

    public OrderChainPO getPo() {
        return po;
    }

    public void setPo(OrderChainPO po) {
        this.po = po;
    }

    public List<OrderPO> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderPO> orders) {
        this.orders = orders;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderChainBO that = (OrderChainBO) o;
        // Two BOs are equal only when their chain rows are equal field by field, as
        // OrderChainPO.equals compares them, and their order lists are equal as lists, which means
        // the same elements in the same order.
        return Objects.equals(po, that.po) &&
                Objects.equals(orders, that.orders);
    }

    @Override
    public int hashCode() {
        return Objects.hash(po, orders);
    }

    @Override
    public String toString() {
        return "OrderChainBO[" +
                "po=" + po + ", " +
                "orders=" + orders + "]";
    }
}
