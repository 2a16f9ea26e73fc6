/*
 * Names the five states an order chain can be in: waiting, executing, finished, cancelled or
 * error.
 */
package com.raltafen.vehicle.info.enums;

public enum OrderChainStateEnum {

    WAITING,
    EXECUTING,
    FINISHED,
    CANCELLED,
    ERROR,

}
