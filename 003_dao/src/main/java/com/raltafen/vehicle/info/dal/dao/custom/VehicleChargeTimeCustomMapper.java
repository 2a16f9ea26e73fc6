/*
 * Query returning VehicleChargeTimeBO rows chosen by a FilterExample; it has no repository base or
 * annotation.
 */
package com.raltafen.vehicle.info.dal.dao.custom;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.vehicle.info.model.bo.VehicleChargeTimeBO;

import java.util.List;

/**
 * 充电时间设置
 *
 */
public interface VehicleChargeTimeCustomMapper {

    List<VehicleChargeTimeBO> selectVehicleChargeTimeList(FilterExample filterExample);

}
