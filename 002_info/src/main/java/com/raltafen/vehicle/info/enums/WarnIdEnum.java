/*
 * Lists warning results grouped into five channels: device registration, information sync check,
 * traffic control point request, task completion report and relocation. Each result carries a code
 * within its channel, a channel label and a warning text.
 */
package com.raltafen.vehicle.info.enums;

public enum WarnIdEnum {

    /**
     * Codes restart at 0 in each channel, so a code alone is ambiguous. For example, 1 means an
     * unregistered MAC under registration but a missing sessionId under sync check.
     */
    REGISTER_NO_ERROR(0, "设备注册", "设备注册无异常"),
    REGISTER_MAC_UNKNOWN(1, "设备注册", "MAC地址未注册"),
    REGISTER_MULTI_CONNECT(2, "设备注册", "车辆重复接入"),
    REGISTER_CONNECT_DISABLED(3, "设备注册", "车辆禁用连接"),
    REGISTER_DOMAIN_UNBIND(4,"设备注册","车辆未绑定区域"),
    REGISTER_NO_ENABLED_MAPS(5, "设备注册", "车辆绑定区域无地图可用"),

    INFO_CHECK_NO_ERROR(0,"信息同步校验","无异常"),
    INFO_CHECK_SESSION_ID_NO_EXISTS(1,"信息同步校验","sessionId不存在"),
    INFO_CHECK_SOFTWARE_NOT_COMPATIBLE(2,"信息同步校验","软件不兼容"),
    INFO_CHECK_HARDWARE_NOT_COMPATIBLE(3,"信息同步校验","硬件不兼容"),
    INFO_CHECK_MAPS_MISMATCH(4,"信息同步校验","地图不匹配"),

    TRAFFIC_RQ_NO_ERROR(0,"交通管制点位申请","无异常"),
    TRAFFIC_RQ_SESSION_ID_NO_EXISTS(1,"交通管制点位申请","sessionId不存在"),
    TRAFFIC_RQ_POINT_NO_EXISTS(2,"交通管制点位申请","申请点位不存在"),

    ORDER_FINISH_NO_ERROR(0, "任务完成上报", "无异常"),
    ORDER_FINISH_SESSION_ID_NO_EXISTS(1, "任务完成上报", "sessionId不存在"),
    ORDER_FINISH_ACTUAL_UNFINISHED(2, "任务完成上报", "任务未完成"),
    ORDER_FINISH_ORDERCHAIN_NOT_EXISTS(3, "任务完成上报", "任务链不存在"),
    ORDER_FINISH_ALREADY_FINISHED(4, "任务完成上报", "任务已完成"),
    ORDER_FINISH_NOT_FIND_TARGET(5, "任务完成上报", "未匹配到上报任务"),

    RELOCATE_NO_ERROR(0, "重定位", "设备注册无异常"),
    RELOCATE_MAC_UNKNOWN(1, "重定位", "MAC地址未注册"),
    RELOCATE_PARAM_NOT_ENOUGH(2, "重定位", "重连上报定位参数不全"),
    ;

    /**
     * Identifies a warning only together with channelDesc. The enum offers no lookup from a code
     * to a constant.
     */
    private int code;

    private String channelDesc;

    private String warnDesc;

    WarnIdEnum(int code, String channelDesc, String warnDesc) {
        this.code = code;
        this.channelDesc = channelDesc;
        this.warnDesc = warnDesc;
    }

    public int getCode() {
        return code;
    }

    public String getChannelDesc() {
        return channelDesc;
    }

    public String getWarnDesc() {
        return warnDesc;
    }
}
