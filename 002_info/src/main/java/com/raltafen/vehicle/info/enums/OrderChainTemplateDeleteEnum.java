/*
 * Pairs a template's deleted flag with a named constant and a Chinese label: DELETE holds true and
 * UN_DELETE holds false.
 */
package com.raltafen.vehicle.info.enums;

public enum OrderChainTemplateDeleteEnum {

    DELETE(true, "删除"),
    UN_DELETE(false, "未删除");

    private boolean flag; // 删除标识
    private String description;

    private OrderChainTemplateDeleteEnum(boolean flag, String description) {
        this.flag = flag;
        this.description = description;
    }

    private OrderChainTemplateDeleteEnum() {

    }
    /**
     * Returns the boolean stored for the constant. Nothing here maps a boolean back to a constant.
     */
    public boolean isFlag() {
        return flag;
    }

    public String getDescription() {
        return description;
    }
}
