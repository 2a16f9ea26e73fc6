package com.raltafen.device.management.model.enums;

/**
 * Stand-in for the device management service's station state, an outside library of another
 * product. Callers compare the ordinal with ChargingStationPO.useState.
 */
public enum StationStateEnum {
    FREE,
    USED,
    RESERVED
}
