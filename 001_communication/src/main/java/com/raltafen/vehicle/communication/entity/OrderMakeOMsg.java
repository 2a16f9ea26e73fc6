package com.raltafen.vehicle.communication.entity;

import com.raltafen.vehicle.info.model.dto.OrderDTO;

import java.util.List;

/**
 * 任务下发 RCS->VEHICLE: the orders of a chain (also the body of an order cancel).
 */
public class OrderMakeOMsg implements MessageBody {
    private long orderChainId;
    private List<OrderDTO> orderList;

    public long getOrderChainId() {
        return orderChainId;
    }

    public void setOrderChainId(long orderChainId) {
        this.orderChainId = orderChainId;
    }

    public List<OrderDTO> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderDTO> orderList) {
        this.orderList = orderList;
    }
}
