/*
 * Groups values about order chains: worker and chain ids as text, vehicle name, state and comeFrom
 * codes, a dispatch time range as two strings, a vehicle type id, a single domain id, and lists of
 * group and domain ids. It is a plain mutable holder with no logic and no toString of its own.
 */
package com.raltafen.vehicle.info.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; any change to fields
 * or methods alters it and stops earlier serialized forms from being read.
 */
public class OrderChainVO implements Serializable {

    /**
     * Unlike the Long ids in the other classes, workerId and orderChainId are Strings here, so
     * converting between them needs parsing.
     */
    private String workerId;
    private String orderChainId;
    private String vehicleName;
    private Integer state;

    private Integer comeFrom;

    /**
     * Both dispatch times are kept as raw strings; nothing checks their format or that start comes
     * before end.
     */
    private String startDispatchTime;
    private String endDispatchTime;
    private Long vehicleTypeId;
    private Long domainId;
    /**
     * groupIds and domainIds are stored by reference, not copied.
     */
    private List<Long> groupIds;
    private List<Long> domainIds;

    public Integer getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(Integer comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getWorkerId () {
        return workerId;
    }

    public void setWorkerId (String workerId) {
        this.workerId = workerId;
    }

    public String getOrderChainId () {
        return orderChainId;
    }

    public void setOrderChainId (String orderChainId) {
        this.orderChainId = orderChainId;
    }

    public Integer getState () {
        return state;
    }

    public void setState (Integer state) {
        this.state = state;
    }

    public String getStartDispatchTime () {
        return startDispatchTime;
    }

    public void setStartDispatchTime (String startDispatchTime) {
        this.startDispatchTime = startDispatchTime;
    }

    public String getEndDispatchTime () {
        return endDispatchTime;
    }

    public void setEndDispatchTime (String endDispatchTime) {
        this.endDispatchTime = endDispatchTime;
    }

    public Long getVehicleTypeId () {
        return vehicleTypeId;
    }

    public void setVehicleTypeId (Long vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public Long getDomainId () {
        return domainId;
    }

    public void setDomainId (Long domainId) {
        this.domainId = domainId;
    }

    public List<Long> getGroupIds () {
        return groupIds;
    }

    public void setGroupIds (List<Long> groupIds) {
        this.groupIds = groupIds;
    }

    public String getVehicleName () {
        return vehicleName;
    }

    public void setVehicleName (String vehicleName) {
        this.vehicleName = vehicleName;
    }
    public List<Long> getDomainIds(){
        return domainIds;
    }
    public void setDomainIds(List<Long> domainIds){
        this.domainIds = domainIds;
    }
}
