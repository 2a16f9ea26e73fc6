package com.raltafen.vehicle.info.dal.dao;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.vehicle.info.model.po.OrderChainTemplate;

/**
 * OrderChainTemplateMapper
 *
 */
@Repository
public interface OrderChainTemplateMapper extends GenericRepository<OrderChainTemplate> {
}
