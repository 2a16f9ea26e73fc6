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
    boolean cancelOrder(long id);

    /**
     * 提前取消所有订单
     *
     * @param isArrived 是否结束订单链， true：已到达，结束订单链 false：追加订单，修改为待定（原小车删除）
     */
    boolean cancelOrderByVehicle(long id, boolean isArrived);


    /**
     * 修改订单状态同时扣减小车车体任务量
     *
     * @param lng       经度
     * @param lat       纬度
     * @param taskNum   任务量
     * @return 修改成功个数
     */
    int finishedOrder(String vehicleNo, long orderId, List<OrderState> status, Double lng, Double lat, Integer taskNum);



    /**
     * 车辆车体任务信息扣减及订单信息修改
     */
    boolean finishedConfirmingOrder(VehicleBO info, OrderPO orderPO);

}
