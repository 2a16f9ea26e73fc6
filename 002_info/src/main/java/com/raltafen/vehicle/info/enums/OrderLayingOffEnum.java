/*
 * Tells loading, code 0, apart from unloading, code 1, and finds the constant for a given code.
 */
package com.raltafen.vehicle.info.enums;

import java.util.Arrays;

public enum OrderLayingOffEnum {

    /**
     *上下料 0上料 1下料
     */
    LOAD(0, "上料"),
    UNLOAD(1, "下料");

    private Integer code;
    private String description;

    private OrderLayingOffEnum(Integer code, String description) {
        this.code = code;
        this.description = description;
    }

    public Integer getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }


    /**
     * Compares using equals on the stored Integer, so a null code, or any value other than 0 or 1,
     * returns null without throwing.
     */
    public static OrderLayingOffEnum getLayingOffByCode(Integer code) {
        return Arrays.stream(values())
                .filter(s -> s.code.equals(code))
                .findFirst()
                .orElse(null);
    }
}
