/*
 * Lists vehicle runtime statuses, each with an integer code and a Chinese message. Codes are
 * grouped by activity, for example 1–8 for idle, moving and charging, 20–22 for confirmation,
 * traffic and reassignment, and 40–55 for drum, jacking, picking and forklift work.
 * getVehicleStatusEnum turns a received code back into a constant, and VehicleStatusEnumCodec uses
 * it when reading JSON.
 */
package com.raltafen.vehicle.info.enums;

public enum VehicleStatusEnum {
    /**
     * /空闲
     */
    IDLE(1, "空闲"),

    /**
     * 任务等待中
     */
    WAITING(2, "任务等待中"),

    /**
     * 移动中
     */
    MOVING(3, "移动中"),

    /**
     * 绕障中
     */
    OBSTACLE(4, "绕障中"),

    /**
     * 充电中
     */
    CHARGING(5, "充电中"),

    /**
     * 充电对接中
     */
    CHARGE_DOCKING(6, "充电对接中"),

    /**
     * 充电确认中
     */
    CHARGE_CONFIRMING(7, "充电确认中"),

    /**
     * 充电重试中
     */
    CHARGE_RETRY(8, "充电重试中"),

    /**
     * 用户确认中
     */
    CONFIRMING(20, "用户确认中"),

    /**
     * 交管请求中
     */
    TRAFFIC_REQUIRE(21, "交管请求中"),

    /**
     * 任务改派中
     */
    REASSIGNING(22, "任务改派中"),

    /**
     * 异常告警中
     */
    WARNING(30, "异常告警中"),

    /**
     * 滚筒对接中
     */
    DRUM_DOCKING(40, "滚筒对接中"),

    /**
     * 滚筒对接确认中
     */
    DRUM_DOCKING_CONFIRM(41, "滚筒对接确认中"),

    /**
     * 滚筒上下料中
     */
    DRUM_WORKING(42, "滚筒上下料中"),

    /**
     * 顶升对接中
     */
    JACKING(45, "顶升对接中"),

    /**
     * 顶升上升中
     */
    JACKING_UP(46, "顶升上升中"),

    /**
     * 顶升下降中
     */
    JACKING_DOWN(47, "顶升下降中"),

    /**
     * 鞋盒识别中
     */
    IDENTIFICATION(50, "鞋盒识别中"),

    /**
     * 拣货中
     */
    PICKING_UP(51, "拣货中"),

    /**
     * 拣货下料中
     */
    PICKING_DOWN(52, "拣货下料中"),

    /**
     * 叉车对接中
     */
    FORKLIFT_DOCKING(55, "叉车对接中"),

    /**
     * 左转
     */
    LEFT_HANDED(81, "左转"),

    /**
     * 右转
     */
    RIGHT_HANDED(82, "右转"),

    /**
     * /质检确认中
     */
    QUALITY_CONFIRMING(100, "质检确认中"),

    /**
     * 地图切换中
     */
    MAP_CHANGING(110, "地图切换中"),

    /**
     * /调度确认中
     */
    RCS_CONFIRM(120,"调度确认中"),

    //未知状态
    UN_KNOWN_STATUS(9999, "未知状态"),
    /**
     * UN_KNOWN_STATUS is the fallback that getVehicleStatusEnum returns, so its code 9999 must not
     * be reused by another constant.
     */
    ;

    private int code;
    private String message;

    VehicleStatusEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }


    /**
     * Scans the constants in declaration order. Codes are distinct, so the first match is the only
     * one.
     */
    public static VehicleStatusEnum getVehicleStatusEnum(int code) {
        for (VehicleStatusEnum vehicleStatusEnum : values()) {
            if (vehicleStatusEnum.getCode() == code) {
                return vehicleStatusEnum;
            }
        }

        // An unmatched code, such as 9 or -1, falls back to UN_KNOWN_STATUS instead of null.
        // Passing 9999 returns the same constant through a direct match.
        return UN_KNOWN_STATUS;
    }

}
