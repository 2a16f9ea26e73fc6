/*
 * Maps one order chain template row: its name, the group, worker and domain ids it targets, a
 * priority, the enable, repeat and cycle flags, and an insert time. Only the name setter changes
 * its input, by trimming it; every other value is stored as given.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;
import java.util.Date;

/**
 * A saved order chain that can be created again (order_chain_template).
 */
public class OrderChainTemplate implements Serializable {
    private Long id;
    private String name;
    private Long groupId;
    private Long workerId;
    private Integer priority;
    private Long domainId;
    /**
     * enable, repeatFlag and cycle are boxed Booleans, so each can be null as well as true or
     * false and must be checked before it is unboxed.
     */
    private Boolean enable;
    private Boolean repeatFlag;
    private Boolean cycle;
    /**
     * The Date is kept by reference, so the getter hands back the same object that was set.
     */
    private Date insertTime;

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
        // Because the name is trimmed on set, a name made only of spaces is stored as an empty
        // string, not as null.
        this.name = name == null ? null : name.trim();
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

    public Date getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(Date insertTime) {
        this.insertTime = insertTime;
    }
}
