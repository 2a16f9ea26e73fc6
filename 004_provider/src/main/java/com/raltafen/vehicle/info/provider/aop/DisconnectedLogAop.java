/*
 * Closes out a vehicle's session just before VehicleInfoApiImpl.removeVehicleFromCache runs. It
 * finds the vehicle in the cache by session id and calls closeVehicleWarnLog and
 * addVehicleDisConnectedLog for it. It then saves the vehicle's statistics data and deletes that
 * statistics cache entry. If no session id is found, or the cache has no vehicle for it, nothing
 * is done.
 */
package com.raltafen.vehicle.info.provider.aop;

import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.dto.VehicleStatisticsDataDTO;
import com.raltafen.vehicle.info.provider.facade.schedule.VehicleStatisticsDataDetector;
import com.raltafen.vehicle.info.provider.service.VehicleService;
import com.raltafen.vehicle.info.provider.service.vehiclelog.VehicleConnectedLogService;
import com.raltafen.vehicle.info.provider.service.vehiclelog.VehicleWarnLogService;

import javax.annotation.Resource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Aspect
@Component
public class DisconnectedLogAop {

    @Resource
    VehicleService vehicleService;
    @Resource
    VehicleWarnLogService vehicleWarnLogService;
    @Resource
    VehicleConnectedLogService vehicleConnectedLogService;

    @Resource
    VehicleStatisticsDataDetector vehicleStatisticsDataDetector;

    @Resource(name = "vehicleStatisticsRedisTemplate")
    RedisTemplate<String, VehicleStatisticsDataDTO> vehicleStatisticsRedisTemplate;

    @Pointcut("execution(public * com.raltafen.vehicle.info.provider.facade.VehicleInfoApiImpl.removeVehicleFromCache(..))")
    public void disconnected() {
    }

    /**
     * Before advice runs ahead of the target method, so the cache lookup sees the state from
     * before the removal call.
     */
    @Before("disconnected()")
    public void addDisconnectedLog(JoinPoint point) {
        VehicleBO vehicleBO = null;
        Object[] args = point.getArgs();
        String sessionId = null;
        if (args != null && args.length > 0) {
            // The last String argument is taken as the session id, so earlier String arguments are
            // overwritten; with no String argument the advice does nothing.
            for (Object o : args) {
                if (o instanceof String) {
                    sessionId = (String) o;
                }
            }
        }
        if (!StringUtils.isEmpty(sessionId)) {
            vehicleBO = vehicleService.getVehicleFromCache(sessionId);
        }
        if (vehicleBO != null) {
            vehicleWarnLogService.closeVehicleWarnLog(vehicleBO);
            vehicleConnectedLogService.addVehicleDisConnectedLog(vehicleBO);

            // 车辆断开连接时 把车辆统计表数据入库
            Long vehicleId = vehicleBO.getPo().getId();
            // For vehicle id 42 the key is vehicle-statistics-data:42. The save call runs before
            // the delete, so the cache entry still exists while the statistics are persisted.
            String cacheKey = "vehicle-statistics-data:" + vehicleId;
            vehicleStatisticsDataDetector.saveVehicleStatisticsData(vehicleId);
            vehicleStatisticsRedisTemplate.delete(cacheKey);
        }
    }
}
