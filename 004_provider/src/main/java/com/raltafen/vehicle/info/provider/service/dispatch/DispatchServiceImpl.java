/*
 * Assigns a domain's waiting and executing order chains to free vehicles, turns each chain's next
 * order into one or more commands, and handles cancel requests and the reports vehicles send back.
 * dispatch runs innerDispatch on a five-thread pool under a per-domain monitor, and the three
 * dispatch passes share one vehicle list and one chain list, removing the vehicles they assign.
 * doDispatch routes the next order and may split or wrap it. It then moves chain, order and
 * vehicle forward by compare-and-set, pushes an OrderMessage onto the Redis list
 * order-message-queue, and reserves route resources with traffic management. Cancel commands go
 * onto the same list, and finishedOrder closes orders and chains, re-creates cyclic chains and
 * resets the vehicle's process state.
 */
package com.raltafen.vehicle.info.provider.service.dispatch;

import com.alibaba.dubbo.config.annotation.Reference;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.raltafen.common.redis.distributedLock.annotations.DistributedLock;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.device.management.api.InnerDeviceManagementApi;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.enums.SpotType;
import com.raltafen.map.info.model.Spot;
import com.raltafen.route.service.api.RouteApi;
import com.raltafen.route.service.model.Route;
import com.raltafen.traffic.management.api.TrafficManagementApi;
import com.raltafen.vehicle.info.dal.dao.OrderChainPOMapper;
import com.raltafen.vehicle.info.dal.dao.OrderChainTemplateMapper;
import com.raltafen.vehicle.info.dal.dao.OrderTypeMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleBindGroupPOMapper;
import com.raltafen.vehicle.info.enums.ChargeTimeTypeEnum;
import com.raltafen.vehicle.info.enums.OrderActionEnum;
import com.raltafen.vehicle.info.enums.OrderChainStateEnum;
import com.raltafen.vehicle.info.enums.OrderPOStateEnum;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.enums.VehicleStatusEnum;
import com.raltafen.vehicle.info.enums.WarnIdEnum;
import com.raltafen.vehicle.info.model.OrderMessage;
import com.raltafen.vehicle.info.model.OrderState;
import com.raltafen.vehicle.info.model.bo.OrderChainBO;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.dto.OrderDTO;
import com.raltafen.vehicle.info.model.dto.VehicleDTO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderChainTemplate;
import com.raltafen.vehicle.info.model.po.OrderPO;
import com.raltafen.vehicle.info.model.po.OrderType;
import com.raltafen.vehicle.info.model.po.VehicleBindGroupPO;
import com.raltafen.vehicle.info.model.po.VehicleChargeTimePO;
import com.raltafen.vehicle.info.model.vo.OrderChainTemplateVO;
import com.raltafen.vehicle.info.model.vo.OrderTemplateVO;
import com.raltafen.vehicle.info.provider.facade.observer.VehicleEleChangeObserver;
import com.raltafen.vehicle.info.provider.service.OrderChainTemplateService;
import com.raltafen.vehicle.info.provider.service.OrderService;
import com.raltafen.vehicle.info.provider.service.VehicleService;
import com.raltafen.vehicle.info.provider.service.dispatch.strategy.DefaultNoBindDispatchStrategy;
import com.raltafen.vehicle.info.provider.service.dispatch.strategy.WithOutIndexNoBindDispatchStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class DispatchServiceImpl implements DispatchService {
    private static final Logger logger = LoggerFactory.getLogger(DispatchServiceImpl.class);
    /**
     * Angle tolerance in degrees; shouldSplitOrder converts it to radians (10 × π / 180 ≈ 0.1745)
     * and exposes it to split conditions as #dir.
     */
    private static final Double ANGLE_OFFSET = 10D;
    /**
     * Added to the warnId in makeExceptionOrder, so the warn ids 1 and 2 chosen in doDispatch are
     * sent as "2801" and "2802".
     */
    private static final int BASE_ORDER_WARN_ID = 2800;
    /**
     * When true, a split spot whose action is RCS_CONFIRM makes processSpecialSpotProperties
     * insert a move order and a confirm order into the stored chain, instead of sending only two
     * commands that carry order id 0.
     */
    @Value("${lanxin.confirmation.task.splitting}")
    private boolean isInsertSplitTask; // 是否插入切割点的任务
    /**
     * Battery threshold compared against the vehicle's level; it only has an effect when
     * openGoRestWhenEleLv1AndChargingStationNull is true.
     */
    @Value("${lanxin.ele.level1}")
    private double eleLv1;
    /**
     * Enables both battery rules tied to eleLv1: the dispatch passes keep a vehicle in a charge
     * window if its DTO level is above eleLv1, and JudgmentOrderChainCanBeExecuted limits a
     * low-battery vehicle to charge or rest chains. When false, battery level plays no part here.
     */
    @Value("${lanxin.open.go.rest.when.ele.level1.and.charging.station.null}")
    private boolean openGoRestWhenEleLv1AndChargingStationNull;
    /**
     * Prefix for the per-domain monitor key built by getDispatchLock.
     */
    private String dispatchLock = "dispatchLock";

    @Resource
    VehicleService vehicleService;
    @Resource
    OrderService orderService;
    /**
     * The group pass and the unbound pass use defaultStrategy. Only unbound chains whose first
     * order has index -1 use withOutIndexStrategy instead.
     */
    @Resource
    DefaultNoBindDispatchStrategy defaultStrategy;
    @Resource
    WithOutIndexNoBindDispatchStrategy withOutIndexStrategy;
    @Resource
    OrderTypeMapper orderTypeMapper;
    @Resource
    OrderChainPOMapper orderChainPOMapper;

    @Resource
    OrderChainTemplateMapper orderChainTemplateMapper;

    @Resource
    OrderChainTemplateService orderChainTemplateService;


    @Reference(version = "${map.service.version}")
    MapInfoApi mapInfoApi;

    @Reference(version = "${route.service.version}")
    RouteApi routeApi;

    @Reference(version = "${traffic.management.version}")
    TrafficManagementApi trafficManagementApi;

    /**
     * Every command this class sends is left-pushed onto the Redis list key order-message-queue
     * through this template.
     */
    @Resource(name = "orderEventRedisTemplate")
    RedisTemplate<String, OrderMessage> orderMsg;

    @Reference(version = "${device.management.version}")
    InnerDeviceManagementApi innerDeviceManagementApi;

    /**
     * Distance limit in map units used by releasePoints to decide whether the vehicle counts as
     * standing on its previous or next point.
     */
    @Value("${lanxin.max.gap}")
    private double maxGap;
    /**
     * Enables the cross-map branch in doDispatch, which cuts an order at the first spot that lies
     * on another map.
     */
    @Value("${lanxin.change.map.order}")
    private boolean changeMap;

    /**
     * Action code that finishedConfirmingOrder puts on the command in place of the order's own
     * action.
     */
    private static final int CONFIRMING_ORDER_CODE = 12;// 完成确认业务的订单ORDER

    @Resource
    VehicleBindGroupPOMapper vehicleBindGroupPOMapper;
    /**
     * Fixed pool of five threads: at most five dispatch runs execute at once, and further
     * submissions wait in the pool's queue.
     */
    private ExecutorService es = Executors.newFixedThreadPool(5);

    @Override
    public void dispatch(long domain) {
        // The call returns at once, so the caller never learns the outcome, and an exception from
        // the run is only logged.
        es.submit(() -> {
            try {
                innerDispatch(domain);
            } catch (Exception e) {
                logger.warn("dispatch domain order error {}", e);
            }
        });
    }

    // 内存派单
    public void innerDispatch(long domain) {
        logger.info("start domain [" + domain + "] dispatch ");
        // getDispatchLock returns an interned string, so calls for the same domain id lock the
        // same String instance. Within this process, two runs for one domain therefore never
        // assign vehicles at the same time, while different domains run in parallel.
        synchronized (getDispatchLock(domain)) {
            // 获取在线且可派单的车辆
            List<VehicleBO> vList = vehicleService.getCanDispatchVehicle(domain);
            logger.info("available v:" + vList);
            // With no free vehicle nothing can be assigned, so the chain queries below are
            // skipped.
            if (CollectionUtils.isEmpty(vList)) {
                return;
            }
            //获取可直接派单的任务链
            List<OrderChainPO> orderChainPOList = Lists.newArrayList();
            List<OrderChainPO> executingOrderChains = orderService.getExecutingOrderChain(domain);// 所有已分配车辆执行的Chain
            List<OrderChainPO> waitingOrderChains = orderService.getWaitingOrderChain(domain);
            // Executing chains come before waiting ones in the combined list, and each pass
            // iterates in this order.
            orderChainPOList.addAll(executingOrderChains);
            orderChainPOList.addAll(waitingOrderChains);
            logger.info("available oc:" + orderChainPOList);
            // Only the chain list can still be empty here. The three passes below share and shrink
            // vList, so worker-bound chains get the first claim on vehicles, then group-bound
            // chains, then chains with no binding.
            if (CollectionUtils.isEmpty(vList) || CollectionUtils.isEmpty(orderChainPOList)) {
                return;
            }
            // 绑定调度业务

            dispatchBindWorkIdOrderChain(orderChainPOList, vList);
            // 绑定分组业务
            dispatchBindGroupIdOrderChain(orderChainPOList, vList);
            // 无绑定业务
            dispatchNoBindOrderChain(orderChainPOList, vList);
            return;
        }
    }

    /**
     * Builds "dispatchLock" followed by the id, for example "dispatchLock42" for domain 42, and
     * interns it so that equal ids yield the same object to synchronize on.
     */
    private String getDispatchLock(Long domainId) {
        StringBuilder sb = new StringBuilder();
        sb.append(dispatchLock);
        sb.append(domainId);
        return sb.toString().intern();
    }

    // 绑定调度业务
    private void dispatchBindWorkIdOrderChain(List<OrderChainPO> orderChainPOList, List<VehicleBO> vList) {
        logger.info("dispatch [BIND WORKER ID] OrderChain");
        if (CollectionUtils.isEmpty(orderChainPOList) || CollectionUtils.isEmpty(vList)) {
            return;
        }
        // Only chains with a fixed worker are handled here. That worker must be in the free list
        // by persistent id, otherwise the chain waits for a later run.
        List<OrderChainPO> bindWorkerIdList = orderChainPOList.stream().filter(e -> e.getWorkerId() != null).collect(Collectors.toList());
        // 将车辆列表转换成Map结构
        Map<Long, VehicleBO> map = convertToMapGroupById(vList);
        // 调用通用方法来派单
        bindWorkerIdList.forEach((orderChainPO) -> {
            // The map was built from the free list, so a missing entry means the bound vehicle is
            // busy, offline or already taken in this run.
            VehicleBO targetVehicle = map.get(orderChainPO.getWorkerId());
            if (targetVehicle != null) {
                boolean ret = doDispatch(targetVehicle, orderChainPO);
                // The chain leaves the shared list once its worker is free, whether or not
                // doDispatch accepted it.
                orderChainPOList.remove(orderChainPO);
                // Only an accepted dispatch uses up the vehicle. Dropping it from the map also
                // stops a second chain bound to the same worker from being dispatched in this run.
                if (ret) {
                    vList.remove(targetVehicle);
                    map.remove(orderChainPO.getWorkerId());
                }
            }
        });
    }

    // 绑定分组业务
    private void dispatchBindGroupIdOrderChain(List<OrderChainPO> orderChainPOList, List<VehicleBO> vList) {
        logger.info("dispatch [BIND GROUP ID] OrderChain");

        // Vehicles in a charge or rest window are dropped unless the battery rule is on and the
        // DTO level is above eleLv1. For example, with eleLv1 = 30 a vehicle at 45 inside a charge
        // window stays, while one at 20 is dropped.
        List<VehicleBO> vehicles = vList.stream().filter(
                v -> !isVehicleChargeTime(v) || (openGoRestWhenEleLv1AndChargingStationNull && v.getDto().getEle() > eleLv1)).collect(Collectors.toList());
        // Only chains with no worker but with a group id; chains with neither are left for the
        // unbound pass.
        List<OrderChainPO> list = orderChainPOList.stream().filter(e -> e.getWorkerId() == null && e.getGroupId() != null).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(list) || CollectionUtils.isEmpty(vehicles)) {
            return;
        }
        //将车辆分组转换成Map结构
        Map<Long, List<VehicleBO>> map = convertToMapGroupByVehicleGroup(vehicles);


        //通用方法来派单
        list.forEach((orderChainPO) -> {
            // A group with no remaining free vehicle leaves the chain unassigned in this run; the
            // unbound pass does not pick it up because it has a group id.
            if (CollectionUtils.isEmpty(map.get(orderChainPO.getGroupId()))) {
                return;
            }
            List<VehicleBO> groupVehicles = map.get(orderChainPO.getGroupId());
            // The strategy only sees this group's remaining vehicles.
            VehicleBO vehicleBO = defaultStrategy.determineWorkerForOrderChain(orderChainPO, groupVehicles);
            if (vehicleBO != null) {
                // On success the vehicle is removed from the shared list and from its group
                // bucket, and the chain is removed from the shared list.
                if (doDispatch(vehicleBO, orderChainPO)) {
                    vList.remove(vehicleBO);
                    map.get(orderChainPO.getGroupId()).remove(vehicleBO);
                    orderChainPOList.remove(orderChainPO);
                }
            }
        });
    }

    // 无绑定业务
    private void dispatchNoBindOrderChain(List<OrderChainPO> orderChainPOList, List<VehicleBO> vList) {
        logger.info("dispatch [NO BIND] OrderChain");
        //先过滤处于可休息时间的车辆
        List<VehicleBO> vehicles = vList.stream().filter(
                v -> !isVehicleChargeTime(v) || (openGoRestWhenEleLv1AndChargingStationNull && v.getDto().getEle() > eleLv1)).collect(Collectors.toList());
        // The vehicle filter is the same as in the group pass, applied to what the earlier passes
        // left over.
        if (CollectionUtils.isEmpty(orderChainPOList) || CollectionUtils.isEmpty(vehicles)) {
            return;
        }
        // Only chains with neither a worker nor a group.
        List<OrderChainPO> list = orderChainPOList.stream().filter(e -> e.getWorkerId() == null && e.getGroupId() == null).collect(Collectors.toList());
        // 调用通用方法来派单
        list.forEach((orderChainPO) -> {
            // Once every eligible vehicle has been taken, the remaining chains are skipped.
            if (CollectionUtils.isEmpty(vehicles)) {
                return;
            }
            VehicleBO vehicleBO = null;
            // needResetIndex reads the chain's orders from the order service for each chain in
            // this pass.
            if (needResetIndex(orderChainPO)) {
                // 首个订单序号为-1时使用无序号策略
                vehicleBO = withOutIndexStrategy.determineWorkerForOrderChain(orderChainPO, vehicles);
            } else {
                vehicleBO = defaultStrategy.determineWorkerForOrderChain(orderChainPO, vehicles);
            }

            if (vehicleBO != null) {
                // vehicles is a filtered copy of vList, so an assigned vehicle has to be removed
                // from both lists.
                boolean ret = doDispatch(vehicleBO, orderChainPO);
                if (ret) {
                    vList.remove(vehicleBO);
                    vehicles.remove(vehicleBO);
                }
            }
        });
    }

    // 将车辆按分组ID进行转换
    private Map<Long, List<VehicleBO>> convertToMapGroupByVehicleGroup(List<VehicleBO> vehicles) {
        // 将车辆列表转换成Map结构
        Map<Long, VehicleBO> vehicleMap = convertToMapGroupById(vehicles);
        Map<Long, List<VehicleBO>> map = new HashMap<>();
        // An empty FilterExample loads every vehicle-to-group binding; only bindings whose vehicle
        // is in the given list are kept.
        List<VehicleBindGroupPO> vehicleBindGroupPOS = vehicleBindGroupPOMapper.selectByExample(new FilterExample());
        vehicleBindGroupPOS.forEach((vehicleBindGroupPO) -> {
            VehicleBO vehicleBO = vehicleMap.get(vehicleBindGroupPO.getVehicleId());
            if (vehicleBO != null) {
                if (CollectionUtils.isEmpty(map.get(vehicleBindGroupPO.getGroupId()))) {
                    map.put(vehicleBindGroupPO.getGroupId(), Lists.newArrayList(vehicleBO));
                } else {
                    map.get(vehicleBindGroupPO.getGroupId()).add(vehicleBO);
                }
                // Dropping the vehicle after its first binding places a vehicle bound to several
                // groups only in the group whose binding the query returns first.
                vehicleMap.remove(vehicleBindGroupPO.getVehicleId());
            }
        });
        logger.info("vehicles group map {} ", map);
        logger.info("-----------------------------------------------------------------");
        return map;
    }


    /**
     * Checks the first order the service returns for the chain. A chain with no orders gives
     * false, so it uses the default strategy.
     */
    private boolean needResetIndex(OrderChainPO orderChainPO) {
        List<OrderPO> orderPOList = orderService.getOrderListByOrderChainId(orderChainPO.getId());
        if (!CollectionUtils.isEmpty(orderPOList)) {
            return orderPOList.get(0).getOrderIndex() == -1;
        }
        return false;
    }

    // 将车辆按ID转换为Map结构
    private Map<Long, VehicleBO> convertToMapGroupById(List<VehicleBO> vList) {
        // Keyed by the vehicle's persistent id; if two entries share an id, the later one replaces
        // the earlier.
        Map<Long, VehicleBO> map = Maps.newHashMap();
        for (VehicleBO bo : vList) {
            map.put(bo.getPo().getId(), bo);
        }
        return map;
    }

    /**
     * Returns false when the vehicle cannot take the chain or the chain has no next order, and the
     * caller then keeps the vehicle for other chains. Returns true after the command is pushed,
     * after a rebind, and also when a compare-and-set step fails, so in every true case the caller
     * drops the vehicle for the rest of the run.
     */
    private boolean doDispatch(VehicleBO vehicleBO, OrderChainPO po) {

        // The charge-window and battery rules only ever block WAITING chains.
        if (!JudgmentOrderChainCanBeExecuted(vehicleBO, po)) {
            return false;
        }
        logger.info("Dispatch OrderChain[" + po + "] to Vehicle[" + vehicleBO.getPo().getId() + "]");
        // A DISPATCHING vehicle gets no new command here. Binding the chain and cancelling the
        // vehicle's executing chains (without force, so the break flag and RCS_CONFIRM still
        // apply) is the whole dispatch, and it is reported as accepted.
        if (VehicleProcStateEnum.DISPATCHING.equals(vehicleBO.getProcState())) {//检查车辆状态是否为派单中
            //车辆已在派单中, 非休息来源的任务链直接绑定车辆
            if (po.getComeFrom() != 100) {
                bindVehicleToOrderChain(po, vehicleBO.getPo().getId());
                // 取消车辆当前执行中的任务链
                cancelOrderByVehicle(vehicleBO.getPo().getId(), false);
                return true;
            } else {
                return false;
            }
        }
        //计算OrderChain中需要执行的订单
        OrderPO nextOrder = orderService.getOrderChainNextOrder(po.getId());
        if (nextOrder == null) {//该链为完成状态
            po.setStatus(OrderChainStateEnum.FINISHED.ordinal());
            orderService.updateOrderChainPO(po);
            return false;
        }

        // 0 sends the real order; 1 and 2 send an exception order built by makeExceptionOrder
        // instead.
        int warnId = 0;

        // An order whose info has a non-empty pathsearch entry skips routing and is sent straight
        // to its target spot.
        boolean pathSearch = forcePathSearch(nextOrder);//判断订单是否需要寻路
        Route route = null;
        if (pathSearch) {
            route = calculateRoute(vehicleBO, nextOrder, po);
        }


        // warnId 1 is set only when a route was required but came back null or empty. When routing
        // was skipped, route is null and the order goes out without a path.
        if (route == null || CollectionUtils.isEmpty(route.getRoutePath())) {//无法寻路
            if (pathSearch) {
                logger.warn("can not find route v:[" + vehicleBO.getDto() + "] and o:[" + nextOrder + "]");
                warnId = 1;
            } else {
                logger.info("this order don`t need to search route and order is {}", nextOrder);
                warnId = 0;
            }
        } else {//可以寻路
            // warnId 2: the vehicle carries goods (carryState > 0) and the order is one that
            // isDangerousOrder lists.
            if (isVehicleWithGoods(vehicleBO) && isDangerousOrder(nextOrder)) {// 判断车上是否有货物
                logger.warn("Vehicle With GOODS [{}] CAN NOT EXECUTE DANGEROUS ORDER [{}]", vehicleBO, nextOrder);
                warnId = 2;
            }
        }

        //生成订单列表
        List<OrderDTO> orders = null;
        if (warnId == 0) {
            // go to next point
            Spot targetSpot = mapInfoApi.getSpotInfo(nextOrder.getEndPointId());//获取订单目标点
            if (route != null) {// 我们具备路线，可以构造订单下发
                OrderType type = getOrderType(nextOrder);
                // AVOID becomes MOVE in the builder. Only the cross-map, split-expression and
                // plain branches use originOrder.
                OrderDTO originOrder = new OrderDTOBuilder().buildFromOrderPO(nextOrder).appendRoute(route.getRoutePath()).getOrderDTO();
                int index;
                // The branches are tried in order and the first match wins: a property3 split spot
                // on a cross-map route, a property4 split spot, a map change when changeMap is
                // set, an inner order whose split condition holds, and finally the plain order.
                // Property3 must parse as an integer action, otherwise the parse throws out of
                // doDispatch.
                if ((index = getSplitOrderSpotIndex(route)) > -1 && route.isCrossMap()) {
                    logger.info("Split Order By Special Spot Properties");
                    int action = Integer.parseInt(route.getRoutePath().get(index).getProperty3());
                    orders = processSpecialSpotProperties(route, index, vehicleBO, action, nextOrder);
                } else if ((index = getSplitOrderProperty4SpotIndex(route)) > -1) {
                    logger.info("Split Order By Special Spot Propertie4");
                    int action = Integer.parseInt(route.getRoutePath().get(index).getProperty4());
                    orders = processSpecialSpotProperties(route, index, vehicleBO, action, nextOrder);
                } else if (route.isCrossMap() && changeMap) {//需要跨图
                    logger.info("Insert Cross Map: OrderPO[" + po + "];");
                    orders = processCrossMap(originOrder, vehicleBO);
                } else if (shouldSplitOrder(vehicleBO.getDto(), targetSpot, type)) {
                    logger.info("Split Condition satisfy: OrderPO[" + po + "]");
                    orders = splitOrder(type.getSplitStep(), route, originOrder, vehicleBO);
                } else {
                    logger.info("normal order: orderPO[" + po + "]");
                    orders = Lists.newArrayList(originOrder);
                    // Only this branch passes the next-order target, point mode and avoid path to
                    // traffic management; the split branches reserve their own paths without them.
                    makeNormalRouteResource(po, vehicleBO, route, nextOrder, targetSpot);
                }
            } else {//没有路线什么都不用申请
                // With no route, the command's path is just the target spot and no traffic
                // resources are reserved.
                OrderDTO originOrder = new OrderDTOBuilder().buildFromOrderPO(nextOrder).appendRoute(Lists.newArrayList(targetSpot)).getOrderDTO();
                logger.info("no route order: orderPO[" + po + "]");
                orders = Lists.newArrayList(originOrder);
            }
        } else {
            // Exception orders reserve no resources, but the state changes and the push below
            // still happen.
            orders = makeExceptionOrder(nextOrder, warnId);
        }

        //更新订单链状态为EXECUTING
        if (!compareAndSetOrderChainState(po)) {
            // State moves in a fixed order: chain, then order, then vehicle, each checked against
            // the status read earlier. A failed step returns before the push, while resources
            // reserved above and steps that already succeeded stay in effect.
            return true;
        }

        //更新订单开始执行时间
        nextOrder.setStartTime(new Date());
        // The route is stored as JSON objects with id, code and mapId per spot; with no route, the
        // empty array "[]" is stored.
        nextOrder.setRoute(route == null ? new JSONArray().toString() : getRouteJson(route).toString());

        // 更新指令状态为EXECUTING
        if (!compareAndSetOrderPO(nextOrder)) {
            return true;
        }
        // 将车辆状态由未派单更改为派单中
        if (!compareAndSetVehicleProState(vehicleBO)) {
            return true;
        }

        //Redis发送订单
        OrderMessage orderMessage = new OrderMessage();
        // sessionId identifies the vehicle's connection, and the chain id is repeated in the
        // message next to the commands.
        orderMessage.setSessionId(vehicleBO.getDto().getSessionId());
        orderMessage.setOrderChainId(po.getId());
        orderMessage.setOrders(orders);
        // The queue stores commands only; bindVehicleToOrderChain below runs after the push.
        orderMsg.opsForList().leftPush("order-message-queue", orderMessage);// push Redis
        logger.info("Dispatch Order:" + orderMessage);
        bindVehicleToOrderChain(po, vehicleBO.getPo().getId());
        return true;
    }

    /**
     * Writes only workerId through a selective update on a new object, so the other columns are
     * not part of the update. A chain that already has a worker keeps it even when another vehicle
     * takes it.
     */
    private void bindVehicleToOrderChain(OrderChainPO po, Long workerId) {
        if (po.getWorkerId() == null) {
            OrderChainPO chainPO = new OrderChainPO();
            chainPO.setId(po.getId());
            chainPO.setWorkerId(workerId);
            orderChainPOMapper.updateByPrimaryKeySelective(chainPO);
        }
    }

    /**
     * For an AVOID order that has a following order, a second route from the avoid target to that
     * order's end point is computed and handed to traffic management as the re-dispatch path,
     * along with the next target and the point mode.
     */
    private void makeNormalRouteResource(OrderChainPO po, VehicleBO vehicleBO, Route route, OrderPO nextOrder, Spot targetSpot) {
        // May be null when nothing follows nextOrder, and then neither a next target nor a second
        // route is passed.
        OrderPO nextTwo = orderService.findIndexNextOrder(po.getId(), nextOrder.getOrderIndex());
        Boolean pointMode = findPointModeByInfo(nextOrder);
        //回避订单的时候需要看一下下个订单的情况
        boolean isReDispatch = nextOrder.getAction() == OrderActionEnum.AVOID.getCode();
        Spot nextOrderTargetPoint = (nextTwo == null) ? null : mapInfoApi.getSpotInfo(nextTwo.getEndPointId());
        List<Spot> reDispatchPath = null;
        if (isReDispatch && nextOrderTargetPoint != null) {
            // The second route starts at the avoid target's coordinates on its map and uses the
            // vehicle's bound domain and weight type.
            Route nextRoute = routeApi.doRoute(targetSpot.getMapId(), targetSpot.getX(), targetSpot.getY(), nextOrderTargetPoint.getId(), vehicleBO.getBindDomainId(),
                    vehicleBO.getWeightType());
            if (nextRoute != null && !CollectionUtils.isEmpty(nextRoute.getRoutePath())) {
                reDispatchPath = Lists.newArrayList(nextRoute.getRoutePath());
            }
        }
        makeRouteResource(route.getRoutePath(), vehicleBO, nextOrderTargetPoint, pointMode, isReDispatch, reDispatchPath);
    }

    /**
     * Returns the first non-null point_mode boolean among the info objects; for example
     * [{"a":1},{"point_mode":true}] gives true. It returns null for empty info, a missing key or
     * info that fails to parse.
     */
    private Boolean findPointModeByInfo(OrderPO nextOrder) {
        if (StringUtils.isEmpty(nextOrder.getInfo())) {
            return null;
        }
        String pointModeKey = "point_mode";
        try {
            JSONArray array = JSONArray.parseArray(nextOrder.getInfo());
            for (int i = 0; i < array.size(); i++) {
                Boolean pointModeValue = array.getJSONObject(i).getBoolean(pointModeKey);
                if (pointModeValue != null) {
                    return pointModeValue;
                }
            }
        } catch (Exception e) {
            logger.info("find point mode from info error", e);
        }
        return null;
    }

    /**
     * Only WAITING chains are checked, so an executing chain passes every rule. ONLY_CHARGE admits
     * only charge chains, ALLOW_REST admits charge or rest chains, and with the battery rule on, a
     * level below eleLv1 also admits only charge or rest chains.
     */
    private boolean JudgmentOrderChainCanBeExecuted(VehicleBO vehicleBO, OrderChainPO po) {
        int chargeTimeType = chargeTimeTypeNow(vehicleBO);
        boolean isChargeOrderChain = isChargeOrderChain(po);
        boolean isRestOrderChain = isRestOrderChain(po);
        if (chargeTimeType == ChargeTimeTypeEnum.ONLY_CHARGE.getCode() && !isChargeOrderChain && OrderChainStateEnum.WAITING.ordinal() == po.getStatus()) {
            // 充电时间 不可以分发非充电OrderChain
            logger.info("vehicle[" + vehicleBO.getPo().getId() + "] is rest time now and can`t dispatch any orderchain : " + po);
            return false;
        } else if (chargeTimeType == ChargeTimeTypeEnum.ALLOW_REST.getCode() && !isChargeOrderChain && !isRestOrderChain && OrderChainStateEnum.WAITING.ordinal() == po.getStatus()) {
            // 可休息时间 不可分发非充电非休息OrderChain
            logger.info("vehicle[" + vehicleBO.getPo().getId() + "] is rest time now and allow dispatch to rest orderchain : " + po);
            return false;
        } else if (openGoRestWhenEleLv1AndChargingStationNull &&
                VehicleEleChangeObserver.InternalEle.getEle(vehicleBO.getPo().getId()) < eleLv1 && !isChargeOrderChain && !isRestOrderChain && OrderChainStateEnum.WAITING.ordinal() == po.getStatus()) {
            // This battery level comes from VehicleEleChangeObserver.InternalEle by vehicle id,
            // not from the DTO level read by the dispatch passes.
            logger.info("vehicle[" + vehicleBO.getPo().getId() + "] is ele low now and allow dispatch to rest orderchain and charge orderchain : " + po);
            return false;
        }
        return true;
    }

    /**
     * Info that parses to null or an empty array means routing is needed. Any object with a
     * non-empty pathsearch value turns routing off; for example [{"pathsearch":"no"}] gives false.
     */
    private boolean forcePathSearch(OrderPO po) {
        String signPathSearch = "pathsearch";//标记 该订单是不需要寻路 存在任意值即为不需要寻路
        JSONArray array = JSONArray.parseArray(po.getInfo());
        if (array == null || array.size() == 0) {
            return true;
        }
        for (int i = 0; i < array.size(); i++) {
            String str = array.getJSONObject(i).getString(signPathSearch);
            if (!StringUtils.isEmpty(str)) {
                return false;
            }
        }
        return true;
    }

    /**
     * po is switched to EXECUTING in memory and passed with an expectation that holds only the
     * status read earlier. po keeps EXECUTING in memory even when the call returns false.
     */
    private boolean compareAndSetOrderChainState(OrderChainPO po) {
        OrderChainPO expectation = new OrderChainPO();
        expectation.setStatus(po.getStatus());
        po.setStatus(OrderChainStateEnum.EXECUTING.ordinal());
        if (!orderService.updateOrderChainPOInCAS(po, expectation)) {
            logger.info("dispatch orderchain {} expectation status error", expectation);
            return false;
        }
        return true;
    }

    /**
     * Same pattern as compareAndSetOrderChainState, applied to the order's status.
     */
    private boolean compareAndSetOrderPO(OrderPO nextOrder) {
        OrderPO expectationOrderPO = new OrderPO();
        expectationOrderPO.setStatus(nextOrder.getStatus());
        nextOrder.setStatus(OrderPOStateEnum.EXECUTING.ordinal());
        if (!orderService.updateOrderPOInCAS(nextOrder, expectationOrderPO)) {
            logger.info("dispatch order {} expectation status error", nextOrder);
            return false;
        }
        return true;
    }

    private boolean compareAndSetVehicleProState(VehicleBO vehicleBO) {
        // The class-wide monitor serializes this read-check-write on the cached process state
        // across all domains. Only an UN_DISPATCHED vehicle becomes DISPATCHING, and a vehicle
        // missing from the cache fails the check.
        synchronized (DispatchServiceImpl.class) {
            VehicleBO cache = vehicleService.getVehicleFromCache(vehicleBO.getDto().getSessionId());
            if (cache == null || !VehicleProcStateEnum.UN_DISPATCHED.equals(cache.getProcState())) {// 仅未派单的车辆可更改为派单中
                logger.warn("dispatch order  expectation vechcle {} status error", cache);
                return false;
            }
            vehicleService.updateVehicleProcState(vehicleBO.getDto().getSessionId(), VehicleProcStateEnum.DISPATCHING);
            return true;
        }
    }

    /**
     * Builds a single command with the order's id and end point, action 1310, and info [{warn_id},
     * {action}, {end_point}], all as strings. For example, warnId 1 and order action 3 give
     * warn_id "2801" and action "3".
     */
    public List<OrderDTO> makeExceptionOrder(OrderPO nextOrder, int warnId) {
        final int exceptionOrderAction = 1310;// 派单机异常订单指令
        List<OrderDTO> orders = Lists.newArrayList();
        OrderDTO o = new OrderDTO();

        o.setOrderId(nextOrder.getId());
        o.setEndPoint(nextOrder.getEndPointCode());
        o.setAction(exceptionOrderAction);

        JSONArray info = new JSONArray();
        JSONObject warnIdInfo = new JSONObject();
        warnIdInfo.put("warn_id", String.valueOf(warnId + BASE_ORDER_WARN_ID));
        JSONObject actionInfo = new JSONObject();
        actionInfo.put("action", String.valueOf(nextOrder.getAction()));
        JSONObject endPointInfo = new JSONObject();
        endPointInfo.put("end_point", nextOrder.getEndPointCode());
        info.addAll(Lists.newArrayList(warnIdInfo, actionInfo, endPointInfo));
        o.setInfo(info);
        orders.add(o);
        return orders;
    }

    /**
     * True when any active charge-time record has a type below ALLOW_ANY. With no active records
     * the type stays ALLOW_ANY and the result is false.
     */
    private boolean isVehicleChargeTime(VehicleBO vehicleBO) {
        int type = chargeTimeTypeNow(vehicleBO);
        return type < ChargeTimeTypeEnum.ALLOW_ANY.getCode();
    }

    /**
     * Keeps the smallest type code among the records active now, so with overlapping windows the
     * lowest code wins.
     */
    private int chargeTimeTypeNow(VehicleBO vehicleBO) {

        List<VehicleChargeTimePO> chargeTimePOS = vehicleService.isChargeTimeNow(vehicleBO);
        int type = ChargeTimeTypeEnum.ALLOW_ANY.getCode();
        for (VehicleChargeTimePO po : chargeTimePOS) {
            if (po.getType() < type) {
                type = po.getType();
            }
        }
        return type;
    }

    private JSONArray getRouteJson(Route route) {
        JSONArray array = new JSONArray();
        List<Spot> spots = route.getRoutePath();
        if (!CollectionUtils.isEmpty(spots)) {
            for (Spot spot : spots) {
                // Spots with id 0 or without a code are left out of the stored route.
                if (spot.getId() == 0 || StringUtils.isEmpty(spot.getCode())) {
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put("id", spot.getId());
                object.put("code", spot.getCode());
                object.put("mapId", spot.getMapId());
                array.add(object);
            }
        }
        return array;
    }

    /**
     * Returns the first OrderType whose ACTION_TYPE equals the order's action, or null if none
     * does.
     */
    private OrderType getOrderType(OrderPO orderPO) {
        OrderType ret = null;
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("ACTION_TYPE", orderPO.getAction());
        List<OrderType> orderTypes = orderTypeMapper.selectByExample(example);
        if (!CollectionUtils.isEmpty(orderTypes)) {
            ret = orderTypes.get(0);
        }
        return ret;
    }

    /**
     * Scans inner spots only, so the first and last spots never count; a two-spot route always
     * gives -1.
     */
    private int getSplitOrderSpotIndex(Route route) {
        List<Spot> paths = route.getRoutePath();
        for (int i = 1; i < paths.size() - 1; i++) {
            if (!StringUtils.isEmpty(paths.get(i).getProperty3())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as getSplitOrderSpotIndex, but on property4.
     */
    private int getSplitOrderProperty4SpotIndex(Route route) {
        List<Spot> paths = route.getRoutePath();
        for (int i = 1; i < paths.size() - 1; i++) {
            if (!StringUtils.isEmpty(paths.get(i).getProperty4())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only inner order types split, and an inner type with no condition always splits. Otherwise
     * the stored SpEL condition decides, evaluated with #v the vehicle DTO, #p the target spot,
     * #dir ≈ 0.1745 and #dis 0.2.
     */
    private boolean shouldSplitOrder(VehicleDTO vehicle, Spot point, OrderType orderType) {
        if (orderType == null || !orderType.getInnerOrder()) {
            return false;
        }
        // 判断该订单是否定义了拆分条件该选项
        String orderCondition = orderType.getSplitCondition();
        if (StringUtils.isEmpty(orderCondition)) {
            return true;
        }
        // 定义spel上下文，并注入参数信息
        StandardEvaluationContext context = new StandardEvaluationContext();
        context.setVariable("v", vehicle);
        context.setVariable("p", point);
        context.setVariable("dir", ANGLE_OFFSET * Math.PI / 180);
        context.setVariable("dis", 0.2);
        // 计算拆分表达式
        ExpressionParser parser = new SpelExpressionParser();
        return parser.parseExpression(orderCondition).getValue(context, Boolean.class);
    }

    /**
     * Each part of the expression yields a copy of originOrder whose route drops the last n spots.
     * For example, on a 6-spot route "3@2;7@0" gives action 3 over spots 0–3, then action 7 over
     * spots 0–5.
     */
    private List<OrderDTO> splitOrder(String express, Route route, OrderDTO originOrder, VehicleBO vehicleBO) {
        // 拆分表达式格式: action@n;action@n  action为子订单动作, n为从路线末尾去掉的点数
        String jsonStr = JSON.toJSONString(originOrder);//深度复制 originOrder

        // Serializing once and parsing once per part gives every sub-order its own object. Orient,
        // layingOff, info and offset are then set again from originOrder.
        List<OrderDTO> orders = Lists.newArrayList();
        if (StringUtils.isEmpty(express)) {
            logger.info("Order Action[" + originOrder.getAction() + " ] is not defined split express, use default");
            orders.add(originOrder);
        } else {
            try {
                String[] strs = express.split(";");
                for (String str : strs) {
                    int atIdx = str.indexOf('@');
                    int action = Integer.parseInt(str.substring(0, atIdx));
                    int routeIdx = Integer.parseInt(str.substring(atIdx + 1));
                    // subList returns a view of the route list. If n is at least the route size
                    // (for example 6 on a 6-spot route), or a part has no '@' or a non-numeric
                    // field, an exception sends the original order instead.
                    List<Spot> subRoute = route.getRoutePath().subList(0, route.getRoutePath().size() - routeIdx);
                    OrderDTO order = JSONObject.parseObject(jsonStr, OrderDTO.class);

                    order.setAction(action);
                    order.setRoute(subRoute);
                    order.setStartPoint(subRoute.get(0).getCode());
                    order.setEndPoint(subRoute.get(subRoute.size() - 1).getCode());
                    order.setOrderId(0L);
                    order.setOrient(originOrder.getOrient());
                    order.setLayingOff(originOrder.getLayingOff());
                    order.setInfo(originOrder.getInfo());// 保留拆单之前的订单信息属性
                    order.setOffset(originOrder.getOffset());
                    orders.add(order);
                }
                // Only the last part keeps the real order id. Parts carrying id 0 can only match
                // in finishedOrder through a state-3 report.
                orders.get(orders.size() - 1).setOrderId(originOrder.getOrderId());
            } catch (Exception e) {
                logger.error("exception occurs when split order", e);
                //拆分失败时下发原订单
                orders.clear();
                orders.add(originOrder);
            }
        }
        // Resources are reserved for the full route, however it was split.
        makeRouteResource(route.getRoutePath(), vehicleBO, null, false, false, null);
        return orders;
    }

    /**
     * With isInsertSplitTask on and a confirm action, a move order and a confirm order for the
     * split spot are inserted at nextOrder's index minus one. nextOrder then takes moveOrder's
     * properties, so doDispatch's start time, route and compare-and-set apply to those values. In
     * every other case, two commands with id 0 are sent and nothing is stored.
     */
    private List<OrderDTO> processSpecialSpotProperties(Route route, int index, VehicleBO vehicleBO, int action, OrderPO nextOrder) {
        if (isInsertSplitTask && action == OrderActionEnum.RCS_CONFIRM.getCode()) {
            logger.info("split order need insert database");
            Spot target = route.getRoutePath().get(index);
            OrderPO moveOrder = OrderPO.warp(target, OrderActionEnum.MOVE.getCode());
            OrderPO confirmOrder = OrderPO.warp(target, OrderActionEnum.RCS_CONFIRM.getCode());
            JSONArray info = new JSONArray();
            JSONObject object = new JSONObject();
            // Both inserted orders carry [{"break":"false"}]. allowCancelOrder treats any
            // non-empty break value as not cancellable, the string "false" included.
            object.put("break", "false");
            info.add(object);
            moveOrder.setInfo(info.toJSONString());
            confirmOrder.setInfo(info.toJSONString());
            orderService.intersperseOrder(nextOrder.getOrderChainId(), nextOrder.getOrderIndex() - 1, Lists.newArrayList(moveOrder, confirmOrder));
            BeanUtils.copyProperties(moveOrder, nextOrder);
            // The route now ends at the split spot, so doDispatch stores this shorter route with
            // the order.
            List<Spot> subRoute = route.getRoutePath().subList(0, index + 1);
            route.setRoutePath(subRoute);
            return buildMoveSpotPropertiesOrder(route, index, moveOrder, vehicleBO);
        }
        return buildSpecialSpotPropertiesOrder(route, index, vehicleBO, action);
    }

    /**
     * Builds a single command to the split spot with moveOrder's id, end point and action, and
     * reserves resources for the same sub-route.
     */
    private List<OrderDTO> buildMoveSpotPropertiesOrder(Route route, int index, OrderPO moveOrder, VehicleBO vehicleBO) {
        List<Spot> subRoute = route.getRoutePath().subList(0, index + 1);
        OrderDTO orderDTO = new OrderDTO();
        orderDTO.setOrderId(moveOrder.getId());
        orderDTO.setEndPoint(moveOrder.getEndPointCode());
        orderDTO.setRoute(subRoute);
        orderDTO.setAction(moveOrder.getAction());
        makeRouteResource(subRoute, vehicleBO, null, false, false, null);
        return Lists.newArrayList(orderDTO);
    }

    /**
     * Sends two commands with id 0 over the route up to the split spot: a MOVE, then the special
     * action at that same spot. The rest of the route is not sent, and neither report can match
     * the stored order by id.
     */
    private List<OrderDTO> buildSpecialSpotPropertiesOrder(Route route, int index, VehicleBO vehicleBO, Integer specialAction) {

        Spot splitSpot = route.getRoutePath().get(index);
        List<Spot> subRoute = route.getRoutePath().subList(0, index + 1);
        OrderDTO moveOrder = new OrderDTO();
        moveOrder.setOrderId(0L);
        moveOrder.setEndPoint(splitSpot.getCode());
        moveOrder.setRoute(subRoute);
        moveOrder.setAction(OrderActionEnum.MOVE.getCode());
        OrderDTO subOrder = new OrderDTO();
        subOrder.setOrderId(0L);
        subOrder.setEndPoint(splitSpot.getCode());
        subOrder.setRoute(subRoute);
        subOrder.setAction(specialAction);
        makeRouteResource(subRoute, vehicleBO, null, false, false, null);
        return Lists.newArrayList(moveOrder, subOrder);
    }

    /**
     * Walks the route until the map id changes at some index i. For example, maps [1,1,1,2,2] give
     * a MOVE over spots 0–2, then a change-map command (action 500) to spot 3 with map_id "2" and
     * map 2's name. Only the first change is handled, and a route on a single map returns an empty
     * list.
     */
    private List<OrderDTO> processCrossMap(OrderDTO originOrder, VehicleBO vehicleBO) {
        List<OrderDTO> list = Lists.newArrayList();
        long preMapId = -1;
        List<Spot> originRoute = originOrder.getRoute();
        for (int i = 0; i < originRoute.size(); i++) {
            long curMapId = originRoute.get(i).getMapId();
            if (preMapId == -1) {
                preMapId = curMapId;
            } else if (preMapId != curMapId) {
                Spot nextMapSpot = originRoute.get(i);
                List<Spot> subRoute = originRoute.subList(0, i);
                OrderDTO moveOrder = new OrderDTO();
                moveOrder.setOrderId(0L);
                moveOrder.setEndPoint(subRoute.get(subRoute.size() - 1).getCode());
                moveOrder.setRoute(subRoute);
                moveOrder.setAction(OrderActionEnum.MOVE.getCode());
                list.add(moveOrder);
                //change map order
                OrderDTO changeMapOrder = new OrderDTO();
                changeMapOrder.setOrderId(0L);
                changeMapOrder.setEndPoint(nextMapSpot.getCode());
                changeMapOrder.setAction(500);
                changeMapOrder.setRoute(Lists.newArrayList(nextMapSpot));
                JSONArray info = new JSONArray();
                JSONObject mapId = new JSONObject();
                mapId.put("map_id", String.valueOf(curMapId));
                JSONObject mapName = new JSONObject();
                mapName.put("map_name", mapInfoApi.getMapInfo(curMapId).getName());
                info.add(mapId);
                info.add(mapName);
                // The original order's info entries follow the two map entries.
                JSONArray originOrderInfo = originOrder.getInfo();
                if (!CollectionUtils.isEmpty(originOrderInfo)) {
                    for (int j = 0; j < originOrderInfo.size(); j++) {
                        info.add(originOrderInfo.get(j));
                    }
                }
                changeMapOrder.setInfo(info);
                list.add(changeMapOrder);

                makeRouteResource(subRoute, vehicleBO, null, false, false, null);
                break;
            }
        }
        return list;
    }


    /**
     * Routes from the vehicle's current map and coordinates to the order's end point, using the
     * chain's domain and the vehicle's weight type.
     */
    private Route calculateRoute(VehicleBO vehicle, OrderPO order, OrderChainPO po) {
        return routeApi.doRoute(vehicle.getDto().getMapId(), vehicle.getDto().getX(), vehicle.getDto().getY(), order.getEndPointId(), po.getDomainId(),
                vehicle.getWeightType());
    }

    /**
     * A null route only logs a warning; an empty list is still passed on.
     */
    private void makeRouteResource(List<Spot> route, VehicleBO vehicle, Spot nextOrderTargetPoint, Boolean isAdjustByPoint, Boolean isReDispatch,
                                   List<Spot> reDispatchPath) {
        if (route != null) {
            trafficManagementApi.makeResourceList(String.valueOf(vehicle.getPo().getId()), route, nextOrderTargetPoint, isAdjustByPoint, isReDispatch,
                    reDispatchPath);
        } else {
            logger.warn("empty route path");
        }
    }

    /**
     * buildFromOrderPO creates the DTO; appendRoute and addStartPoint write into that DTO, so they
     * have to be called after it.
     */
    class OrderDTOBuilder {
        private OrderDTO o;

        OrderDTOBuilder buildFromOrderPO(OrderPO orderPO) {
            OrderDTO o = new OrderDTO();
            o.setOrderId(orderPO.getId());
            o.setEndPoint(orderPO.getEndPointCode());
            // AVOID orders are sent as MOVE. All other actions are sent unchanged.
            o.setAction(orderPO.getAction() == OrderActionEnum.AVOID.getCode() ? OrderActionEnum.MOVE.getCode() : orderPO.getAction());
            o.setOrient(orderPO.getOrient());
            o.setOffset(orderPO.getOffset());
            o.setLayingOff(orderPO.getLayingoff());
            o.setInfo(JSON.parseArray(orderPO.getInfo()));
            this.o = o;
            return this;
        }

        OrderDTOBuilder appendRoute(List<Spot> route) {//添加线路
            o.setRoute(route);
            return this;
        }

        OrderDTOBuilder addStartPoint(String startPoint) {
            o.setStartPoint(startPoint);
            return this;
        }

        OrderDTO getOrderDTO() {
            return o;
        }
    }

    /**
     * Cancels without force, so a break flag on the running order or a vehicle in RCS_CONFIRM
     * blocks the cancel. Charging stations signed for the chain are freed only on success.
     */
    @Override
    public boolean cancelOrder(long orderChainId) {
        OrderChainPO oc = orderService.getOrderChainPO(orderChainId);
        if (oc == null) {
            logger.warn("No such order chain id[" + orderChainId + "]");
            return false;
        }
        boolean ret = doCancelOrder(oc, false);
        if (ret) {
            orderService.freeChargingStationBySign(Lists.newArrayList(orderChainId));
        }
        return ret;
    }

    @Override
    public boolean cancelOrderByVehicle(long vehicleId, boolean isAll) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("WORKER_ID", vehicleId);
        if (isAll) {
            criteria.andFieldIn("STATUS", Lists.newArrayList(OrderChainStateEnum.WAITING.ordinal(), OrderChainStateEnum.EXECUTING.ordinal()));
        } else {
            criteria.andFieldEqualTo("STATUS", OrderChainStateEnum.EXECUTING.ordinal());
        }
        // Chains are cancelled highest priority first, then oldest first.
        example.setOrderByClause("PRIORITY DESC, INSERT_TIME ASC");
        List<OrderChainPO> orderChains = orderChainPOMapper.selectByExample(example);
        List<Long> orderchainIds = Lists.newArrayList();
        orderChains.forEach(oc -> { if (doCancelOrder(oc, isAll)) orderchainIds.add(oc.getId()); });
        // Stations are freed only for the chains whose cancel succeeded.
        orderService.freeChargingStationBySign(orderchainIds);
        return true;
    }

    private void setOrderCancelStatus(OrderPO po) {
        po.setStatus(OrderPOStateEnum.CANCELLED.ordinal());
        orderService.updateOrderPO(po);
    }

    /**
     * A WAITING chain and all its orders are cancelled directly. If that compare-and-set fails and
     * a fresh read shows EXECUTING, the executing path runs with the re-read chain and orders.
     * Every other status returns false.
     */
    private boolean doCancelOrder(OrderChainPO oc, boolean force) {
        logger.info("CANCEL ORDER CHAIN:" + oc);
        OrderPO nextOrder = orderService.getOrderChainNextOrder(oc.getId());
        List<OrderPO> orderPOList = orderService.getOrderListByOrderChainId(oc.getId());
        if (oc.getStatus() == OrderChainStateEnum.WAITING.ordinal()) {
            // 等待状态下的OC直接取消
            oc.setStatus(OrderChainStateEnum.CANCELLED.ordinal());
            OrderChainPO expectation = new OrderChainPO();
            expectation.setStatus(OrderChainStateEnum.WAITING.ordinal());
            boolean ret = orderService.updateOrderChainPOInCAS(oc, expectation);
            if (ret) {
                // Every order of the chain is set CANCELLED, whatever its own status was.
                orderPOList.forEach((orderPO) -> {
                    orderPO.setStatus(OrderPOStateEnum.CANCELLED.ordinal());
                    orderService.updateOrderPO(orderPO);
                });
                return ret;
            } else {
                OrderChainPO po = orderService.getOrderChainPO(oc.getId());
                if (po.getStatus() == OrderChainStateEnum.EXECUTING.ordinal()) {
                    List<OrderPO> orderList = orderService.getOrderListByOrderChainId(oc.getId());
                    return cancelExecutingOrder(po, orderList, nextOrder, force);
                } else {
                    return false;
                }
            }
        } else if (oc.getStatus() == OrderChainStateEnum.EXECUTING.ordinal()) {
            // 取消执行中的OC
            return cancelExecutingOrder(oc, orderPOList, nextOrder, force);
        } else {
            // 其他状态的OC无需取消
            logger.info("The Order Chain was completed");
            return false;
        }
    }

    /**
     * The checks run in this order: the break flag on the running order (skipped when forced), the
     * vehicle being cached and DISPATCHING and not in RCS_CONFIRM (RCS_CONFIRM is ignored when
     * forced), then the chain's compare-and-set from EXECUTING to CANCELLED. Orders are closed and
     * the command is pushed only after all of them pass.
     */
    private boolean cancelExecutingOrder(OrderChainPO oc, List<OrderPO> orderPOList, OrderPO nextOrder, boolean force) {
        // 执行中任务查看是否可取消
        if (!allowCancelOrder(nextOrder) && !force) {
            logger.info("this orderchain {} can`t be allow cancel, executing order {}", oc, nextOrder);
            return false;
        }

        // 查询车辆状态 车辆离线或不处于派单中时不取消
        long vehicleId = oc.getWorkerId();
        VehicleBO vehicleBO = vehicleService.getVehicleCacheInfoById(vehicleId);
        if (vehicleBO == null || !VehicleProcStateEnum.DISPATCHING.equals(vehicleBO.getProcState()) ||
                (VehicleStatusEnum.RCS_CONFIRM.equals(vehicleBO.getDto().getStatus()) && !force)) {
            logger.warn("Vehicle[" + vehicleId + "] is disconnect or unable cancel order procState , VehicleBO : " + vehicleBO);
            return false;
        }


        oc.setStatus(OrderChainStateEnum.CANCELLED.ordinal());
        OrderChainPO expectation = new OrderChainPO();
        expectation.setStatus(OrderChainStateEnum.EXECUTING.ordinal());

        if (!orderService.updateOrderChainPOInCAS(oc, expectation)) {
            return false;
        }
        // Orders are closed before the command is pushed, and this method does not change the
        // vehicle's process state.
        cancelOrderAndSetRoute(orderPOList, vehicleBO);


        OrderDTO order = new OrderDTOBuilder().buildFromOrderPO(nextOrder).getOrderDTO();
        // The cancel command reuses the running order's id and end point with the CANCEL action.
        order.setAction(OrderActionEnum.CANCEL.getCode());

        OrderMessage msg = new OrderMessage();
        msg.setOrderChainId(oc.getId());
        msg.setSessionId(vehicleBO.getDto().getSessionId());
        msg.setOrders(Lists.newArrayList(order));
        orderMsg.opsForList().leftPush("order-message-queue", msg);
        logger.info("Send Cancel Order Command:" + msg);
        return true;
    }

    /**
     * Info that is null or empty allows the cancel. Any object with a non-empty break value, for
     * example [{"break":"false"}], forbids it.
     */
    private boolean allowCancelOrder(OrderPO nextOrder) {
        String signCancel = "break";//标记 存在任意值即为不允许取消
        JSONArray array = JSONArray.parseArray(nextOrder.getInfo());
        if (array == null || array.size() == 0) {
            return true;
        }
        for (int i = 0; i < array.size(); i++) {
            String str = array.getJSONObject(i).getString(signCancel);
            if (!StringUtils.isEmpty(str)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Waiting orders become CANCELLED. The executing order keeps the route that splitRoute returns
     * for the vehicle's previous point (or its next point when there is none), gets an end time
     * and the seconds taken, and is then CANCELLED. Orders in any other status are left as they
     * are.
     */
    private void cancelOrderAndSetRoute(List<OrderPO> orderPOList, VehicleBO vehicleBO) {
        if (!CollectionUtils.isEmpty(orderPOList)) {
            String prePoint = vehicleBO.getDto().getPrePoint();
            String targetCode = StringUtils.isEmpty(prePoint) ? vehicleBO.getDto().getNextPoint() : prePoint;
            orderPOList.stream().filter(s -> OrderPOStateEnum.WAITING.ordinal() == s.getStatus()).forEach(this::setOrderCancelStatus);
            orderPOList.stream().filter(s -> OrderPOStateEnum.EXECUTING.ordinal() == s.getStatus()).forEach((po) -> {
                String route = po.getRoute();
                if (!StringUtils.isEmpty(targetCode)) {
                    String routeResult = orderService.splitRoute(route, targetCode);
                    po.setRoute(routeResult);
                }
                po.setEndTime(new Date());
                // Whole seconds since the stored start time, for example 90 500 ms gives 90; a
                // null start time fails here.
                po.setTimeTakes((System.currentTimeMillis() - po.getStartTime().getTime()) / 1000);
                setOrderCancelStatus(po);
            });
        }
    }


    //订单完成
    @Override
    @DistributedLock(key = "#sessionId", timeout = 5000)
    public int finishedOrder(String sessionId, long orderChainId, List<OrderState> states, Double x, Double y, Integer carryState) {
        // Runs under a distributed lock on the session id, so reports from one vehicle are handled
        // one at a time. The cached vehicle takes the reported position and carry state first, so
        // the charging-station area check below uses them.
        OrderChainPO orderChainPO = orderService.getOrderChainPO(orderChainId);
        VehicleBO vehicleBO = vehicleService.getVehicleFromCache(sessionId);
        updateVehcleBO(vehicleBO, x, y, carryState);
        int warnId = WarnIdEnum.ORDER_FINISH_NO_ERROR.getCode();
        if (orderChainPO == null) {
            logger.error("no such order chain,id[" + orderChainId + "]");
            vehicleService.updateVehicleProcState(sessionId, VehicleProcStateEnum.UN_DISPATCHED);
            // An unknown chain frees the vehicle back to UN_DISPATCHED.
            return WarnIdEnum.ORDER_FINISH_ORDERCHAIN_NOT_EXISTS.getCode();
        }
        logger.info("finish Order, oc[" + orderChainPO + "];states[" + states + "]; x[" + x + "]; y[" + y + "]; ; carryState[" + carryState + "]");
        // Read once: later states in the list are compared with this same order, even after
        // handling has already closed it.
        OrderPO nextUnfinishedOrder = orderService.getOrderChainNextOrder(orderChainId);
        boolean ischarge = false;
        for (OrderState state : states) {
            //finishedState的orderId与NextUnfinishedOrder的id相匹配，或者state为3
            if (nextUnfinishedOrder != null && (nextUnfinishedOrder.getId() == state.getOrderId() || state.getState() == 3)) {
                // A CANCEL report only releases the vehicle's traffic resources except its current
                // spot or spots, and moves on to the next state.
                if (OrderActionEnum.CANCEL.equals(state.getAction())) {
                    releasePoints(vehicleBO);
                    continue;
                }
                // State 2 marks both the chain and the order ERROR; the vehicle's process state is
                // still reset after the loop.
                if (state.getState() == 2) {
                    logger.warn("this state : [" + state + "] is ERROR");
                    orderChainPO.setStatus(OrderChainStateEnum.ERROR.ordinal());
                    orderService.updateOrderChainPO(orderChainPO);
                    nextUnfinishedOrder.setStatus(OrderPOStateEnum.ERROR.ordinal());
                    orderService.updateOrderPO(nextUnfinishedOrder);
                } else if (state.getState() == 1 || state.getState() == 4) {
                    // States 1 and 4 close the order, 1 as FINISHED and 4 as ERROR, and state 4
                    // also skips waiting orders with the same info groupId. A CHARGE report sets
                    // ischarge only for state 1, which later puts the vehicle into CHARGING.
                    if (OrderActionEnum.CHARGE.equals(state.getAction())) {
                        ischarge = (state.getState() == 1);
                    } else if (OrderActionEnum.STOP_VEHICLE.equals(state.getAction())) {
                        releasePoints(vehicleBO);
                    }
                    finishOrderPO(state, nextUnfinishedOrder);
                    skipOtherErrorOrder(state, nextUnfinishedOrder);
                    // The next order is read again after closing this one. If none is left, the
                    // chain goes FINISHED by compare-and-set from EXECUTING, and a cyclic chain is
                    // re-created as a new waiting chain.
                    OrderPO nextOrder = orderService.getOrderChainNextOrder(orderChainId);
                    if (nextOrder == null) {
                        orderChainPO.setStatus(OrderChainStateEnum.FINISHED.ordinal());
                        OrderChainPO expectation = new OrderChainPO();
                        expectation.setStatus(OrderChainStateEnum.EXECUTING.ordinal());
                        orderService.updateOrderChainPOInCAS(orderChainPO, expectation);// 任务链全部完成
                        if (orderChainPO.getCycle()) {
                            recycleOrderChain(orderChainPO);// 循环任务链重新生成并插入
                        }
                    } else {
                        logger.info("oc[" + orderChainPO + "] unfinish, and the next order is" + nextOrder);
                    }
                } else if (state.getState() == 3) {
                    // State 3 keeps only the nearest occupied spot and stops processing further
                    // states. It closes the order only when that order is AVOID; other orders stay
                    // open.
                    releasePoint(vehicleBO);
                    /**回避订单在此直接完成*/
                    if (nextUnfinishedOrder.getAction() == OrderActionEnum.AVOID.getCode()) {
                        finishOrderPO(state, nextUnfinishedOrder);
                    }
                    break;
                }
                /**
                 * 充电订单完成后根据车辆位置占用或释放充电桩
                 * */
                if (state.getState() != 3 && OrderActionEnum.CHARGE.getCode() == nextUnfinishedOrder.getAction()) {
                    // The station is taken if the updated position lies inside the signed
                    // station's area and freed otherwise; this runs for every non-3 state that
                    // reaches this point on a CHARGE order.
                    usedOrFreeChargingStation(vehicleBO.getPo().getId(), orderChainId, vehicleBO.getDto().getX(), vehicleBO.getDto().getY());
                }
            } else if (state.getOrderId() != 0) {
                // A non-zero order id that does not match ends processing. If it equals the
                // chain's last finished order it is treated as a repeated report and the result
                // stays no-error; otherwise NOT_FIND_TARGET is returned. A non-matching state with
                // id 0 is ignored.
                logger.warn("next unfinished order[" + nextUnfinishedOrder + "] does not match the order id[" + state.getOrderId() + "]");
                OrderPO lastFinishedOrder = orderService.getOrderChainLastFinishedOrder(orderChainId);
                boolean ret = lastFinishedOrder != null && lastFinishedOrder.getId() == state.getOrderId();
                warnId = ret ? WarnIdEnum.ORDER_FINISH_NO_ERROR.getCode() : WarnIdEnum.ORDER_FINISH_NOT_FIND_TARGET.getCode();
                if (ret) {
                    logger.warn("THIS ORDERCHAIN {} MIGHT MAYBE REPEAT REPORTED FINISH ORDER {}, THE LAST FINISHTHED ORDER IS {}", orderChainId, state.getOrderId(), lastFinishedOrder);
                }
                break;
            }
        }
        // 充电中(true) 其他(false)恢复为未派单
        if (warnId == WarnIdEnum.ORDER_FINISH_NO_ERROR.getCode() || warnId == WarnIdEnum.ORDER_FINISH_NOT_FIND_TARGET.getCode()) {
            // warnId can only hold one of the two values checked here, so for a known chain the
            // vehicle always becomes CHARGING (after a state-1 CHARGE report) or UN_DISPATCHED.
            vehicleService.updateVehicleProcState(sessionId, ischarge ? VehicleProcStateEnum.CHARGING : VehicleProcStateEnum.UN_DISPATCHED);
        }
        return warnId;
    }

    /**
     * Uses only the first station signed for the chain; with no station there is nothing to do.
     */
    private void usedOrFreeChargingStation(Long vehicleId, long orderChainId, Double x, Double y) {
        List<ChargingStationPO> stations = innerDeviceManagementApi.findStationByOrderId(Lists.newArrayList(orderChainId));
        logger.info("finished order {} and this order sign station {}", orderChainId, stations);
        if (CollectionUtils.isEmpty(stations)) {
            return;
        }
        // The position passed in is the DTO position that finishedOrder has just updated.
        ChargingStationPO station = stations.get(0);
        if (station.isInArea(x, y)) {// 车辆在充电桩区域内则占用充电桩
            innerDeviceManagementApi.usedStation(station, vehicleId);
        } else {
            innerDeviceManagementApi.freeStation(station, vehicleId);
        }
    }

    /**
     * Sends the given order with its action replaced by CONFIRMING_ORDER_CODE, for the chain id
     * that the vehicle DTO records. No state changes here, and the result is always true.
     */
    @Override
    public boolean finishedConfirmingOrder(VehicleBO vehicleBO, OrderPO orderPO) {
        OrderDTO order = new OrderDTOBuilder().buildFromOrderPO(orderPO).getOrderDTO();
        order.setAction(CONFIRMING_ORDER_CODE);

        OrderMessage msg = new OrderMessage();
        msg.setSessionId(vehicleBO.getDto().getSessionId());
        msg.setOrderChainId(vehicleBO.getDto().getOrderChainId());
        msg.setOrders(Lists.newArrayList(order));
        orderMsg.opsForList().leftPush("order-message-queue", msg);
        logger.info("Send Finished Confirming Order Command:" + msg);
        return true;
    }

    /**
     * The position changes only when both coordinates are present. The vehicle is written back to
     * the cache even when nothing changed.
     */
    private void updateVehcleBO(VehicleBO vehicleBO, Double x, Double y, Integer carryState) {
        if (x != null && y != null) {
            vehicleBO.getDto().setX(x);
            vehicleBO.getDto().setY(y);
        }
        if (carryState != null) {
            vehicleBO.getDto().setCarryState(carryState);
        }
        vehicleService.setVehicleToCache(vehicleBO);
    }

    /**
     * State 1 gives FINISHED and any other state gives ERROR. The time taken is whole seconds
     * since the stored start time (125 400 ms gives 125), and both odometer fields are set to 0.
     */
    private void finishOrderPO(OrderState state, OrderPO orderPO) {
        orderPO.setStatus(state.getState() == 1 ? OrderPOStateEnum.FINISHED.ordinal() : OrderPOStateEnum.ERROR.ordinal());
        orderPO.setEndTime(new Date());
        orderPO.setTimeTakes((System.currentTimeMillis() - orderPO.getStartTime().getTime()) / 1000);
        orderPO.setRealOdem(0D);
        orderPO.setWeightOdem(0D);
        orderService.updateOrderPO(orderPO);
    }

    /**
     * Runs only for state 4. Every WAITING order in the same chain whose info groupId equals the
     * failed order's groupId becomes SKIP; for example, a failed "A" order skips waiting "A"
     * orders but not "B" or ungrouped ones.
     */
    private void skipOtherErrorOrder(OrderState state, OrderPO orderPO) {
        if (state.getState() != 4 || StringUtils.isEmpty(orderPO.getInfo())) {
            return;
        }
        String groupId = findOrderInfoGroupId(orderPO);
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        // The chain's order list is read again, so orders just closed by finishOrderPO are no
        // longer WAITING.
        List<OrderPO> orderPOList = orderService.getOrderListByOrderChainId(orderPO.getOrderChainId()).stream().filter((o) -> OrderPOStateEnum.WAITING.ordinal() == o.getStatus()).collect(Collectors.toList());
        logger.info("the order {} error and later order is: {} maybe skip", orderPO, orderPOList);
        orderPOList.forEach((order) -> {
            String orderGroupId = findOrderInfoGroupId(order);
            if (!StringUtils.isEmpty(orderGroupId) && orderGroupId.equals(groupId)) {
                logger.info("skip group {} order {}", groupId, order);
                order.setStatus(OrderPOStateEnum.SKIP.ordinal());
                orderService.updateOrderPO(order);
            }

        });
    }

    /**
     * Returns the first non-empty groupId among the info objects. If none is non-empty, the last
     * object's value is returned, which is null or empty, and an empty array gives null.
     */
    private String findOrderInfoGroupId(OrderPO orderPO) {
        if (StringUtils.isEmpty(orderPO.getInfo())) {
            return null;
        }
        String groupId = null;
        String orderGroupKey = "groupId";
        JSONArray array = JSONArray.parseArray(orderPO.getInfo());
        for (int i = 0; i < array.size(); i++) {
            groupId = array.getJSONObject(i).getString(orderGroupKey);
            if (!StringUtils.isEmpty(groupId)) {
                break;
            }
        }
        return groupId;
    }

    /**
     * Copies the finished chain as a new one. Order ids, routes, times and chain links are cleared
     * and the orders return to WAITING; the chain gets priority 99, WAITING status and a new
     * insert time. The passed orderChainPO is changed in place, including its id set to null.
     */
    private void recycleOrderChainByHistory(OrderChainPO orderChainPO) {
        OrderChainBO orderChainBO = new OrderChainBO();
        List<OrderPO> orderPOList = orderService.getOrderListByOrderChainId(orderChainPO.getId());
        for (OrderPO orderPO : orderPOList) {
            orderPO.setRoute(null);
            orderPO.setId(null);
            orderPO.setOrderChainId(null);
            orderPO.setStatus(OrderPOStateEnum.WAITING.ordinal());
            orderPO.setStartTime(null);
            orderPO.setEndTime(null);
            orderPO.setTimeTakes(null);
        }
        orderChainPO.setPriority(99);
        orderChainPO.setStatus(OrderChainStateEnum.WAITING.ordinal());
        orderChainPO.setInsertTime(new Date());
        orderChainPO.setId(null);
        orderChainBO.setOrders(orderPOList);
        orderChainBO.setPo(orderChainPO);
        orderService.insertOrderChain(orderChainBO);
    }

    /**
     * Builds the new chain's orders from the first matching template instead of the old orders.
     * Indices restart at 0, end point codes come from the map service, and orient, offset and
     * laying-off fall back to the end spot's values when the template leaves them null.
     */
    private void recycleOrderChainTemplate(OrderChainPO orderChainPO, List<OrderChainTemplate> orderChainTemplates) {
        OrderChainTemplateVO orderChainTemplateVO = orderChainTemplateService.getOrderChainTemplateDetail(orderChainTemplates.get(0).getId());
        List<OrderTemplateVO> orderTemplateVOList = orderChainTemplateVO.getOrders();
        OrderChainBO orderChainBO = new OrderChainBO();
        List<OrderPO> orderPOList = new ArrayList<>();
        int i = 0;
        for (OrderTemplateVO orderTemplateVO : orderTemplateVOList) {
            OrderPO orderPO = new OrderPO();
            orderPO.setOrderIndex(i++);
            orderPO.setAction(orderTemplateVO.getAction().intValue());
            orderPO.setEndPointId(orderTemplateVO.getEndPointId());
            orderPO.setEndPointCode(mapInfoApi.getSpotInfo(orderTemplateVO.getEndPointId()).getCode());
            if (orderTemplateVO.getOrient() == null)
                orderPO.setOrient(mapInfoApi.getSpotInfo(orderTemplateVO.getEndPointId()).getOrient());
            else
                orderPO.setOrient(orderTemplateVO.getOrient());
            if (orderTemplateVO.getOffset() == null)
                orderPO.setOffset(mapInfoApi.getSpotInfo(orderTemplateVO.getEndPointId()).getOffset());
            else
                orderPO.setOffset(orderTemplateVO.getOffset());
            if (orderTemplateVO.getLayingoff() == null)
                orderPO.setLayingoff(mapInfoApi.getSpotInfo(orderTemplateVO.getEndPointId()).getLayingOff());
            else
                orderPO.setLayingoff(orderTemplateVO.getLayingoff());
            // Each order's priority is the end spot's property1 parsed as an integer; a
            // non-numeric value throws after the old chain has already been set FINISHED.
            orderPO.setPriority(Integer.parseInt(mapInfoApi.getSpotInfo(orderTemplateVO.getEndPointId()).getProperty1()));
            orderPO.setInfo(orderTemplateVO.getInfo());
            orderPOList.add(orderPO);
        }
        orderChainPO.setPriority(99);
        orderChainPO.setStatus(OrderChainStateEnum.WAITING.ordinal());
        orderChainPO.setInsertTime(new Date());
        orderChainPO.setId(null);
        orderChainBO.setOrders(orderPOList);
        orderChainBO.setPo(orderChainPO);
        orderService.insertOrderChain(orderChainBO);
    }

    /**
     * A named chain is rebuilt from a template with the same name and domain when one exists;
     * otherwise, and for unnamed chains, it is copied from its own orders.
     */
    private void recycleOrderChain(OrderChainPO orderChainPO) {
        if (orderChainPO.getName() != null) {
            String name = orderChainPO.getName();
            Long domainId = orderChainPO.getDomainId();
            FilterExample filterExample = new FilterExample();
            filterExample.createCriteria().andFieldEqualTo("NAME", name).andFieldEqualTo("DOMAIN_ID", domainId);
            List<OrderChainTemplate> orderChainTemplates = orderChainTemplateMapper.selectByExample(filterExample);
            if (!orderChainTemplates.isEmpty()) {
                recycleOrderChainTemplate(orderChainPO, orderChainTemplates);
            } else {
                recycleOrderChainByHistory(orderChainPO);
            }
        } else {
            recycleOrderChainByHistory(orderChainPO);
        }
    }

    /**
     * Keeps only the occupied spot nearest to the vehicle's position on its current map and asks
     * traffic management to release the rest. With no occupied spot it only logs a warning.
     */
    private void releasePoint(VehicleBO vehicleBO) {
        Spot currentSpot = null;
        List<Spot> occupiedPoints = trafficManagementApi.getVehicleOccupiedSpots(vehicleBO.getDto().getMapId(), String.valueOf(vehicleBO.getPo().getId()));
        if (!CollectionUtils.isEmpty(occupiedPoints)) {
            currentSpot = mapInfoApi.findNearestSpotBySpots(occupiedPoints, vehicleBO.getDto().getX(), vehicleBO.getDto().getY());
        }
        if (currentSpot == null) {
            logger.warn("vehicle [" + vehicleBO.getPo().getId() + "] can`t find the currentSpot now");
        } else {
            trafficManagementApi.releaseOccupiedPointsBesidesCurrentOne(vehicleBO.getDto().getMapId(), String.valueOf(vehicleBO.getPo().getId()), currentSpot);
        }
    }

    /**
     * 释放车辆占用的资源, 只保留车辆当前所在的点
     * 车辆有prePoint和nextPoint时, 距离小于maxGap且被占用的点作为当前点, 都不满足时保留两者
     * 否则取占用点中离车辆最近的点
     *
     * @param vehicleBO
     */
    private void releasePoints(VehicleBO vehicleBO) {
        List<Spot> currentSpots = Lists.newArrayList();
        List<Spot> occupiedPoints = trafficManagementApi.getVehicleOccupiedSpots(vehicleBO.getDto().getMapId(), String.valueOf(vehicleBO.getPo().getId()));
        if (!StringUtils.isEmpty(vehicleBO.getDto().getPrePoint()) && !StringUtils.isEmpty(vehicleBO.getDto().getNextPoint())) {

            // Distances are straight lines in map coordinates. For example, a vehicle at (1,1) and
            // a previous point at (4,5) are 5 apart, and the previous point wins only if maxGap is
            // above 5 and the point is occupied.
            List<Long> ids = occupiedPoints.stream().map(Spot::getId).collect(Collectors.toList());
            Spot preSpot = mapInfoApi.getSpotByCode(vehicleBO.getDto().getMapId(), vehicleBO.getDto().getPrePoint());
            Spot nextSpot = mapInfoApi.getSpotByCode(vehicleBO.getDto().getMapId(), vehicleBO.getDto().getNextPoint());
            double lengthPre = Math.sqrt(Math.pow(preSpot.getX() - vehicleBO.getDto().getX(), 2) + Math.pow(preSpot.getY() - vehicleBO.getDto().getY(), 2));
            double lengthNext = Math.sqrt(Math.pow(nextSpot.getX() - vehicleBO.getDto().getX(), 2) + Math.pow(nextSpot.getY() - vehicleBO.getDto().getY(), 2));
            if (lengthPre < maxGap && ids.contains(preSpot.getId())) {
                currentSpots.add(preSpot);
            } else if (lengthNext < maxGap && ids.contains(nextSpot.getId())) {
                currentSpots.add(nextSpot);
            } else {
                currentSpots.add(preSpot);
                currentSpots.add(nextSpot);
            }
        } else if (!CollectionUtils.isEmpty(occupiedPoints)) {
            Spot currentSpot = mapInfoApi.findNearestSpotBySpots(occupiedPoints, vehicleBO.getDto().getX(), vehicleBO.getDto().getY());
            currentSpots.add(currentSpot);
        }
        if (CollectionUtils.isEmpty(currentSpots)) {
            logger.warn("vehicle [" + vehicleBO.getPo().getId() + "] can`t find the currentSpot now");
        } else {
            Spot[] spots = new Spot[currentSpots.size()];
            spots = currentSpots.toArray(spots);
            logger.info("release all spots besidesSpecifide spots " + Arrays.toString(spots));
            // Unlike releasePoint, this call passes only the vehicle id, with no map id.
            trafficManagementApi.releaseAllResourceBesidesSpecified(String.valueOf(vehicleBO.getPo().getId()), spots);
        }
    }

    /**
     * True if any order of the chain has the CHARGE action.
     */
    private boolean isChargeOrderChain(OrderChainPO orderChainPO) {
        List<OrderPO> list = orderService.getOrderListByOrderChainId(orderChainPO.getId());
        for (OrderPO orderPO : list) {
            if (OrderActionEnum.CHARGE.getCode() == orderPO.getAction()) {
                return true;
            }
        }
        return false;
    }

    /**
     * comeFrom 100 counts as rest without a lookup; otherwise the chain's first order must target
     * a resting-type spot.
     */
    private boolean isRestOrderChain(OrderChainPO orderChainPO) {
        if (orderChainPO.getComeFrom() == 100) {
            return true;
        }
        List<OrderPO> list = orderService.getOrderListByOrderChainId(orderChainPO.getId());
        return !CollectionUtils.isEmpty(list) && isGoRestOrder(list.get(0));
    }

    /**
     * A null carry state counts as carrying nothing.
     */
    private boolean isVehicleWithGoods(VehicleBO vehicleBO) {
        return vehicleBO.getDto().getCarryState() != null && vehicleBO.getDto().getCarryState() > 0;
    }

    // 载货车辆不可执行的订单: 动作5、205, 放货标记为0的动作200, 以及前往休息点的订单
    private boolean isDangerousOrder(OrderPO orderPO) {
        // Integer.equals compares by value, so a null action or layingoff just fails that test.
        return new Integer(5).equals(orderPO.getAction())
                || new Integer(205).equals(orderPO.getAction())
                || (new Integer(0).equals(orderPO.getLayingoff()) && new Integer(200).equals(orderPO.getAction()))
                || isGoRestOrder(orderPO);
    }

    /**
     * A spot unknown to the map service counts as not resting.
     */
    private boolean isGoRestOrder(OrderPO orderPO) {
        final Spot spot = mapInfoApi.getSpotInfo(orderPO.getEndPointId());
        if (spot != null) {
            int spotType = spot.getType().getCode();
            return SpotType.SPOT_TYPE_RESTING.getCode() == spotType;
        }
        return false;
    }
}
