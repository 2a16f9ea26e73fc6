/*
 * Maps one order_chain row: a name, worker, domain, map and group ids, a status, a priority, a
 * cycle flag, where the chain came from (comeFrom and fromDetail) and two timestamps. equals and
 * hashCode take in all thirteen fields, so two copies differ as soon as any field differs,
 * lastModifyTime included. equalsSelective compares status alone, for checks that care only about
 * the state.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * An order chain as stored (order_chain). lastModifyTime changes on every update, so the
 * compare-and-set update can tell a stale copy.
 */
public class OrderChainPO implements Serializable {
    private Long id;
    private String name;
    private Long workerId;
    private Long domainId;
    private Long mapId;
    private Long groupId;
    /**
     * This is the only field equalsSelective reads; a null status on either side makes it return
     * false.
     */
    private Integer status;
    private Integer priority;
    /**
     * A boxed Boolean that may be null, true or false; unboxing a null cycle throws
     * NullPointerException.
     */
    private Boolean cycle;
    private Integer comeFrom;
    private String fromDetail;
    private Date insertTime;
    private Date lastModifyTime;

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
        // name and fromDetail are the two trimmed fields: "  a  " is stored as "a", and null stays
        // null.
        this.name = name == null ? null : name.trim();
    }

    public Long getWorkerId() {
        return workerId;
    }

    public void setWorkerId(Long workerId) {
        this.workerId = workerId;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Boolean getCycle() {
        return cycle;
    }

    public void setCycle(Boolean cycle) {
        this.cycle = cycle;
    }

    public Integer getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(Integer comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getFromDetail() {
        return fromDetail;
    }

    public void setFromDetail(String fromDetail) {
        this.fromDetail = fromDetail == null ? null : fromDetail.trim();
    }

    public Date getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(Date insertTime) {
        this.insertTime = insertTime;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderChainPO that = (OrderChainPO) o;
        // Compares each field with Objects.equals, which treats two nulls as equal. Because it
        // uses getClass rather than instanceof, a subclass such as OrderChainExportDto never
        // equals a plain OrderChainPO.
        return Objects.equals(id, that.id) &&
                Objects.equals(name, that.name) &&
                Objects.equals(workerId, that.workerId) &&
                Objects.equals(domainId, that.domainId) &&
                Objects.equals(mapId, that.mapId) &&
                Objects.equals(groupId, that.groupId) &&
                Objects.equals(status, that.status) &&
                Objects.equals(priority, that.priority) &&
                Objects.equals(cycle, that.cycle) &&
                Objects.equals(comeFrom, that.comeFrom) &&
                Objects.equals(fromDetail, that.fromDetail) &&
                Objects.equals(insertTime, that.insertTime) &&
                Objects.equals(lastModifyTime, that.lastModifyTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen fields that equals compares, so equal rows hash alike. If any
        // field changes while the row is held in a hash set or used as a map key, lookups for it
        // can fail, and this includes lastModifyTime.
        return Objects.hash(id, name, workerId, domainId, mapId, groupId, status, priority, cycle, comeFrom, fromDetail, insertTime, lastModifyTime);
    }

    @Override
    public String toString() {
        return "OrderChainPO[" +
                "id=" + id + ", " +
                "name=" + name + ", " +
                "workerId=" + workerId + ", " +
                "domainId=" + domainId + ", " +
                "mapId=" + mapId + ", " +
                "groupId=" + groupId + ", " +
                "status=" + status + ", " +
                "priority=" + priority + ", " +
                "cycle=" + cycle + ", " +
                "comeFrom=" + comeFrom + ", " +
                "fromDetail=" + fromDetail + ", " +
                "insertTime=" + insertTime + ", " +
                "lastModifyTime=" + lastModifyTime + "]";
    }

    /**
     * Matches on status alone, as OrderPO.equalsSelective does: true only when expectation has a
     * non-null status equal to this one.
     */
    public boolean equalsSelective(OrderChainPO expectation) {
        // The null check on the expected status comes first, so a null there gives false instead
        // of matching a null here. Example: expected 3 against this 3 gives true; expected 3
        // against this null gives false; an expected null gives false whatever this row holds. A
        // null expectation object throws NullPointerException.
        return expectation.getStatus() != null && expectation.getStatus().equals(this.getStatus());
    }
}
