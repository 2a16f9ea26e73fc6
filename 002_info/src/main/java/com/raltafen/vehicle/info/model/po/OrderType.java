/*
 * Maps one order_type row: a name, an action type, an innerOrder flag and two text settings that
 * govern splitting. The name and both split texts are trimmed on set; how they are read is left to
 * the code that uses them.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;

/**
 * The settings of one order action (order_type): whether and how its orders are split.
 */
public class OrderType implements Serializable {
    private Long id;
    private String name;
    private Integer actionType;
    private Boolean innerOrder;
    /**
     * splitCondition and splitStep are kept as raw strings; this class neither parses nor checks
     * them, so their format rests on whoever writes and reads them.
     */
    private String splitCondition;
    private String splitStep;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? null : name.trim();
    }

    public Integer getActionType() {
        return actionType;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public Boolean getInnerOrder() {
        return innerOrder;
    }

    public void setInnerOrder(Boolean innerOrder) {
        this.innerOrder = innerOrder;
    }

    public String getSplitCondition() {
        return splitCondition;
    }

    public void setSplitCondition(String splitCondition) {
        this.splitCondition = splitCondition == null ? null : splitCondition.trim();
    }

    public String getSplitStep() {
        return splitStep;
    }

    public void setSplitStep(String splitStep) {
        this.splitStep = splitStep == null ? null : splitStep.trim();
    }
}
