/*
 * Describes one step of an order chain template: its own id, the owning template id, a map id, an
 * action, a target end point id, and orient, offset, layingoff and info. Its fields mirror the
 * step fields of OrderPO, but action is a Long here while OrderPO keeps it as an Integer, so
 * moving the value between them needs a conversion.
 */
package com.raltafen.vehicle.info.model.vo;

import java.io.Serializable;

public class OrderTemplateVO implements Serializable {
    private static final long serialVersionUID = -9014307700230688905L;

    private Long orderTemplateId;

    private Long orderChainTemplateId;

    private Long mapId;

    private Long action;

    private Long endPointId;

    private Integer orient;

    private Double offset;

    private Integer layingoff;

    private String info;

    public OrderTemplateVO() {
    }

    /**
     * The first five parameters are all Long (template id, chain template id, map id, action, end
     * point id), so swapping any two still compiles; follow this order exactly.
     */
    public OrderTemplateVO(Long orderTemplateId, Long orderChainTemplateId, Long mapId, Long action, Long endPointId,
                                 Integer orient, Double offset, Integer layingoff, String info) {
        this.orderTemplateId = orderTemplateId;
        this.orderChainTemplateId = orderChainTemplateId;
        this.mapId = mapId;
        this.action = action;
        this.endPointId = endPointId;
        this.orient = orient;
        this.offset = offset;
        this.layingoff = layingoff;
        this.info = info;
    }

    public Long getOrderChainTemplateId() {
        return orderChainTemplateId;
    }

    public void setOrderChainTemplateId(Long orderChainTemplateId) {
        this.orderChainTemplateId = orderChainTemplateId;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Long getOrderTemplateId() {
        return orderTemplateId;
    }

    public void setOrderTemplateId(Long orderTemplateId) {
        this.orderTemplateId = orderTemplateId;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public Long getAction() {
        return action;
    }

    public void setAction(Long action) {
        this.action = action;
    }

    public Long getEndPointId() {
        return endPointId;
    }

    public void setEndPointId(Long endPointId) {
        this.endPointId = endPointId;
    }

    public Integer getOrient() {
        return orient;
    }

    public void setOrient(Integer orient) {
        this.orient = orient;
    }

    public Double getOffset() {
        return offset;
    }

    public void setOffset(Double offset) {
        this.offset = offset;
    }

    public Integer getLayingoff() {
        return layingoff;
    }

    public void setLayingoff(Integer layingoff) {
        this.layingoff = layingoff;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Unlike OrderPO.setInfo this does not trim, so surrounding spaces are kept here.
     */
    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "OrderTemplateVO{" +
                "orderTemplateId=" + orderTemplateId +
                ", orderChainTemplateId=" + orderChainTemplateId +
                ", mapId=" + mapId +
                ", action=" + action +
                ", endPointId=" + endPointId +
                ", orient=" + orient +
                ", offset=" + offset +
                ", layingoff=" + layingoff +
                ", info='" + info + '\'' +
                '}';
    }
}
