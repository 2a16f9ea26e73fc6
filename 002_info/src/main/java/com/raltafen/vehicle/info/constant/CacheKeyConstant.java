/*
 * Holds fixed key strings for order-chain, vehicle, order, warning and template entries. Most end
 * in a colon, which marks them as prefixes. ORDER_CHAIN_ID, VEHICLE_SOCRE, ORDER_MESSAGE_QUEUE,
 * WARN_MESSAGE_PREFIX and ORDER_TRIGGER_PREFIX have no colon. The last two use underscores, as
 * ORDERCHAIN_TEMPLATE does.
 */
package com.raltafen.vehicle.info.constant;

public class CacheKeyConstant {

    public static final String ORDER_CHAIN_PREFIX = "orderChain:";

    public static final String V_CACHE_PREFIX = "vehicle:";

    public static final String V_ORDER_CACHE_PREFIX = "vehicle-order:";

    /**
     * Differs from ORDER_CHAIN_PREFIX only by the missing colon, so the two strings never compare
     * equal.
     */
    public static final String ORDER_CHAIN_ID = "orderChain";

    public static final String VEHICLE_SOCRE = "vehicle-score";

    public static final String ORDER_MESSAGE_QUEUE = "order-message-queue";

    public static final String V_ORDER_STATUS_PREFIX = "vehicle-order-status:";

    public static final String V_OFFLINE_FLAG = "vehicle-offline:";
    // 取消订单前缀
    public static final String ORDER_CANCELLED = "order-cancelled:";
    // 完成订单前缀
    public static final String ORDER_FINISHED = "order-finished:";

    public static final String PROC_STATE_RESERVED = "proc-state-reserved:";

    public static final String VEHICLE_STATISTICS_DATA = "vehicle-statistics-data:";
    // 车辆开始任务的时间
    public static final String ORDER_START_TIME = "order-start-time:";
    // 订单链模版
    public static final String ORDERCHAIN_TEMPLATE = "order_chain_template:";
    // 车辆告警前缀
    public static final String VEHICLE_WARN_MESSAGE = "vehicle-warn-notify:";
    // 车辆告警前缀-匹配获取
    public static final String WARN_MESSAGE_PREFIX = "warn_message_notify";
    //　订单触发前缀
    public static final String ORDER_TRIGGER_PREFIX = "order_trigger";
}
