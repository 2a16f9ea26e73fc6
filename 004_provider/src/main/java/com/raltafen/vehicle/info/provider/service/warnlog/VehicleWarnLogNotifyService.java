package com.raltafen.vehicle.info.provider.service.warnlog;

import com.raltafen.vehicle.info.model.po.VehicleWarnLog;

/**
 * 车辆异常精准推送
 *
 */
public interface VehicleWarnLogNotifyService {

    /**
     * 推送异常信息
     * @param warnLog
     * @param vehicleName
     */
    void pushWarnLog(VehicleWarnLog warnLog, String vehicleName, String warnDesc, Long warnId);

}
