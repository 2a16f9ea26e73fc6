package com.raltafen.vehicle.info.dal.dao;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.vehicle.info.model.po.VehicleRestTime;

/**
 * VehicleRestTimeMapper
 *
 */

@Repository
public interface VehicleRestTimeMapper extends GenericRepository<VehicleRestTime> {
}
