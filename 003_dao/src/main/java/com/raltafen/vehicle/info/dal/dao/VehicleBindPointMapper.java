package com.raltafen.vehicle.info.dal.dao;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.vehicle.info.model.po.VehicleBindPoint;

/**
 * VehicleBindPointMapper
 *
 */
@Repository
public interface VehicleBindPointMapper extends GenericRepository<VehicleBindPoint> {
}
