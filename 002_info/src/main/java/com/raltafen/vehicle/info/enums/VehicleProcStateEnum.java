/*
 * Lists a vehicle's processing states, from initialization and check through dispatch and
 * execution to offline and charging. A static map supplies each state's Chinese description.
 */
package com.raltafen.vehicle.info.enums;

import java.util.HashMap;
import java.util.Map;

public enum VehicleProcStateEnum {
    /**
     * 初始化中
     */
    INITIALIZING,
    /**
     * 已校验
     */
    CHECKED,
    /**
     * 等待任务派发
     */
    UN_DISPATCHED,
    /**
     * 任务派发中
     */
    DISPATCHING,
    /**
     * 任务执行中
     */
    EXECUTING,
    /**
     * 暂不支持接受任务
     */
    DISPATCH_DISABLE,
    /**
     * 离线
     */
    OFF_LINE,
    /**
     * 充电中
     */
    CHARGING;

    /**
     * Filled once by the static block, which runs after every constant exists. A constant added to
     * the enum but not to this map would make getDescription return null.
     */
    private static final Map<VehicleProcStateEnum, String> map = new HashMap<>();
    static {
        map.put(INITIALIZING, "初始化中");
        map.put(CHECKED, "已校验");
        map.put(UN_DISPATCHED, "等待任务派发");
        map.put(DISPATCHING, "任务派发中");
        map.put(EXECUTING, "任务执行中");
        map.put(DISPATCH_DISABLE, "暂不支持接受任务");
        map.put(OFF_LINE, "离线");
        map.put(CHARGING, "充电中");
    }

    public String getDescription() {
        return map.get(this);
    }
}
