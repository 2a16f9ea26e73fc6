/*
 * Keeps the vehicle warning log in step with the warning id each vehicle reports. At startup the
 * ids of warnings that should be logged are loaded once into a static list. Later updates open a
 * log entry when a vehicle moves to a listed warning and close one when its warning returns to
 * zero.
 */
package com.raltafen.vehicle.info.provider.facade.observer;

import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.VehicleWarnList;
import com.raltafen.vehicle.info.provider.service.vehiclelog.VehicleWarnLogService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

/**
 * @Description:
 * 对车的警报状态进行监听
 * 利用InitializingBean接口记录下预警清单
 */
@Component
public class VehicleWarnObserver implements Observer<VehicleBO>, InitializingBean {
    @Resource
    VehicleWarnLogService vehicleWarnLogService;
    /**
    * @Description:
     * 启动的时候将预警状态清单放到变量中
    */
    private static List<Long> warnListIds = new ArrayList<>();

    private Logger logger = LoggerFactory.getLogger(VehicleWarnObserver.class);

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs once after injection and the list is not reloaded afterwards, so warnings added to
        // the list later are not logged until a restart.
        warnListIds = vehicleWarnLogService.getWarnList().stream().map(VehicleWarnList::getWarnId).collect(Collectors.toList());
    }

    /**
    * @Description:
     * 预警新增与结束两种情况,警报id为0表示无警报
    */
    @Override
    public void update(VehicleBO oldRecord, VehicleBO newRecord) {
        long oldWarnId = oldRecord.getDto().getWarnId();
        long newWarnId = newRecord.getDto().getWarnId();
        // Moving from warning 5 to a listed 7 opens a log entry without closing one for 5; moving
        // to an unlisted nonzero id does nothing.
        if (newWarnId != 0 && newWarnId != oldWarnId && warnListIds.contains(newWarnId)) {
            logger.info("this vehicle[" + newRecord.getPo().getId() + "newWarnId[" + newWarnId + "] is different oldWarnId[" + oldWarnId + "]");
            vehicleWarnLogService.addVehicleWarnLog(newRecord);
        } else if (newWarnId == 0 && oldWarnId != 0) {
            vehicleWarnLogService.closeVehicleWarnLog(newRecord);
        }
    }
}
