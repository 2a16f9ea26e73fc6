/*
 * Declares one query for per-vehicle work-time statistics, taking a filter DTO and returning a
 * list of info VOs.
 */
package com.raltafen.vehicle.info.api;

import com.raltafen.vehicle.info.model.dto.VehicleTimeStaticsDto;
import com.raltafen.vehicle.info.model.vo.VehicleTimeStaticsInfoVo;

import java.util.List;

/**
 * 车辆作业统计接口
 */
public interface VehicleStaticsApi {

    List<VehicleTimeStaticsInfoVo> getVehicleTimeStaticsList(VehicleTimeStaticsDto vehicleTimeStaticsDto);

}
