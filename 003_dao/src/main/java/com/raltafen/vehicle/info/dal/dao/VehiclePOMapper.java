/*
 * Data access for VehiclePO, adding one annotated query that lists vehicle ids to the
 * GenericRepository operations.
 */
package com.raltafen.vehicle.info.dal.dao;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.vehicle.info.model.po.VehiclePO;

import java.util.List;

import org.apache.ibatis.annotations.Select;

/**
 * 车辆信息数据访问
 *
 */
@Repository
@SuppressWarnings("unused")
public interface VehiclePOMapper extends GenericRepository<VehiclePO> {

    /**
     * No filter or ordering, so it returns every row's id in no guaranteed order.
     */
    @Select("select id from vehicle")
    List<Long> getAllVehicleId();
}
