/*
 * Names six order states: the same states as an order chain, plus SKIP.
 */
package com.raltafen.vehicle.info.enums;

public enum OrderPOStateEnum {

    WAITING,
    EXECUTING,
    FINISHED,
    CANCELLED,
    ERROR,
    SKIP,

}
