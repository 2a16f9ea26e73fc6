/*
 * Defines three distinct boxed Integer codes, 1 to 3. Compare them with equals rather than ==.
 */
package com.raltafen.vehicle.info.constant;

public class OrderDispatchConstant {
    // 组不满足 + 工作状态，业务数不满足
    public static final Integer DEV_INCOMPETENT = 1;
    public static final Integer DEV_DISABLED = 2;
    public static final Integer ROUTE_CAN_NOT_REACH = 3;

}
