/*
 * Manages vehicle groups and each vehicle's single group binding, turning GroupVO filters into
 * FilterExample queries on the group and binding tables. Null filter lists mean no restriction,
 * while empty lists mean nothing can match. After any binding change, the vehicle's bound domain
 * is dispatched so the domain's state is recomputed.
 */
package com.raltafen.vehicle.info.provider.service.impl;

import com.alibaba.dubbo.common.utils.CollectionUtils;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.vehicle.info.dal.dao.GroupPOMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleBindGroupPOMapper;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.GroupPO;
import com.raltafen.vehicle.info.model.po.VehicleBindGroupPO;
import com.raltafen.vehicle.info.model.vo.GroupVO;
import com.raltafen.vehicle.info.provider.service.VehicleGroupService;
import com.raltafen.vehicle.info.provider.service.VehicleService;
import com.raltafen.vehicle.info.provider.service.dispatch.DispatchService;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class VehicleGroupServiceImpl implements VehicleGroupService {

    @Resource
    VehicleBindGroupPOMapper vehicleBindGroupPOMapper;

    @Resource
    GroupPOMapper groupPOMapper;

    @Resource
    DispatchService dispatchService;

    @Resource
    VehicleService vehicleService;

    @Override
    public List<GroupPO> findGroupList(GroupVO groupVO) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();

        // A null list adds no condition, but an empty list returns an empty result at once instead
        // of querying with an empty IN; e.g. domainIds [] with ids [4] yields [] without touching
        // the database.
        if(CollectionUtils.isNotEmpty(groupVO.getDomainIds())) {
            criteria.andFieldIn("DOMAIN_ID", Lists.newArrayList(groupVO.getDomainIds()));
        } else if(groupVO.getDomainIds() != null && groupVO.getDomainIds().size() ==0) {
            return Lists.newArrayList();
        }

        // Conditions share one criteria, so they are ANDed; domainIds [3] with ids [8, 9] selects
        // DOMAIN_ID IN (3) AND ID IN (8, 9).
        if(CollectionUtils.isNotEmpty(groupVO.getIds())) {
            criteria.andFieldIn("ID", Lists.newArrayList(groupVO.getIds()));
        }else if(groupVO.getIds() != null && groupVO.getIds().size() ==0) {
            return Lists.newArrayList();
        }


        return groupPOMapper.selectByExample(example);
    }

    @Override
    public List<VehicleBindGroupPO> getVehicleBindGroup(Long vehicleId) {
        FilterExample example = new FilterExample();

        // A null vehicleId leaves the example without criteria, so every binding row is returned.
        if(vehicleId != null) {
            example.createCriteria().andFieldEqualTo("VEHICLE_ID", vehicleId);
        }

        return vehicleBindGroupPOMapper.selectByExample(example);
    }

    @Override
    public synchronized boolean updateVehicleBindGroup(Long vehicleId, Long groupId) {

        FilterExample example = new FilterExample();

        example.createCriteria().andFieldEqualTo("VEHICLE_ID", vehicleId);

        List<VehicleBindGroupPO> list = vehicleBindGroupPOMapper.selectByExample(example);

        // Only the first matching row is used; a vehicle is treated as having at most one binding.
        VehicleBindGroupPO vehicleBindGroup = CollectionUtils.isEmpty(list) ? null : list.get(0);

        // A null groupId unbinds the vehicle, and is a no-op if no binding exists.
        if(groupId == null) {
            if(vehicleBindGroup != null) {
                vehicleBindGroupPOMapper.deleteByPrimaryKey(vehicleBindGroup.getId());
            }
        }else {
            if(vehicleBindGroup == null) {
                vehicleBindGroup = new VehicleBindGroupPO();
                vehicleBindGroup.setUpdateTime(new Date());
                vehicleBindGroup.setGroupId(groupId);
                vehicleBindGroup.setVehicleId(vehicleId);
                vehicleBindGroupPOMapper.insert(vehicleBindGroup);
            }else {
                vehicleBindGroup.setUpdateTime(new Date());
                vehicleBindGroup.setGroupId(groupId);
                vehicleBindGroupPOMapper.updateByPrimaryKey(vehicleBindGroup);
            }
        }

        // The cached vehicle supplies its bound domain for dispatch; with no cached entry, no
        // dispatch happens, but the binding change still stands.
        VehicleBO vehicleBO = vehicleService.getVehicleCacheInfoById(vehicleId);
        if(vehicleBO != null) {
            dispatchService.dispatch(vehicleBO.getBindDomainId());
        }

        return true;
    }

    @Override
    public GroupPO addVehicleGroup(GroupPO groupPO) {

        groupPOMapper.insert(groupPO);

        return groupPO;
    }

    @Override
    public boolean updateGroup(GroupPO groupPO) {
        // True only when exactly one row was updated, so a missing id gives false.
        return groupPOMapper.updateByPrimaryKeySelective(groupPO) == 1;
    }

    @Override
    public boolean deleteGroup(GroupVO groupVO) {

        // With neither domain ids nor ids nothing is named, so nothing is deleted.
        if(CollectionUtils.isEmpty(groupVO.getDomainIds()) && CollectionUtils.isEmpty(groupVO.getIds())) {
            return false;
        }
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();

        if(CollectionUtils.isNotEmpty(groupVO.getDomainIds())) {
            criteria.andFieldIn("DOMAIN_ID", Lists.newArrayList(groupVO.getDomainIds()));
        }

        if(CollectionUtils.isNotEmpty(groupVO.getIds())) {
            criteria.andFieldIn("ID", Lists.newArrayList(groupVO.getIds()));
        }

        // Groups are deleted only when they match both lists if both are given.
        groupPOMapper.deleteByExample(example);


        // Binding rows are cleared only for groups named by id, using the same id list as the
        // GROUP_ID filter.
        if(CollectionUtils.isNotEmpty(groupVO.getIds())) {
            FilterExample vehicleBindGroupExample = new FilterExample();

            vehicleBindGroupExample.createCriteria().andFieldIn("GROUP_ID", Lists.newArrayList(groupVO.getIds()));

            vehicleBindGroupPOMapper.deleteByExample(vehicleBindGroupExample);
        }


        return true;
    }
}
