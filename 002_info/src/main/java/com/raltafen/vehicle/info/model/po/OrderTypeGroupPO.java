/*
 * Maps one row that links an order action code to a model id. A row holds exactly one action and
 * one model, so letting one model run several actions takes several rows.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;

/**
 * A vehicle model that may run an order action (order_type_group).
 */
public class OrderTypeGroupPO implements Serializable {
    private Long id;
    /**
     * An Integer action code, the same kind of int code that OrderActionEnumCodec reads.
     */
    private Integer orderAction;
    private Long modelId;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getOrderAction() {
        return orderAction;
    }

    public void setOrderAction(Integer orderAction) {
        this.orderAction = orderAction;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }
}
