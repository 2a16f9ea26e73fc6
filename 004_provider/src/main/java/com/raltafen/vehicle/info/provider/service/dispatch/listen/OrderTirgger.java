package com.raltafen.vehicle.info.provider.service.dispatch.listen;

/**
 * 订单调度触发器
 */
public interface OrderTirgger {

    /*
    设置触发在线小车进行调度的触发器
     */
    boolean setRedisTirgger(Long domainId, long timeOut);
}
