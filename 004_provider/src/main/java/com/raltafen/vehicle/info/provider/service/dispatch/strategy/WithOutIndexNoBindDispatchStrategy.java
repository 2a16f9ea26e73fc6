/*
 * Chooses a vehicle for a chain and also numbers every order's orderIndex, writing each number
 * through the order service under Spring's @Transactional. Orders are read by descending priority,
 * and every end point must exist, otherwise the chain is set to ERROR. The top priority group's
 * end points are routed from each vehicle, and the shortest route picks the vehicle and numbers
 * that group from 0. Each later group is routed from the end point of the highest-numbered order,
 * and its numbering continues from there. The vehicle is returned only if no order is left at -1.
 */
package com.raltafen.vehicle.info.provider.service.dispatch.strategy;

import com.alibaba.dubbo.config.annotation.Reference;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.model.Spot;
import com.raltafen.route.service.api.RouteApi;
import com.raltafen.route.service.enums.WeightType;
import com.raltafen.route.service.model.Route;
import com.raltafen.vehicle.info.dal.dao.OrderPOMapper;
import com.raltafen.vehicle.info.enums.OrderChainStateEnum;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderPO;
import com.raltafen.vehicle.info.provider.service.OrderService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 调度策略：订单链所有点同级情况下走向最短的路线
 */
@Component
public class WithOutIndexNoBindDispatchStrategy implements NoBindDispatchStrategy {

    @Resource
    OrderPOMapper orderPOMapper;

    @Reference(version = "${map.service.version}")
    MapInfoApi mapInfoApi;

    @Resource
    OrderService orderService;

    @Reference(version = "${route.service.version}")
    RouteApi routeApi;

    private Logger logger = LoggerFactory.getLogger(WithOutIndexNoBindDispatchStrategy.class);


    @Override
    @Transactional
    public VehicleBO determineWorkerForOrderChain(OrderChainPO orderChainPO, List<VehicleBO> vehicleBOList) {
        // Descending priority makes get(0) the highest priority and lets later groups follow in
        // order.
        List<OrderPO> orderPOList = getOrderListOrderByPriority(orderChainPO.getId());
        return getVehicleToWithoutIndexOrder(orderChainPO, orderPOList, vehicleBOList);
    }

    /**
     * 为未排序的所有订单找到一辆小车,并给所有订赋值index
     * @return 选中的小车
     */
    private VehicleBO getVehicleToWithoutIndexOrder(OrderChainPO orderChainPO, List<OrderPO> orderPOList, List<VehicleBO> vList) {
        //参数订单检查失败
        if(!checkTargetPoint(orderChainPO, orderPOList)){
            return null;
        }

        List<Spot> spots = Lists.newArrayList();
        //取出最高优先级的订单
        Integer firstPriority = orderPOList.get(0).getPriority();
        // Orders are grouped by end point, so orders that share a spot are routed as one stop and
        // get consecutive indexes.
        List<OrderPO> firstPriorityOrder = orderPOList.stream().filter(orderPO -> orderPO.getPriority().equals(firstPriority)).collect(Collectors.toList());
        Map<Long, List<OrderPO>> map = firstPriorityOrder.stream().collect(Collectors.groupingBy(OrderPO::getEndPointId, Collectors.toList()));
        map.keySet().forEach((id) -> spots.add(mapInfoApi.getSpotInfo(id)));

        //找到耗费距离最小的那辆小车
        VehicleBO v = null;
        Route min = null;
        for (VehicleBO vehicleBO : vList) {
            // The start is the vehicle's previous point code, or its next point when that is
            // empty. Vehicles whose code has no spot are skipped.
            String point = StringUtils.isEmpty(vehicleBO.getDto().getPrePoint()) ? vehicleBO.getDto().getNextPoint() : vehicleBO.getDto().getPrePoint();
            Spot startSpot = mapInfoApi.getSpotByCode(vehicleBO.getDto().getMapId(), point);
            if (startSpot == null) {
                continue;
            }
            Route route = routeApi.determineSpotsOrder(orderChainPO.getDomainId(), startSpot, spots, vehicleBO.getWeightType());
            // A null route is stored only while min is null, so any later vehicle replaces it. If
            // every route is null, min stays null.
            if (min == null || (route != null && route.getPathLength() < min.getPathLength())) {
                min = route;
                v = vehicleBO;
            }
        }

        //没有找到合适的小车
        if (min == null) {
            // At this point some orders may already carry indexes from earlier calls, since
            // nothing resets them.
            return null;
        }

        //给路线上的订单赋值index
        doSetOrderIndexByRoute(0, min, map);

        //循环将所有订单排好顺序
        boolean ret = true;
        // Each pass numbers one more priority group. The loop stops when no order has index -1,
        // or when a group can't be routed, and unnumbered orders must carry -1.
        while (ret) {
            // Later groups are routed with the chosen vehicle's weight type, not with each
            // candidate's.
            ret = reSetOrderIndex(orderChainPO, orderPOList, v.getWeightType());
        }

        // A group left at -1 has no route, so no vehicle is chosen this time.
        return orderPOList.stream().anyMatch(orderPO -> orderPO.getOrderIndex() == -1) ? null : v;
    }

    /**
     * 重置未排序的订单
     *
     * @return 是否有须要重置的订单, 无法寻路时为false
     */
    private boolean reSetOrderIndex(OrderChainPO orderChainPO, List<OrderPO> orderPOList, WeightType weightType) {
        // Finds the first unnumbered order, routes its whole priority group from the last numbered
        // order's end point, and numbers it on from there.
        int firstIndexFalse = -1;
        //找出第一个Index为-1的订单索引
        for (int i = 0; i < orderPOList.size(); i++) {
            if (orderPOList.get(i).getOrderIndex() == -1) {
                firstIndexFalse = i;
                break;
            }
        }
        //所有订单都已排序回退
        if (firstIndexFalse == -1) {
            return false;
        }

        Integer firstPriority = orderPOList.get(firstIndexFalse).getPriority();
        List<OrderPO> firstPriorityOrder = orderPOList.stream().filter(orderPO -> orderPO.getPriority().equals(firstPriority)).collect(Collectors.toList());
        Map<Long, List<OrderPO>> map = firstPriorityOrder.stream().collect(Collectors.groupingBy(OrderPO::getEndPointId, Collectors.toList()));
        List<Spot> spots = Lists.newArrayList();
        map.keySet().forEach((id) -> spots.add(mapInfoApi.getSpotInfo(id)));

        //取出排好序最后一个订单为起点进行路线规划
        OrderPO startPO = findMaxIndexInList(orderPOList);
        Spot startSpot = mapInfoApi.getSpotInfo(startPO.getEndPointId());
        Route route = routeApi.determineSpotsOrder(orderChainPO.getDomainId(), startSpot, spots, weightType);
        if (route == null) {
            logger.info("can`t route the orders of priority[" + firstPriority + "] from order [" + startPO.getId() + "]");
            return false;
        }
        // For example, if the last index is 2, the next group is numbered from 3.
        int startIndex = startPO.getOrderIndex() + 1;
        doSetOrderIndexByRoute(startIndex, route, map);
        return true;
    }

    /**
     * 根据路径更改订单index
     *
     * @param startIndex 下一个有效排序
     * @param route      路线
     * @param map        同一个目标点的订单列表
     */
    private void doSetOrderIndexByRoute(int startIndex, Route route, Map<Long, List<OrderPO>> map) {
        // Spots on the path that are not targets are passed over. For example, path [S,A,X,B] with
        // A→[o1,o2] and B→[o3] from 0 gives o1=0, o2=1, o3=2, each saved right away.
        List<Spot> spots = route.getRoutePath();
        for (int i = 0; i < spots.size(); i++) {
            List<OrderPO> poList = map.get(spots.get(i).getId());
            if (!CollectionUtils.isEmpty(poList)) {
                for (OrderPO orderPO : poList) {
                    orderPO.setOrderIndex(startIndex);
                    orderService.updateOrderPO(orderPO);
                    ++startIndex;
                }
            }
        }
    }

    /**
     * 检查所有订单所绑定的目标点是否存在
     *
     * @return 是否全部合法
     */
    private boolean checkTargetPoint(OrderChainPO orderChainPO, List<OrderPO> orderPOList) {
        // The first missing spot stops the check and marks the chain ERROR. The orders themselves
        // are left unchanged.
        for (OrderPO orderPO : orderPOList) {
            //此订单的targetPoint不存在整个订单链失败
            Spot targetSpot = mapInfoApi.getSpotInfo(orderPO.getEndPointId());

            if (targetSpot == null) {
                logger.info("can`n find targetSpot[" + orderPO.getEndPointId() + "] from order [" + orderPO.getId() + "]");
                orderChainPO.setStatus(OrderChainStateEnum.ERROR.ordinal());
                orderService.updateOrderChainPO(orderChainPO);
                return false;
            }
        }
        return true;
    }


    private List<OrderPO> getOrderListOrderByPriority(Long orderChainId) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("ORDER_CHAIN_ID", orderChainId);//查询条件
        // Descending priority order is what the grouping steps above depend on.
        example.setOrderByClause("PRIORITY DESC");
        return orderPOMapper.selectByExample(example);//检索
    }

    /**
     * 查找订单列表中Index最大的订单
     */
    private OrderPO findMaxIndexInList(List<OrderPO> list) {
        // The search starts at -1 with position 0, so when every index is -1 the first order is
        // returned. On ties the earlier order is kept.
        int maxOrderIndex = -1;
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            int orderIndex = list.get(i).getOrderIndex();
            if (orderIndex > maxOrderIndex) {
                maxOrderIndex = orderIndex;
                index = i;
            }
        }
        return list.get(index);
    }

}
