/*
 * Custom vehicle queries driven by a FilterExample: extended vehicle lists with or without paging,
 * a single extended vehicle, and counts.
 */
package com.raltafen.vehicle.info.dal.dao.custom;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.vehicle.info.model.VehicleAndCount;
import com.raltafen.vehicle.info.model.po.VehiclePOExt;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * VehicleCustomMapper
 *
 */
public interface VehicleCustomMapper {

    /**
     * RowBounds gives MyBatis the offset and limit to apply.
     */
    List<VehiclePOExt> selectVehiclePOExtListWithRowbounds(FilterExample filterExample, RowBounds rowBounds);

    List<VehiclePOExt> selectVehiclePOExtList(FilterExample filterExample);

    VehiclePOExt selectVehiclePOExtById(FilterExample filterExample);

    List<VehicleAndCount> selectCountByExample(FilterExample filterExample);
}
