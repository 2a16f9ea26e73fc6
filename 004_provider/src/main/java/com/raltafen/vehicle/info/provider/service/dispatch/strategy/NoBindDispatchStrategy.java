package com.raltafen.vehicle.info.provider.service.dispatch.strategy;

import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;

import java.util.List;

/**
 * 未绑定地图策略
 */
public interface NoBindDispatchStrategy {

    /**
     * 根据订单链判断应该下发到的小车
     */
    VehicleBO determineWorkerForOrderChain(OrderChainPO orderChainPO, List<VehicleBO> vehicleBOList);

}
