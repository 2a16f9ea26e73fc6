/*
 * Stores and changes order chains, each a record assigned to a worker vehicle that owns a list of
 * orders kept in ORDER_INDEX order, through the chain and order mappers. New chains pass a
 * vehicle-model compatibility check, then the chain is inserted and each order is written as
 * WAITING. Later edits first find the chain's next pending order with getOrderChainNextOrder, then
 * either insert new orders after it and renumber the rest, or mark the later orders as skipped and
 * append new ones. Conditional updates go through a per-id distributed lock, and charge and rest
 * chains are built from spots chosen by the best-choice service; charge chains also reserve and
 * bind a charging station through the device API. A Redis list per user keeps up to ten recent
 * chain templates, and counting queries supply daily, monthly and per-vehicle statistics.
 */
package com.raltafen.vehicle.info.provider.service.impl;

import com.alibaba.dubbo.config.annotation.Reference;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.raltafen.common.redis.distributedLock.DistributedLockTool;
import com.raltafen.common.utils.date.DateUtil;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.device.management.api.InnerDeviceManagementApi;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.enums.SpotType;
import com.raltafen.map.info.model.Spot;
import com.raltafen.vehicle.info.dal.dao.OrderChainPOMapper;
import com.raltafen.vehicle.info.dal.dao.OrderPOMapper;
import com.raltafen.vehicle.info.dal.dao.OrderTypeGroupPOMapper;
import com.raltafen.vehicle.info.dal.dao.OrderTypeMapper;
import com.raltafen.vehicle.info.dal.dao.custom.VehicleCustomMapper;
import com.raltafen.vehicle.info.enums.OrderActionEnum;
import com.raltafen.vehicle.info.enums.OrderChainStateEnum;
import com.raltafen.vehicle.info.enums.OrderPOStateEnum;
import com.raltafen.vehicle.info.model.Order;
import com.raltafen.vehicle.info.model.OrderCountModel;
import com.raltafen.vehicle.info.model.VehicleAndCount;
import com.raltafen.vehicle.info.model.bo.OrderChainBO;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderPO;
import com.raltafen.vehicle.info.model.po.OrderType;
import com.raltafen.vehicle.info.model.po.OrderTypeGroupPO;
import com.raltafen.vehicle.info.provider.service.OrderService;
import com.raltafen.vehicle.info.provider.service.choosebest.ChooseTheBestService;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class OrderServiceImpl implements OrderService {

    private static Logger logger = LoggerFactory.getLogger(OrderServiceImpl.class);

    @Resource
    OrderChainPOMapper orderChainPOMapper;
    @Resource
    OrderPOMapper orderPOMapper;
    @Resource
    OrderTypeMapper orderTypeMapper;
    @Resource
    ChooseTheBestService chooseTheBestService;
    @Resource
    VehicleCustomMapper vehicleCustomMapper;
    @Resource
    OrderTypeGroupPOMapper orderTypeGroupPOMapper;

    @Reference(version = "${map.service.version}")
    MapInfoApi mapInfoApi;

    @Reference(version = "${device.management.version}")
    InnerDeviceManagementApi innerDeviceManagementApi;

    @Resource
    DistributedLockTool<String> distributedLockTool;

    @Resource(name = "orderChainBORedisTemplate")
    RedisTemplate<String, OrderChainBO> orderChainBORedisTemplate;

    /**
     * Lock names used by the conditional update methods, together with the record id as the lock
     * key, so chain locks and order locks with the same id do not collide.
     */
    private final String updateOrderChainLock = "orderChainLock";
    private final String updateOrderLock = "orderLock";

    @Override
    public List<OrderChainBO> getVehicleOrderChainList(Long vehicleId, Date start, Date end) {
        // Chains of one worker inserted within the given window; each is then wrapped with its
        // orders, which costs one extra order query per chain.
        FilterExample example = new FilterExample();
        example.createCriteria()
                .andFieldEqualTo("WORKER_ID", vehicleId)
                .andFieldBetween("INSERT_TIME", start, end);
        List<OrderChainPO> orderChainPOList = orderChainPOMapper.selectByExample(example);
        List<OrderChainBO> list = Lists.newArrayList();
        orderChainPOList.forEach(orderChainPO -> list.add(warpToOrderChainBO(orderChainPO)));
        return list;
    }

    /**
     * Pairs a chain record with its orders, read in ascending ORDER_INDEX, so the BO's order list
     * matches execution order.
     */
    private OrderChainBO warpToOrderChainBO(OrderChainPO orderChainPO) {
        OrderChainBO oc = new OrderChainBO();
        oc.setPo(orderChainPO);
        oc.setOrders(getOrderListByOrderChainId(orderChainPO.getId()));
        return oc;
    }

    @Override
    public List<OrderPO> getOrderListByOrderChainId(Long orderChainId) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("ORDER_CHAIN_ID", orderChainId);
        // Callers such as getOrderChainNextOrder, insertOrder and findIndexNextOrder depend on
        // this ascending index order when they scan for the first matching order.
        example.setOrderByClause("ORDER_INDEX ASC");

        return orderPOMapper.selectByExample(example);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSON insertOrderChain(OrderChainBO orderChainBO) {
        // The result is always a JSON object with status and message; data with the chain id and
        // the orders is added only when the method reaches the end rather than the model check.
        JSONObject object = new JSONObject();
        //查询自动创建的目标点 得到目标区域  并设置区域id
        long endPointId = orderChainBO.getOrders().get(0).getEndPointId();
        Spot endSpot = mapInfoApi.getSpotInfo(endPointId);
        // When the end spot is unknown, nothing is inserted and the code falls through, so the
        // reported status then depends only on whether the PO already held an id.
        if (endSpot != null) {
            orderChainBO.getPo().setMapId(mapInfoApi.getSpotInfo(endPointId).getMapId());
            //判断这个订单的机器人类型之前是否可以混用
            boolean canSelectGroup = canSelectVehicleModelToExecute(orderChainBO);
            if (!canSelectGroup) {
                object.put("status", false);
                object.put("message", "不能添加多种不同特殊任务类型");
                return object;
            }
            int ret = orderChainPOMapper.insert(orderChainBO.getPo());

            if (ret == 1) {
                //插入订单列表
                List<OrderPO> orderList = orderChainBO.getOrders();
                if (!CollectionUtils.isEmpty(orderList)) {
                    // Every order is tied to the new chain and forced to WAITING whatever status
                    // it came with; a failed order insert is only logged, and the loop goes on
                    // with the next order.
                    for (int i = 0; i < orderList.size(); i++) {
                        orderList.get(i).setOrderChainId(orderChainBO.getPo().getId());
                        orderList.get(i).setStatus(OrderPOStateEnum.WAITING.ordinal());
                        boolean res = orderPOMapper.insert(orderList.get(i)) == 1;
                        if (!res) {
                            logger.error("Insert Order Failed. Roll Back." + orderList.get(i));
                        }
                    }
                }
            } else {
                logger.error("Insert Order Chain Failed. " + orderChainBO.toString());
            }
        }
        // The chain id is read back from the PO after the insert, and a null id turns into status
        // false with the failure message.
        Long orderchainId = orderChainBO.getPo().getId();
        JSONObject data = new JSONObject();
        data.put("orderchainId", orderchainId);
        data.put("orders", orderChainBO.getOrders());
        object.put("status", orderchainId != null);
        object.put("message", orderchainId != null ? "任务添加成功" : "任务添加失败");
        object.put("data", data);
        return object;
    }

    /**
     * 一个订单集合中，判断是否存在不同的type
     *
     * @param orderChainBO
     * @return true 代表正常添加 false 集合中包含不同type
     */
    private boolean canSelectVehicleModelToExecute(OrderChainBO orderChainBO) {
        // Distinct actions of the chain's orders; for each action that has group rows, the allowed
        // model ids are intersected. For example, action A allows models {1,2,3} and B allows
        // {2,4}, which leaves {2} and passes; a third action allowing only {5} empties the set and
        // the chain is rejected. Actions with no group rows add no limit, and an empty action set
        // returns true.
        Set<Integer> actions = orderChainBO.getOrders().stream().map(OrderPO::getAction).collect(Collectors.toSet());
        List<Long> oldModelMixedList = null;
        for (Integer action : actions) {
            FilterExample example = new FilterExample();
            example.createCriteria().andFieldEqualTo("ORDER_ACTION", action);
            List<OrderTypeGroupPO> orderTypeGroupPOS = orderTypeGroupPOMapper.selectByExample(example);
            if (!CollectionUtils.isEmpty(orderTypeGroupPOS)) {
                List<Long> actionModelMixedList = orderTypeGroupPOS.stream().map(OrderTypeGroupPO::getModelId).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(oldModelMixedList)) {
                    oldModelMixedList = actionModelMixedList;
                } else {
                    // retainAll changes in place the list taken from the first action's query
                    // result, narrowing it with each further action.
                    oldModelMixedList.retainAll(actionModelMixedList);
                    if (CollectionUtils.isEmpty(oldModelMixedList)) {
                        logger.info("this orderchain does not allow insert because it have special orders and must different model vehicle to execute ==>" + orderChainBO);
                        return false;
                    }
                }
            }
        }
        return true;
    }


    @Override
    public List<OrderChainPO> getWaitingOrderChain(Long domainId) {
        FilterExample example = new FilterExample();
        // Highest priority first, with ties taken oldest first, so a charge chain (priority 99) is
        // returned ahead of rest chains (priority 0) waiting in the same domain.
        example.setOrderByClause("PRIORITY DESC, INSERT_TIME ASC");
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("STATUS", OrderChainStateEnum.WAITING.ordinal());
        criteria.andFieldEqualTo("DOMAIN_ID", domainId);
        return orderChainPOMapper.selectByExample(example);
    }

    @Override
    public OrderPO getOrderChainNextOrder(long orderChainId) {
        // The choice depends on the chain status: WAITING gives the first order, EXECUTING gives
        // the first order still executing or waiting, CANCELLED gives the first cancelled order,
        // and any other status, or a missing chain or empty order list, gives null.
        OrderPO target = null;
        List<OrderPO> orderPOList = this.getOrderListByOrderChainId(orderChainId);
        OrderChainPO orderChainPO = this.getOrderChainPO(orderChainId);
        if (orderChainPO != null &&
                !CollectionUtils.isEmpty(orderPOList)) {
            if (OrderChainStateEnum.WAITING.ordinal() == orderChainPO.getStatus()) {
                //等待中的订单取第一跳订单返回   cancle 不可能  finish 也为空
                target = orderPOList.get(0);
            } else {
                if (OrderChainStateEnum.EXECUTING.ordinal() == orderChainPO.getStatus()) {
                    //如果是执行中  返回第一个执行中或等待中的订单
                    for (int i = 0; i < orderPOList.size(); i++) {
                        if (OrderPOStateEnum.EXECUTING.ordinal() == orderPOList.get(i).getStatus() ||
                                OrderPOStateEnum.WAITING.ordinal() == orderPOList.get(i).getStatus()) {
                            target = orderPOList.get(i);
                            break;
                        }
                    }
                } else {
                    if (OrderChainStateEnum.CANCELLED.ordinal() == orderChainPO.getStatus()) {
                        //如果是取消  返回第一个 全是取消的订单
                        for (int i = 0; i < orderPOList.size(); i++) {
                            if (OrderPOStateEnum.CANCELLED.ordinal() == orderPOList.get(i).getStatus()) {
                                target = orderPOList.get(i);
                                break;
                            }
                        }
                        //如果是完成 返回第一个 为空
                    }
                }
            }
        }
        return target;
    }

    @Override
    public OrderPO getOrderChainLastFinishedOrder(Long orderchainId) {
        OrderPO target = null;
        List<OrderPO> orderPOList = this.getOrderListByOrderChainId(orderchainId);
        // Scans from the highest index down, so the finished order with the largest index is
        // returned, or null if none is finished.
        for (int i = orderPOList.size() - 1; i >= 0; i--) {
            OrderPO orderPO = orderPOList.get(i);
            if (OrderPOStateEnum.FINISHED.ordinal() == orderPO.getStatus()) {
                target = orderPO;
                break;
            }
        }
        return target;
    }

    @Override
    public OrderChainPO getOrderChainPO(long orderChainId) {
        return orderChainPOMapper.selectByPrimaryKey(orderChainId);
    }

    @Override
    public boolean updateOrderChainPO(OrderChainPO orderChainPO) {
        // Success means exactly one row changed; zero rows (unknown id) gives false.
        int count = orderChainPOMapper.updateByPrimaryKeySelective(orderChainPO);
        if (count == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean updateOrderChainPOByModifyTime(OrderChainPO orderChainPO) {
        // Goes through the CAS variant of the selective update, so false can also mean the row no
        // longer matched what the PO carried.
        int count = orderChainPOMapper.updateByPrimaryKeySelectiveCAS(orderChainPO);
        if (count == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean updateOrderPO(OrderPO orderPO) {
        // Uses the non-selective updateByPrimaryKey, unlike the chain updates, so callers pass a
        // fully loaded order record.
        int count = orderPOMapper.updateByPrimaryKey(orderPO);
        if (count == 1) {
            return true;
        }
        return false;
    }

    @Override
    public List<OrderChainPO> getExecutingOrderChain(Long domain) {
        FilterExample example = new FilterExample();
        example.setOrderByClause("INSERT_TIME ASC");
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("STATUS", OrderChainStateEnum.EXECUTING.ordinal());
        criteria.andFieldEqualTo("DOMAIN_ID", domain);
        return orderChainPOMapper.selectByExample(example);
    }

    @Override
    public long getTotalTodayNewOrderChain(Long workerId) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        if (workerId != null) {
            criteria.andFieldEqualTo("WORKER_ID", workerId);
        }
        criteria.andFieldGreaterThanOrEqualTo("INSERT_TIME", DateUtil.formatToTheDay(new Date()));
        return orderChainPOMapper.countByExample(example);
    }

    @Override
    public long getTotalYesterdayNewOrderChain(Long workerId) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        if (workerId != null) {
            criteria.andFieldEqualTo("WORKER_ID", workerId);
        }
        Date date = new Date();
        // Counts between the day-formatted value of yesterday and that of today, giving
        // yesterday's chains.
        String today = DateUtil.formatToTheDay(date);
        String yesterday = DateUtil.formatToTheDay(DateUtil.getBeforeDaysDate(date, 1));
        criteria.andFieldBetween("INSERT_TIME", yesterday, today);
        return orderChainPOMapper.countByExample(example);
    }

    @Override
    public long getTotalNowMonthNewOrderChain(Long workerId) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // The window runs from the first day of the current month to its end, as given by
        // DateUtil.
        String firstDay = DateUtil.formatToTheDay(DateUtil.getMonthBegin(new Date()));
        Date lastDay = DateUtil.getMonthEnd(new Date());
        criteria.andFieldBetween("INSERT_TIME", firstDay, lastDay);
        if (workerId != null) {
            criteria.andFieldEqualTo("WORKER_ID", workerId);
        }
        return orderChainPOMapper.countByExample(example);
    }

    @Override
    public long getTotalAllNewOrderChain(Long workerId) {
        FilterExample example = new FilterExample();
        if (workerId != null) {
            example.createCriteria().andFieldEqualTo("WORKER_ID", workerId);
        }
        return orderChainPOMapper.countByExample(example);
    }

    @Override
    public long getOrderChainNumByState(Integer state, Long workerId) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        if (state != null) {
            criteria.andFieldEqualTo("STATUS", state);
        }
        if (workerId != null) {
            criteria.andFieldEqualTo("WORKER_ID", workerId);
        }
        return orderChainPOMapper.countByExample(example);
    }

    @Override
    public List<OrderChainPO> getVehiclesRangeTimeNum(String startTime, String endTime, long workerId) {
        return orderChainPOMapper.getVehiclesRangeTimeNum(startTime, endTime, workerId);
    }

    @Override
    public List<OrderType> getOrderTypeList() {
        return orderTypeMapper.selectByExample(new FilterExample());
    }

    @Override
    public OrderType getOrderTypeByAction(Integer orderAction) {
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("ACTION_TYPE", orderAction);
        List<OrderType> orderTypes = orderTypeMapper.selectByExample(example);
        if (!CollectionUtils.isEmpty(orderTypes)) {
            return orderTypes.get(0);
        }
        return null;
    }

    @Override
    public boolean updateOrderPOList(Long vehicleId, Long orderchainId, List<OrderPO> orderPOList, boolean override) {
        // Only the vehicle recorded as the chain's worker may change its orders; a missing chain
        // or another vehicle gets false with a warning.
        OrderChainPO orderChainPO = orderChainPOMapper.selectByPrimaryKey(orderchainId);
        if (orderChainPO == null) {
            logger.warn("can not find orderchain according to orderchainId [" + orderchainId + "]");
            return false;
        } else {
            if (vehicleId.equals(orderChainPO.getWorkerId())) {
                return updateOrderChain(orderchainId, orderPOList, override);
            } else {
                logger.warn("the workerId from orderchain:" + orderChainPO.getWorkerId() + "does match vehicleId:" + vehicleId);
                return false;
            }
        }
    }

    @Override
    public OrderChainBO makeToRestOrder(VehicleBO vehicleBO) {
        // Finds a free resting spot; with none, no chain is built and null is returned.
        Spot restSpot = chooseTheBestService.getOptimalSpotWithNoOccupied(vehicleBO, SpotType.SPOT_TYPE_RESTING);
        if (restSpot == null) {
            return null;
        }
        // The rest chain is only built, not inserted, with the lowest priority and a single MOVE
        // order to the spot, and the caller decides whether to store it.
        OrderChainBO orderChainBO = getBaseVehicleBO(vehicleBO, restSpot);
        orderChainBO.getPo().setPriority(0);
        orderChainBO.getPo().setFromDetail("dispatch:rest");
        orderChainBO.getOrders().get(0).setAction(OrderActionEnum.MOVE.getCode());
        return orderChainBO;
    }


    @Override
    public Long makeToChargeOrder(VehicleBO vehicleBO) {
        // Picks a charging station; with none, the vehicle gets no charge chain and null is
        // returned.
        ChargingStationPO station = chooseTheBestService.getOptimalChargingStation(vehicleBO);
        if (station == null) {
            logger.info("vehicle {} can`t find available charge station ", vehicleBO.getPo().getId());
            return null;
        }
        // The target spot is looked up on the map by the station's map id and spot code, and the
        // chain is given priority 99 so that it sorts ahead among waiting chains.
        OrderChainBO orderChainBO = getBaseVehicleBO(vehicleBO, mapInfoApi.getSpotByCode(station.getMapId(), station.getSpotCode()));
        orderChainBO.getPo().setPriority(99);
        orderChainBO.getPo().setFromDetail("dispatch:charge");
        orderChainBO.getOrders().get(0).setAction(OrderActionEnum.CHARGE.getCode());
        // Unlike the rest chain, this one is inserted right away, and its id is read from the data
        // part of insertOrderChain's JSON result.
        JSONObject json = (JSONObject) insertOrderChain(orderChainBO);
        Long orderChainId = json.getJSONObject("data").getLong("orderchainId");
        // A chain that was not inserted gives the reserved station back.
        if (orderChainId == null) {
            innerDeviceManagementApi.freeStation(station, vehicleBO.getPo().getId());
            return null;
        }
        //站点绑定订单
        innerDeviceManagementApi.signOrder(station.getId(), orderChainId);
        return orderChainId;
    }

    @Override
    public List<OrderChainPO> getOrderChainByExample(FilterExample example) {
        return orderChainPOMapper.selectByExample(example);
    }

    /**
     * Builds a WAITING, non-cycling chain for the vehicle in its bound domain, with one order at
     * index 0 aimed at the target spot; callers then set priority, source detail and the order
     * action.
     */
    private OrderChainBO getBaseVehicleBO(VehicleBO vehicleBO, Spot target) {
        OrderChainPO orderChainPO = new OrderChainPO();
        orderChainPO.setInsertTime(new Date());
        orderChainPO.setStatus(OrderChainStateEnum.WAITING.ordinal());
        orderChainPO.setComeFrom(3);
        orderChainPO.setCycle(false);
        orderChainPO.setWorkerId(vehicleBO.getPo().getId());
        orderChainPO.setDomainId(vehicleBO.getBindDomainId());

        ArrayList<OrderPO> list = Lists.newArrayList();
        OrderPO orderPO = OrderPO.warp(target, null);
        orderPO.setOrderIndex(0);
        list.add(orderPO);
        OrderChainBO orderChainBO = new OrderChainBO();
        orderChainBO.setPo(orderChainPO);
        orderChainBO.setOrders(list);
        return orderChainBO;
    }

    @Override
    public OrderChainPO findVehicleNextChargeOrder(long vehicleId) {
        OrderChainPO ret = null;
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // Only waiting or executing chains of the vehicle; no ORDER BY is set, so the first charge
        // chain found follows the order the rows come back in.
        criteria.andFieldIn("STATUS", Lists.newArrayList(OrderChainStateEnum.WAITING.ordinal(), OrderChainStateEnum.EXECUTING.ordinal()));
        criteria.andFieldEqualTo("WORKER_ID", vehicleId);
        List<OrderChainPO> poList = orderChainPOMapper.selectByExample(example);
        List<OrderChainPO> chargeOrder = findChargeOrder(poList);
        if (!CollectionUtils.isEmpty(chargeOrder)) {
            ret = chargeOrder.get(0);
        }

        return ret;
    }

    @Override
    public List<OrderChainPO> findChargeOrder(List<OrderChainPO> orderChains) {

        // Chains keyed by id so that each order can be mapped back to its chain after one query
        // over all listed chains.
        Map<Long, OrderChainPO> map = orderChains.stream().collect(Collectors.toMap(OrderChainPO::getId, Function.identity()));
        List<OrderChainPO> charge = Lists.newArrayList();
        if (CollectionUtils.isEmpty(orderChains)) {
            return charge;
        }
        List<Long> list = orderChains.stream().map(OrderChainPO::getId).collect(Collectors.toList());
        FilterExample example = new FilterExample();
        // One query fetches the orders of all listed chains at once, instead of one query per
        // chain.
        example.createCriteria().andFieldIn("ORDER_CHAIN_ID", Lists.newArrayList(list));
        List<OrderPO> orders = orderPOMapper.selectByExample(example);
        //找出包含充电订单的订单链
        orders.stream().forEach(order -> {
            // The CHARGE action marks a charge order. contains keeps each chain once, in the order
            // its orders were returned.
            if (order.getAction() == OrderActionEnum.CHARGE.getCode()) {
                OrderChainPO orderChainPO = map.get(order.getOrderChainId());
                if (orderChainPO != null && !charge.contains(orderChainPO)) {
                    charge.add(orderChainPO);
                }
            }
        });
        return charge;
    }

    @Override
    public OrderChainPO getOrderChainByPrimaryKey(long orderChainId) {
        return orderChainPOMapper.selectByPrimaryKey(orderChainId);
    }

    @Override
    public String splitRoute(String route, String spot) {
        if (!StringUtils.isEmpty(route)) {
            // Keeps the route up to and including the first closing brace that follows the spot
            // text, then closes it with a bracket. For example, route "[{a},{b},{c}]" with spot
            // "b" gives "[{a},{b}]". A spot found at position 0, or not found, gives an empty
            // string.
            int index = route.indexOf(spot);

            if (index > 0) {
                StringBuilder builder = new StringBuilder();
                //查找下一个}
                int split = route.indexOf("}", index);
                builder.append(route, 0, split + 1);
                builder.append("]");
                return builder.toString();
            }
        }
        return "";
    }

    /**
     * Override mode: every original order indexed after the next order becomes SKIP, and the new
     * orders are appended with indexes counting on from the next order's index. For example, with
     * next order at index 2 and originals 0 to 4, orders 3 and 4 are skipped and two new orders
     * get 3 and 4, while the skipped rows keep their own indexes.
     */
    private boolean overrideOrder(long orderChainId, OrderPO nextOrder, List<OrderPO> original, List<OrderPO> newList) {
        //插入新的 并设置index 为当前index后依次递增
        for (OrderPO orderPO : original) {
            if (orderPO.getOrderIndex() > nextOrder.getOrderIndex()) {
                //将比当前订单index大的 设置为skip
                orderPO.setStatus(OrderPOStateEnum.SKIP.ordinal());
                updateOrderPO(orderPO);
            }
        }
        // The next order itself keeps its index and status, so the order being worked on is not
        // disturbed.
        Integer orderIndex = nextOrder.getOrderIndex();
        for (OrderPO orderPO : newList) {
            orderPO.setOrderChainId(orderChainId);
            orderPO.setOrderIndex(++orderIndex);
            orderPO.setStatus(OrderPOStateEnum.WAITING.ordinal());//状态
            orderPOMapper.insert(orderPO);
        }

        return true;
    }

    /**
     * Insert mode: new orders take the indexes right after orderIndex, and the pending originals
     * behind that point are shifted past them. For example, orderIndex 2 with two new orders gives
     * them 3 and 4, and pending originals at 3 and 4 move to 5 and 6.
     */
    private boolean insertOrder(long orderChainId, int orderIndex, List<OrderPO> original, List<OrderPO> newList) {
        // startIndex keeps the split point, because orderIndex keeps growing as it numbers the new
        // orders and is then reused to number the shifted originals.
        final int startIndex = orderIndex;
        //插入新的 并设置index 为当前index后依次递增
        for (OrderPO orderPO : newList) {
            orderPO.setOrderChainId(orderChainId);
            orderPO.setOrderIndex(++orderIndex);
            orderPO.setStatus(OrderPOStateEnum.WAITING.ordinal());//状态
            orderPOMapper.insert(orderPO);
        }
        //将剩余自带的订单index在前面基础上+n
        for (OrderPO orderPO : original) {
            // Only originals whose status ordinal is at most EXECUTING's are moved, which depends
            // on the enum's declaration order; finished, cancelled or skipped orders keep their
            // indexes. Since original is sorted by index, the shifted orders keep their relative
            // order.
            if (orderPO.getStatus() <= Order.OrderStateEnum.EXECUTING.ordinal() && orderPO.getOrderIndex() > startIndex) {
                orderPO.setOrderIndex(++orderIndex);
                // A shifted order is reset to WAITING with its start time and route cleared, so it
                // is planned again from scratch when reached.
                orderPO.setStatus(Order.OrderStateEnum.WAITING.ordinal());
                orderPO.setStartTime(null);
                orderPO.setRoute(null);
                updateOrderPO(orderPO);
            }
        }
        return true;
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateOrderChain(Long orderChainId, List<OrderPO> orders, boolean override) {
        OrderChainPO orderChainInfo = orderChainPOMapper.selectByPrimaryKey(orderChainId);
        if (null == orderChainInfo) {
            logger.warn("can not find any orderChainInfo by orderChainId {}", orderChainId);
            return false;
        }
        // A cycling chain is rejected only when it also has no name; a named cycling chain may
        // still be changed.
        if (orderChainInfo.getCycle() && StringUtils.isEmpty(orderChainInfo.getName())) {
            logger.warn("the orderChain is cyclic task and can not be reassigned by orderChainId [" + orderChainId + "]");
            return false;
        }
        List<OrderPO> oldOrderList = getOrderListByOrderChainId(orderChainId);
        // The next order is the anchor for both modes: a chain with no such order, such as a
        // finished one, cannot be changed.
        OrderPO nextOrder = getOrderChainNextOrder(orderChainId);
        if (null == nextOrder || CollectionUtils.isEmpty(oldOrderList)) {
            logger.warn("update order error because orderChainId [" + orderChainId + "] does have unfinished order");
            return false;
        }
        logger.info("update order orderChainId[" + orderChainId + "]" + orders);
        // Both helpers run inside this transaction, and their results are not checked, so true
        // means the chain passed the checks above.
        if (override) {
            overrideOrder(orderChainId, nextOrder, oldOrderList, orders);
        } else {
            insertOrder(orderChainId, nextOrder.getOrderIndex(), oldOrderList, orders);
        }
        return true;
    }

    @Override
    public boolean updateOrderChainPOInCAS(OrderChainPO orderChainPO, OrderChainPO expectation) {
        if (orderChainPO.getId() == null) {
            return false;
        }
        // The lock is per chain id, so conditional updates of one chain run one at a time while
        // different chains do not wait on each other.
        String lockKey = String.valueOf(orderChainPO.getId());
        if (distributedLockTool.tryAcquireLock(updateOrderChainLock, lockKey, 3000, 3000)) {
            try {
                OrderChainPO po = orderChainPOMapper.selectByPrimaryKey(orderChainPO.getId());
                // Reads the current row under the lock and writes only if it still matches the
                // expected fields per equalsSelective. A missing row throws inside the try, is
                // caught, and ends in false.
                if (!po.equalsSelective(expectation)) {
                    logger.info("orderchain {} expectation status {} but found {}", orderChainPO.getId(), expectation.getStatus(), po.getStatus());
                    return false;
                } else {
                    return updateOrderChainPO(orderChainPO);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The lock is released in finally on every path once acquired, including the early
                // return on a mismatch; failing to get the lock returns false without reading.
                distributedLockTool.tryReleaseLock(updateOrderChainLock, lockKey);
            }
        }
        return false;
    }

    @Override
    public boolean updateOrderPOInCAS(OrderPO orderPO, OrderPO expectation) {
        if (orderPO.getId() == null) {
            return false;
        }
        String lockKey = String.valueOf(orderPO.getId());
        // Same locked compare-then-write as for chains, but under the order lock name and without
        // logging a mismatch.
        if (distributedLockTool.tryAcquireLock(updateOrderLock, lockKey, 3000, 3000)) {
            try {
                OrderPO po = orderPOMapper.selectByPrimaryKey(orderPO.getId());
                if (!po.equalsSelective(expectation)) {
                    return false;
                } else {
                    return updateOrderPO(orderPO);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                distributedLockTool.tryReleaseLock(updateOrderLock, lockKey);
            }
        }
        return false;
    }

    @Override
    public List<OrderCountModel> getOrderStatistical(String startTime, String endTime, List<Long> vehicleIdList) {
        List<OrderCountModel> list = new ArrayList<>();
        Map<Long, Long> sumMap = new HashMap<>();
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // The first query counts, per vehicle, all rows in the time window for the listed
        // vehicles; this gives the total per vehicle.
        criteria.andFieldBetween("START_TIME", startTime, endTime);
        criteria.andFieldIn("VEHICLE_ID", vehicleIdList);
        List<VehicleAndCount> sumCounts = vehicleCustomMapper.selectCountByExample(example);
        // This adds to the same criteria after the total query has run. The second query counts
        // only FINISHED rows within the same time window and vehicles.
        criteria.andFieldEqualTo("STATE", OrderChainStateEnum.FINISHED.ordinal());
        List<VehicleAndCount> counts = vehicleCustomMapper.selectCountByExample(example);
        // Finished counts keyed by vehicle id; a vehicle with no finished rows is missing from
        // this map and counts as 0 below.
        counts.forEach(vehicleAndCount -> {
            sumMap.put(vehicleAndCount.getVehicleId(), vehicleAndCount.getCount());
        });
        sumCounts.forEach(vehicleAndCount -> {
            OrderCountModel model = new OrderCountModel();
            //车辆id
            model.setId(vehicleAndCount.getVehicleId());
            //任务总数
            model.setSumCount(vehicleAndCount.getCount());
            //任务完成数
            long count = sumMap.get(vehicleAndCount.getVehicleId()) == null ? 0 : sumMap.get(vehicleAndCount.getVehicleId());
            model.setCount(count);
            //任务未完成数
            model.setWarnCount(vehicleAndCount.getCount() - count);
            //完成率
            if (vehicleAndCount.getCount() == 0) {
                model.setPercentage("0");
            } else {
                // The rate is formatted with the default locale's NumberFormat, so 3 of 8 gives
                // 37.5 and the decimal separator follows that locale; a zero total gives "0"
                // rather than dividing by zero.
                NumberFormat nf = NumberFormat.getInstance();
                String percentage = nf.format(((float) count / vehicleAndCount.getCount()) * 100);
                model.setPercentage(percentage);
            }
            list.add(model);
        });
        return list;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean changeOrderChainPriority(Long orderChainId, Integer priority) {
        OrderChainPO orderChainPO = orderChainPOMapper.selectByPrimaryKey(orderChainId);
        // Only a waiting chain can be reprioritised; executing, finished or cancelled chains
        // return false.
        if (null != orderChainPO && OrderChainStateEnum.WAITING.ordinal() == orderChainPO.getStatus()) {
            //更改优先级
            OrderChainPO changeTarget = new OrderChainPO();
            changeTarget.setId(orderChainId);
            // Only id, last-modify time and priority are set, so the selective CAS update touches
            // just the priority and carries the modify time read above; the call succeeds only if
            // exactly one row changed.
            changeTarget.setLastModifyTime(orderChainPO.getLastModifyTime());
            changeTarget.setPriority(priority);
            int update = orderChainPOMapper.updateByPrimaryKeySelectiveCAS(changeTarget);
            return 1 == update;
        }
        return false;
    }

    @Override
    public boolean setOrderChainTemplateToCache(OrderChainBO orderChainBO, Long userId) {
        // Templates are kept per user as a Redis list, most recent first.
        String cacheKey = "order_chain_template:" + userId;
        List<OrderChainBO> list = orderChainBORedisTemplate.opsForList().range(cacheKey, 0L, -1L);
        if (CollectionUtils.isEmpty(list)) {
            orderChainBORedisTemplate.opsForList().rightPush(cacheKey, orderChainBO);
            return true;
        }
        OrderChainBO sameTemplate = null;
        for (OrderChainBO orderChain : list) {
            if (orderChain.equals(orderChainBO)) {
                sameTemplate = orderChain;
                break;
            }
        }
        if (sameTemplate == null) {
            // A new template at a full list of 10 drops the tenth (oldest) entry, while a template
            // equal to an existing one is moved instead of duplicated; either way the list stays
            // at most 10 long with the given template at the head.
            if (list.size() >= 10) {
                list.remove(9);
            }
        } else {
            list.remove(sameTemplate);
        }
        list.add(0, orderChainBO);
        // The key is deleted before the whole list is pushed back, so the stored list is exactly
        // the rebuilt one and not an append to the old entries.
        orderChainBORedisTemplate.delete(cacheKey);
        orderChainBORedisTemplate.opsForList().rightPushAll(cacheKey, list);
        return true;
    }

    @Override
    public List<OrderChainBO> getOrderChainTemplateFromCache(Long userId) {
        String cacheKey = "order_chain_template:" + userId;
        return orderChainBORedisTemplate.opsForList().range(cacheKey, 0L, -1L);
    }

    @Override
    public boolean cancelWaitingOrderChains(List<Long> orderchainIds) {
        // cancel the orderchains by id
        OrderChainPO orderChainPO = new OrderChainPO();
        // Every listed chain is set to CANCELLED, and only the status field is written by the
        // selective update.
        orderChainPO.setStatus(OrderChainStateEnum.CANCELLED.ordinal());

        FilterExample orderChainPOExample = new FilterExample();
        orderChainPOExample.createCriteria().andFieldIn("ID", Lists.newArrayList(orderchainIds));
        orderChainPOMapper.updateByExampleSelective(orderChainPO, orderChainPOExample);

        // cancel the orders of these orderchains
        OrderPO orderPO = new OrderPO();
        // All orders of those chains are cancelled with start and end time set to now and zero
        // time taken, then any charging stations bound to the chains are released.
        orderPO.setStatus(OrderPOStateEnum.CANCELLED.ordinal());
        orderPO.setStartTime(new Date());
        orderPO.setEndTime(new Date());
        orderPO.setTimeTakes(0L);

        FilterExample orderPOExample = new FilterExample();
        orderPOExample.createCriteria().andFieldIn("ORDER_CHAIN_ID", Lists.newArrayList(orderchainIds));
        orderPOMapper.updateByExampleSelective(orderPO, orderPOExample);

        //cancel the charging stations
        freeChargingStationBySign(orderchainIds);

        return true;
    }

    @Override
    public boolean freeChargingStationBySign(List<Long> orderchainIds) {
        // An empty id list returns true without calling the device service.
        if (CollectionUtils.isEmpty(orderchainIds)) {
            return true;
        }
        // cancel the charging stations
        List<ChargingStationPO> stations = innerDeviceManagementApi.findStationByOrderId(orderchainIds);
        // Each station is freed for the vehicle recorded on the station itself, not for the
        // chain's worker.
        stations.forEach(station -> innerDeviceManagementApi.freeStation(station, station.getVehicleId()));

        return true;
    }

    @Override
    public List<OrderPO> intersperseOrder(Long orderchainId, int index, List<OrderPO> orders) {
        // Any negative index becomes -1, so the new orders start at index 0 and every pending
        // original order is shifted after them.
        index = index < 0 ? -1 : index;
        List<OrderPO> original = getOrderListByOrderChainId(orderchainId);
        insertOrder(orderchainId, index, original, orders);
        // The returned list is the caller's own list, now carrying chain id, new indexes and
        // WAITING status.
        return orders;
    }

    @Override
    public List<OrderPO> getOrdersById(List<Long> ids) {
        // Empty or null input returns an empty list without querying.
        if (CollectionUtils.isEmpty(ids)) {
            return Lists.newArrayList();
        }
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldIn("ID", Lists.newArrayList(ids));
        return orderPOMapper.selectByExample(example);
    }

    @Override
    public List<OrderPO> getOrdersByOrderChain(List<Long> orderchainIds) {
        if (CollectionUtils.isEmpty(orderchainIds)) {
            return Lists.newArrayList();
        }
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldIn("ORDER_CHAIN_ID", Lists.newArrayList(orderchainIds));
        return orderPOMapper.selectByExample(example);
    }

    @Override
    public OrderPO findIndexNextOrder(Long orderChainId, int index) {
        List<OrderPO> orderPOList = this.getOrderListByOrderChainId(orderChainId);
        if (CollectionUtils.isEmpty(orderPOList)) {
            return null;
        }
        // First order after the given index whose status ordinal is at most EXECUTING's; the list
        // is in ascending index, so this is the nearest pending order, or null.
        Optional<OrderPO> next = orderPOList.stream().filter(orderPO ->
                orderPO.getOrderIndex() > index && orderPO.getStatus() <= Order.OrderStateEnum.EXECUTING.ordinal()
        ).findFirst();
        return next.orElse(null);
    }
}
