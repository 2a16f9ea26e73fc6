/*
 * Names whether a vehicle is enabled, under maintenance or disabled.
 */
package com.raltafen.vehicle.info.enums;

public enum VehicleEnableStateEnum {

    ENABLE,
    MAINTENANCE,
    DISABLE,

}
