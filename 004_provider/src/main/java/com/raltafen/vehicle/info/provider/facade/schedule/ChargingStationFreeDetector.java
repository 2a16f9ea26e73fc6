/*
 * Frees charging stations whose bound vehicle has left them. Each run fetches every station from
 * the remote device management API and keeps the enabled ones in the USED state. It indexes the
 * active vehicles by id and calls freeStation for each station whose vehicle is active, has a
 * non-zero map id, and is either on another map or outside the station area. afterPropertiesSet
 * starts the single scheduler thread, and destroy stops it.
 */
package com.raltafen.vehicle.info.provider.facade.schedule;

import com.alibaba.dubbo.config.annotation.Reference;
import com.google.common.collect.Maps;
import com.raltafen.device.management.api.InnerDeviceManagementApi;
import com.raltafen.device.management.model.enums.StationStateEnum;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.provider.service.VehicleService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 循环检查充电桩状态和车辆状态
 *
 * 如果以下条件同时匹配则释放充电桩
 *
 * 1. 充电桩处于进行状态
 *
 * 2. 车辆不在充电桩区域
 *
 */
@Component
public class ChargingStationFreeDetector implements InitializingBean, DisposableBean {

    /**
     * 检查频率 10秒
     *
     */
    private final long FREE_RATE = 10;

    /**
     * Remote service whose version comes from the device.management.version property. It supplies
     * the station list and performs the release.
     */
    @Reference(version="${device.management.version}")
    InnerDeviceManagementApi innerDeviceManagementApi;

    @Resource
    VehicleService vehicleService;


    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Created in afterPropertiesSet. destroy relies on that having run.
     */
    private ScheduledExecutorService es;


    /**
     * One scheduler thread runs the check right away and then 10 s after each run ends. With a
     * fixed delay, runs never overlap. The thread ends when the context closes.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        es = Executors.newScheduledThreadPool(1);

        es.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    // A scheduleWithFixedDelay task that throws cancels all its later runs, so the
                    // catch is what keeps the check repeating.
                    detector();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Log error but don't kill the scheduler
                }
            }
        }, 0, FREE_RATE, TimeUnit.SECONDS);
    }

    @Override
    public void destroy() {
        // Interrupts a run in progress and drops the next scheduled one.
        es.shutdownNow();
    }

    public void detector(){
        List<ChargingStationPO> list =innerDeviceManagementApi.getChargingStationPOList(null);

        // Compares the stored use state with the ordinal of USED, so the state must be stored as
        // the enum's position. Disabled stations, and stations in any other state, are never
        // examined.
        List<ChargingStationPO> stations=list.stream().filter(station -> station.getEnabledState()&&station.getUseState().equals(StationStateEnum.USED.ordinal())).collect(Collectors.toList());

        List<VehicleBO> vehicles = vehicleService.getActiveVehicles();
        // With no active vehicles the round ends at once, and no station is freed even if some are
        // still marked as used.
        if(CollectionUtils.isEmpty(vehicles)){
            return;
        }
        Map<Long, VehicleBO> map = convertToMapGroupById(vehicles);

        for(ChargingStationPO station:stations){
            // A station whose vehicle is not in the active list is left alone.
            VehicleBO vehicleBO = map.get(station.getVehicleId());
            if (vehicleBO==null){
                continue;
            }
            long mapId = vehicleBO.getDto().getMapId();
            // A map id of 0 is taken to mean no known position, so the station is kept.
            if(mapId==0){
                continue;
            }
            double x = vehicleBO.getDto().getX();
            double y= vehicleBO.getDto().getY();

            // The station is kept only when both conditions hold. For example, a vehicle on map 2
            // frees a station on map 3 even if its x and y fall inside that station's area.
            if(mapId==station.getMapId()&&station.isInArea(x,y)){
                continue;
            }
            logger.info("vehicle {} leave station {}, need free station",vehicleBO.getPo().getId(),station);

            innerDeviceManagementApi.freeStation(station,vehicleBO.getPo().getId());
        }

    }
    /**
     * If two entries share an id, the later one wins.
     */
    private Map<Long, VehicleBO> convertToMapGroupById(List<VehicleBO> vList) {
        Map<Long, VehicleBO> map = Maps.newHashMap();
        for (VehicleBO bo : vList) {
            map.put(bo.getPo().getId(), bo);
        }

        return map;
    }


}
