package com.raltafen.vehicle.info.provider.service.dispatch;

import com.raltafen.vehicle.info.model.OrderState;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.OrderPO;

import java.util.List;

/**
 * 调度接口
 */
public interface DispatchService {

    /**
     * 调度订单链
     */
    void dispatch(long domainId);


    /**
     * 取消
     */
    boolean cancelOrder(long orderChainId);

    /**
     * 提前取消所有订单
     *
     * @param isArrived 是否结束订单链， true：已到达，结束订单链 false：追加订单，修改为待定（原小车删除）
     */
    boolean cancelOrderByVehicle(long id, boolean isArrived);


    /**
     * 修改订单状态同时扣减小车车体任务量
     *
     * @param x          x坐标
     * @param y          y坐标
     * @param carryState 载货状态
     * @return 修改成功个数
     */
    int finishedOrder(String sessionId, long orderChainId, List<OrderState> states, Double x, Double y, Integer carryState);



    /**
     * 车辆车体任务信息扣减及订单信息修改
     */
    boolean finishedConfirmingOrder(VehicleBO vehicleBO, OrderPO orderPO);

}
