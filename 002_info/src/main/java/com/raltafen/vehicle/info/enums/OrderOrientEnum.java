/*
 * Fixes orientation codes 0 to 6: left, right, front, back and three adjustment variants. It also
 * resolves a code back to its constant.
 */
package com.raltafen.vehicle.info.enums;

import java.util.Arrays;

public enum OrderOrientEnum {

    // 固定的对应关系
    LEFT(0, "左"),
    RIGHT(1, "右"),
    FRONT(2, "前"),
    BACK(3, "后"),
    LEFT_ADJUST(4, "左调整"),
    RIGHT_ADJUST(5, "右调整"),
    BACK_ADJUST(6, "后调整");

    private Integer code;

    private String description;

    private OrderOrientEnum(Integer code, String  description) {
        this.code = code;
        this.description = description;
    }

    public Integer getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public static OrderOrientEnum getOrientByCode(Integer code) {
        // Filters with Integer.equals, so null or an out-of-range code such as 7 gives null. All
        // codes are distinct, so findFirst sees at most one match.
        return Arrays.stream(values()).filter(s -> s.code.equals(code)).findFirst().orElse(null);
    }

}
