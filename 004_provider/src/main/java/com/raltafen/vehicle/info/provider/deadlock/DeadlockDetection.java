/*
 * Polls the traffic management service for avoid points, which are pairs of a vehicle id and a
 * spot, and rewrites each listed vehicle's order chain so that its pending order sends it to that
 * spot. afterPropertiesSet starts the poll, and each poll hands the pairs to avoidReform.
 * avoidReform passes each usable pair to doAvoidReform, which either retargets an existing avoid
 * order or inserts a new one built by makeAvoidOrder, then marks the vehicle undispatched. Any
 * pair whose rewrite does not happen is sent back to traffic management through freezeTraffic with
 * false. The bean is created only when the deadlock detection property is "true".
 */
package com.raltafen.vehicle.info.provider.deadlock;

import com.alibaba.dubbo.common.utils.CollectionUtils;
import com.alibaba.dubbo.config.annotation.Reference;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.raltafen.map.info.model.Spot;
import com.raltafen.traffic.management.api.TrafficManagementApi;
import com.raltafen.traffic.management.model.Pair;
import com.raltafen.vehicle.info.enums.OrderActionEnum;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.enums.VehicleStatusEnum;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderPO;
import com.raltafen.vehicle.info.provider.service.OrderService;
import com.raltafen.vehicle.info.provider.service.VehicleService;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(
        name = "lanxin.vehicle.deadlock.detection",
        havingValue = "true"
)
public class DeadlockDetection implements InitializingBean, DisposableBean {
    /**
     * Remote Dubbo reference, with its version taken from configuration; it supplies the avoid
     * points and receives the freezeTraffic calls.
     */
    @Reference(version = "${traffic.management.version}")
    TrafficManagementApi trafficManagementApi;
    @Resource
    VehicleService vehicleService;
    @Resource
    OrderService orderService;

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Created in afterPropertiesSet and stopped in destroy, so destroy relies on
     * afterPropertiesSet having run first.
     */
    private ScheduledExecutorService ses;

    @Override
    public void afterPropertiesSet() throws Exception {
        // There is one thread, and with a fixed delay each poll starts 3 seconds after the
        // previous one ends. Polls never overlap, and a slow reform pushes later polls back. The
        // thread ends when the context closes.
        ses = Executors.newScheduledThreadPool(1);
        ses.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // The catch keeps one failed poll from ending all later ones, because a task run
                // by scheduleWithFixedDelay stops being rescheduled once an exception escapes it.
                try {
                    List<Pair<Long, Spot>> pairs = trafficManagementApi.tryAcquireAvoidPoints();
                    // A null or empty result means there is nothing to avoid this round, so no
                    // work is done.
                    if (CollectionUtils.isNotEmpty(pairs)) {
                        logger.info("deadlock detection pairs {}", pairs);
                        avoidReform(pairs);
                    }

                } catch (Exception e) {
                    logger.warn("deadlock detection error ", e);
                }

            }
        }, 0, 3, TimeUnit.SECONDS);


    }

    @Override
    public void destroy() {
        ses.shutdownNow();
    }

    private void avoidReform(List<Pair<Long, Spot>> pairs) {
        for (Pair<Long, Spot> pair : pairs) {
            // Null pairs, and pairs missing either the vehicle id or the spot, are skipped without
            // calling freezeTraffic.
            if (pair == null) {
                continue;
            }
            Long vehicleId = pair.getKey();
            Spot avoidPoint = pair.getValue();

            if (vehicleId != null && avoidPoint != null) {
                // Each case where doAvoidReform returns false leads here, including the case where
                // the vehicle already has an avoid order to the same spot.
                if (!doAvoidReform(vehicleId, avoidPoint)) {
                    trafficManagementApi.freezeTraffic(vehicleId, false);
                }
            }
        }
    }

    /**
     * Returns true only after the chain was changed and the vehicle set to UN_DISPATCHED. It
     * returns false, with nothing changed, if the vehicle is not cached, its status is not
     * TRAFFIC_REQUIRE, it has no order chain, or its pending avoid order already ends at this
     * spot.
     */
    private boolean doAvoidReform(Long vehicleId, Spot avoidPoint) {
        VehicleBO vehicleBO = vehicleService.getVehicleCacheInfoById(vehicleId);

        if (vehicleBO == null) {
            return false;
        }
        logger.info("this vehicle {} need avoid reform", vehicleBO);
        if (!VehicleStatusEnum.TRAFFIC_REQUIRE.equals(vehicleBO.getDto().getStatus())) {
            return false;
        }
        long orderChainId = vehicleBO.getDto().getOrderChainId();

        // An order chain id of 0 is treated as the vehicle having no chain.
        if (orderChainId == 0) {
            return false;
        }
        OrderChainPO orderChainPO = orderService.getOrderChainPO(orderChainId);
        if (orderChainPO == null) {
            return false;
        }
        OrderPO next = orderService.getOrderChainNextOrder(orderChainId);

        // If the pending order is already an avoid order it is retargeted in place, so repeated
        // polls do not stack avoid orders.
        if (next.getAction() == OrderActionEnum.AVOID.getCode()) {

            if (next.getEndPointId().equals(avoidPoint.getId())) {
                logger.info("this vehicle {} avoid point {} equals before order{}",
                        vehicleId, avoidPoint, next);
                return false;
            }
            next.setEndPointId(avoidPoint.getId());
            next.setEndPointCode(avoidPoint.getCode());
            // The start time is cleared because the edited order counts as not yet started.
            next.setStartTime(null);
            orderService.updateOrderPO(next);
            logger.info("this vehicle {} avoid reform before and avoid order is {}", vehicleId, avoidPoint);
        } else {
            // The new avoid order is passed with a position one less than the pending order's
            // index, for example 2 when the pending order has index 3.
            orderService.intersperseOrder(orderChainId, next.getOrderIndex() - 1, Lists.newArrayList(makeAvoidOrder(next, avoidPoint)));
            logger.info("this vehicle {} avoid reform to point success ==> {}", vehicleId, avoidPoint);
        }
        // Setting UN_DISPATCHED lets dispatch pick the vehicle up again with the changed chain.
        vehicleService.updateVehicleProcState(vehicleBO.getDto().getSessionId(),
                VehicleProcStateEnum.UN_DISPATCHED);
        return true;
    }

    /**
     * Takes the layingoff value from the pending order and sets orient, offset and priority to
     * zero.
     */
    private OrderPO makeAvoidOrder(OrderPO next, Spot avoidPoint) {
        OrderPO orderPO = new OrderPO();
        orderPO.setAction(OrderActionEnum.AVOID.getCode());
        orderPO.setEndPointId(avoidPoint.getId());
        orderPO.setEndPointCode(avoidPoint.getCode());
        orderPO.setInfo(appendAvoidInfo());
        orderPO.setLayingoff(next.getLayingoff());
        orderPO.setOrient(0);
        orderPO.setOffset(0.0);
        orderPO.setPriority(0);
        return orderPO;
    }

    /**
     * Always returns the same JSON text, [{"point_mode":"0"}].
     */
    private String appendAvoidInfo() {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        object.put("point_mode", "0");
        array.add(object);
        return array.toJSONString();

    }
}
