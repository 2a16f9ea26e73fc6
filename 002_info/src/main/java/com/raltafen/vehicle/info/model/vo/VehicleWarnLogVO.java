/*
 * Holds the filters and paging values of a warn log query: a vehicle, a window on start time, a
 * warning-list entry, state and type codes, and page number and size. Every field is nullable and
 * unchecked here.
 */
package com.raltafen.vehicle.info.model.vo;

import java.io.Serializable;

/**
 * Query of the warn log list.
 */
public class VehicleWarnLogVO implements Serializable {
    private Long vehicleId;
    /**
     * Both start-time bounds stay raw Strings with no parsing here, so a malformed value passes
     * through this class unchanged.
     */
    private String beginStartTime;
    private String endStartTime;
    private Long warnListId;
    private Integer warnState;
    private Integer warnType;
    /**
     * Boxed, so an unset page number or page size is null rather than 0, and unboxing it unchecked
     * throws.
     */
    private Integer pageNum;
    private Integer pageSize;

    private static final long serialVersionUID = 1L;

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getBeginStartTime() {
        return beginStartTime;
    }

    public void setBeginStartTime(String beginStartTime) {
        this.beginStartTime = beginStartTime;
    }

    public String getEndStartTime() {
        return endStartTime;
    }

    public void setEndStartTime(String endStartTime) {
        this.endStartTime = endStartTime;
    }

    public Long getWarnListId() {
        return warnListId;
    }

    public void setWarnListId(Long warnListId) {
        this.warnListId = warnListId;
    }

    public Integer getWarnState() {
        return warnState;
    }

    public void setWarnState(Integer warnState) {
        this.warnState = warnState;
    }

    public Integer getWarnType() {
        return warnType;
    }

    public void setWarnType(Integer warnType) {
        this.warnType = warnType;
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
