package com.raltafen.vehicle.info.provider.service.custom;

import com.raltafen.dba.paginator.Page;
import com.raltafen.vehicle.info.model.bo.order.OrderChainExportDto;
import com.raltafen.vehicle.info.model.vo.OrderChainVO;

/**
 * Paged query of order chains, filtered by the given order chain fields and returned as export
 * rows.
 */
public interface OrderChainCustomService {
    /**
     * 根据条件获取分页
     *
     * @param filter     过滤条件
     * @param pageNumber 页码
     * @param pageSize   每页条数
     */
    public Page<OrderChainExportDto> getOrderChainPOPage(OrderChainVO filter, Integer pageNumber, Integer pageSize);

}
