/*
 * Maps one order of a chain template: the template it belongs to, the map and end point ids, an
 * action code, an orientation, an offset, a layingoff value and free text info. Only info is
 * trimmed on set.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;

/**
 * One order of an order chain template (order_template).
 */
public class OrderTemplate implements Serializable {
    private Long id;
    /**
     * Links this order to its OrderChainTemplate row by id; nothing here checks that the row
     * exists.
     */
    private Long orderChainTemplateId;
    private Long mapId;
    /**
     * Held as a plain Long code, not as an OrderActionEnum, unlike OrderState, which maps its
     * action code to the enum.
     */
    private Long action;
    private Long endPointId;
    private Integer orient;
    private Double offset;
    private Integer layingoff;
    private String info;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrderChainTemplateId() {
        return orderChainTemplateId;
    }

    public void setOrderChainTemplateId(Long orderChainTemplateId) {
        this.orderChainTemplateId = orderChainTemplateId;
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

    public void setInfo(String info) {
        // Outer blanks in info are lost on store; null stays null.
        this.info = info == null ? null : info.trim();
    }
}
