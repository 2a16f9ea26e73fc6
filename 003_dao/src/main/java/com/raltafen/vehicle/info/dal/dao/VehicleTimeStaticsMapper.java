package com.raltafen.vehicle.info.dal.dao;

import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.vehicle.info.model.dto.VehicleTimeStaticsDto;
import com.raltafen.vehicle.info.model.po.VehicleTimeStaticsPO;
import com.raltafen.vehicle.info.model.vo.VehicleTimeStaticsInfoVo;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * VehicleTimeStatics
 *
 */
public interface VehicleTimeStaticsMapper extends GenericRepository<VehicleTimeStaticsPO> {

    
    /**
     * 一次性插入全部数据
     * @param list
     */
    void batchInsert(@Param("list") Collection<VehicleTimeStaticsPO> list);

    
    /**
     * 查询车辆时间统计数据
     * @param vehicleTimeStaticsDto
     * @return
     */
    List<VehicleTimeStaticsInfoVo> getVehicleTimeStaticsList(VehicleTimeStaticsDto vehicleTimeStaticsDto);
}
