package com.raltafen.vehicle.info.enums;

/**
 * What a vehicle may do inside one of its charge windows. The codes rise from the strictest:
 * ONLY_CHARGE allows charge chains only, ALLOW_REST charge and rest chains, ALLOW_ANY every chain.
 */
public enum ChargeTimeTypeEnum {

    ONLY_CHARGE(0),
    ALLOW_REST(1),
    ALLOW_ANY(2);

    private int code;

    ChargeTimeTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
