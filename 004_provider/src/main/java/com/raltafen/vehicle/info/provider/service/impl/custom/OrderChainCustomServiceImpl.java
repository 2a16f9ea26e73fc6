/*
 * Finds order chains for export, optionally paged, by translating an OrderChainVO into a
 * FilterExample ordered by newest ID first. Vehicle-type filtering is resolved first into a list
 * of vehicle ids, which are then matched against WORKER_ID. Empty domain lists and vehicle types
 * with no vehicles short-circuit to an empty page with total 0. Paging applies only when both page
 * number and size are given; otherwise every matching row is returned and the total is the list
 * size.
 */
package com.raltafen.vehicle.info.provider.service.impl.custom;

import com.github.pagehelper.PageRowBounds;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.vehicle.info.dal.dao.custom.OrderChainCustomMapper;
import com.raltafen.vehicle.info.model.bo.order.OrderChainExportDto;
import com.raltafen.vehicle.info.model.po.VehiclePO;
import com.raltafen.vehicle.info.model.vo.OrderChainVO;
import com.raltafen.vehicle.info.provider.service.VehicleService;
import com.raltafen.vehicle.info.provider.service.custom.OrderChainCustomService;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class OrderChainCustomServiceImpl implements OrderChainCustomService {

    @Resource
    VehicleService vehicleService;

    @Resource
    OrderChainCustomMapper orderChainCustomMapper;
    @Override
    public Page<OrderChainExportDto> getOrderChainPOPage(OrderChainVO vo,
                                                              Integer pageNum, Integer pageSize) {

        PageRowBounds pageRowBounds = null;
        List<Long> vehicleIds = null;

        // An explicitly empty domain list means no domain is visible, so no query runs; a null
        // list means no domain restriction.
        if(vo != null && vo.getDomainIds()!= null && vo.getDomainIds().size()==0){
            return new Page<OrderChainExportDto>(0L, Lists.newArrayList());
        }

        if(vo != null && vo.getVehicleTypeId() != null ){
            FilterExample vehicleExample = new FilterExample();

            vehicleExample.createCriteria().andFieldEqualTo("VEHICLE_TYPE_ID", vo.getVehicleTypeId());

            // Vehicle ids stand in for WORKER_ID values in the filter built below.
            vehicleIds = vehicleService.selectVehicleByExample(vehicleExample).stream().map(VehiclePO::getId).collect(Collectors.toList());
            if(CollectionUtils.isEmpty(vehicleIds)){
                return new Page<OrderChainExportDto>(0L, Lists.newArrayList());
            }
        }

        // If either argument is null, pageRowBounds stays null and the unpaged path below is
        // taken.
        if (pageNum != null && pageSize != null) {
            PageParam pageParam = new PageParam();
            pageParam.setPageNum(pageNum);
            pageParam.setPageSize(pageSize);
            pageRowBounds = PaginatorHelper.makePageRowBounds(pageParam);
        }

        FilterExample example = creatFilterExample(vo, vehicleIds);

        Page<OrderChainExportDto> page;
        List<OrderChainExportDto> list;

        if (pageRowBounds == null) {
            list = orderChainCustomMapper.selectOrderChainPOList(example);
            page = new Page<OrderChainExportDto>();
            page.setTotal(list.size());
            page.setData(list);
        } else {
            list = orderChainCustomMapper.selectOrderChainPOListWithRowbounds(example, pageRowBounds);
            // The paged mapper call takes the row bounds, and PaginatorHelper builds the Page from
            // the returned list and those bounds.
            page = PaginatorHelper.convertListToPage(list, pageRowBounds);
        }

        return page;
    }

    /**
     * Builds two criteria with identical conditions because a grouped OR branch must repeat every
     * filter; otherwise rows in the listed groups would escape the other conditions. With a null
     * vo, neither gets conditions and all rows are returned.
     */
    private FilterExample creatFilterExample(OrderChainVO vo,  List<Long> vehicleIds){
        FilterExample example = new FilterExample();

        // Newest order chains come first.
        example.setOrderByClause("order_chain.ID DESC");

        FilterExample.Criteria criteria = example.createCriteria();

        FilterExample groupExample = new FilterExample();

        FilterExample.Criteria groupCriteria = groupExample.createCriteria();

        if (vo != null) {
            if(!CollectionUtils.isEmpty(vehicleIds)){
                criteria.andFieldIn("WORKER_ID", Lists.newArrayList(vehicleIds));
                groupCriteria.andFieldIn("WORKER_ID", Lists.newArrayList(vehicleIds));
            }
            
            if (vo.getOrderChainId() != null) {
                criteria.andFieldEqualTo("order_chain.ID", vo.getOrderChainId());
                groupCriteria.andFieldEqualTo("order_chain.ID", vo.getOrderChainId());
            }
            if (vo.getWorkerId() != null) {
                criteria.andFieldEqualTo("WORKER_ID", vo.getWorkerId());
                groupCriteria.andFieldEqualTo("WORKER_ID", vo.getWorkerId());
            }
            if (vo.getState() != null) {
                criteria.andFieldEqualTo("order_chain.STATUS", vo.getState());
                groupCriteria.andFieldEqualTo("order_chain.STATUS", vo.getState());
            }
            // The dispatch-time range applies only when both bounds are set; a single bound is
            // ignored.
            if (vo.getStartDispatchTime() != null && vo.getEndDispatchTime() != null) {
                criteria.andFieldBetween("order_chain.INSERT_TIME", vo.getStartDispatchTime(), vo.getEndDispatchTime());
                groupCriteria.andFieldBetween("order_chain.INSERT_TIME", vo.getStartDispatchTime(), vo.getEndDispatchTime());
            }

            if (vo.getComeFrom() != null) {
                criteria.andFieldEqualTo("COME_FROM", vo.getComeFrom());
                groupCriteria.andFieldEqualTo("COME_FROM", vo.getComeFrom());
            }

            // A single domainId takes precedence over the domainIds list.
            if (vo.getDomainId() != null) {
                criteria.andFieldEqualTo("DOMAIN_ID", vo.getDomainId());
                groupCriteria.andFieldEqualTo("DOMAIN_ID", vo.getDomainId());
            } else if (vo.getDomainIds() != null) {
                criteria.andFieldIn("DOMAIN_ID", Lists.newArrayList(vo.getDomainIds()));
                groupCriteria.andFieldIn("DOMAIN_ID", Lists.newArrayList(vo.getDomainIds()));
            }

            if (!StringUtils.isEmpty(vo.getVehicleName())) {
                // Matches vehicle names containing the text anywhere.
                criteria.andFieldLike("vehicle.Name", "%" + vo.getVehicleName() + "%");
                groupCriteria.andFieldLike("vehicle.Name", "%" + vo.getVehicleName() + "%");
            }

            // orders without a group, or (when groups are given) orders in one of those groups
            if (vo.getGroupIds() != null) {
                criteria.andFieldIsNull("order_chain.GROUP_ID");
                // E.g. state 2 with groupIds [5, 7] gives (STATUS = 2 AND GROUP_ID IS NULL) OR
                // (STATUS = 2 AND GROUP_ID IN (5, 7)); with groupIds [] only the IS NULL branch
                // remains.
                if(vo.getGroupIds().size()>0) {
                    groupCriteria.andFieldIn("order_chain.GROUP_ID", Lists.newArrayList(vo.getGroupIds()));
                    example.or(groupCriteria);
                }
            }
        }
        return example;
    }
}
