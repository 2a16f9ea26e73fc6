/*
 * Describes an order chain template: its id and name, group, worker, priority, domain, the three
 * Boolean flags enable, repeatFlag and cycle, and the list of OrderTemplateVO steps. The
 * nine-argument constructor sets every field except orders, so the step list must be supplied
 * afterwards through setOrders. Every field uses a wrapper type and may be null.
 */
package com.raltafen.vehicle.info.model.vo;

import java.io.Serializable;
import java.util.List;

public class OrderChainTemplateVO implements Serializable {
    private static final long serialVersionUID = 6717531092850124254L;

    private Long orderChainTemplateId;

    private String orderChainTemplateName;

    private Long groupId;

    private Long workerId;

    private Integer priority;

    private Long domainId;

    /**
     * Boolean wrappers allow a third, null state; a caller that unboxes enable, repeatFlag or
     * cycle while it is unset gets a NullPointerException.
     */
    private Boolean enable;

    private Boolean repeatFlag;

    private Boolean cycle;


    /**
     * Stored by reference, not copied, so later edits to the caller's list show here.
     */
    private List<OrderTemplateVO> orders;

    public OrderChainTemplateVO() {
    }

    /**
     * Neighbouring parameters share types: groupId and workerId are both Long, and enable,
     * repeatFlag and cycle are all Boolean. Swapping them still compiles, so check the argument
     * order at each call.
     */
    public OrderChainTemplateVO(Long orderChainTemplateId, String orderChainTemplateName, Long groupId, Long workerId, Integer priority, Long domainId, Boolean enable, Boolean repeatFlag, Boolean cycle) {
        this.orderChainTemplateId = orderChainTemplateId;
        this.orderChainTemplateName = orderChainTemplateName;
        this.groupId = groupId;
        this.workerId = workerId;
        this.priority = priority;
        this.domainId = domainId;
        this.enable = enable;
        this.repeatFlag = repeatFlag;
        this.cycle = cycle;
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

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getWorkerId() {
        return workerId;
    }

    public void setWorkerId(Long workerId) {
        this.workerId = workerId;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public List<OrderTemplateVO> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderTemplateVO> orders) {
        this.orders = orders;
    }

    public Boolean getRepeatFlag() {
        return repeatFlag;
    }

    public void setRepeatFlag(Boolean repeatFlag) {
        this.repeatFlag = repeatFlag;
    }

    public Boolean getCycle() {
        return cycle;
    }

    public void setCycle(Boolean cycle) {
        this.cycle = cycle;
    }

    @Override
    public String toString() {
        // Prints orders through each OrderTemplateVO's own toString, so a large step list gives a
        // long string, and a null list prints as null.
        return "OrderChainTemplateVO{" +
                "orderChainTemplateId=" + orderChainTemplateId +
                ", orderChainTemplateName='" + orderChainTemplateName + '\'' +
                ", groupId=" + groupId +
                ", workerId=" + workerId +
                ", priority=" + priority +
                ", domainId=" + domainId +
                ", enable=" + enable +
                ", repeatFlag=" + repeatFlag +
                ", cycle=" + cycle +
                ", orders=" + orders +
                '}';
    }
}
