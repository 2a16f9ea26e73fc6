/*
 * Holds one order's reported status: its id, a numeric state and an action that fastjson builds
 * from a number rather than from the constant's name.
 */
package com.raltafen.vehicle.info.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.raltafen.vehicle.info.enumCodec.OrderActionEnumCodec;
import com.raltafen.vehicle.info.enums.OrderActionEnum;

import java.io.Serializable;

/**
 * The state of one order as a vehicle reports it. The action is read from its code.
 */
public class OrderState implements Serializable {
    private long orderId;
    private int state;
    /**
     * fastjson passes the raw JSON value to OrderActionEnumCodec, which casts it to an int and
     * looks it up with OrderActionEnum.converter. A JSON null leaves action null, so callers must
     * check getAction before using it.
     */
    @JSONField(deserializeUsing = OrderActionEnumCodec.class)
    private OrderActionEnum action;

    private static final long serialVersionUID = 1L;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public OrderActionEnum getAction() {
        return action;
    }

    public void setAction(OrderActionEnum action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "OrderState[" +
                "orderId=" + orderId + ", " +
                "state=" + state + ", " +
                "action=" + action + "]";
    }
}
