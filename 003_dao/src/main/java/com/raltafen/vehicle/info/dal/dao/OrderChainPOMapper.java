/*
 * Data access for OrderChainPO, adding a worker-scoped time-range query and an update statement to
 * the operations inherited from GenericRepository.
 */
package com.raltafen.vehicle.info.dal.dao;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.vehicle.info.model.po.OrderChainPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 订单链数据访问
 *
 */
@Repository
public interface OrderChainPOMapper extends GenericRepository<OrderChainPO> {

    List<OrderChainPO> getVehiclesRangeTimeNum(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("workerId") long workerId);

    int updateByPrimaryKeySelectiveCAS(OrderChainPO orderChain);
}
