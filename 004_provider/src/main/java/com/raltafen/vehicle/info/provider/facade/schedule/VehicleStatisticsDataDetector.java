/*
 * Declares a periodic detector() pass and a per-vehicle copy of cached statistics into the
 * database.
 */
package com.raltafen.vehicle.info.provider.facade.schedule;

/**
 * @description: 数据库存储车辆统计数据
 */
public interface VehicleStatisticsDataDetector {

    void detector();

    /**
     * 将redis数据同步到数据库
     * @param vehicleId
     */
    void saveVehicleStatisticsData(Long vehicleId);
}
