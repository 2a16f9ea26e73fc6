/*
 * Carries one order chain template's id and name as a small serializable pair;
 * OrderChainTemplateGroupVO holds lists of these.
 */
package com.raltafen.vehicle.info.model.vo;

import java.io.Serializable;

public class OrderChainTemplateNameVO implements Serializable {
    private static final long serialVersionUID = 1251152787605663720L;

    private Long orderChainTemplateId;

    private String orderChainTemplateName;

    public OrderChainTemplateNameVO() {
    }

    /**
     * Neither argument is checked, so either may be null.
     */
    public OrderChainTemplateNameVO(Long orderChainTemplateId, String orderChainTemplateName) {
        this.orderChainTemplateId = orderChainTemplateId;
        this.orderChainTemplateName = orderChainTemplateName;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Long getOrderChainTemplateId() {
        return orderChainTemplateId;
    }

    public void setOrderChainTemplateId(Long orderChainTemplateId) {
        this.orderChainTemplateId = orderChainTemplateId;
    }

    public String getOrderChainTemplateName() {
        return orderChainTemplateName;
    }

    public void setOrderChainTemplateName(String orderChainTemplateName) {
        this.orderChainTemplateName = orderChainTemplateName;
    }

    @Override
    public String toString() {
        // Wraps the name in single quotes, so a null name prints as 'null' while an empty name
        // prints as an empty pair of quotes, which keeps the two apart in logs.
        return "OrderChainTemplateNameVO{" +
                "orderChainTemplateId=" + orderChainTemplateId +
                ", orderChainTemplateName='" + orderChainTemplateName + '\'' +
                '}';
    }
}
