/*
 * Holds a single string constant whose value equals its own field name.
 */
package com.raltafen.vehicle.info.constant;

public class OrderTemplateConstants {
    // 环境创建订单链模版中的ID占位
    public static final String ORDER_CHAIN_TEMPLATE_ID = "ORDER_CHAIN_TEMPLATE_ID";
}
