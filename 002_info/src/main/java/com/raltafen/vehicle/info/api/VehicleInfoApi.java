package com.raltafen.vehicle.info.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.raltafen.dba.paginator.Page;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.OrderState;
import com.raltafen.vehicle.info.model.VehicleRegisterOutMessage;
import com.raltafen.vehicle.info.model.WarnlogCountModel;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.bo.VehicleChargeTimeBO;
import com.raltafen.vehicle.info.model.dto.VehicleDTO;
import com.raltafen.vehicle.info.model.dto.VehicleRestTimeDTO;
import com.raltafen.vehicle.info.model.dto.VehicleStatisticsDataDTO;
import com.raltafen.vehicle.info.model.po.GroupPO;
import com.raltafen.vehicle.info.model.po.ModelPO;
import com.raltafen.vehicle.info.model.po.VehicleBindGroupPO;
import com.raltafen.vehicle.info.model.po.VehicleBindPoint;
import com.raltafen.vehicle.info.model.po.VehicleChargeTimePO;
import com.raltafen.vehicle.info.model.po.VehiclePO;
import com.raltafen.vehicle.info.model.po.VehiclePOExt;
import com.raltafen.vehicle.info.model.po.VehicleRestTime;
import com.raltafen.vehicle.info.model.po.VehicleType;
import com.raltafen.vehicle.info.model.po.VehicleWarnList;
import com.raltafen.vehicle.info.model.po.VehicleWarnLogExt;
import com.raltafen.vehicle.info.model.vo.GroupVO;
import com.raltafen.vehicle.info.model.vo.VehicleChargeAndRestTimeVO;
import com.raltafen.vehicle.info.model.vo.VehicleVO;
import com.raltafen.vehicle.info.model.vo.VehicleWarnLogVO;

import java.util.List;
import java.util.Map;

/**
 * 车辆外部接口调用
 *
 */
public interface VehicleInfoApi {

    /**
     * Registration keys on the MAC address; ip is kept with the cached vehicle. The result is a
     * message object, not the VehicleBO.
     */
    VehicleRegisterOutMessage registerVehicle(String macAddress, String ip);

    /**
     * Takes the session id, whereas getVehicleCacheInfoById takes the vehicle id.
     */
    VehicleBO queryCacheVehicleById(String sessionId);

    /**
     * The result is an int code, not a boolean, so callers compare the number.
     */
    int vehicleInfomationCheck(String hardwareType, String softwareType, List<String> mapMD5List, VehicleBO vehicleBO);

    void updateVehicleCache(VehicleDTO vehicleDTO);

    VehicleBO getVehicleCacheInfoById(long vehicleId);

    VehicleBO getVehicleCacheInfoByName(String name);

    /**
     * Cache removal is keyed by session id, not by vehicle id.
     */
    void removeVehicleFromCache(String sessionId);

    List<VehiclePO> getVehicleList(Long domainId);

    List<VehicleBO> getActiveVehicles();

    void makeVehicleOnOrOff(String sessionId, boolean offLine); // 上线状态

    /**
     * orderChainId is primitive and always required. Position and carry state are boxed, so null may
     * be passed for them.
     */
    int finishedOrder(String sessionId, long orderChainId, List<OrderState> orderStates, Double x, Double y, Integer carryState); // 完成订单

    boolean updateVehicleProcState(String sessionId, VehicleProcStateEnum vehicleProcStateEnum); // 更新小车模式

    /**
     * Takes a numeric map id and a spot code (point) on that map.
     */
    int relocate(String sessionId, long newMapId, String point, Double x, Double y); // 重定位

    VehiclePO getVehicleById(long vehicleId);

    Page<VehiclePOExt> getVehiclePOList(VehicleVO vehicleVO);

    JSON insertVehicle(VehiclePOExt vehiclePOExt);

    VehiclePOExt getVehiclePOExtById(long id);


    List<ModelPO> getModelList(Long vehicleTypeId); // 获取车辆型号列表


    ModelPO getModeByModelId(Long modelId); // 获取车辆型号详情


    List<VehicleType> getVehicleTypeList();  // 获取车辆类型列表


    boolean deleteVehicle(Long vehicleId);  // 删除车辆信息

    boolean updateVehicleEnableState(Long vehicleId, Integer enableState);

    boolean updateVehicleBindDomain(Long vehicleId, Long domainId);

    boolean updateVehicleName(Long vehicleId, String name);

    JSONArray showVehiclesInfo(Long vehicleId, Long mapId); // 车辆信息初始化

    /**
     * isExistTask and carryState are primitive ints, so a caller must always supply values. mapId
     * and orderId are boxed and may be null.
     */
    VehicleBO vehicleReconnected(String macAddr, Double x, Double y, Long mapId, int isExistTask, int carryState, String ip, Long orderId);

    Page<VehicleWarnLogExt> getVehicleWarnLogExtPage(VehicleWarnLogVO vehicleWarnLogVO);

    List<WarnlogCountModel> getWarnStatistical(String startTime, String endTime, List<Long> vehicleIds);

    List<VehicleWarnList> getWarnList();

    boolean updateVehicleStatisticsData(VehicleStatisticsDataDTO vehicleStatisticsDataDTO, VehicleBO vehicleBO);

    boolean insertVehicleChargeTime(VehicleChargeTimePO vehicleChargeTimePO);

    /**
     * Start and end times arrive as strings, and this signature fixes no format for them.
     */
    boolean updateVehicleChargeTime(Long id, String startTime, String endTime);

    boolean enableVehicleChargeTime(Long id, boolean enable);

    boolean deleteVehicleChargeTime(Long id);

    List<VehicleChargeTimeBO> getVehicleChargeTimeList(VehicleChargeAndRestTimeVO vehicleChargeAndRestTimeVO);

    boolean batchUpdateChargeTimeType(List<Long> ids, int type);

    List<VehicleBindGroupPO> getVehicleBindGroup(Long vehicleId);

    boolean updateVehicleBindGroup(Long vehicleId, Long groupId);

    List<GroupPO> findGroupList(GroupVO groupVO);

    GroupPO addVehicleGroup(GroupPO groupPO);

    boolean updateGroup(GroupPO groupPO);

    boolean deleteGroup(GroupVO groupVO);

    boolean insertOrUpdateVehicleRestTime(VehicleRestTime vehicleRestTime);

    List<VehicleRestTimeDTO> getVehicleRestTime(VehicleChargeAndRestTimeVO vehicleChargeAndRestTimeVO);

    boolean deleteVehicleRestTime(Long restTimeId);

    /**
     * The boxed Long result may be null.
     */
    Long getVehicleBindDomainByMac(String mac);

    boolean setVehicleBindPoint(VehicleBindPoint vehicleBindPoint);

    List<VehicleBindPoint> getVehicleBindPoint(VehicleBindPoint vehicleBindPoint);

    boolean deleteVehicleBindPoint(Long pointId);

    ChargingStationPO getVehicleBindStation(Long vehicleId);

    boolean deleteVehicleBindStation(Long vehicleId);

    boolean insertVehicleBindStation(Long vehicleId, Long stationId);


    /**
     * The result map is keyed by Long. vehicleId is boxed and may be null.
     */
    Map<Long, VehicleStatisticsDataDTO> getVehicleStatisticsData(Long vehicleId);

}
