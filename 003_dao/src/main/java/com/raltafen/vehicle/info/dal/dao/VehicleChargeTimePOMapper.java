package com.raltafen.vehicle.info.dal.dao;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.vehicle.info.model.po.VehicleChargeTimePO;

import org.apache.ibatis.annotations.Param;

/**
 * 车辆设置充电时间！
 *
 */
@Repository
public interface VehicleChargeTimePOMapper extends GenericRepository<VehicleChargeTimePO> {

    /**
     * 批量更改数据状态
     * @param type
     * @param ids
     * @return
     */
    int updateByBatchPrimaryKey(@Param("type") Integer type, @Param("ids") String ids);
}
