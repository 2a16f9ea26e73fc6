package com.raltafen.vehicle.info.provider.service;

import com.alibaba.fastjson.JSON;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.vehicle.info.model.OrderCountModel;
import com.raltafen.vehicle.info.model.bo.OrderChainBO;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderPO;
import com.raltafen.vehicle.info.model.po.OrderType;

import java.util.Date;
import java.util.List;

/**
 * Service for order chains (任务链) and their actions (OrderPO), which hold a vehicle's dispatched
 * work. Methods that take a primitive long id cannot receive null, while the Long overloads can.
 * updateOrderPOInCAS and updateOrderChainPOInCAS take two arguments: the record carrying the
 * values to write, and a separate expectation whose non-null fields must still match the stored
 * row. Keep that pair distinct instead of passing one object twice. updateOrderPOList and
 * updateOrderChain both change order state. Only updateOrderPOList takes the vehicle id; its
 * override flag is passed on as updateOrderChain's isForceUpdate. getVehicleOrderChainList takes
 * its range as Date, but getVehiclesRangeTimeNum and getOrderStatistical take it as String.
 * makeToChargeOrder takes a whole VehicleBO and returns a Long.
 */
public interface OrderService {
    /**
     * 获取车辆任务链列表
     *
     * @param vehicleId 车辆记录Id
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 符合条件的任务链列表
     */
    List<OrderChainBO> getVehicleOrderChainList(Long vehicleId, Date startTime, Date endTime);

    /**
     * 获取任务链中的动作列表
     *
     * @param orderChainId
     * @return
     */
    List<OrderPO> getOrderListByOrderChainId(Long orderChainId);

    /**
     * 下达任务链给车辆
     *
     * @param orderChain 任务链
     * @return
     */
    JSON insertOrderChain(OrderChainBO orderChain);

    /**
     * 获取车辆等待中的任务链
     *
     * @param domainId 区域Id
     * @return
     */
    List<OrderChainPO> getWaitingOrderChain(Long domainId);

    /**
     * 获取任务链当前进度的下一个Order
     *
     * @param orderChainId
     * @return
     */
    OrderPO getOrderChainNextOrder(long orderChainId);

    /**
     * 获取任务链当前进度的上一个已经完成的Order
     *
     * @param orderChainId
     * @return
     */
    OrderPO getOrderChainLastFinishedOrder(Long orderChainId);

    /**
     * 获取任务链
     *
     * @param orderChainId
     * @return
     */
    OrderChainPO getOrderChainPO(long orderChainId);

    /**
     * 更新任务链
     *
     * @param orderChain
     * @return
     */
    boolean updateOrderChainPO(OrderChainPO orderChain);

    /**
     * 按修改时间更新任务链
     *
     * @param orderChain
     * @return
     */
    boolean updateOrderChainPOByModifyTime(OrderChainPO orderChain);

    /**
     * 更新订单状态，成功返回true，失败返回false
     *
     * @param updateOrder
     * @return
     */
    boolean updateOrderPO(OrderPO updateOrder);

    /**
     * 获取车辆执行中的任务链
     *
     * @param domainId 区域Id
     * @return
     */
    List<OrderChainPO> getExecutingOrderChain(Long domainId);

    /**
     * 今日任务链数量
     *
     * @param vehicleId
     * @return
     */
    long getTotalTodayNewOrderChain(Long vehicleId);

    /**
     * 昨日任务链数量(今天的不算)
     *
     * @param vehicleId
     * @return
     */
    long getTotalYesterdayNewOrderChain(Long vehicleId);

    /**
     * 本月做了多少(今天也算)
     *
     * @param vehicleId
     * @return
     */
    long getTotalNowMonthNewOrderChain(Long vehicleId);

    /**
     * 获取所有历史订单数量
     *
     * @param vehicleId
     * @return
     */
    long getTotalAllNewOrderChain(Long vehicleId);

    /**
     * 获取车辆当前结束状态订单任务
     *
     * @param executionStatus
     * @param vehicleId
     * @return
     */
    long getOrderChainNumByState(Integer executionStatus, Long vehicleId);

    /**
     * 根据起始日期的统计对应范围内 各个车辆完成任务信息
     *
     * @param startTime
     * @param endTime
     * @param domainId
     * @reutrn
     */
    List<OrderChainPO> getVehiclesRangeTimeNum(String startTime, String endTime, long domainId);

    /**
     * 获取订单类型
     *
     * @return
     */
    List<OrderType> getOrderTypeList();

    /**
     * 获取订单类型
     *
     * @param orderAction
     * @return
     */
    OrderType getOrderTypeByAction(Integer orderAction);

    /**
     * 更新订单状态
     *
     * @param vehicleId
     * @param orderChainId
     * @param orderPOList
     * @param override
     * @return
     */
    boolean updateOrderPOList(Long vehicleId, Long orderChainId, List<OrderPO> orderPOList, boolean override);

    /**
     * 产出去休息区任务链
     *
     * @param vehicle
     * @return
     */
    OrderChainBO makeToRestOrder(VehicleBO vehicle);

    /**
     * 根据标记位产出充电单
     *
     * @param vehicleBO
     * @return
     */
    Long makeToChargeOrder(VehicleBO vehicleBO);

    /**
     * 根据条件获取任务链
     *
     * @param filterExample
     * @return
     */
    List<OrderChainPO> getOrderChainByExample(FilterExample filterExample);

    /**
     * 获取某车辆下一个充电任务
     *
     * @param vehicleId
     * @return
     */
    OrderChainPO findVehicleNextChargeOrder(long vehicleId);

    /**
     * 根据主键获取任务链
     *
     * @param orderChainId
     * @return
     */
    OrderChainPO getOrderChainByPrimaryKey(long orderChainId);

    /**
     * 分割地图路线
     *
     * @param route
     * @param spot
     * @return
     */
    String splitRoute(String route, String spot);

    /**
     * 更新订单状态
     *
     * @param orderChainId
     * @param orderInfo
     * @param isForceUpdate
     * @return
     */
    boolean updateOrderChain(Long orderChainId, List<OrderPO> orderInfo, boolean isForceUpdate);

    /**
     * 根据条取时间内及车辆ID统计每个车辆的个体订单总数和各状态下订单数
     *
     * @param startTime
     * @param endTime
     * @param vehicleIds
     * @return
     */
    List<OrderCountModel> getOrderStatistical(String startTime, String endTime, List<Long> vehicleIds);

    /**
     * 更新订单
     * 用于底层上报订单状态更新时使用
     *
     * @param orderPO
     * @param expectation
     * @return
     */
    boolean updateOrderPOInCAS(OrderPO orderPO, OrderPO expectation);

    /**
     * 更新订单
     * 用于底层上报订单状态更新时使用
     *
     * @param orderChainPO
     * @param expectation
     * @return
     */
    boolean updateOrderChainPOInCAS(OrderChainPO orderChainPO, OrderChainPO expectation);

    /**
     * 修改任务链的优先级
     *
     * @param orderChainId
     * @param priority
     */
    boolean changeOrderChainPriority(Long orderChainId, Integer priority);

    /**
     * 把一些订单放到缓存里面
     *
     * @param orderTemplate
     * @param userId
     * @return
     */
    boolean setOrderChainTemplateToCache(OrderChainBO orderTemplate, Long userId);

    /**
     * 取缓存中的订单
     *
     * @param userId
     * @return
     */
    List<OrderChainBO> getOrderChainTemplateFromCache(Long userId);

    /**
     * 取消waiting状态的订单
     *
     * @param ids
     */
    boolean cancelWaitingOrderChains(List<Long> ids);

    /**
     * 释放充电桩
     *
     * @param orderChainIds
     * @return
     */
    boolean freeChargingStationBySign(List<Long> orderChainIds);

    /**
     * 获取大于当前充电点位的充电卡订单信息
     *
     * @param executingOrderChain
     * @return
     */
    List<OrderChainPO> findChargeOrder(List<OrderChainPO> executingOrderChain);

    /**
     * 获取一组插入过的动作
     *
     * @param orderChainId
     * @return
     */
    List<OrderPO> intersperseOrder(Long orderChainId, int index, List<OrderPO> orders);

    /**
     * 批量获取指定订单
     *
     * @param orderIds
     * @return
     */
    List<OrderPO> getOrdersById(List<Long> orderIds);

    /**
     * 获取订单链下所有子订单
     *
     * @param orderChainIds
     * @return
     */
    List<OrderPO> getOrdersByOrderChain(List<Long> orderChainIds);

    /**
     * 获取第i号订单的位置下一个订单
     *
     * @param orderChainId
     * @param i
     * @return
     */
    OrderPO findIndexNextOrder(Long orderChainId, int i);
}
