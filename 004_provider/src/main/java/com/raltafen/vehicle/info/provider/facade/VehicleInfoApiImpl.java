/*
 * Exposes vehicle operations as a remote service. It covers the vehicle connection lifecycle, the
 * live per-session vehicle record held by VehicleService's cache, relocation on a map, and
 * pass-through maintenance of vehicles, models, groups, charge and rest times, bound points and
 * stations. A vehicle first calls registerVehicle, which validates the MAC, domain and maps and
 * caches a new record in INITIALIZING under a fresh session id. vehicleInfomationCheck then moves
 * the record to CHECKED, and updateVehicleCache merges each later status report into it and
 * notifies every injected observer. removeVehicleFromCache parks the processing state in Redis for
 * one hour so that vehicleReconnected can restore it under a new session id, and the session-keyed
 * writers take a distributed lock on that id.
 */
package com.raltafen.vehicle.info.provider.facade;

import com.alibaba.dubbo.config.annotation.Reference;
import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.raltafen.common.redis.distributedLock.annotations.DistributedLock;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.model.Map;
import com.raltafen.map.info.model.Spot;
import com.raltafen.map.info.model.custom.DomainExt;
import com.raltafen.traffic.management.api.TrafficManagementApi;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.enums.OrderActionEnum;
import com.raltafen.vehicle.info.enums.OrderChainStateEnum;
import com.raltafen.vehicle.info.enums.VehicleEnableStateEnum;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.enums.VehicleStatusEnum;
import com.raltafen.vehicle.info.enums.WarnIdEnum;
import com.raltafen.vehicle.info.model.Order;
import com.raltafen.vehicle.info.model.OrderChain;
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
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderPO;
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
import com.raltafen.vehicle.info.provider.aop.AddConnectLog;
import com.raltafen.vehicle.info.provider.facade.observer.Observer;
import com.raltafen.vehicle.info.provider.service.OrderService;
import com.raltafen.vehicle.info.provider.service.VehicleGroupService;
import com.raltafen.vehicle.info.provider.service.VehicleService;
import com.raltafen.vehicle.info.provider.service.dispatch.DispatchService;
import com.raltafen.vehicle.info.provider.service.vehiclelog.VehicleWarnLogService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Published as a remote service whose protocol, version, registry and application ids are all
 * resolved from configuration placeholders.
 */
@Service(
        protocol = "${dubbo.protocol.id}", version = "${service.version}",
        registry = "${dubbo.registry.id}", application = "${dubbo.application.id}")
public class VehicleInfoApiImpl implements VehicleInfoApi {

    private static final Logger logger = LoggerFactory.getLogger(VehicleInfoApiImpl.class);

    @Resource
    VehicleService vehicleService;

    /**
     * All Observer<VehicleBO> beans in the context; compareAndUpdateVehicle calls each one with
     * the previous and the new record after the cache has been written.
     */
    @Resource
    List<Observer<VehicleBO>> vehicleObservers;

    @Resource
    DispatchService dispatchService;

    @Resource
    OrderService orderService;

    @Resource
    VehicleGroupService vehicleGroupService;

    /**
     * Remote map service, used for map MD5 values in the info check and for spot lookups by code
     * or by nearest coordinates in relocate.
     */
    @Reference(version = "${map.service.version}")
    MapInfoApi mapInfoApi;

    /**
     * Remote traffic service; relocate uses it to release every point the vehicle holds on the
     * target map before moving the vehicle there.
     */
    @Reference(version = "${traffic.management.version}")
    TrafficManagementApi trafficManagementApi;

    /**
     * Holds a vehicle's processing state under "proc-state-reserved::" plus the vehicle id,
     * written on removal with a one-hour expiry and read back by vehicleReconnected.
     */
    @Resource(name = "vehicleProcRedisTemplate")
    RedisTemplate<String,VehicleProcStateEnum> vehicleProcRedisTemplate;

    /**
     * Per-vehicle statistics under "vehicle-statistics-data:" plus the vehicle id, each entry
     * expiring one minute after its last write.
     */
    @Resource(name = "vehicleStatisticsRedisTemplate")
    RedisTemplate<String,VehicleStatisticsDataDTO> vehicleStatisticsRedisTemplate;

    /**
     * Largest allowed distance, exclusive, between a named relocation spot and the coordinates
     * reported with it, in map units.
     */
    @Value("${lanxin.max.distance}")
    private double maxDistance;

    @Resource
    VehicleWarnLogService vehicleWarnLogService;

    /**
     * 将新接入的车辆sessionId 存入车辆缓存
     * RCS会根据车辆的sessionId存储车辆的状态
     * @param macAddr
     * @return
     */
    @Override
    @AddConnectLog
    public VehicleRegisterOutMessage registerVehicle(String macAddr,String ip) {
        // Each check below returns at its first failure with only the warn id set and no vehicle
        // or domain attached, so a caller must inspect the warn id before using the rest of the
        // message.
        VehicleRegisterOutMessage outMessage = new VehicleRegisterOutMessage();
//        validate mac address
        VehiclePO vehiclePO = validateMacAddress(macAddr);
        if(vehiclePO == null){
            outMessage.setWarnId(WarnIdEnum.REGISTER_MAC_UNKNOWN.getCode());
            logger.warn("unknown mac address ["+macAddr+"]");
            return outMessage;
        }
//        validate repeat registration
        VehicleBO vehicleBO = vehicleService.getVehicleCacheInfoById(vehiclePO.getId());
        if(vehicleBO != null){
            logger.warn("this vehicle ["+vehicleBO.getPo().getId()+"] seeeionId [ "+vehicleBO.getDto().getSessionId()+" ]has accessed before");
            outMessage.setWarnId(WarnIdEnum.REGISTER_MULTI_CONNECT.getCode());
            return outMessage;
        }
        // Runs after the duplicate check, so a disabled vehicle that already has a cached record
        // is reported as a multiple connection rather than as disabled.
        if(!vehicleService.VehicleEnabled(vehiclePO)){
            logger.warn("this vehicle ["+vehiclePO.getId()+"] does not allow access");
            outMessage.setWarnId(WarnIdEnum.REGISTER_CONNECT_DISABLED.getCode());
            return outMessage; //not allow access
        }

//        validate vehicle bind domain
        DomainExt domian = getDomainExtByVehicleId(vehiclePO.getId());
        if(domian == null){
            logger.warn("this vehicle ["+vehiclePO.getId()+"] does not bind area");
            outMessage.setWarnId(WarnIdEnum.REGISTER_DOMAIN_UNBIND.getCode());
            return outMessage;
        }

        // The info check later walks these map ids, so a domain without maps is refused here
        // before any record is created.
        if(CollectionUtils.isEmpty(domian.getMapIds())){
            logger.warn("this vehicle ["+vehiclePO.getId()+"] does have available map ");
            outMessage.setWarnId(WarnIdEnum.REGISTER_NO_ENABLED_MAPS.getCode());
            return outMessage;
        }
        // The record gets a random session id and starts in INITIALIZING; relocate refuses
        // vehicles in that state until the info check has moved them on.
        VehicleBO  v = initializeVehicleBO(vehiclePO);
        v.setProcState(VehicleProcStateEnum.INITIALIZING);
        v.setBindDomainId(domian.getId());
        v.setIp(ip);
        // Once cached, the record is found by getVehicleCacheInfoById, so a second registerVehicle
        // for the same MAC fails until the record is removed.
        vehicleService.setVehicleToCache(v);
        outMessage.setVehicleBO(v);
        outMessage.setWarnId(WarnIdEnum.REGISTER_NO_ERROR.getCode());
        outMessage.setDomainExt(domian);
        return outMessage;
    }

    /**
     * Empty version strings leave the stored values unchanged, but the record is persisted on
     * every call either way.
     */
    private void updateVehicleHardwareAndSoftwareVersion(String hardwareVer,String softwareVer,VehiclePO vehiclePO){
        if(!StringUtils.isEmpty(hardwareVer)){
            vehiclePO.setHardwareVer(hardwareVer);
        }
        if(!StringUtils.isEmpty(softwareVer)){
            vehiclePO.setSoftwareVer(softwareVer);
        }
        vehicleService.updateVehicleHardwareAndSoftwareVersion(vehiclePO);
    }

    /**
     * Colons become hyphens before the lookup, so "AA:BB:CC:DD:EE:FF" is searched as
     * "AA-BB-CC-DD-EE-FF"; case and other separators are left untouched.
     */
    private VehiclePO validateMacAddress(String macAddress){
        Assert.isTrue(!StringUtils.isEmpty(macAddress),"illegal mac address");
        macAddress = macAddress.replaceAll(":","-");

        return vehicleService.getVehicleByMacAddr(macAddress);
    }

    /**
     * Sets only a new UUID session id and the persisted vehicle; the processing state, bound
     * domain and IP stay unset until the caller fills them in.
     */
    private VehicleBO initializeVehicleBO(VehiclePO vehiclePO){
        VehicleBO  v = new VehicleBO();
        VehicleDTO dto = new VehicleDTO();
        String sessionId = UUID.randomUUID().toString();
        dto.setSessionId(sessionId);
        v.setDto(dto);
        v.setPo(vehiclePO);
        return v;
    }

    private boolean CompatibilityOfSoftwareVersions(String softwareType){
//        todo check software version
        return true; }

    private boolean CompatibilityOfHardwareVersions(String hardwareType){
//        todo check hardware version
        return true; }

    /**
     * Locked on the session id; returns null when no record is cached for that session.
     */
    @Override
    @DistributedLock(key = "#sessionId")
    public VehicleBO queryCacheVehicleById(String sessionId) {
        VehicleBO v = vehicleService.getVehicleFromCache(sessionId);
        logger.debug("query sessionId ["+sessionId+"] value ["+v+"]");
        return v;
    }

    @Override
    public int vehicleInfomationCheck(String hardwareType, String softwareType, List<String> mapMD5List, VehicleBO vehicleBO) {
        if(!CompatibilityOfSoftwareVersions(softwareType)){
            logger.warn("this vehicle ["+vehicleBO.getPo().getId()+"] Software Version incompatibility");
            return WarnIdEnum.INFO_CHECK_SOFTWARE_NOT_COMPATIBLE.getCode();
        }

        if(!CompatibilityOfHardwareVersions(hardwareType)){
            logger.warn("this vehicle ["+vehicleBO.getPo().getId()+"] Hardware Version incompatibility");
            return WarnIdEnum.INFO_CHECK_HARDWARE_NOT_COMPATIBLE.getCode();
        }

        if(!CollectionUtils.isEmpty(mapMD5List)){
            // The domain is fetched again through the vehicle service rather than read from the
            // cached record.
            List<Long> mapIds = getDomainExtByVehicleId(vehicleBO.getPo().getId()).getMapIds();
            for (Long mapId : mapIds) {
                Map mapInfo = mapInfoApi.getMapInfo(mapId);
                if(!mapMD5List.contains(mapInfo.getMd5())){
                    logger.warn("this vehicle ["+vehicleBO.getPo().getId()+"] : mapMD5 ["+mapInfo.getMd5()+"] is not matching");
                    return WarnIdEnum.INFO_CHECK_MAPS_MISMATCH.getCode();
                }
            }
            // The record moves to CHECKED only after every map has matched, and the reported
            // versions are saved after that.
            updateVehicleProcState(vehicleBO.getDto().getSessionId(), VehicleProcStateEnum.CHECKED);

            updateVehicleHardwareAndSoftwareVersion(hardwareType,softwareType,vehicleBO.getPo());
            return WarnIdEnum.INFO_CHECK_NO_ERROR.getCode();
        }
        return WarnIdEnum.INFO_CHECK_MAPS_MISMATCH.getCode();
    }




    @Override
    public VehicleBO getVehicleCacheInfoById(long id) {
        return vehicleService.getVehicleCacheInfoById(id);
    }

    @Override
    public VehicleBO getVehicleCacheInfoByName(String name) {
        return vehicleService.getVehicleCacheInfoByName(name);
    }

    @Override
    @DistributedLock(key = "#sessionId",timeout = 3000L)
    public void makeVehicleOnOrOff(String sessionId, boolean offLine) {
        VehicleBO bo = queryCacheVehicleById(sessionId);
        if(bo != null){
            if (offLine && !VehicleProcStateEnum.OFF_LINE.equals(bo.getProcState())){
                logger.info("Make Vehicle["+bo.getPo().getId()+"] ["+bo.getProcState()+"] => OFF LINE");
                bo.setProcState(VehicleProcStateEnum.OFF_LINE);
                vehicleService.setVehicleToCache(bo);
            }else if(!offLine && VehicleProcStateEnum.OFF_LINE.equals(bo.getProcState())){
                logger.info("Make Vehicle["+bo.getPo().getId()+"] ["+bo.getProcState()+"] => ON LINE");
                bo.setProcState(VehicleProcStateEnum.UN_DISPATCHED);
                vehicleService.setVehicleToCache(bo);
            }
        }
    }

    @Override
    public int finishedOrder(String sessionId, long orderChainId, List<OrderState> states, Double x, Double y,Integer carryState) {
        // Finishing an order is handled entirely by the dispatch service, which receives the
        // reported order states, position and carry state.
        return dispatchService.finishedOrder(sessionId,orderChainId,states,x,y,carryState);
    }

    @Override
    public boolean updateVehicleProcState(String sessionId, VehicleProcStateEnum state) {
        return vehicleService.updateVehicleProcState(sessionId, state);
    }

    public List<VehiclePO> getVehicleList(Long factoryID) {
        FilterExample example = new FilterExample();
        return vehicleService.selectVehicleByExample(example);
    }

    @Override
    public List<VehicleBO> getActiveVehicles() {
        return vehicleService.getActiveVehicles();
    }

    /**
     * Lock per session so that concurrent reports cannot interleave the read and write of the
     * cached record. A null vehicle, or one of a session that is not cached, is ignored.
     */
    @Override
    @DistributedLock(key = "#vehicle.sessionId",timeout = 2000L)
    public void updateVehicleCache(VehicleDTO vehicle) {
        logger.debug("update Vehicle:" + vehicle);
        if(vehicle == null)
            return;
        VehicleBO oldRecord = vehicleService.getVehicleFromCache(vehicle.getSessionId());
        if(oldRecord == null){
            logger.info("can`t find the vehicle according to the session id["+vehicle.getSessionId()+"]");
            return;
        }
        // The merged record keeps the cached identity fields, and the old record is kept so that
        // observers can compare the two.
        VehicleBO newRecord = wrapToVehicleBO(vehicle,oldRecord);
        compareAndUpdateVehicle(oldRecord,newRecord);
    }

    /**
     * 转成实际存入cache的  VehicleBO 对象
     * 并且保证  VehicleDTO 里 返回的nextPoint 不会为空
     * @param dto
     * @param old
     * @return
     */
    private VehicleBO wrapToVehicleBO(VehicleDTO dto,VehicleBO old){
        if (StringUtils.isEmpty(dto.getNextPoint())){
            logger.debug("new next point is empty, use old one [ "+old.getDto().getNextPoint()+" ] instead");
            dto.setNextPoint(old.getDto().getNextPoint());
        }

        // Only the persisted vehicle, processing state, bound domain and IP are carried over from
        // the old record; every other field comes from the incoming report, which is also modified
        // in place.
        VehicleBO  v = new VehicleBO();
        v.setPo(old.getPo());
        v.setProcState(old.getProcState());
        v.setBindDomainId(old.getBindDomainId());
        v.setIp(old.getIp());
        // Enabled state is compared with the ordinal of ENABLE. For example, the first IDLE report
        // at time T stamps T, later IDLE reports keep T, and any non-idle report, dispatch or
        // disabling clears it to null, so the next idle period starts again from its own first
        // report.
        if(VehicleStatusEnum.IDLE.equals(dto.getStatus()) &&
                VehicleProcStateEnum.UN_DISPATCHED.equals(old.getProcState()) &&
                VehicleEnableStateEnum.ENABLE.ordinal() == old.getPo().getEnabledState()){
            //只有空闲、非关机、空闲车辆，且车辆未被禁用，其他状态idle time直接设为null
            //车辆空闲时间：在空闲状态、未退调度的情况下，开始count这个值；只要有一个改变，就要清空
            if( old.getDto().getIdleTime() == null) {
                dto.setIdleTime(System.currentTimeMillis());
            }else {
                dto.setIdleTime(old.getDto().getIdleTime());
            }
        }else {
            dto.setIdleTime(null);
        }
        v.setDto(dto);
        return  v;
    }


    private void compareAndUpdateVehicle(VehicleBO oldCache,VehicleBO newCache){
        // The cache is written before the observers run, so an observer that reads the cache sees
        // the new record. An exception from one observer stops the ones after it, while the cache
        // keeps the new record.
        vehicleService.setVehicleToCache(newCache);
        for (Observer<VehicleBO> observer : vehicleObservers) {
            observer.update(oldCache,newCache);
        }
    }

    @Override
    @DistributedLock(key = "#sessionId",timeout = 3000L)
    public void removeVehicleFromCache(String sessionId) {
        VehicleBO v = vehicleService.getVehicleFromCache(sessionId);
        if(v == null){
            logger.info("can`t find the vehicle according to the session id["+sessionId+"]");
            return;
        }
        // The processing state is reserved for one hour before the live record is deleted. A
        // reconnect after that hour finds no reserved state and falls back to the task flag it
        // reports.
        String cacheKey = "proc-state-reserved::"+v.getPo().getId();
        logger.info("save vehicle["+v.getPo().getId()+"] proc state :"+v.getProcState());
//        向RedisKey ="proc-state-reserved::"+车辆ID 的缓存添加一条记录
        vehicleProcRedisTemplate.opsForValue().set(cacheKey,v.getProcState(),1L, TimeUnit.HOURS);
        vehicleService.removeVehicleFromCache(sessionId);
    }

    @Override
    @DistributedLock(key = "#sessionId",timeout = 3000L)
    public int relocate(String sessionId, long mapId, String point, Double x, Double y) {
        VehicleBO vehicleBO = vehicleService.getVehicleFromCache(sessionId);
        if(vehicleBO == null || vehicleBO.getProcState().equals(VehicleProcStateEnum.INITIALIZING))
            return 2;

        // The state is set to CHECKED before the map and spot are validated, so any failure from
        // here on leaves the vehicle in CHECKED.
        vehicleService.updateVehicleProcState(sessionId, VehicleProcStateEnum.CHECKED);

        Map mapInfo = mapInfoApi.getMapInfo(mapId);
        if(mapInfo == null)
            return 3;
        Spot relocateSpot =null;
        if(point == null||point.length()==0){
            if(x!=null&&y!=null){
                // With no point code, the nearest spot to the given coordinates is used; one
                // missing coordinate gives code 5.
                relocateSpot = mapInfoApi.findNearestSpot(mapId,x,y);
                if (relocateSpot == null){
                    logger.warn("Can't match to the target point according to coordinates");
                    return 4;
                }
            }else {
                return 5;
            }
        }else {
            Spot spot = mapInfoApi.getSpotByCode(mapId, point);
            if (spot == null) {
                return 4;
            }else {
                if(x!=null&&y!=null) {
                    // Euclidean distance between the spot and the reported position; for a spot at
                    // (10,10) and a report of (13,14), the distance is 5, which is accepted only
                    // when maxDistance exceeds 5.
                    double distance =Math.sqrt(Math.pow(spot.getX()-x, 2)+ Math.pow(spot.getY()-y, 2));
                    if (distance < maxDistance) {
                        relocateSpot =spot;
                    } else {
                        logger.warn("The selected relocateSpot does not match the coordinates");
                        return 4;
                    }
                }else {
                    relocateSpot =spot;
                }
            }
        }
        try{
            // Points are released on the target map under the vehicle id as a string; any
            // exception here aborts with code 6 before the record is changed.
            trafficManagementApi.releaseVehicleAllOccupiedPoints(String.valueOf(vehicleBO.getPo().getId()),mapId);
        }catch (Exception e){
            logger.warn("relocate vehicle failed cause can not release point",e);
            return 6;
        }

        vehicleBO.getDto().setNextPoint(relocateSpot.getCode());
        // Reported coordinates take priority over the spot's own coordinates, so the record keeps
        // the vehicle's real offset from the spot.
        vehicleBO.getDto().setX(x!=null?x:relocateSpot.getX());
        vehicleBO.getDto().setY(y!=null?y:relocateSpot.getY());
        vehicleBO.getDto().setMapId(mapId);
        // The moved record is written first and the state is then set to UN_DISPATCHED through the
        // service as a separate update.
        vehicleService.setVehicleToCache(vehicleBO);
        vehicleService.updateVehicleProcState(sessionId, VehicleProcStateEnum.UN_DISPATCHED);
        return 0;
    }

    @Override
    public VehiclePO getVehicleById(long vehicleId) {
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("ID",vehicleId);
        List<VehiclePO> vehiclePOList = vehicleService.selectVehicleByExample(example);
        return CollectionUtils.isEmpty(vehiclePOList)?null:vehiclePOList.get(0);
    }

    @Override
    public Page<VehiclePOExt> getVehiclePOList(VehicleVO vehicleVO) {
        return vehicleService.getVehiclePOList(vehicleVO);
    }

    @Override
    public JSON insertVehicle(VehiclePOExt vehiclePOExt) {
        logger.info("insert vehicle" + vehiclePOExt);
        return vehicleService.insertVehicle(vehiclePOExt);
    }

    @Override
    public VehiclePOExt getVehiclePOExtById(long id) {
        return vehicleService.getVehiclePOExtById(id);
    }

    @Override
    public List<ModelPO> getModelList(Long vehicleTypeId) {
        // A null type id leaves the filter empty, so models of every vehicle type are returned.
        FilterExample example = new FilterExample();
        if (vehicleTypeId!=null){
            example.createCriteria().andFieldEqualTo("VEHICLE_TYPE_ID",vehicleTypeId);
        }
        return vehicleService.getModelList(example);
    }

    @Override
    public ModelPO getModeByModelId(Long modelId) {
        // Returns the first model with this id, or null when there is none.
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("ID",modelId);
        List<ModelPO> list = vehicleService.getModelList(example);
        return CollectionUtils.isEmpty(list)?null:list.get(0);
    }

    @Override
    public List<VehicleType> getVehicleTypeList() {
        return vehicleService.getVehicleTypeList(new FilterExample());
    }

    @Override
    public boolean deleteVehicle(Long vehicleId) {
        logger.info("delete vehicle["+vehicleId+"]");
        return vehicleService.deleteVehicle(vehicleId);
    }

    @Override
    public boolean updateVehicleEnableState(Long vehicleId, Integer state) {
        return vehicleService.updateVehicleEnableState(vehicleId,state);
    }

    @Override
    public boolean updateVehicleBindDomain(Long vehicleId,Long domainId) {
        return vehicleService.updateVehicleBindDomain(vehicleId,domainId);
    }

    @Override
    public boolean updateVehicleName(Long vehicleId,String vehicleName) {
        return vehicleService.updateVehicleName(vehicleId,vehicleName);
    }

    @Override
    @AddConnectLog
    public VehicleBO vehicleReconnected(String macAddr, Double x, Double y, Long mapId, int isExistTask,int carryState,String ip,Long orderId) {
        VehiclePO vehiclePO = validateMacAddress(macAddr);
        if(vehiclePO == null){
            logger.warn("can`t find vehicle according to macAddr :"+macAddr);
            return null;
        }
        // A vehicle with no bound domain is refused before its live entry is touched.
        DomainExt domian = getDomainExtByVehicleId(vehiclePO.getId());
        if(domian == null){
            logger.warn("this vehicle ["+vehiclePO.getId()+"] does not bind area");
            return null;
        }
        String cacheKey = "proc-state-reserved::"+vehiclePO.getId();

        VehicleProcStateEnum procState = null;
//        此处不判断之前车辆是否重复登陆
//        如果有重复登陆需要删除旧sessionId的车辆信息
        VehicleBO old = vehicleService.getVehicleCacheInfoById(vehiclePO.getId());
        if(old!=null){
            vehicleService.removeVehicleFromCache(old.getDto().getSessionId());
            procState = old.getProcState();
        }else {
            procState = vehicleProcRedisTemplate.opsForValue().get(cacheKey);
        }
        // Every reconnect gets a new session id, so clients holding the old id no longer find the
        // vehicle.
        VehicleBO  vehicleBO = initializeVehicleBO(vehiclePO);
        vehicleBO.getDto().setX(x);
        vehicleBO.getDto().setY(y);
        vehicleBO.getDto().setMapId(mapId);
        vehicleBO.getDto().setCarryState(carryState);

        vehicleBO.setBindDomainId(domian.getId());
        vehicleBO.setIp(ip);
        // A known earlier state is restored when its ordinal precedes UN_DISPATCHED or it is
        // CHARGING; for example, a vehicle removed while CHARGING comes back CHARGING within the
        // hour and its task flag is ignored. A reserved value that is not restored stays in Redis
        // until it expires.
        if(procState!=null && (procState.ordinal() < VehicleProcStateEnum.UN_DISPATCHED.ordinal() ||
                procState.ordinal() == VehicleProcStateEnum.CHARGING.ordinal())) {
            vehicleBO.setProcState(procState);
            vehicleProcRedisTemplate.delete(cacheKey);
        }else if(isExistTask == 1){
            // With a reported task, the vehicle resumes DISPATCHING unless checkOrder finds the
            // order already confirmed and no longer executing.
            if (checkOrder(orderId)) {
                vehicleBO.setProcState(VehicleProcStateEnum.DISPATCHING);
            }else {
                //订单已结束或退订
                logger.info("vehicle {} reconnect order {} is mismatch",vehiclePO.getId(),orderId);
                vehicleBO.setProcState(VehicleProcStateEnum.UN_DISPATCHED);
            }
        }else if(isExistTask == 0){
            vehicleBO.setProcState(VehicleProcStateEnum.UN_DISPATCHED);
        }else {
            logger.info("unknow Reconnected isExistTask state :  "+isExistTask+ "  from vehicle : "+vehiclePO.getId());
            // Any task flag other than 0 or 1 leaves the vehicle in CHECKED, so it is neither
            // resumed nor offered for dispatch.
            vehicleBO.setProcState(VehicleProcStateEnum.CHECKED);
        }
        vehicleService.setVehicleToCache(vehicleBO);
        return vehicleBO;
    }

    /**
     * Only rejects an order whose action is RCS_CONFIRM and whose status is not EXECUTING. A null
     * or zero id, or an id with no stored order, counts as a match, as does any order with a
     * different action.
     */
    private boolean checkOrder(Long orderId){
        if(orderId==null || orderId==0){
            return true;
        }
        List<OrderPO> orders =  orderService.getOrdersById(Lists.newArrayList(orderId));
        if(CollectionUtils.isEmpty(orders)){
            //订单不存在
            return true;
        }
        OrderPO orderPO = orders.get(0);
        return orderPO.getAction() != OrderActionEnum.RCS_CONFIRM.getCode() || orderPO.getStatus() == Order.OrderStateEnum.EXECUTING.ordinal();
    }

    @Override
    public Page<VehicleWarnLogExt> getVehicleWarnLogExtPage(VehicleWarnLogVO vo) {
        return vehicleWarnLogService.getVehicleWarnLogExtPage(vo);
    }

    @Override
    public List<WarnlogCountModel> getWarnStatistical(String stateTime, String endTime, List<Long> vehicleIdList) {
        return vehicleWarnLogService.getWarnStatistical(stateTime,endTime,vehicleIdList);
    }

    @Override
    public List<VehicleWarnList> getWarnList() {
        return vehicleWarnLogService.getWarnList();
    }

    @Override
    public boolean updateVehicleStatisticsData(VehicleStatisticsDataDTO statisticsDataDTO,VehicleBO vehicleBO) {
        Long vehicleId = vehicleBO.getPo().getId();
        statisticsDataDTO.setVehicleId(vehicleId);
        String cacheKey = "vehicle-statistics-data:" +vehicleId;
            vehicleStatisticsRedisTemplate.opsForValue().set(cacheKey,statisticsDataDTO,1L, TimeUnit.MINUTES);
        return true;
    }

    @Override
    public boolean insertVehicleChargeTime(VehicleChargeTimePO vehicleChargeTimePO) {
        return vehicleService.insertVehicleChargeTime(vehicleChargeTimePO);
    }

    @Override
    public boolean updateVehicleChargeTime(Long id, String startTime, String endTime) {
        return vehicleService.updateVehicleChargeTime(id,startTime,endTime);
    }

    @Override
    public boolean enableVehicleChargeTime(Long id, boolean enable) {
        return vehicleService.enableVehicleChargeTime(id,enable);
    }

    @Override
    public boolean deleteVehicleChargeTime(Long id) {
        return vehicleService.deleteVehicleChargeTime(id);
    }

    @Override
    public List<VehicleChargeTimeBO> getVehicleChargeTimeList(VehicleChargeAndRestTimeVO vehicleChargeAndRestTimeVO) {
        return vehicleService.getVehicleChargeTimeList(vehicleChargeAndRestTimeVO);
    }

    @Override
    public boolean batchUpdateChargeTimeType(List<Long> ids, int type) {
        return vehicleService.batchUpdateChargeTimeType(ids,type);
    }

    @Override
    public List<VehicleBindGroupPO> getVehicleBindGroup(Long vehicleId) {
        return vehicleGroupService.getVehicleBindGroup(vehicleId);
    }

    @Override
    public boolean updateVehicleBindGroup(Long vehicleId, Long groupId) {
        return vehicleGroupService.updateVehicleBindGroup(vehicleId,groupId);
    }

    @Override
    public List<GroupPO> findGroupList(GroupVO groupVO) {
        return vehicleGroupService.findGroupList(groupVO);
    }

    @Override
    public GroupPO addVehicleGroup(GroupPO groupPO) {
        return vehicleGroupService.addVehicleGroup(groupPO);
    }

    @Override
    public boolean updateGroup(GroupPO groupPO) {
        return vehicleGroupService.updateGroup(groupPO);
    }

    @Override
    public boolean deleteGroup(GroupVO groupVO) {
        return vehicleGroupService.deleteGroup(groupVO);
    }

    @Override
    public boolean insertOrUpdateVehicleRestTime(VehicleRestTime vehicleRestTime) {
        if (vehicleRestTime.getEnable()==null){
            vehicleRestTime.setEnable(true);
        }
        if(vehicleRestTime.getInterrupt()==null){
            vehicleRestTime.setInterrupt(true);
        }
        vehicleRestTime.setUpdateTime(new Date());
        return vehicleService.insertOrUpdateVehicleRestTime(vehicleRestTime);
    }

    @Override
    public List<VehicleRestTimeDTO> getVehicleRestTime(VehicleChargeAndRestTimeVO vehicleChargeAndRestTimeVO) {
        return vehicleService.getVehicleRestTime(vehicleChargeAndRestTimeVO);
    }

    @Override
    public boolean deleteVehicleRestTime(Long id) {
        return vehicleService.deleteVehicleRestTime(id);
    }

    /**
     * True when at least one order chain for this worker in this domain has EXECUTING status.
     */
    private boolean isDispatching(Long vehicleId,Long domianId){
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria =example.createCriteria();
        criteria.andFieldEqualTo("WORKER_ID",vehicleId);
        criteria.andFieldEqualTo("DOMAIN_ID",domianId);
        criteria.andFieldEqualTo("STATUS",OrderChainStateEnum.EXECUTING.ordinal());
        List<OrderChainPO> orderChainPOList = orderService.getOrderChainByExample(example);
        return !CollectionUtils.isEmpty(orderChainPOList);
    }

    @Override
    public JSONArray showVehiclesInfo(Long vehicleId,Long mapId) {
        JSONArray arr = new JSONArray();
        List<VehicleBO> vehicles = new ArrayList<>();
        if (vehicleId != null && mapId == null) {
            VehicleBO vehicleBO =  getVehicleCacheInfoById(vehicleId);
            if(vehicleBO != null) {
                vehicles.add(vehicleBO);
            }
        } else if (vehicleId == null && mapId != null) {
            List<VehicleBO> allVehicles = vehicleService.getActiveVehicles();
            if (!CollectionUtils.isEmpty(allVehicles)) {
                vehicles = allVehicles.stream()
                        .filter(vehicleBO -> vehicleBO.getDto().getMapId() == mapId)
                        .collect(Collectors.toList());
            }
        }
        if(!CollectionUtils.isEmpty(vehicles)) {
            // Statistics for every vehicle are loaded once and then looked up by id; a missing
            // entry or a null temperature is reported as 0.0.
            java.util.Map<Long,VehicleStatisticsDataDTO> statisticsDataMap = getVehicleStatisticsData(null);
            for (VehicleBO v : vehicles) {
                Long id = v.getPo().getId();
                JSONObject o = new JSONObject();
                o.put("code", v.getPo().getName());
                o.put("vx", v.getDto().getVx());
                o.put("vth", v.getDto().getVth());
                o.put("ele", v.getDto().getEle());
                // Status and isWorking are omitted when no status has been reported; isWorking is
                // true for any status other than IDLE.
                if (v.getDto().getStatus() != null) {
                    o.put("status", v.getDto().getStatus().getMessage());
                    o.put("isWorking", !v.getDto().getStatus().equals(VehicleStatusEnum.IDLE));
                }
                o.put("sessionId", v.getDto().getSessionId());
                o.put("x", v.getDto().getX());
                o.put("y", v.getDto().getY());
                o.put("dir", v.getDto().getDir());
                o.put("id", id);
                o.put("enabledState", v.getPo().getEnabledState());
                o.put("warnId", v.getDto().getWarnId());
                // Empty point codes are left out of the object rather than sent as empty strings.
                if (!StringUtils.isEmpty(v.getDto().getPrePoint()))
                    o.put("prePoint", v.getDto().getPrePoint());
                if (!StringUtils.isEmpty(v.getDto().getNextPoint()))
                    o.put("nextPoint", v.getDto().getNextPoint());
                o.put("target", v.getDto().getTargetName());
                VehicleStatisticsDataDTO statisticsDataDTO = statisticsDataMap.get(id);
                o.put("temperature", statisticsDataDTO != null && statisticsDataDTO.getTemperature() != null ? statisticsDataDTO.getTemperature() : 0.0);
                // A null carry state counts as not loaded; any positive value counts as loaded.
                o.put("isLoad",v.getDto().getCarryState()!=null && v.getDto().getCarryState()>0);
                arr.add(o);
            }
        }
        return arr;
    }

    private DomainExt getDomainExtByVehicleId(long id){
        return vehicleService.getDomainExt(id);
    }

    /**
     * Orders chains by descending priority; for priorities 3 and 7 the result is positive, so the
     * chain with priority 7 sorts first.
     */
    private class OrderChainComparator implements Comparator<OrderChain>{

        @Override
        public int compare(OrderChain o1, OrderChain o2) {
            return o2.getPriority() - o1.getPriority();
        }
    }

    @Override
    public Long getVehicleBindDomainByMac (String macAddress){
        VehiclePO vehicleByMacAddr = validateMacAddress(macAddress);
        if (null != vehicleByMacAddr){
            VehiclePOExt vehiclePOExtById = vehicleService.getVehiclePOExtById(vehicleByMacAddr.getId());
            return vehiclePOExtById != null ? vehiclePOExtById.getDomainId() : null;
        }
        return null;
    }

    @Override
    public boolean setVehicleBindPoint(VehicleBindPoint vehicleBindPoint) {
        return vehicleService.setVehicleBindPoint(vehicleBindPoint);
    }

    @Override
    public List<VehicleBindPoint> getVehicleBindPoint(VehicleBindPoint vehicleBindPoint) {
        // A query without a vehicle id returns an empty list without reaching the service.
        if(vehicleBindPoint.getVehicleId()==null){
            return Lists.newArrayList();
        }
        return vehicleService.getVehicleBindPoint(vehicleBindPoint);
    }

    @Override
    public boolean deleteVehicleBindPoint(Long id) {
        return vehicleService.deleteVehicleBindPoint(id);
    }

    @Override
    public ChargingStationPO getVehicleBindStation(Long vehicleId) {
        return vehicleService.getVehicleBindStation(vehicleId);
    }

    @Override
    public boolean deleteVehicleBindStation(Long id) {
        return vehicleService.deleteVehicleBindStation(id);
    }

    @Override
    public boolean insertVehicleBindStation(Long vehicleId, Long stationId) {
        return vehicleService.insertVehicleBindStation(vehicleId,stationId);
    }

    @Override
    public java.util.Map<Long, VehicleStatisticsDataDTO> getVehicleStatisticsData(Long vehicleId) {
        java.util.Map<Long, VehicleStatisticsDataDTO> map = new HashMap<>();

            if (vehicleId!=null){
                String cacheKey = "vehicle-statistics-data:"+vehicleId;
                map.put(vehicleId, vehicleStatisticsRedisTemplate.opsForValue().get(cacheKey));
            }else{
                String cacheKey ="vehicle-statistics-data:*";
                Set<String> keys = vehicleStatisticsRedisTemplate.keys(cacheKey);
                if(!CollectionUtils.isEmpty(keys)) {
                    map = vehicleStatisticsRedisTemplate.opsForValue().multiGet(keys).stream().filter(data -> data != null)
                            .collect(Collectors.toMap(VehicleStatisticsDataDTO::getVehicleId, Function.identity()));
                }
            }
        return map;
    }

}
