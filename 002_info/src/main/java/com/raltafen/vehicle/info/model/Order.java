/*
 * Mutable, serializable model of one order in an OrderChain. It holds start and end point strings,
 * a route of Spot values, and a lifecycle state that starts at WAITING. It also holds optional
 * action, laying-off, orientation and offset values, plus a fastjson JSONArray of extra info.
 * OrderChain reads only the state, to find the pending order. OrderChainAdapter copies action, end
 * point, orient, layingOff, offset and info into an OrderPO.
 */
package com.raltafen.vehicle.info.model;

import com.alibaba.fastjson.JSONArray;
import com.raltafen.map.info.model.Spot;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Order implements Serializable {

    /**
     * Fixed explicitly, so Java serialization does not derive the id from the class shape;
     * changing it makes earlier serialized orders fail to deserialize.
     */
    private static final long serialVersionUID = -5623855493064616402L;

    private long orderId;

    private String startPoint;

    /**
     * OrderChainAdapter copies this value into the PO's end point code, while startPoint is not
     * copied there.
     */
    private String endPoint;

    /**
     * Compared with List.equals, so the same spots in a different order make two orders unequal;
     * the adapter does not copy the route.
     */
    private List<Spot> route;

    /**
     * Defaults to WAITING, so a freshly built order counts as pending in OrderChain.getNextOrder
     * until it is set to FINISHED, CANCELLED or ERROR.
     */
    private OrderStateEnum state = OrderStateEnum.WAITING;

    /**
     * Boxed and may be null, but OrderChainAdapter unboxes it, so a null action
     * throws NullPointerException there.
     */
    private Integer action;

    /**
     * Boxed like orient and offset below, so unset values stay null and reach OrderPO as null.
     */
    private Integer layingOff;

    private Integer orient;

    private Double offset;

    /**
     * The adapter stores this as its JSON text, and a null array becomes an empty string.
     */
    private JSONArray info;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public List<Spot> getRoute() {
        return route;
    }

    public void setRoute(List<Spot> route) {
        this.route = route;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public OrderStateEnum getState() {
        return state;
    }

    public void setState(OrderStateEnum state) {
        this.state = state;
    }

    public Integer getLayingOff() {
        return layingOff;
    }

    public void setLayingOff(Integer layingOff) {
        this.layingOff = layingOff;
    }

    public Integer getOrient() {
        return orient;
    }

    public void setOrient(Integer orient) {
        this.orient = orient;
    }

    public JSONArray getInfo() {
        return info;
    }

    public void setInfo(JSONArray info) {
        this.info = info;
    }

    public Double getOffset() {
        return offset;
    }

    public void setOffset(Double offset) {
        this.offset = offset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The getClass comparison means an instance of a subclass never equals a plain Order, even
        // with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Order order = (Order) o;

        return orderId == order.orderId &&
                Objects.equals(startPoint, order.startPoint) &&
                Objects.equals(endPoint, order.endPoint) &&
                Objects.equals(route, order.route) &&
                state == order.state &&
                Objects.equals(action, order.action) &&
                Objects.equals(layingOff, order.layingOff) &&
                Objects.equals(orient, order.orient) &&
                Objects.equals(offset, order.offset) &&
                Objects.equals(info, order.info);
    }

    @Override
    public int hashCode() {
        // Uses the same ten fields as equals, so state is part of the hash: calling setState on an
        // order held in a HashSet or used as a HashMap key changes its hash.
        return Objects.hash(orderId, startPoint, endPoint, route, state, action, layingOff, orient, offset, info);
    }

    @Override
    public String toString() {
        // Prints the whole route and info, so the text grows with the number of spots.
        return "Order{" +
                "orderId=" + orderId +
                ", startPoint='" + startPoint + '\'' +
                ", endPoint='" + endPoint + '\'' +
                ", route=" + route +
                ", state=" + state +
                ", action=" + action +
                ", layingOff=" + layingOff +
                ", orient=" + orient +
                ", offset=" + offset +
                ", info=" + info +
                '}';
    }

    /**
     * OrderChain treats WAITING and EXECUTING as pending and the other three as done.
     */
    public enum OrderStateEnum {
        WAITING,
        EXECUTING,
        FINISHED,
        CANCELLED,
        ERROR
    }
}
