/*
 * Generic result body whose only field is warnId: success gives 0 and fail gives the value passed
 * in. success(String) ignores its argument. fail(0), which MessageDecoder uses for error replies,
 * gives the same warnId as success, so those failures show only in the head's error code.
 */
package com.raltafen.vehicle.communication.entity;

import com.raltafen.vehicle.communication.annotations.HandleBy;
import com.raltafen.vehicle.communication.messageHandler.OperationStatusMessageHandler;

/**
 * 发送消息响应结果
 */
@HandleBy(handlerClass = OperationStatusMessageHandler.class)
public class OperationStatus extends SessionMsg {

    private int warnId;

    public OperationStatus() {
    }

    public OperationStatus(int warnId) {
        this.warnId = warnId;
    }

    public int getWarnId() {
        return warnId;
    }

    public void setWarnId(int warnId) {
        this.warnId = warnId;
    }

    public static OperationStatus success() {
        return success(null);
    }

    public static OperationStatus success(String msg) {
        OperationStatus result = new OperationStatus();
        result.warnId = 0;
        return result;
    }

    public static OperationStatus fail(int warnId) {
        OperationStatus result = new OperationStatus();
        result.warnId = warnId;
        return result;
    }
}
