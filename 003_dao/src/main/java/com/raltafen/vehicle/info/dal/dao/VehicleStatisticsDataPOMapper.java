/*
 * Data access for VehicleStatisticsDataPO, adding a single-row lookup by vehicle id to the
 * inherited GenericRepository operations.
 */
package com.raltafen.vehicle.info.dal.dao;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.vehicle.info.model.po.VehicleStatisticsDataPO;

@Repository
public interface VehicleStatisticsDataPOMapper extends GenericRepository<VehicleStatisticsDataPO> {

    /**
     * 查询当前车辆对应的最后一次的车辆数据
     * @param vehicleId
     * @return
     */
    VehicleStatisticsDataPO selectLastByVehicleId(Long vehicleId);
}
