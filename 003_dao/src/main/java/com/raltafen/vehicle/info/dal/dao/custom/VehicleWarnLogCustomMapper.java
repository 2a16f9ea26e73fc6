/*
 * Queries for extended vehicle warn log rows chosen by a FilterExample, one paged through
 * RowBounds and one returning all matches.
 */
package com.raltafen.vehicle.info.dal.dao.custom;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.vehicle.info.model.po.VehicleWarnLogExt;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * vehiclewarn
 *
 */
public interface VehicleWarnLogCustomMapper {

    List<VehicleWarnLogExt> selectVehicleWarnLogExtListWithRowbounds(FilterExample filterExample, RowBounds rowBounds);
    List<VehicleWarnLogExt> selectVehicleWarnLogExtList(FilterExample filterExample);


}
