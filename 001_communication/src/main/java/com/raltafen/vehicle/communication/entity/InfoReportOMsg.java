/*
 * Reply body for an info report; it adds an int enableState, 0 unless set, to what OperationStatus
 * carries.
 */
package com.raltafen.vehicle.communication.entity;

/**
 * 信息上报的响应消息体
 */
public class InfoReportOMsg extends OperationStatus {

    public int getEnableState() {
        return enableState;
    }

    public void setEnableState(int enableState) {
        this.enableState = enableState;
    }

    private int enableState; // 标识返回状态

}
