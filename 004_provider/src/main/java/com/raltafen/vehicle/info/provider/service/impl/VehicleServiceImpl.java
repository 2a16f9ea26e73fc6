/*
 * Manages vehicle records across a database, a Redis cache of live vehicle sessions and several
 * remote services. A live vehicle sits in Redis under "vehicle:" plus its session id with a
 * one-minute expiry, so it counts as active only while its entry keeps being rewritten.
 * getActiveVehicles scans those keys, and lookups by id or name, the online flag and
 * dispatch-candidate selection all build on that scan. Database changes to a vehicle row are
 * copied into its cached copy through the self proxy, so the distributed lock keyed by session id
 * applies. Enable-state and proc-state changes trigger dispatch, order cancellation or release of
 * traffic and station resources. Rest times are cached in memory behind per-vehicle locks, and
 * charge windows are checked against the current clock time.
 */
package com.raltafen.vehicle.info.provider.service.impl;

import com.alibaba.dubbo.common.utils.CollectionUtils;
import com.alibaba.dubbo.common.utils.StringUtils;
import com.alibaba.dubbo.config.annotation.Reference;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageRowBounds;
import com.google.common.collect.Lists;
import com.raltafen.common.redis.distributedLock.annotations.DistributedLock;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.device.management.api.InnerDeviceManagementApi;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.model.Spot;
import com.raltafen.map.info.model.custom.DomainExt;
import com.raltafen.map.info.param.QueryDomainParam;
import com.raltafen.traffic.management.api.TrafficManagementApi;
import com.raltafen.vehicle.info.dal.dao.ModelPOMapper;
import com.raltafen.vehicle.info.dal.dao.StationVehiclePOMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleBindGroupPOMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleBindPointMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleChargeTimePOMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleDomainMapper;
import com.raltafen.vehicle.info.dal.dao.VehiclePOMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleRestTimeMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleTypeMapper;
import com.raltafen.vehicle.info.dal.dao.custom.VehicleChargeTimeCustomMapper;
import com.raltafen.vehicle.info.dal.dao.custom.VehicleCustomMapper;
import com.raltafen.vehicle.info.dal.dao.custom.VehicleRestTimeCustomMapper;
import com.raltafen.vehicle.info.enums.ChargeTimeTypeEnum;
import com.raltafen.vehicle.info.enums.OrderChainStateEnum;
import com.raltafen.vehicle.info.enums.VehicleEnableStateEnum;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.bo.VehicleChargeTimeBO;
import com.raltafen.vehicle.info.model.dto.VehicleRestTimeDTO;
import com.raltafen.vehicle.info.model.po.ModelPO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.StationVehiclePO;
import com.raltafen.vehicle.info.model.po.VehicleBindPoint;
import com.raltafen.vehicle.info.model.po.VehicleChargeTimePO;
import com.raltafen.vehicle.info.model.po.VehicleDomain;
import com.raltafen.vehicle.info.model.po.VehiclePO;
import com.raltafen.vehicle.info.model.po.VehiclePOExt;
import com.raltafen.vehicle.info.model.po.VehicleRestTime;
import com.raltafen.vehicle.info.model.po.VehicleType;
import com.raltafen.vehicle.info.model.vo.VehicleChargeAndRestTimeVO;
import com.raltafen.vehicle.info.model.vo.VehicleVO;
import com.raltafen.vehicle.info.provider.service.OrderService;
import com.raltafen.vehicle.info.provider.service.VehicleService;
import com.raltafen.vehicle.info.provider.service.dispatch.DispatchService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description 车辆服务实现类
 */
@Component
public class VehicleServiceImpl implements VehicleService {
	private static Logger logger = LoggerFactory.getLogger(VehicleServiceImpl.class);
	@Resource
	VehiclePOMapper vehiclePOMapper;
	/**
	 * Values are whole VehicleBO objects under keys "vehicle:" plus session id; setVehicleToCache
	 * is the only writer shown and removeVehicleFromCache the only explicit delete.
	 */
	@Resource(name = "vehicleRedisTemplate")
	RedisTemplate<String, VehicleBO> vehicleRedisTemplate;
	@Resource
	DispatchService dispatchService;
	/**
	 * This bean through its proxy, so that its own calls of locked methods take the lock too.
	 */
	@Resource
	VehicleService vehicleService;
	@Resource
	VehicleDomainMapper vehicleDomainMapper;
	@Resource
	VehicleCustomMapper vehicleCustomMapper;
	@Resource
	ModelPOMapper modelPOMapper;
	@Resource
	VehicleTypeMapper vehicleTypeMapper;
	@Resource
	OrderService orderService;
	@Resource
	VehicleChargeTimePOMapper vehicleChargeTimePOMapper;
	@Resource
	VehicleChargeTimeCustomMapper vehicleChargeTimeCustomMapper;
	@Resource
	VehicleRestTimeMapper vehicleRestTimeMapper;
	@Resource
	VehicleBindGroupPOMapper vehicleBindGroupPOMapper;
	@Resource
	VehicleBindPointMapper vehicleBindPointMapper;
	/**
	 * Remote service references whose version is resolved from a configuration property; traffic,
	 * map and device calls below go over these.
	 */
	@Reference(version = "${traffic.management.version}")
	TrafficManagementApi trafficManagementApi;
	@Resource
	StationVehiclePOMapper stationVehiclePOMapper;
	@Reference(version = "${map.service.version}")
	MapInfoApi mapInfoApi;
	@Resource
	VehicleRestTimeCustomMapper vehicleRestTimeCustomMapper;

	/**
	 * In-memory rest-time rows keyed by vehicle id; every read and write below happens inside the
	 * per-vehicle lock from getRestTimeLock. Those locks differ between vehicles, so the map itself
	 * is concurrent.
	 */
	private Map<Long, VehicleRestTime> map = new ConcurrentHashMap<>();

	/**
	 * Prefix for the per-vehicle monitor strings built in getRestTimeLock; appending the vehicle
	 * id gives each vehicle its own string.
	 */
	private final String TIME_LOCK_PREFIX = "rest_lock:";

	@Reference(version = "${device.management.version}")
	InnerDeviceManagementApi innerDeviceManagementApi;

	/**
	 * Returns the first matching row, or null when the MAC is unknown; duplicates are only logged,
	 * and the first row in the mapper's result order wins.
	 */
	@Override
	public VehiclePO getVehicleByMacAddr(String macAddr) {
		FilterExample example = new FilterExample();
		example.createCriteria().andFieldEqualTo("MAC_ADDR",macAddr);
		List<VehiclePO> vehicles = vehiclePOMapper.selectByExample(example);
		if (CollectionUtils.isEmpty(vehicles)) {
			logger.warn("No such mac address [" + macAddr + "]");
			return null;
		}
		if (vehicles.size() >= 2) {
			logger.warn("Duplicated mac address [" + macAddr + "]");
		}
		return vehicles.get(0);
	}

	@Override
	public void setVehicleToCache(VehicleBO v) {
		if (v == null) {
			logger.warn("can not update null vehicleBO");
			return;
		}
		// The DTO must be non-null, since its session id forms the key.
		String cacheKey = "vehicle:" + v.getDto().getSessionId();
		logger.debug("set vehicle to cache:" + v);
		// The one-minute expiry makes the entry vanish unless it is written again within the
		// minute, which is what limits getActiveVehicles to recently refreshed sessions.
		vehicleRedisTemplate.opsForValue().set(cacheKey, v, 1, TimeUnit.MINUTES);
	}

	@Override
	public void removeVehicleFromCache(String sessionId) {
		String cacheKey = "vehicle:" + sessionId;
		vehicleRedisTemplate.delete(cacheKey);
		logger.info("remove vehicle from cache, session Id[" + sessionId + "]");
	}

	@Override
	public VehicleBO getVehicleFromCache(String sessionId) {
		String cacheKey = "vehicle:" + sessionId;
		return vehicleRedisTemplate.opsForValue().get(cacheKey);
	}

	@Override
	public List<VehiclePO> selectVehicleByExample(FilterExample example) {
		return vehiclePOMapper.selectByExample(example);
	}

	@Override
	public List<VehicleBO> getActiveVehicles() {
		List<VehicleBO> vehicles = null;
		// Pattern scan over the whole key space; every "active" lookup in this class costs one
		// such scan plus a bulk read.
		Set<String> keys = this.vehicleRedisTemplate.keys("vehicle:*");
		if (CollectionUtils.isNotEmpty(keys)) {
			// A key that expires between the scan and multiGet comes back as a null value, which
			// is why nulls are filtered out.
			vehicles = vehicleRedisTemplate.opsForValue().multiGet(keys);
			return vehicles.stream().filter(vehicleBO -> vehicleBO != null).collect(Collectors.toList());
		}
		return Lists.newArrayList();
	}

	/**
	 * 满足当前调度需求的车辆有两类
	 * 1.当前域内已启用的未调度车
	 * 2.调度中、但正在执行当前域内休息调度链的车辆
	 */
	@Override
	public List<VehicleBO> getCanDispatchVehicle(long domainId) {
		// The going-to-rest candidates are picked from the full active list before the filter
		// below, because they are DISPATCHING and the filter would drop them.
		List<VehicleBO> vehicles = getActiveVehicles();
		List<VehicleBO> goRestingVehicles = this.chooseGoRestingVehicles(vehicles, domainId);
		//去除其他域下未调度的车
		vehicles = vehicles
		        .stream()
		        .filter(vehicleBO -> vehicleBO.getProcState().equals(
				        VehicleProcStateEnum.UN_DISPATCHED)
		        && vehicleBO.getPo().getEnabledState() == VehicleEnableStateEnum.ENABLE.ordinal())
		        .filter(vehicle -> vehicle.getBindDomainId()==domainId).collect(Collectors.toList());
		// The filtered list holds only UN_DISPATCHED vehicles and the added list only DISPATCHING
		// ones, so the two never share a vehicle through state alone.
		vehicles.addAll(goRestingVehicles);
		return vehicles;
	}

	/**
	 * Finds DISPATCHING cached vehicles that are the worker of an executing order chain in the
	 * given domain. toMap throws IllegalStateException if two cached DISPATCHING entries share a
	 * vehicle id, so each vehicle id is expected to appear in the cache at most once.
	 */
	private List<VehicleBO> chooseGoRestingVehicles(List<VehicleBO> vehicles, long domainId) {
		List<VehicleBO> ret = Lists.newArrayList();
		//选出调度中的车辆
		Map<Long, VehicleBO> dispatchVehicleMap = vehicles.stream()
				.filter(s -> VehicleProcStateEnum.DISPATCHING.equals(s.getProcState()))
				.collect(Collectors.toMap(s -> s.getPo().getId(), Function.identity()));

		// The order-chain query runs only when at least one vehicle is dispatching; otherwise an
		// empty list is returned without a remote call.
		if (CollectionUtils.isNotEmpty(dispatchVehicleMap.entrySet())) {
			//选出车辆正在执行的调度工单
			FilterExample example = new FilterExample();
			FilterExample.Criteria criteria = example.createCriteria();
			// Chains must be EXECUTING, have COME_FROM equal to 100 and belong to the requested
			// domain.
			criteria.andFieldEqualTo("STATUS", OrderChainStateEnum.EXECUTING.ordinal());
			criteria.andFieldEqualTo("COME_FROM", 100);
			criteria.andFieldEqualTo("DOMAIN_ID", domainId);
			List<OrderChainPO> restingOCs = orderService.getOrderChainByExample(example);

			// Each chain's worker id is used as a vehicle id; chains whose worker is not a cached
			// DISPATCHING vehicle are skipped, and a vehicle that is worker of two matching chains
			// appears twice.
			ret = restingOCs
			        .stream()
			        .filter(s -> dispatchVehicleMap.get(s.getWorkerId()) != null)
			        .map(s -> dispatchVehicleMap.get(s.getWorkerId())).collect(Collectors.toList());
		}

		return ret;
	}

	/**
	 * Read-modify-write of the cached BO under a lock on the session id (60 s timeout), so two
	 * state changes for one session cannot overwrite each other. Returns false when the session
	 * has expired from the cache.
	 */
	@Override
	@DistributedLock(key = "#sessionId", timeout = 60000L)
	public boolean updateVehicleProcState(String sessionId, VehicleProcStateEnum state) {
		VehicleBO vehicleBO = getVehicleFromCache(sessionId);
		if (vehicleBO == null) {
			logger.info("can not find this session id [" + sessionId + "] in cache");
			return false;
		}
		logger.info("vehicle[" + vehicleBO.getPo().getId() + "] proc state changed:" + vehicleBO.getProcState() + "=>"
				+ state);
		vehicleBO.setProcState(state);
		// The cache is written before dispatching, so any cache read made during dispatch already
		// shows the new state.
		setVehicleToCache(vehicleBO);
		// A vehicle returning to UN_DISPATCHED triggers dispatch for its bound domain so it can
		// take waiting work.
		if (state.equals(VehicleProcStateEnum.UN_DISPATCHED)) {
			dispatchService.dispatch(vehicleBO.getBindDomainId());
		}
		return true;
	}

	/**
	 * Replaces the whole PO inside the cached BO and resets its one-minute expiry; does nothing
	 * when the session is no longer cached. Callers in this class go through the proxy so the lock
	 * is taken.
	 */
	@Override
	@DistributedLock(key = "#sessionId")
	public void updateVehiclePoToCache(String sessionId, VehiclePO po) {
		VehicleBO v = getVehicleFromCache(sessionId);
		if (v == null) {
			logger.info("can not find the vehicle according to the session id[" + sessionId + "]");
			return;
		}
		v.setPo(po);
		setVehicleToCache(v);
	}

	/**
	 * Returns true for every input; the PO is not inspected.
	 */
	@Override
	public boolean VehicleEnabled(VehiclePO vehiclePO) {
		return true;
	}

	/**
	 * The id is a vehicle id: the first domain-binding row for it gives a single domain id, which
	 * is looked up in the map service with a null second argument. Returns null when the vehicle
	 * has no binding or the service returns no page or an empty page.
	 */
	@Override
	public DomainExt getDomainExt(long id) {
		FilterExample example = new FilterExample();
		example.createCriteria().andFieldEqualTo("VEHICLE_ID", id);
		List<VehicleDomain> vehicleDomains = vehicleDomainMapper.selectByExample(example);
		if (!CollectionUtils.isEmpty(vehicleDomains)) {
			QueryDomainParam queryDomainParam = new QueryDomainParam();
			List<Long> domainIds = Lists.newArrayList();
			domainIds.add(vehicleDomains.get(0).getDomainId());
			queryDomainParam.setDomainIds(domainIds);
			Page<DomainExt> page = mapInfoApi.getDomainExtList(queryDomainParam, null);
			if (page != null && !CollectionUtils.isEmpty(page.getData())) {
				return page.getData().get(0);
			}
		}
		return null;
	}

	/**
	 * Builds the filter, then pages only when both page number and size are given. Group handling:
	 * null groupIds adds no group condition; an empty set keeps only ungrouped vehicles; a set
	 * such as {3} gives (filters AND group IS NULL) OR (filters AND group IN (3)), so ungrouped
	 * vehicles are always included.
	 */
	@Override
	public Page<VehiclePOExt> getVehiclePOList(VehicleVO vehicleVO) {
		FilterExample example = new FilterExample();
		FilterExample.Criteria criteria = example.createCriteria();
		createVehiclePOPageCriteria(criteria, vehicleVO);
		if (vehicleVO.getGroupIds() != null) {
			criteria.andFieldIsNull("vehicle_bind_group.GROUP_ID");
			if (vehicleVO.getGroupIds().size() > 0) {
				FilterExample.Criteria groupCriteria = example.createCriteria();
				// The second criteria repeats every base filter because or-joined criteria do not
				// share conditions with the first one.
				createVehiclePOPageCriteria(groupCriteria, vehicleVO);
				groupCriteria.andFieldIn("vehicle_bind_group.GROUP_ID", Lists.newArrayList(vehicleVO.getGroupIds()));
				example.or(groupCriteria);
			}
		}
		Page<VehiclePOExt> page;
		if (vehicleVO.getPageNum() != null && vehicleVO.getPageSize() != null) {
			PageParam pageParam = new PageParam();
			pageParam.setPageSize(vehicleVO.getPageSize());
			pageParam.setPageNum(vehicleVO.getPageNum());
			// Page bounds come from the requested number and size; the result page is built from
			// the returned list and those bounds.
			PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(pageParam);
			List<VehiclePOExt> vehiclePOExts = vehicleCustomMapper.selectVehiclePOExtListWithRowbounds(example, pageRowBounds);
			// 请求有无分页 设置小车在线状态
			setOnLine(vehiclePOExts);
			page = PaginatorHelper.convertListToPage(vehiclePOExts, pageRowBounds);
		} else {
			List<VehiclePOExt> vehiclePOExts = vehicleCustomMapper.selectVehiclePOExtList(example);
			// 请求有无分页 设置小车在线状态
			setOnLine(vehiclePOExts);
			page = new Page<>();
			page.setTotal(vehiclePOExts.size());
			page.setData(vehiclePOExts);
		}

		return page;
	}

	/**
	 * An empty or null domain id set does not mean "any domain": it restricts to rows whose
	 * domain.ID is null, i.e. vehicles without a domain. A name keyword takes precedence over an
	 * id keyword, and the id is matched with LIKE, so keyword 12 also matches ids 112 and 120. The
	 * MAC filter is added only when non-blank.
	 */
	private void createVehiclePOPageCriteria(FilterExample.Criteria criteria, VehicleVO vehicleVO) {
		if (!CollectionUtils.isEmpty(vehicleVO.getDomianIds())) {
			criteria.andFieldIn("domain.ID", Lists.newArrayList(vehicleVO.getDomianIds()));
		} else {
			criteria.andFieldIsNull("domain.ID");
		}
		if(vehicleVO.getKeyWordsName()!=null){
			criteria.andFieldLike("vehicle.NAME", "%"+vehicleVO.getKeyWordsName()+"%");
		}else if(vehicleVO.getKeyWordsId()!=null){
			criteria.andFieldLike("vehicle.ID", "%"+vehicleVO.getKeyWordsId()+"%");
		}
		if (vehicleVO.getVehicleTypeId() != null) {
			criteria.andFieldEqualTo("vehicle.VEHICLE_TYPE_ID", vehicleVO.getVehicleTypeId());
		}
		if (!StringUtils.isBlank(vehicleVO.getMacAddr())) {
			criteria.andFieldEqualTo("MAC_ADDR", vehicleVO.getMacAddr());
		}
	}

	/**
	 * Marks each row online exactly when its id appears in the Redis cache at the time of this one
	 * scan. Rows are changed in place and the same list is returned.
	 */
	private List<VehiclePOExt> setOnLine(List<VehiclePOExt> vehiclePOExts) {
		// 从缓存获取在线状态
		Map<Long, VehicleBO> activeVehicle = new HashMap<>();
		getActiveVehicles().forEach(vehicleBO -> activeVehicle.put(vehicleBO.getPo().getId(), vehicleBO));
		if (!CollectionUtils.isEmpty(vehiclePOExts)) {
			for (VehiclePOExt vehiclePOExt : vehiclePOExts) {
				if (activeVehicle.get(vehiclePOExt.getId()) != null) {
					vehiclePOExt.setOnLine(true);
				} else {
					vehiclePOExt.setOnLine(false);
				}
			}
		}
		return vehiclePOExts;
	}

	/**
	 * Runs in one transaction. Checks happen in order: empty name, existing name, existing MAC,
	 * each returning status false with vehicleId -1 before anything is written. New vehicles start
	 * ENABLE, with code set equal to name.
	 */
	@Override
	@Transactional
	public JSON insertVehicle(VehiclePOExt vehiclePOExt) {
		String vehicleName = vehiclePOExt.getName();
		if (StringUtils.isEmpty(vehicleName)) {
			return createResult(false, "小车名称不合法", -1L);
		}
		if (CollectionUtils.isNotEmpty(checkVehicleNameExist(vehicleName))) {
			return createResult(false, "小车名称已存在", -1L);
		}
		FilterExample exampleMacAddr = new FilterExample();
		exampleMacAddr.createCriteria().andFieldEqualTo("MAC_ADDR",vehiclePOExt.getMacAddr());
		List<VehiclePO> vehiclePOListByMacAddr = selectVehicleByExample(exampleMacAddr);
		if(!CollectionUtils.isEmpty(vehiclePOListByMacAddr)){
			return createResult(false, "小车Mac地址已存在", -1L);
		}
		vehiclePOExt.setEnabledState(VehicleEnableStateEnum.ENABLE.ordinal());
		vehiclePOExt.setInsertTime(new Date());
		vehiclePOExt.setCode(vehicleName);
		// The insert must fill in the generated id, since the domain link on the next line uses
		// it; an unchecked exception from either insert rolls back both under Spring's default
		// rule.
		vehiclePOMapper.insert(vehiclePOExt);
		vehicleDomainMapper.insert(makeVehicleDomain(vehiclePOExt.getId(),vehiclePOExt.getDomainId()));
		return createResult(true, "添加成功", vehiclePOExt.getId());
	}

	/**
	 * Builds the JSON reply with keys status, message and vehicleId.
	 */
	private JSONObject createResult(boolean status, String message, Long vehicleId) {
		JSONObject object = new JSONObject();
		object.put("status", status);
		object.put("message", message);
		object.put("vehicleId", vehicleId);
		return object;
	}

	/**
	 * Exact, case-as-stored name match; callers treat a non-empty result as a clash.
	 */
	private List<VehiclePO> checkVehicleNameExist(String vehicleName) {
		FilterExample exampleName = new FilterExample();
		exampleName.createCriteria().andFieldEqualTo("NAME",vehicleName);
		return selectVehicleByExample(exampleName);
	}

	/**
	 * Link row between a vehicle and a domain, stamped with the current time.
	 */
	private VehicleDomain makeVehicleDomain(Long vehicleId, Long domainId){
		VehicleDomain vehicleDomain = new VehicleDomain();
		vehicleDomain.setDomainId(domainId);
		vehicleDomain.setVehicleId(vehicleId);
		vehicleDomain.setUpdateTime(new Date());
		return vehicleDomain;
	}

	@Override
	public VehiclePOExt getVehiclePOExtById(long id) {
		FilterExample example = new FilterExample();
		// The id column is qualified because the custom query joins other tables.
		example.createCriteria().andFieldEqualTo("vehicle.ID",id);
		return vehicleCustomMapper.selectVehiclePOExtById(example);
	}

	@Override
	public List<ModelPO> getModelList(FilterExample example) {
		return modelPOMapper.selectByExample(example);
	}
	@Override
	public List<VehicleType> getVehicleTypeList(FilterExample example) {
		return vehicleTypeMapper.selectByExample(example);
	}

	/**
	 * Unbinding goes first and refuses when the vehicle is missing or currently cached as online,
	 * so an online vehicle is never deleted. Unbinding also deletes the related rows, and all of
	 * it shares this method's transaction.
	 */
	@Override
	@Transactional
	public boolean deleteVehicle(Long vehicleId) {
		boolean ret = updateVehicleBindDomain(vehicleId,null);
		if(!ret){
			return false;
		}
		vehiclePOMapper.deleteByPrimaryKey(vehicleId);
		return true;
	}

	/**
	 * Precondition: state is non-null, since it is unboxed in the comparisons below. Enabling
	 * needs a bound domain whose map service record lists at least one map. The row is updated
	 * first, then the cached copy of an online vehicle, then state-specific actions follow.
	 */
	@Override
	public boolean updateVehicleEnableState(Long vehicleId, Integer state) {
		VehiclePO vehiclePO = vehiclePOMapper.selectByPrimaryKey(vehicleId);
		if(vehiclePO == null){
			logger.warn("can not find vehicle[" + vehicleId + "]");
			return false;
		}
		if (state == VehicleEnableStateEnum.ENABLE.ordinal()) {
			DomainExt domainExt = getDomainExt(vehicleId);
			if (null == domainExt || CollectionUtils.isEmpty(domainExt.getMapIds())) {
				logger.warn("can not find available map according to vehicle" + vehicleId + "]");
				return false;
			}
		}
		logger.info("vehicle enable state changed:" + vehiclePO.getEnabledState() + "=>" + state);
		vehiclePO.setEnabledState(state);
		vehiclePOMapper.updateByPrimaryKey(vehiclePO);
		VehicleBO vehicleBO = getVehicleCacheInfoById(vehicleId);
		if(vehicleBO!=null){
			// Goes through the proxy so the session-id lock in updateVehiclePoToCache is taken.
			vehicleService.updateVehiclePoToCache(vehicleBO.getDto().getSessionId(), vehiclePO);
		}
		// MAINTENANCE only cancels the vehicle's orders (flag false). DISABLE cancels with flag
		// true and also releases traffic points, spots and the charging station. ENABLE dispatches
		// the bound domain only when the vehicle is online.
		if (state == VehicleEnableStateEnum.MAINTENANCE.ordinal()) {
			dispatchService.cancelOrderByVehicle(vehicleId, false);
		} else if (state == VehicleEnableStateEnum.DISABLE.ordinal()) {
			dispatchService.cancelOrderByVehicle(vehicleId, true);
			trafficManagementApi.releaseVehicleAllOccupiedPoints(String.valueOf(vehicleId), 0L);
			trafficManagementApi.releaseVehicleAllOccupiedSpot(vehicleId);
			innerDeviceManagementApi.freeVehicleStation(vehicleId);
		} else if (state == VehicleEnableStateEnum.ENABLE.ordinal() && vehicleBO != null) {
			dispatchService.dispatch(vehicleBO.getBindDomainId());
		}
		return true;
	}

	/**
	 * Refuses with false when the vehicle row is missing or the vehicle is cached as online;
	 * otherwise it deletes every domain link and, when domainId is non-null, inserts the new one.
	 * A null domainId therefore leaves the vehicle unbound.
	 */
	@Override
	public boolean updateVehicleBindDomain(Long vehicleId, Long domainId) {
		VehiclePO vehiclePO = vehiclePOMapper.selectByPrimaryKey(vehicleId);
		if(vehiclePO==null) {
			logger.warn("can not find vehicle at updateVehicleBindDomain -> vehicle:[" + vehicleId + "]");
			return false;
		}
		VehicleBO vehicleBO = getVehicleCacheInfoById(vehicleId);
		if (vehicleBO != null) {
			return false;
		}
		FilterExample example = new FilterExample();
		example.createCriteria().andFieldEqualTo("VEHICLE_ID", vehicleId);
		vehicleDomainMapper.deleteByExample(example);
		if(domainId!=null){
			vehicleDomainMapper.insert(makeVehicleDomain(vehicleId,domainId));
		}
		// Every rebind, even to the same domain, clears charge times, group links, bind points,
		// rest-time rows and station links.
		deleteVehicleRelated(vehicleId);
		return true;
	}

	/**
	 * 删除小车关联ID数据
	 * @param vehicleId
	 */
	private void deleteVehicleRelated(Long vehicleId) {
		// All five tables are keyed by the same VEHICLE_ID column, so one filter serves every
		// delete.
		FilterExample example = new FilterExample();
		example.createCriteria().andFieldEqualTo("VEHICLE_ID", vehicleId);
		vehicleChargeTimePOMapper.deleteByExample(example);
		vehicleBindGroupPOMapper.deleteByExample(example);
		vehicleBindPointMapper.deleteByExample(example);
		vehicleRestTimeMapper.deleteByExample(example);
		stationVehiclePOMapper.deleteByExample(example);
	}

	/**
	 * Renaming fails on an empty name, an unknown vehicle, or a name held by another vehicle.
	 * Keeping the current name is allowed: renaming vehicle 5 to its own name finds only id 5, so
	 * anyMatch is false.
	 */
	@Override
	public boolean updateVehicleName(Long vehicleId, String vehicleName) {
		if (StringUtils.isEmpty(vehicleName)) {
			logger.warn("can not update vehicle name cause by param is [" + vehicleName + "]");
			return false;
		}
		VehiclePO vehiclePO = vehiclePOMapper.selectByPrimaryKey(vehicleId);
		if(vehiclePO==null) {
			logger.warn("can not find vehicle at updateVehicleName -> vehicle:[" + vehicleId + "]");
			return false;
		}
		List<VehiclePO> vehiclePOS = checkVehicleNameExist(vehicleName);
		boolean vehicleNameExist = vehiclePOS.stream().filter(Objects::nonNull).anyMatch(s -> !s.getId().equals(vehicleId));
		if (vehicleNameExist) {
			logger.warn("can not update vehicle name cause by same name [" + vehicleName + "] already exists");
			return false;
		}
		vehiclePO.setName(vehicleName);
		// Code is kept equal to name, as insertVehicle sets it.
		vehiclePO.setCode(vehicleName);
		vehiclePOMapper.updateByPrimaryKey(vehiclePO);
		VehicleBO vehicleBO = getVehicleCacheInfoById(vehicleId);
		if(vehicleBO!=null){
			vehicleService.updateVehiclePoToCache(vehicleBO.getDto().getSessionId(), vehiclePO);
		}
		return true;
	}

	/**
	 * Linear search over one full cache scan; returns the first entry with this vehicle id, or
	 * null when the vehicle is offline.
	 */
	@Override
	public VehicleBO getVehicleCacheInfoById(long id) {
		List<VehicleBO> list = null;
		List<VehicleBO> activeVehicles = getActiveVehicles();
		if(!CollectionUtils.isEmpty(activeVehicles)){
			list = activeVehicles.stream().filter(vehicleBO -> vehicleBO.getPo().getId().equals(id)).collect(Collectors.toList());
		}
		return CollectionUtils.isEmpty(list)?null:list.get(0);
	}


	/**
	 * Same scan as by id but matching name exactly; the first match wins.
	 */
	@Override
	public VehicleBO getVehicleCacheInfoByName(String name) {
		List<VehicleBO> list = null;
		List<VehicleBO> activeVehicles = getActiveVehicles();
		if(!CollectionUtils.isEmpty(activeVehicles)){
			list = activeVehicles.stream().filter(vehicleBO -> vehicleBO.getPo().getName().equals(name)).collect(Collectors.toList());
		}
		return CollectionUtils.isEmpty(list)?null:list.get(0);
	}

	/**
	 * Loads enabled charge windows for the vehicle in its current bound domain and keeps only
	 * those that contain the current time; an empty list means not in a charge window now.
	 */
	@Override
	public List<VehicleChargeTimePO> isChargeTimeNow(VehicleBO vehicleBO) {
		FilterExample example = new FilterExample();
		FilterExample.Criteria criteria = example.createCriteria();
		criteria.andFieldEqualTo("VEHICLE_ID",vehicleBO.getPo().getId());
		criteria.andFieldEqualTo("DOMAIN_ID", vehicleBO.getBindDomainId());
		criteria.andFieldEqualTo("ENABLE",true);
		List<VehicleChargeTimePO> vehicleChargeTimePOS =  vehicleChargeTimePOMapper.selectByExample(example);
        return vehicleChargeTimePOS.stream().filter(po->isBetweenChargeTime(po)).collect(Collectors.toList());
	}

	/**
	 * New windows always start enabled with type ONLY_CHARGE, whatever the caller set.
	 */
	@Override
	public boolean insertVehicleChargeTime(VehicleChargeTimePO vehicleChargeTimePO) {
		vehicleChargeTimePO.setEnable(true);
		vehicleChargeTimePO.setType(ChargeTimeTypeEnum.ONLY_CHARGE.getCode());
		return vehicleChargeTimePOMapper.insert(vehicleChargeTimePO) == 1;
	}

	/**
	 * Start and end are stored as given; they must be parseable by LocalTime.parse, e.g. "08:30",
	 * or isBetweenChargeTime treats the window as never active. Returns false when no row has this
	 * id.
	 */
	@Override
	public boolean updateVehicleChargeTime(Long id, String startTime, String endTime) {
		VehicleChargeTimePO po = vehicleChargeTimePOMapper.selectByPrimaryKey(id);
		if (po != null) {
			po.setStartTime(startTime);
			po.setEndTime(endTime);
			return vehicleChargeTimePOMapper.updateByPrimaryKey(po) == 1;
		}
		return false;
	}

	/**
	 * Returns true only when exactly one row was updated; an unknown id gives false.
	 */
	@Override
	public boolean enableVehicleChargeTime(Long id, boolean enable) {
		VehicleChargeTimePO po = vehicleChargeTimePOMapper.selectByPrimaryKey(id);
		if (po != null) {
			po.setEnable(enable);
			return vehicleChargeTimePOMapper.updateByPrimaryKey(po) == 1;
		}
		return false;
	}

	@Override
	public boolean deleteVehicleChargeTime(Long id) {
		// True only when exactly one row is removed.
		return vehicleChargeTimePOMapper.deleteByPrimaryKey(id) == 1;
	}

	/**
	 * A null VO adds no criteria and lists all charge windows. Column names are qualified with the
	 * table names used by the custom join query, and the vehicle name is matched with LIKE.
	 */
	@Override
	public List<VehicleChargeTimeBO> getVehicleChargeTimeList(VehicleChargeAndRestTimeVO vehicleChargeAndRestTimeVO) {
		FilterExample example = new FilterExample();
		if (null != vehicleChargeAndRestTimeVO) {
			FilterExample.Criteria criteria = example.createCriteria();
			if (CollectionUtils.isNotEmpty(vehicleChargeAndRestTimeVO.getDoMainIds())) {
				criteria.andFieldIn("VEHICLE_DOMAIN.DOMAIN_ID", Lists.newArrayList(vehicleChargeAndRestTimeVO.getDoMainIds()));
			}
			if (null != vehicleChargeAndRestTimeVO.getVehicleId()) {
				criteria.andFieldEqualTo("VEHICLE_CHARGE_TIME.VEHICLE_ID",
						vehicleChargeAndRestTimeVO.getVehicleId());
			}
			if (null != vehicleChargeAndRestTimeVO.getVehicleName()) {
				criteria.andFieldLike("VEHICLE.NAME",
						"%" + vehicleChargeAndRestTimeVO.getVehicleName() + "%");
			}
			if (null != vehicleChargeAndRestTimeVO.getVehicleType()) {
				criteria.andFieldEqualTo("VEHICLE.VEHICLE_TYPE_ID",
						vehicleChargeAndRestTimeVO.getVehicleType());
			}
		}
		return vehicleChargeTimeCustomMapper.selectVehicleChargeTimeList(example);
	}

	/**
	 * A null id inserts and any other id does a selective update by primary key. Either way the
	 * in-memory entry is replaced first under the per-vehicle lock, so getRestTime returns this
	 * object afterwards.
	 */
	@Override
	@Transactional(rollbackFor = RuntimeException.class)
	public boolean insertOrUpdateVehicleRestTime(VehicleRestTime vehicleRestTime) {
		synchronized (getRestTimeLock(vehicleRestTime.getVehicleId())) {
			if (vehicleRestTime.getId() == null) {
				map.put(vehicleRestTime.getVehicleId(), vehicleRestTime);
				logger.info("map +++++++ " + map);
				return vehicleRestTimeMapper.insert(vehicleRestTime) == 1;
			}
			logger.info("map +++++++ " + map);
			map.put(vehicleRestTime.getVehicleId(), vehicleRestTime);
			return vehicleRestTimeMapper.updateByPrimaryKeySelective(vehicleRestTime) == 1;
		}
	}

	/**
	 * Same filters as the charge-time list, using the aliases d, r and v of the custom query.
	 */
	@Override
	public List<VehicleRestTimeDTO> getVehicleRestTime(VehicleChargeAndRestTimeVO vehicleChargeAndRestTimeVO) {
		FilterExample example = new FilterExample();
		if (null != vehicleChargeAndRestTimeVO) {
			FilterExample.Criteria criteria = example.createCriteria();
			if (CollectionUtils.isNotEmpty(vehicleChargeAndRestTimeVO.getDoMainIds())) {
				criteria.andFieldIn("d.DOMAIN_ID", Lists.newArrayList(vehicleChargeAndRestTimeVO.getDoMainIds()));
			}
			if (null != vehicleChargeAndRestTimeVO.getVehicleId()) {
				criteria.andFieldEqualTo("r.VEHICLE_ID",
						vehicleChargeAndRestTimeVO.getVehicleId());
			}
			if (null != vehicleChargeAndRestTimeVO.getVehicleName()) {
				criteria.andFieldLike("v.NAME",
						"%" + vehicleChargeAndRestTimeVO.getVehicleName() + "%");
			}
			if (null != vehicleChargeAndRestTimeVO.getVehicleType()) {
				criteria.andFieldEqualTo("v.VEHICLE_TYPE_ID",
						vehicleChargeAndRestTimeVO.getVehicleType());
			}
		}
		return vehicleRestTimeCustomMapper.getVehicleRestTimeList(example);
	}

	/**
	 * Loads the row first only to learn its vehicle id, which picks the lock. The cached entry is
	 * removed, so the next getRestTime reloads from the database; an unknown id returns false.
	 */
	@Override
	public boolean deleteVehicleRestTime(Long id) {
		VehicleRestTime vehicleRestTime = vehicleRestTimeMapper.selectByPrimaryKey(id);
		if(vehicleRestTime!=null){
			synchronized(getRestTimeLock(vehicleRestTime.getVehicleId())) {
				map.remove(vehicleRestTime.getVehicleId());
				return vehicleRestTimeMapper.deleteByPrimaryKey(id) == 1;
			}
		}
		return false;
	}

	/**
	 * Read-through cache. On a miss it loads the first row for the vehicle, or builds an unsaved
	 * placeholder with rest time -1 and interrupt true when none exists. The placeholder is cached
	 * too, so later calls skip the database until an insert, update or delete replaces it. The
	 * cached instance itself is returned.
	 */
	@Override
	public VehicleRestTime getRestTime(Long vehicleId) {
		synchronized (getRestTimeLock(vehicleId)) {
			VehicleRestTime vehicleRestTime = map.get(vehicleId);
			if (vehicleRestTime == null) {
				FilterExample example = new FilterExample();
				example.createCriteria().andFieldEqualTo("VEHICLE_ID", vehicleId);
				List<VehicleRestTime> list = vehicleRestTimeMapper.selectByExample(example);
				if (CollectionUtils.isEmpty(list)) {
					vehicleRestTime = new VehicleRestTime();
					vehicleRestTime.setVehicleId(vehicleId);
					vehicleRestTime.setRestTime(-1L);
					vehicleRestTime.setInterrupt(true);
				} else {
					vehicleRestTime = list.get(0);
				}
				map.put(vehicleId, vehicleRestTime);
			}
			return vehicleRestTime;
		}
	}
    /**
     * 判断是否是充电时间段
     * @param chargeTimePO
     * @return
     */
	private  boolean isBetweenChargeTime(VehicleChargeTimePO chargeTimePO) {
		// Builds today's start and end from the stored times. A window with start after end
		// crosses midnight. For 22:00 to 06:00 at 23:00, end moves to tomorrow 06:00 and the
		// result is true. At 05:00, start moves to yesterday 22:00 and the result is true. At
		// 12:00, end moves but 12:00 is not after 22:00, so the result is false.
		try {
			LocalDateTime ldt = LocalDateTime.now();
			LocalDate now = LocalDate.now();
			LocalDateTime startTime = LocalDateTime.of(now, LocalTime.parse(chargeTimePO.getStartTime()));
			LocalDateTime endTime = LocalDateTime.of(now, LocalTime.parse(chargeTimePO.getEndTime()));
			if (startTime.isAfter(endTime) && ldt.isAfter(endTime)) {
				endTime = endTime.plusDays(1);
			} else if (startTime.isAfter(endTime) && ldt.isBefore(startTime)) {
				startTime = startTime.minusDays(1);
			}
			// Both bounds are exclusive: the exact start or end instant does not count as inside.
			return ldt.isAfter(startTime) && ldt.isBefore(endTime);
		}catch(Exception e){
			logger.info("charge time parse error {}", e);
			return false;
		}
	}

	/**
	 * intern returns one canonical String instance per content, so two calls for vehicle 7 give
	 * the same object to synchronize on, while vehicle 8 gets a different one. A null id yields
	 * "rest_lock:null", which all null-id calls share.
	 */
	private String getRestTimeLock(Long vehicleId) {
		StringBuilder sb = new StringBuilder();
		sb.append(TIME_LOCK_PREFIX).append(vehicleId);
		return sb.toString().intern();
	}

	@Override
	public boolean updateVehicleHardwareAndSoftwareVersion(VehiclePO vehiclePO) {
		// True only when exactly one row is updated.
		return vehiclePOMapper.updateByPrimaryKeySelective(vehiclePO)==1;
	}

	@Override
	public VehiclePO getVehicleInfoByPrimary(Long vehicleId) {
		return vehiclePOMapper.selectByPrimaryKey(vehicleId);
	}

	/**
	 * Upsert keyed by vehicle id and spot type: when rows match, the first row's id is copied in
	 * and that row is updated; otherwise a new row is inserted. The update time is stamped in both
	 * cases.
	 */
	@Override
	public boolean setVehicleBindPoint(VehicleBindPoint vehicleBindPoint) {
		List<VehicleBindPoint> vehicleBindPointList = getOneVehicleBindPoint(vehicleBindPoint);
		vehicleBindPoint.setUpdateTime(new Date());
		if(CollectionUtils.isEmpty(vehicleBindPointList)) {
			return vehicleBindPointMapper.insert(vehicleBindPoint) == 1;
		}else{
			vehicleBindPoint.setId(vehicleBindPointList.get(0).getId());
			return vehicleBindPointMapper.updateByPrimaryKeySelective(vehicleBindPoint) == 1;
		}

	}

	/**
	 * Each null field adds no condition, so the query narrows only by the fields that are set.
	 */
	private List<VehicleBindPoint> getOneVehicleBindPoint(VehicleBindPoint vehicleBindPoint) {
		FilterExample example = new FilterExample();
		FilterExample.Criteria criteria = example.createCriteria();
		if (vehicleBindPoint.getVehicleId()!=null){
			criteria.andFieldEqualTo("VEHICLE_ID",vehicleBindPoint.getVehicleId());
		}
		if(vehicleBindPoint.getSpotType()!=null){
			criteria.andFieldEqualTo("SPOT_TYPE",vehicleBindPoint.getSpotType());
		}
		return vehicleBindPointMapper.selectByExample(example);
	}

	/**
	 * Drops bind points whose spot no longer exists among the map service's spots for the
	 * vehicle's domain. The vehicle must exist, since its domain is read from
	 * getVehiclePOExtById's result. The filtered list is changed in place and returned.
	 */
	@Override
	public List<VehicleBindPoint> getVehicleBindPoint(VehicleBindPoint vehicleBindPoint) {
		List<VehicleBindPoint> list = getOneVehicleBindPoint(vehicleBindPoint);
		//过滤地图不存在的绑定点
		VehiclePOExt vehiclePOExt = getVehiclePOExtById(vehicleBindPoint.getVehicleId());
		List<Long> spotIds = mapInfoApi.getSpotByDomain(vehiclePOExt.getDomainId()).stream().map(Spot::getId).collect(Collectors.toList());
		if(CollectionUtils.isNotEmpty(list)){
			list.removeIf(vbp->spotIds.contains(vbp.getSpotId())==false);
			return list;
		}
		return new ArrayList<>();
	}

	@Override
	public boolean deleteVehicleBindPoint(Long id) {
		return vehicleBindPointMapper.deleteByPrimaryKey(id) == 1;
	}

	/**
	 * Sets the same type on every charge window whose id is in the list; returns true whatever the
	 * number of rows changed.
	 */
	@Override
	public boolean batchUpdateChargeTimeType(List<Long> ids, int type) {
		VehicleChargeTimePO po = new VehicleChargeTimePO();
		po.setType(type);
		FilterExample example = new FilterExample();
		example.createCriteria().andFieldIn("ID",Lists.newArrayList(ids));
		vehicleChargeTimePOMapper.updateByExampleSelective(po, example);
		return true;
	}

	/**
	 * Uses the first station link for the vehicle. When the device service returns no station for
	 * it, the link is deleted and null is returned, so later calls no longer find it.
	 */
	@Override
	public ChargingStationPO getVehicleBindStation(Long vehicleId) {
		FilterExample example = new FilterExample();
		example.createCriteria().andFieldEqualTo("VEHICLE_ID",vehicleId);
		List<StationVehiclePO> stationVehiclePOS = stationVehiclePOMapper.selectByExample(example);
		if(CollectionUtils.isEmpty(stationVehiclePOS)){
			return null;
		}
		StationVehiclePO stationVehicle = stationVehiclePOS.get(0);
		ChargingStationPO station = innerDeviceManagementApi.getStationById(stationVehicle.getStationId());
		if(station==null){
			deleteVehicleBindStation(vehicleId);
		}
		return station;
	}

	/**
	 * Returns true only when exactly one link row is removed; removing none or several returns
	 * false.
	 */
	@Override
	public boolean deleteVehicleBindStation(Long vehicleId) {
		FilterExample example = new FilterExample();
		example.createCriteria().andFieldEqualTo("VEHICLE_ID",vehicleId);
		return stationVehiclePOMapper.deleteByExample(example)==1;
	}

	/**
	 * Adds a link without removing an existing one; getVehicleBindStation reads only the first
	 * link row for the vehicle.
	 */
	@Override
	public boolean insertVehicleBindStation(Long vehicleId,Long stationId) {
		StationVehiclePO po = new StationVehiclePO();
		po.setStationId(stationId);
		po.setVehicleId(vehicleId);
		return stationVehiclePOMapper.insert(po)==1;
	}
}
