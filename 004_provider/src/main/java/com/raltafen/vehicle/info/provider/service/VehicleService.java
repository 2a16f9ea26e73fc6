package com.raltafen.vehicle.info.provider.service;

import com.alibaba.fastjson.JSON;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.map.info.model.custom.DomainExt;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.bo.VehicleChargeTimeBO;
import com.raltafen.vehicle.info.model.dto.VehicleRestTimeDTO;
import com.raltafen.vehicle.info.model.po.ModelPO;
import com.raltafen.vehicle.info.model.po.VehicleBindPoint;
import com.raltafen.vehicle.info.model.po.VehicleChargeTimePO;
import com.raltafen.vehicle.info.model.po.VehiclePO;
import com.raltafen.vehicle.info.model.po.VehiclePOExt;
import com.raltafen.vehicle.info.model.po.VehicleRestTime;
import com.raltafen.vehicle.info.model.po.VehicleType;
import com.raltafen.vehicle.info.model.vo.VehicleChargeAndRestTimeVO;
import com.raltafen.vehicle.info.model.vo.VehicleVO;

import java.util.List;

/**
 * Vehicle records, their cached VehicleBO, and per-vehicle rules. The cache is written, removed
 * and read by session id, and can also be read by record id or by name. updateVehiclePoToCache
 * takes the session id together with the new VehiclePO. Charging times, rest times, bind points and the
 * bound charging station each have separate insert, update and delete calls keyed by row or
 * vehicle id. ChooseTheBestServiceImpl reads getVehicleBindStation to find a vehicle's bound
 * station.
 */
public interface VehicleService {
    /**
     * 根据MAC获取车辆信息
     *
     * @param mac
     * @return
     */
    VehiclePO getVehicleByMacAddr(String mac);

    /**
     * 将车辆信息更新缓存
     *
     * @param vehicle
     */
    void setVehicleToCache(VehicleBO vehicle);

    /**
     * 从缓存移除车辆信息
     *
     * @param sessionId
     */
    void removeVehicleFromCache(String sessionId);

    /**
     * 获取车辆缓存信息
     *
     * @param sessionId
     */
    VehicleBO getVehicleFromCache(String sessionId);

    /**
     * 获取车辆缓存信息
     *
     * @param vehicleId
     * @return
     */
    VehicleBO getVehicleCacheInfoById(long vehicleId);

    /**
     * 获取车辆缓存信息
     *
     * @param vehicleName
     * @return
     */
    VehicleBO getVehicleCacheInfoByName(String vehicleName);

    /**
     * 根据条件查询车辆
     *
     * @param filterExample
     * @return
     */
    List<VehiclePO> selectVehicleByExample(FilterExample filterExample);

    /**
     * 获取活动车辆信息
     *
     * @return
     */
    List<VehicleBO> getActiveVehicles();

    /**
     * 获取可调度车辆
     *
     * @param domainId
     * @return
     */
    List<VehicleBO> getCanDispatchVehicle(long domainId);

    /**
     * 更新车辆处理状态
     *
     * @param sessionId
     * @param procState
     * @return
     */
    boolean updateVehicleProcState(String sessionId, VehicleProcStateEnum procState);

    /**
     * 更新车辆PO及缓存信息
     *
     * @param sessionId
     * @param po
     * @return
     */
    void updateVehiclePoToCache(String sessionId, VehiclePO po);

    /**
     * 车辆可用检查
     *
     * @param vehicle
     * @return
     */
    boolean VehicleEnabled(VehiclePO vehicle);

    /**
     * 获取地图本地信息
     *
     * @param vehicleId
     * @return
     */
    DomainExt getDomainExt(long vehicleId);

    /**
     * 车辆信息列表
     *
     * @param query
     * @return
     */
    Page<VehiclePOExt> getVehiclePOList(VehicleVO query);

    /**
     * 添加或更新车辆信息
     *
     * @param vehicle
     * @return
     */
    JSON insertVehicle(VehiclePOExt vehicle);

    /**
     * 通过id获取车辆相关信息
     *
     * @param vehicleId
     * @return
     */
    VehiclePOExt getVehiclePOExtById(long vehicleId);

    /**
     * 查询型号
     *
     * @param filterExample
     * @return
     */
    List<ModelPO> getModelList(FilterExample filterExample);

    /**
     * 查询车辆类型
     *
     * @param filterExample
     * @return
     */
    List<VehicleType> getVehicleTypeList(FilterExample filterExample);

    /**
     * 删除车辆
     *
     * @param vehicleId
     * @return
     */
    boolean deleteVehicle(Long vehicleId);

    /**
     * 重置车辆参数
     * 启用/关闭
     *
     * @param vehicleId
     * @param state
     * @return
     */
    boolean updateVehicleEnableState(Long vehicleId, Integer state);

    /**
     * 绑定车辆至地图
     *
     * @param vehicleId
     * @param domainId
     * @return
     */
    boolean updateVehicleBindDomain(Long vehicleId, Long domainId);

    /**
     * 修改车辆名字
     *
     * @param vehicleId
     * @param name
     * @return
     */
    boolean updateVehicleName(Long vehicleId, String name);

    /**
     * 判断当前时间的是否可以充电
     *
     * @param vehicleBO
     * @return
     */
    List<VehicleChargeTimePO> isChargeTimeNow(VehicleBO vehicleBO);

    /**
     * 添加充电时间
     *
     * @param vehicleChargeTimePO
     * @return
     */
    boolean insertVehicleChargeTime(VehicleChargeTimePO vehicleChargeTimePO);

    /**
     * 更新充电时间
     *
     * @param id
     * @param startTime
     * @param endTime
     * @return
     */
    boolean updateVehicleChargeTime(Long id, String startTime, String endTime);

    /**
     * 启用禁用充电时间
     *
     * @param id
     * @param isEnable
     * @return
     */
    boolean enableVehicleChargeTime(Long id, boolean isEnable);

    /**
     * 删除充电时间
     *
     * @param id
     * @return
     */
    boolean deleteVehicleChargeTime(Long id);

    /**
     * 查询车辆规则设置
     *
     * @param query
     * @return
     */
    List<VehicleChargeTimeBO> getVehicleChargeTimeList(VehicleChargeAndRestTimeVO query);

    /**
     * 新增车辆规则设置
     *
     * @param vehicleRestTime
     * @return
     */
    boolean insertOrUpdateVehicleRestTime(VehicleRestTime vehicleRestTime);

    /**
     * 查询车辆规则设置
     *
     * @param query
     * @return
     */
    List<VehicleRestTimeDTO> getVehicleRestTime(VehicleChargeAndRestTimeVO query);

    /**
     * 删除规则设置
     *
     * @param id
     * @return
     */
    boolean deleteVehicleRestTime(Long id);

    /**
     * 通过id查找
     *
     * @param vehicleId
     * @return
     */
    VehicleRestTime getRestTime(Long vehicleId);

    /**
     * 更新软件硬件版本
     *
     * @param vehicle
     * @return
     */
    boolean updateVehicleHardwareAndSoftwareVersion(VehiclePO vehicle);

    /**
     * 通过主键获取车辆信息
     * @param vehicleId
     * @return
     */
    VehiclePO getVehicleInfoByPrimary(Long vehicleId);

    /**
     * 车辆限制到点
     *
     * @param bindPoint
     * @return
     */
    boolean setVehicleBindPoint(VehicleBindPoint bindPoint);

    /**
     * 查询车辆限制到点
     *
     * @param bindPoint
     * @return
     */
    List<VehicleBindPoint> getVehicleBindPoint(VehicleBindPoint bindPoint);

    /**
     * 删除车辆限制到点的限制
     *
     * @param id
     * @return
     */
    boolean deleteVehicleBindPoint(Long id);

    /**
     * 批量修改禁止
     *
     * @param ids
     * @param type
     * @return
     */
    boolean batchUpdateChargeTimeType(List<Long> ids, int type);

    /**
     * 获取车辆绑定的充电桩
     *
     * @param vehicleId
     * @return
     */
    ChargingStationPO getVehicleBindStation(Long vehicleId);

    /**
     * 删除绑定充电桩
     * @param vehicleId
     * @return
     */
    boolean deleteVehicleBindStation(Long vehicleId);

    /**
     * 绑定充电桩
     *
     * @param vehicleId
     * @param stationId
     * @return
     */
    boolean insertVehicleBindStation(Long vehicleId, Long stationId);
}
