package com.raltafen.vehicle.info.dal.dao;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.vehicle.info.model.po.VehicleDomain;

/**
 * 车辆域数据访问
 *
 */
@Repository
public interface VehicleDomainMapper extends GenericRepository<VehicleDomain> {
}
