/*
 * Data access for OrderTypeGroupPO records; every operation is inherited from GenericRepository,
 * none added here.
 */
package com.raltafen.vehicle.info.dal.dao;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.vehicle.info.model.po.OrderTypeGroupPO;

@Repository
public interface OrderTypeGroupPOMapper extends GenericRepository<OrderTypeGroupPO> {
}
