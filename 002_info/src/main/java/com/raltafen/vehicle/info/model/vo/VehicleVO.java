/*
 * Holds the filters and paging values of a vehicle list query: domain and group id lists, a name
 * keyword, an id keyword, a type id and a MAC address. All fields are nullable and unchecked. The
 * list setters keep the caller's list as given.
 */
package com.raltafen.vehicle.info.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Query of the vehicle list.
 */
public class VehicleVO implements Serializable {
    private List<Long> domianIds;
    private List<Long> groupIds;
    private String keyWordsName;
    private Long keyWordsId;
    private Long vehicleTypeId;
    private String macAddr;
    /**
     * Boxed, so an unset page number or page size is null rather than 0 and must be handled before
     * unboxing.
     */
    private Integer pageNum;
    private Integer pageSize;

    private static final long serialVersionUID = 1L;

    public List<Long> getDomianIds() {
        return domianIds;
    }

    public void setDomianIds(List<Long> domianIds) {
        this.domianIds = domianIds;
    }

    public List<Long> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<Long> groupIds) {
        this.groupIds = groupIds;
    }

    public String getKeyWordsName() {
        return keyWordsName;
    }

    public void setKeyWordsName(String keyWordsName) {
        this.keyWordsName = keyWordsName;
    }

    public Long getKeyWordsId() {
        return keyWordsId;
    }

    public void setKeyWordsId(Long keyWordsId) {
        this.keyWordsId = keyWordsId;
    }

    public Long getVehicleTypeId() {
        return vehicleTypeId;
    }

    public void setVehicleTypeId(Long vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
