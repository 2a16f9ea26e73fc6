/*
 * Queries for order chain export, mapping rows chosen by a FilterExample into OrderChainExportDto,
 * with and without paging.
 */
package com.raltafen.vehicle.info.dal.dao.custom;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.vehicle.info.model.bo.order.OrderChainExportDto;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

@Repository
public interface OrderChainCustomMapper {

    List<OrderChainExportDto> selectOrderChainPOList(FilterExample filterExample);
    /**
     * RowBounds carries the offset and limit MyBatis applies to the filtered result.
     */
    List<OrderChainExportDto> selectOrderChainPOListWithRowbounds(FilterExample filterExample,RowBounds rowBounds);
}
