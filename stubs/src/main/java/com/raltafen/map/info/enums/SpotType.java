package com.raltafen.map.info.enums;

/**
 * Stand-in for the map service's spot type (com.raltafen.map.info), an outside library of another
 * product: the types that the shipped map data uses.
 */
public enum SpotType {
    SPOT_TYPE_ORDINARY(0),
    SPOT_TYPE_RESTING(1),
    SPOT_TYPE_CHARGING(2);

    private final int code;

    SpotType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
