package com.raltafen.vehicle.info.provider.service;

import com.raltafen.vehicle.info.model.po.GroupPO;
import com.raltafen.vehicle.info.model.po.VehicleBindGroupPO;
import com.raltafen.vehicle.info.model.vo.GroupVO;

import java.util.List;

/**
 * Manages vehicle groups and each vehicle's group binding. updateVehicleBindGroup takes a single
 * group id as a Long. getVehicleBindGroup returns a list of binding rows.
 */
public interface VehicleGroupService {
    /**
     * 查询分组列表
     *
     * @param group
     * @return
     */
    List<GroupPO> findGroupList(GroupVO group);

    /**
     * 查询车辆所属分组
     *
     * @param vehicleId
     * @return
     */
    List<VehicleBindGroupPO> getVehicleBindGroup(Long vehicleId);

    /**
     * 修改车辆所属分组
     *
     * @param vehicleId
     * @param groupId
     * @return
     */
    boolean updateVehicleBindGroup(Long vehicleId, Long groupId);

    /**
     * 新增分组
     *
     * @param group
     * @return
     */
    GroupPO addVehicleGroup(GroupPO group);

    /**
     * 更新分组
     *
     * @param group
     * @return
     */
    boolean updateGroup(GroupPO group);

    /**
     * 删除分组
     * @param groupVO
     * @return
     */
    boolean deleteGroup(GroupVO groupVO);
}
