/*
 * Releases a vehicle's traffic reservation on its previous point whenever it reports a new,
 * non-empty previous point. The traffic service receives the vehicle id as text, the new record's
 * map id and the old point code.
 */
package com.raltafen.vehicle.info.provider.facade.observer;

import com.alibaba.dubbo.config.annotation.Reference;
import com.raltafen.traffic.management.api.TrafficManagementApi;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class VehiclePointChangObserver implements Observer<VehicleBO> {

    private Logger logger = LoggerFactory.getLogger(VehiclePointChangObserver.class);

    @Reference(version = "${traffic.management.version}")
    TrafficManagementApi trafficManagementApi;

    @Override
    public void update(VehicleBO oldRecord, VehicleBO newRecord) {
        String oldPrePoint = oldRecord.getDto().getPrePoint();
        String prePoint = newRecord.getDto().getPrePoint();
        //如果车的prePoint改变且不是空，则去调用交通管理服务取消占用
        if (!StringUtils.isEmpty(prePoint) && !prePoint.equals(oldPrePoint)) {
            logger.info("vehicle[" + oldRecord.getPo().getId() + "]:pre point changed:[" + oldPrePoint + "] => [" + prePoint + "];" +
                    "try release old pre point[" + oldPrePoint + "]");
            trafficManagementApi.releaseVehicleOccupiedPoint(String.valueOf(newRecord.getPo().getId()),
                    newRecord.getDto().getMapId(), oldPrePoint);
        }
    }
}
