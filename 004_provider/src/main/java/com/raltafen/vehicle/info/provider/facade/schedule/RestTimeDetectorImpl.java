/*
 * Every 60 seconds, collects the domains that need a dispatch run and calls
 * dispatchService.dispatch once for each of them. A domain is added in two cases. The first is
 * when an enabled, not-charging active vehicle is inside a charge time and a new charge order is
 * made for it. The second is when any enabled charge-time row in that domain ended within the last
 * minute. A vehicle that already has a next charge order only gets that order raised to priority
 * 99. A vehicle that finished a charge order within the current window gets nothing.
 */
package com.raltafen.vehicle.info.provider.facade.schedule;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.vehicle.info.dal.dao.VehicleChargeTimePOMapper;
import com.raltafen.vehicle.info.enums.OrderChainStateEnum;
import com.raltafen.vehicle.info.enums.VehicleEnableStateEnum;
import com.raltafen.vehicle.info.enums.VehicleStatusEnum;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.VehicleChargeTimePO;
import com.raltafen.vehicle.info.provider.service.OrderService;
import com.raltafen.vehicle.info.provider.service.VehicleService;
import com.raltafen.vehicle.info.provider.service.dispatch.DispatchService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class RestTimeDetectorImpl implements RestTimeDetector {

    @Resource
    DispatchService dispatchService;

    @Resource
    VehicleService vehicleService;

    @Resource
    OrderService orderService;

    @Resource
    VehicleChargeTimePOMapper vehicleChargeTimePOMapper;

    private static final Logger logger = LoggerFactory.getLogger(RestTimeDetectorImpl.class);

    @Override
    @Scheduled(fixedRate = 60000)
    public void detector() {
        // Any other exception ends the round before any dispatch. The next try comes 60 s later.
        try {
            // A set, so each domain is dispatched at most once per round, however many vehicles or
            // rows point to it.
            Set<Long> needDispatchDomain = new HashSet<>();
            /**
             * 查出未在充电且启用状态为0的活跃车辆
             */
            List<VehicleBO> list = vehicleService.getActiveVehicles().stream().
                    filter(vehicleBO -> !VehicleStatusEnum.CHARGING.equals(vehicleBO.getDto().getStatus())
                            && vehicleBO.getPo().getEnabledState() == VehicleEnableStateEnum.ENABLE.ordinal()).collect(Collectors.toList());
            for (VehicleBO vehicleBO : list) {
                /**
                 * 判断满足充电的车辆是当前时间否在充电时间内
                 */
                List<VehicleChargeTimePO> chargeTime = vehicleService.isChargeTimeNow(vehicleBO);
                // Only the first charge time returned is used for the order decision.
                if (!CollectionUtils.isEmpty(chargeTime)) {
                    /**
                     * 提高已有充电任务的优先级，或生成充电任务调度当前车辆去充电
                     */
                    if (dispatchChargeOrder(vehicleBO, chargeTime.get(0))) {
                        // Added only when dispatchChargeOrder reports a newly made order. Raising
                        // the priority of an existing order does not add the domain.
                        needDispatchDomain.add(vehicleBO.getBindDomainId());
                    }
                }
            }
            FilterExample example = new FilterExample();
            example.createCriteria().andFieldEqualTo("ENABLE", true);
            // Enabled charge-time rows across all vehicles, not only the vehicles checked above.
            List<VehicleChargeTimePO> chargeTimePOList = vehicleChargeTimePOMapper.selectByExample(example);
            // Rows without a domain id belong to no domain to wake up; groupingBy can't take them.
            Map<Long, List<VehicleChargeTimePO>> map = chargeTimePOList.stream().filter(e -> e.getDomainId() != null).collect(Collectors.groupingBy(VehicleChargeTimePO::getDomainId, Collectors.toList()));
            map.forEach((domainId, chargeTimes) -> {
                if (needWakeUp(chargeTimes)) {
                    needDispatchDomain.add(domainId);
                }
            });
            // Dispatch starts only after both sources have been gathered. If one dispatch throws,
            // the outer catch skips the domains not yet dispatched until the next round.
            needDispatchDomain.forEach(domainId -> {
                dispatchService.dispatch(domainId);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断一组时间是否刚好结束
     *
     * @param chargeTimes
     * @return
     */
    private boolean needWakeUp(List<VehicleChargeTimePO> chargeTimes) {
        // A null or empty list gives false. The end time is placed on today's date.
        if (!CollectionUtils.isEmpty(chargeTimes)) {
            for (VehicleChargeTimePO chargeTime : chargeTimes) {
                LocalDate now = LocalDate.now();
                LocalDateTime ldt = LocalDateTime.now();
                // LocalTime.parse takes ISO times such as "08:30" or "08:30:00". A row with any
                // other end time is passed over.
                LocalDateTime wakeupTime;
                try {
                    wakeupTime = LocalDateTime.of(now, LocalTime.parse(chargeTime.getEndTime()));
                } catch (Exception e) {
                    logger.info("charge time parse error {}", chargeTime);
                    continue;
                }
                // Both bounds are strict. With an end of 08:30, the check passes only for a run
                // strictly after 08:30:00 and strictly before 08:31:00. With a 60-second rate, a
                // round that starts outside that minute does not see the end.
                if (ldt.isAfter(wakeupTime) && ldt.isBefore(wakeupTime.plusMinutes(1))) {
                    logger.info("chargeTime is finished and need to wake up" + chargeTime);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean dispatchChargeOrder(VehicleBO vehicleBO, VehicleChargeTimePO chargeTime) {
        // An order that already exists takes the first branch, and no second order is created.
        OrderChainPO orderChainPO = orderService.findVehicleNextChargeOrder(vehicleBO.getPo().getId());
        if (orderChainPO != null) {
            // The priority is set to 99 and saved. The method still returns false for this path.
            orderChainPO.setPriority(99);
            orderService.updateOrderChainPOByModifyTime(orderChainPO);
        } else {
            if (!finishChargeOrderInChargeTime(vehicleBO, chargeTime)) {
                // A null id is reported as having no idle charge point, and the method returns
                // false.
                Long orderchainId = orderService.makeToChargeOrder(vehicleBO);
                if (orderchainId != null) {
                    logger.info("vehicle[" + vehicleBO.getPo().getId() + "] is chargeTime and need to dispatch charge order");
                    return true;
                }
                logger.info("vehicle[" + vehicleBO.getPo().getId() + "] is chargeTime but can`t dispatch charge order because no idle charge point ");
            }
        }
        return false;
    }

    /**
     * 判断当前车辆是否在充电时间内已经完成充电任务
     *
     * @param vehicleBO
     * @param chargeTime
     * @return
     */
    private boolean finishChargeOrderInChargeTime(VehicleBO vehicleBO, VehicleChargeTimePO chargeTime) {
        LocalDate now = LocalDate.now();
        LocalDateTime ldt = LocalDateTime.now();
        // These parses have no local catch, so a malformed time throws out to detector and ends
        // that round.
        LocalDateTime startTime = LocalDateTime.of(now, LocalTime.parse(chargeTime.getStartTime()));
        LocalDateTime endTime = LocalDateTime.of(now, LocalTime.parse(chargeTime.getEndTime()));
        // Covers charge times that cross midnight. With start 22:00 and end 06:00, a check at
        // 03:00 moves the start to yesterday 22:00, and a check at 23:00 moves the end to tomorrow
        // 06:00.
        if (startTime.isAfter(endTime) && ldt.isBefore(startTime)) {
            //充电时间跨天，调整查询的时间区间
            startTime = startTime.minusDays(1);
        } else if (startTime.isAfter(endTime) && ldt.isAfter(endTime)) {
            endTime = endTime.plusDays(1);
        }
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("WORKER_ID", vehicleBO.getPo().getId());
        criteria.andFieldEqualTo("STATUS", OrderChainStateEnum.FINISHED.ordinal());

        // Finished order chains of this vehicle inserted inside the window are fetched.
        // findChargeOrder then narrows them to charge orders, and any single match gives true.
        criteria.andFieldBetween("INSERT_TIME", startTime, endTime);
        List<OrderChainPO> poList = orderService.getOrderChainByExample(example);
        List<OrderChainPO> chargeOrder = orderService.findChargeOrder(poList);
        if (!CollectionUtils.isEmpty(chargeOrder)) {
            return true;
        }
        return false;
    }
}
