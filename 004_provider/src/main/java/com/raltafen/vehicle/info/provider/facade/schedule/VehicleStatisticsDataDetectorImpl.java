/*
 * Every 20 minutes, walks all vehicles and copies each vehicle's cached statistics from Redis into
 * a new database row. A vehicle with no cached entry is skipped. The cache entry is left in place,
 * so each pass writes another snapshot row while the entry exists.
 */
package com.raltafen.vehicle.info.provider.facade.schedule;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.vehicle.info.dal.dao.VehicleStatisticsDataPOMapper;
import com.raltafen.vehicle.info.model.dto.VehicleStatisticsDataDTO;
import com.raltafen.vehicle.info.model.po.VehiclePO;
import com.raltafen.vehicle.info.model.po.VehicleStatisticsDataPO;
import com.raltafen.vehicle.info.provider.service.VehicleService;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class VehicleStatisticsDataDetectorImpl implements VehicleStatisticsDataDetector {

    @Resource(name = "vehicleStatisticsRedisTemplate")
    RedisTemplate<String, VehicleStatisticsDataDTO> vehicleStatisticsRedisTemplate;

    @Resource
    VehicleStatisticsDataPOMapper statisticsDataPOMapper;

    @Resource
    VehicleService vehicleService;

    @Override
    @Scheduled(fixedRate = 1200000)
    public void detector() {
        // No criteria are added to the example before it is passed.
        List<VehiclePO> vehicles = vehicleService.selectVehicleByExample(new FilterExample());
        if (!CollectionUtils.isEmpty(vehicles)) {
            for (VehiclePO vehicle : vehicles) {
                saveVehicleStatisticsData(vehicle.getId());
            }
        }
    }

    @Override
    public void saveVehicleStatisticsData(Long vehicleId) {
        // Vehicle 12 reads "vehicle-statistics-data:12". Whatever writes the cache must use the
        // same form.
        String cacheKey = "vehicle-statistics-data:" + vehicleId;
        VehicleStatisticsDataDTO statisticsDataDTO = vehicleStatisticsRedisTemplate.opsForValue().get(cacheKey);
        if (statisticsDataDTO != null) {
            VehicleStatisticsDataPO po = warpVehicleStatisticsDataPO(statisticsDataDTO, vehicleId);
            // Always an insert, never an update, so repeated passes over the same cached value add
            // duplicate rows.
            statisticsDataPOMapper.insert(po);
        }
    }

    private VehicleStatisticsDataPO warpVehicleStatisticsDataPO(VehicleStatisticsDataDTO dto, Long vehicleId) {
        VehicleStatisticsDataPO po = new VehicleStatisticsDataPO();
        // The insert time records when the copy was made, not when the cached value was written.
        po.setInsertTime(new Date());
        po.setVehicleId(vehicleId);
        po.setCancelNum(dto.getCancelNum());
        po.setChargeNum(dto.getChargeNum());
        po.setRollNum(dto.getRollNum());
        po.setUpNum(dto.getUpNum());
        po.setVoltage(dto.getVoltage());
        po.setDesignCapacity(dto.getDesignCapacity());
        po.setTemperature(dto.getTemperature());
        po.setBattCycle(dto.getBattCycle());
        po.setBumpCount(dto.getBumpCount());
        po.setDistance(dto.getDistance());
        po.setRunningTime(dto.getRunningTime());

        return po;
    }
}
