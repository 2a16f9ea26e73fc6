/*
 * Lists the task actions an order can carry, each pairing an integer code with a Chinese label.
 * The converter method maps a received code back to its constant.
 */
package com.raltafen.vehicle.info.enums;

public enum OrderActionEnum {

    NONE(1, "无任务"),
    CANCEL(2,"取消任务"),
    MOVE(3,"移动任务"),
    OUT_BOUND(4,"出站任务"),
    CHARGE(5,"充电任务"),
    DOCKING(6,"对接任务"),
    CONFIRMING(7,"确认任务"),
    CYCLIC(8,"循环任务"),
    REASSIGN(9,"改派任务"),
    ROLLER(100,"辊筒任务"),
    ROLLER_YUAN_UP(101,"辊筒远处上料任务"),
    HW_ROLLER_YUAN_DOWN(102,"海川辊筒远处下料任务"),
    DC_ROLLER(110,"松原辊筒任务"),
    WB_ROLLER(120,"青禾辊筒任务"),
    HW_ROLLER_SIDE(130,"海川侧向辊筒任务"),
    HW_ROLLER_BAK(131,"海川后向辊筒任务"),
    FORKLIFT_TASK(170,"叉车任务"),
    JACKING(200,"顶升任务"),
    JACKING_SPIN(210,"顶升旋转任务"),
    PICK_UP(300,"拣货任务"),
    SPECIAL_MOVE(301,"拣货移动任务"),
    QUALITY_CONFIRM(400,"质检确认任务"),
    RCS_CONFIRM(600,"调度确认任务"),
    /**
     * Codes need not follow declaration order: 13 and 33 come after 600. Lookup matches by value,
     * so their position does not matter.
     */
    STOP_VEHICLE(13,"停止车辆运动任务"),
    AVOID(33, "避让改派任务"),

    ;

    private int code;
    private String message;

    private OrderActionEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public static OrderActionEnum converter(int code) {
        // This is a linear scan over all constants. Every code is distinct, so at most one
        // constant can match.
        for (OrderActionEnum actionEnum : values()) {
            if (code == actionEnum.getCode()) {
                return actionEnum;
            }
        }
        // Unknown codes, for example 0 or 999, return null, so callers must handle a missing
        // action.
        return null;
    }

}
