/*
 * Chooses the vehicle for an order chain, active only when the dispatch strategy property equals
 * "default". Candidates are first narrowed to the models that every configured order action
 * allows. Each remaining vehicle is then scored by route length from its position to the first
 * order's end point, and the lowest score wins. Chains with no priority must also keep that length
 * within an allowance that grows with waiting time. When it is too long, a Redis trigger is set
 * for the domain and null is returned.
 */
package com.raltafen.vehicle.info.provider.service.dispatch.strategy;

import com.alibaba.dubbo.config.annotation.Reference;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.model.Spot;
import com.raltafen.map.info.model.custom.MapDomianExt;
import com.raltafen.route.service.api.RouteApi;
import com.raltafen.route.service.model.Route;
import com.raltafen.vehicle.info.dal.dao.OrderTypeGroupPOMapper;
import com.raltafen.vehicle.info.enums.OrderChainStateEnum;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.Order;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderPO;
import com.raltafen.vehicle.info.model.po.OrderTypeGroupPO;
import com.raltafen.vehicle.info.provider.config.OrderTirggerConfig;
import com.raltafen.vehicle.info.provider.service.OrderService;
import com.raltafen.vehicle.info.provider.service.dispatch.listen.OrderTirgger;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@ConditionalOnProperty(name = "lanxin.dispatch.strategy",havingValue = "default")
public class DefaultNoBindDispatchStrategy implements NoBindDispatchStrategy {

    /**
     * Multiplier applied to the route length of vehicles whose process state is DISPATCHING, so
     * busy vehicles rank differently from idle ones.
     */
    @Value("${lanxin.torest.coefficient}")
    private double TOREST_COFFICIENT;
    @Resource
    OrderService orderService;

    @Reference(version = "${route.service.version}")
    RouteApi routeApi;

    @Reference(version = "${map.service.version}")
    MapInfoApi mapInfoApi;

    @Resource
    OrderTypeGroupPOMapper orderTypeGroupPOMapper;
    @Resource
    OrderTirggerConfig orderTirggerConfig;
    @Resource
    OrderTirgger orderTirgger;
    private Logger logger = LoggerFactory.getLogger(DefaultNoBindDispatchStrategy.class);

    @Override
    public VehicleBO determineWorkerForOrderChain(OrderChainPO orderChainPO, List<VehicleBO> vehicleBOList) {
        VehicleBO v = null;
        List<OrderPO> orders = orderService.getOrderListByOrderChainId(orderChainPO.getId());
        //允许车型列表
        List<Long> models = getVehicleModelForOrder(orders);
        List<VehicleBO> metModelVehicle = vehicleBOList;
        // A null model list means no restriction, so every vehicle stays a candidate. An empty one
        // means that no model may run every order, so no vehicle does.
        if (models != null) {
            metModelVehicle = vehicleBOList.stream().filter(vehicleBO -> models.contains(vehicleBO.getPo().getModelId())).collect(Collectors.toList());
            logger.info("this orderchain[" + orderChainPO.getId() + "] allow dispatch to model vehicle : " + models.toString());
        }
        if (CollectionUtils.isEmpty(metModelVehicle)) {
            logger.info("can`t find mit model vehicle for orderchain[" + orderChainPO.getId() + "] from vehicleBOList :" + vehicleBOList);
            return null;
        }
        // Only the first order's end point is scored, so the chain must hold at least one order.
        OrderPO orderPO = orders.get(0);
        Spot destination = mapInfoApi.getSpotInfo(orderPO.getEndPointId());
        if (destination == null) {
            logger.info("can`t find endPoint from order[" + orderPO.getId() + "] and make this order error");
            // States are stored as enum ordinals, so the chain and its first order both persist as
            // ERROR before null is returned.
            orderChainPO.setStatus(OrderChainStateEnum.ERROR.ordinal());
            orderService.updateOrderChainPO(orderChainPO);
            orderPO.setStatus(Order.OrderStateEnum.ERROR.ordinal());
            orderService.updateOrderPO(orderPO);
            return null;
        }

        // Vehicles with a null score are skipped. The strict comparison keeps the earlier vehicle
        // on a tie.
        Double scoresMin = null;
        for (VehicleBO vehicleBO : metModelVehicle) {
            Double scores = getVehicleScores(orderChainPO, vehicleBO, destination);
            if (scores != null && (scoresMin == null || scores < scoresMin)) {
                v = vehicleBO;
                scoresMin = scores;
            }
        }
        if (v == null) {
            return null;
        }
        // Even a best vehicle is rejected when the chain should keep waiting for a closer one.
        if(!isLessThanAllowRouteLength(v, scoresMin, orderChainPO)){
            return null;
        }

        return v;
    }

    /**
     * 判断在当前距离是否满足规定距离
     *
     * @return 是否满足
     */
    private boolean isLessThanAllowRouteLength(VehicleBO v, Double scoresMin, OrderChainPO orderChainPO) {
        //高优先级不需要等待
        if (orderChainPO.getPriority() > 0) {
            // Chains with priority above zero are dispatched at any distance.
            return true;
        }
        long timeOut = orderTirggerConfig.getTimeOut();
        // A timeout of zero or less turns the distance limit off.
        if (timeOut<=0) {
            return true;
        }
        //订单等待时间
        long orderWaitTime = (System.currentTimeMillis() - orderChainPO.getInsertTime().getTime()) / 1000;
        // Once the chain has waited the whole timeout, any distance is accepted.
        if (timeOut - orderWaitTime <= 0) {
            return true;
        }
        // The allowance grows linearly with waiting seconds. For example, an initial length of 50,
        // a coefficient of 2 and 30 s of waiting give 110, so a best score of 120 is rejected.
        double allowRoute = orderTirggerConfig.getInitMaxRouteLength() + orderWaitTime * orderTirggerConfig.getTimeCoefficient();
        if (scoresMin > allowRoute) {
            // The trigger expires after the diffusion frequency in seconds. Because an existing
            // key is left alone, further rejections in that window add no new trigger.
            logger.info("this vehicle {} can`t excute orderchain {}, because route length {} Longer than allow length {} tand Later dispatch", v.getPo().getId(), orderChainPO.getId(), scoresMin, allowRoute);
            //延后调度，给此domain扩散一次OrderTrigger
            orderTirgger.setRedisTirgger(orderChainPO.getDomainId(), orderTirggerConfig.getDiffusionFrequency());
            return false;
        }
        return true;
    }


    /**
     * 查找小车到下发点最短路径
     */
    private Double getVehicleScores(OrderChainPO orderChainPO, VehicleBO vehicleBO, Spot destination) {
        // The lookup depends only on the chain's map, so a missing binding gives null for every
        // vehicle and no vehicle is chosen.
        MapDomianExt mapDomianExt = mapInfoApi.selectMapBindedDomain(orderChainPO.getMapId());
        //此地图必须绑定domain才可以调度
        if(mapDomianExt==null ||   mapDomianExt.getDomain()==null){
            logger.warn("this map["+orderChainPO.getMapId()+"] does not bind domain");
            return null;
        }
        // The route starts from the vehicle's current map and coordinates, using that vehicle's
        // own weight type.
        long mapId = vehicleBO.getDto().getMapId();
        double x = vehicleBO.getDto().getX();
        double y = vehicleBO.getDto().getY();
        Route route = routeApi.doRoute(mapId, x, y, destination.getId(), orderChainPO.getDomainId(), vehicleBO.getWeightType());
        if (route == null) {
            logger.warn("can not reach [" + destination + "] from vehicle[" + vehicleBO.getPo().getId() + "]");
            return null;
        }
        // For example, a path of 80 with a coefficient of 1.5 scores 120 when the vehicle is
        // DISPATCHING, and 80 otherwise.
        Double scores = route.getPathLength();
        if(VehicleProcStateEnum.DISPATCHING.equals(vehicleBO.getProcState())){
            scores = scores *TOREST_COFFICIENT;
        }
        return scores;
    }

    /**
     * 获取此订单可以执行的车型列表
     */
    private List<Long> getVehicleModelForOrder(List<OrderPO> orders) {
        // Intersects the allowed models of every order whose action has group rows. Returns null
        // when none has any, and an empty list when no model is allowed by all of them.
        List<Long> oldModelMixedList = null;
        // All group rows are read once, then filtered in memory for each order's action.
        List<OrderTypeGroupPO> orderTypeGroupPOList = orderTypeGroupPOMapper.selectByExample(new FilterExample());
        for (OrderPO order : orders) {
            List<OrderTypeGroupPO> orderTypeGroupPOS = orderTypeGroupPOList.stream().filter(orderTypeGroupPO -> order.getAction().equals(orderTypeGroupPO.getOrderAction())).collect(Collectors.toList());
            //如果没有配置车型类型，则这个订单对所有车型开放
            if (!CollectionUtils.isEmpty(orderTypeGroupPOS)) {
                // For example, if order A allows [1,2,3], order B has no rows and order C allows
                // [2,4], the result is [2].
                List<Long> actionModelMixedList = orderTypeGroupPOS.stream().map(OrderTypeGroupPO::getModelId).collect(Collectors.toList());
                // The first configured order sets the list; later ones narrow it, possibly to none.
                if (oldModelMixedList == null) {
                    oldModelMixedList = actionModelMixedList;
                    continue;
                }
                //去除oldModelMixedList中不在actionModelMixedList的车型
                oldModelMixedList.retainAll(actionModelMixedList);
            }
        }
        // The returned list is the first configured order's collected list, narrowed in place.
        return oldModelMixedList;
    }
}
