/*
 * Presents an OrderChain as an OrderChainBO. On first access it builds the chain PO and the
 * OrderPO list and caches them through the superclass setters. Later calls return the cached
 * values, so changes to the wrapped chain afterwards are not seen. Both getters call getOrderList
 * without a null check, so a chain with a null list throws NullPointerException on first access.
 */
package com.raltafen.vehicle.info.model.adapter;

import com.raltafen.vehicle.info.enums.OrderActionEnum;
import com.raltafen.vehicle.info.model.Order;
import com.raltafen.vehicle.info.model.OrderChain;
import com.raltafen.vehicle.info.model.bo.OrderChainBO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderPO;

import java.util.ArrayList;
import java.util.List;

public class OrderChainAdapter extends OrderChainBO {

    /**
     * Held by reference; the adapter reads it only while building the cached values.
     */
    private OrderChain orderChain;

    public OrderChainAdapter(OrderChain orderChain) {
        this.orderChain = orderChain;
    }

    @Override
    public OrderChainPO getPo() {
        // A PO already placed with setPo is returned unchanged, and the chain is not read.
        if (null == super.getPo()) {
            OrderChainPO po = new OrderChainPO();
            // Starts from the chain flag; the loop can only turn it on, never off. For example,
            // isCircle false with one cyclic-action order yields true.
            po.setCycle(orderChain.isCircle());
            // an order with action 8 marks the chain as cyclic
            orderChain.getOrderList().forEach(order -> {
                if (order.getAction() == OrderActionEnum.CYCLIC.getCode()) {
                    po.setCycle(true);
                }
            });
            setPo(po);
        }
        return super.getPo();
    }

    @Override
    public List<OrderPO> getOrders() {
        if (null == super.getOrders()) {
            List<OrderPO> orderPOS = new ArrayList<OrderPO>();
            orderChain.getOrderList().forEach(order -> {
                // Cyclic-action orders are left out here, so three orders with one cyclic action
                // give two OrderPO entries.
                if (order.getAction() != OrderActionEnum.CYCLIC.getCode()) {
                    OrderPO orderPO = new OrderPO();
                    orderPO.setAction(order.getAction());
                    orderPO.setEndPointCode(order.getEndPoint());
                    orderPO.setOrient(order.getOrient());
                    orderPO.setLayingoff(order.getLayingOff());
                    orderPO.setOffset(order.getOffset());
                    // fastjson's toJSONString gives the array as JSON text; a null array becomes
                    // an empty string rather than null.
                    orderPO.setInfo(order.getInfo() == null ? "" : order.getInfo().toJSONString());
                    orderPOS.add(orderPO);
                }
            });
            setOrders(orderPOS);
        }
        return super.getOrders();
    }
}
