/*
 * Query mapping vehicle rest time rows chosen by a FilterExample into VehicleRestTimeDTO objects,
 * with no paging.
 */
package com.raltafen.vehicle.info.dal.dao.custom;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.vehicle.info.model.dto.VehicleRestTimeDTO;

import java.util.List;

/**
 * VehicleRestTime
 *
 */

@Repository
public interface VehicleRestTimeCustomMapper {
    List<VehicleRestTimeDTO> getVehicleRestTimeList(FilterExample filterExample);
}
