/*
 * Chooses a spot or a charging station for a vehicle from the maps of its bound domain. A spot
 * request tries the vehicle's bind points of the given type first. If none is chosen, it searches
 * every spot of that type on those maps, but only when the vehicle's next or previous point
 * resolves to a spot. Candidates are sorted by OptimalSpotComparator and are either returned
 * unreserved or pre-occupied through traffic management in sorted order. A station request tries
 * three sources in turn: enabled stations already tied to the vehicle id, then the bound station
 * from VehicleService, then free stations that are general or match the vehicle's model. Each
 * station is reserved through the device API, and null means nothing was found or reserved.
 */
package com.raltafen.vehicle.info.provider.service.choosebest;

import com.alibaba.dubbo.common.utils.CollectionUtils;
import com.alibaba.dubbo.common.utils.StringUtils;
import com.alibaba.dubbo.config.annotation.Reference;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.device.management.api.InnerDeviceManagementApi;
import com.raltafen.device.management.model.enums.StationStateEnum;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.enums.SpotType;
import com.raltafen.map.info.model.Spot;
import com.raltafen.map.info.model.custom.DomainExt;
import com.raltafen.map.info.param.QueryDomainParam;
import com.raltafen.route.service.api.RouteApi;
import com.raltafen.traffic.management.api.TrafficManagementApi;
import com.raltafen.vehicle.info.dal.dao.StationTypeModelPOMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleBindPointMapper;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.StationTypeModelPO;
import com.raltafen.vehicle.info.model.po.VehicleBindPoint;
import com.raltafen.vehicle.info.provider.facade.compartor.OptimalChargingComparator;
import com.raltafen.vehicle.info.provider.facade.compartor.OptimalSpotComparator;
import com.raltafen.vehicle.info.provider.service.VehicleService;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ChooseTheBestServiceImpl implements ChooseTheBestService {

    private Logger logger = LoggerFactory.getLogger(ChooseTheBestServiceImpl.class);

    @Reference(version = "${route.service.version}")
    RouteApi routeApi;
    @Reference(version = "${traffic.management.version}")
    TrafficManagementApi trafficManagementApi;
    @Reference(version = "${map.service.version}")
    MapInfoApi mapInfoApi;
    @Resource
    VehicleBindPointMapper vehicleBindPointMapper;
    @Reference(version = "${device.management.version}")
    InnerDeviceManagementApi innerDeviceManagementApi;
    @Resource
    VehicleService vehicleService;
    @Resource
    StationTypeModelPOMapper stationTypeModelPOMapper;

    @Override
    public Spot getOptimalSpot(VehicleBO vehicleBO, SpotType type) {
        // Pre-occupies the chosen spot, so a non-null result is already held for this vehicle.
        return getOneOptimalSpot(vehicleBO, type, true);
    }

    @Override
    public Spot getOptimalSpotWithNoOccupied(VehicleBO vehicleBO, SpotType type) {
        // Nothing is reserved, so this returns the first sorted candidate even if another vehicle
        // holds it.
        return getOneOptimalSpot(vehicleBO, type, false);
    }

    @Override
    public ChargingStationPO getOptimalChargingStation(VehicleBO vehicleBO) {
        List<Long> mapIds = getVehicleMapIds(vehicleBO.getBindDomainId());
        // 全部启用的充电桩
        List<ChargingStationPO> stations = innerDeviceManagementApi.getChargingStationPOList(mapIds)
                .stream()
                .filter(station -> station.getEnabledState())
                .collect(Collectors.toList());
        // 检查预留桩
        List<ChargingStationPO> vehicleStations = stations.stream().filter(station ->
                vehicleBO.getPo().getId().equals(station.getVehicleId())
        ).collect(Collectors.toList());
        // Stations already tied to this vehicle's id are tried in list order, unsorted. If every
        // reservation fails, this returns null without trying the bound or domain-wide stations.
        if (!CollectionUtils.isEmpty(vehicleStations)) {
            return doReserveChargingStation(vehicleBO, vehicleStations);
        }
        // 绑定桩
        ChargingStationPO vehicleStation = getVehicleBindStation(vehicleBO.getPo().getId());
        // The bound station counts only if it lies on one of the domain's maps and the reservation
        // succeeds. Otherwise, also when the domain has no maps, selection falls through to the
        // domain-wide search.
        if (vehicleStation != null && mapIds != null && mapIds.contains(vehicleStation.getMapId())
            && innerDeviceManagementApi.reserveStation(vehicleStation, vehicleBO.getPo().getId())) {
            return vehicleStation;
        }
        // 通用或可用类型包含该车型
        List<ChargingStationPO> domainStations = getDomainAvailableStation(vehicleBO, stations);
        // Sorts in place so that reservation below tries the best-ranked free station first.
        domainStations.sort(new OptimalChargingComparator(mapInfoApi, routeApi, vehicleBO));
        return doReserveChargingStation(vehicleBO, domainStations);
    }

    private List<ChargingStationPO> getDomainAvailableStation(VehicleBO vehicleBO, List<ChargingStationPO> stations) {
        // Loads every station-type/model row with an empty filter on each call and matches them in
        // memory.
        List<StationTypeModelPO> typeModel = stationTypeModelPOMapper.selectByExample(new FilterExample());
        List<ChargingStationPO> available = Lists.newArrayList();
        // Use state is compared with the ordinal of FREE, so the stored number depends on the
        // enum's declaration order.
        List<ChargingStationPO> freeStations = stations.stream().filter(station ->
                StationStateEnum.FREE.ordinal() == station.getUseState()
        ).collect(Collectors.toList());
        for (ChargingStationPO station : freeStations) {
            // General stations are accepted for any vehicle model.
            if (station.getGeneral()) {
                available.add(station);
                continue;
            }
            List<Long> models = typeModel.stream()
                    .filter(s -> s.getStationTypeId().equals(station.getTypeId()))
                    .map(StationTypeModelPO::getModelId)
                    .collect(Collectors.toList());
            // A typed station is kept only if its type maps to the vehicle's model. For example,
            // type 3 mapped to models 7 and 9 keeps a model-9 vehicle and drops a model-5 one.
            if (models.contains(vehicleBO.getPo().getModelId())) {
                available.add(station);
            }
        }

        return available;
    }

    private ChargingStationPO getVehicleBindStation(Long vehicleId) {
        // The bound station is returned only when it is enabled and FREE. Otherwise null sends the
        // caller on to the domain-wide search.
        ChargingStationPO station = vehicleService.getVehicleBindStation(vehicleId);
        if (station != null && station.getEnabledState()
                && StationStateEnum.FREE.ordinal() == station.getUseState()) {
            return station;
        }
        return null;
    }

    private ChargingStationPO doReserveChargingStation(VehicleBO vehicleBO, List<ChargingStationPO> vehicleStations) {
        for (ChargingStationPO station : vehicleStations) {
            // A failed reservation moves on to the next station. An empty list, or failures on
            // every station, yields null.
            boolean ret = innerDeviceManagementApi.reserveStation(station, vehicleBO.getPo().getId());
            if (ret) {
                return station;
            }
        }
        return null;
    }

    private Spot getOneOptimalSpot(VehicleBO vehicleBO, SpotType type, boolean preOccupied) {
        Spot optimalSpot = null;
        // Null when the domain or its maps are not found. The null then removes every bind point
        // and skips the map-wide search.
        List<Long> mapIds = getVehicleMapIds(vehicleBO.getBindDomainId());
        //绑定点
        List<Spot> bindCandidates = getVehicleBindSpot(vehicleBO, type, mapIds);
        // A chosen bind point ends the search before any target lookup.
        optimalSpot = doGetOptimalSpot(vehicleBO, bindCandidates, preOccupied);
        if (optimalSpot != null) {
            return optimalSpot;
        }
        //目标点
        Spot target = null;
        // Uses the next point, falling back to the previous point when the next one is empty. It
        // is looked up on the vehicle's current map.
        String targetPoint = StringUtils.isEmpty(vehicleBO.getDto().getNextPoint()) ?
                vehicleBO.getDto().getPrePoint() : vehicleBO.getDto().getNextPoint();
        if (StringUtils.isNotEmpty(targetPoint)) {
            target = mapInfoApi.getSpotByCode(vehicleBO.getDto().getMapId(), targetPoint);
        }
        // The target only decides whether the map-wide search runs. With no target, null is
        // returned after logging, and so it is when the domain has no maps.
        if (target == null) {
            logger.error("can`t find the vehicle`s target");
        } else if (mapIds != null) {
            List<Spot> candidates = Lists.newArrayList();
            for (Long id : mapIds) {
                // Spots of the type from all of the domain's maps are pooled and ranked together.
                candidates.addAll(mapInfoApi.getSpotByType(id, type));
            }
            optimalSpot = doGetOptimalSpot(vehicleBO, candidates, preOccupied);
        }
        return optimalSpot;
    }

    private Spot doGetOptimalSpot(VehicleBO vehicleBO, List<Spot> candidates, boolean preOccupied) {
        if (CollectionUtils.isEmpty(candidates)) {
            return null;
        }
        // Sorts the caller's list in place.
        candidates.sort(new OptimalSpotComparator(routeApi, vehicleBO));
        if (!preOccupied) {
            // Without pre-occupation, a non-empty list always yields its first sorted spot.
            return candidates.get(0);
        }
        // 每次去预占候选点位
        for (Spot spot : candidates) {
            // The vehicle id, as a string, identifies the holder. The first spot that pre-occupies
            // successfully is returned.
            boolean ret = trafficManagementApi.preOccupiedResource(String.valueOf(vehicleBO.getPo().getId()), spot);
            if (ret) {
                return spot;
            }
        }
        return null;
    }

    private List<Spot> getVehicleBindSpot(VehicleBO vehicleBO, SpotType type, List<Long> mapIds) {
        List<Spot> bindCandidates = Lists.newArrayList();
        FilterExample example = new FilterExample();
        // Selects bind points for this vehicle whose SPOT_TYPE column equals the requested type's
        // code.
        example.createCriteria()
                .andFieldEqualTo("VEHICLE_ID", vehicleBO.getPo().getId())
                .andFieldEqualTo("SPOT_TYPE", type.getCode());
        List<VehicleBindPoint> vehicleBindPoints = vehicleBindPointMapper.selectByExample(example);
        if (!CollectionUtils.isEmpty(vehicleBindPoints)) {
            for (VehicleBindPoint vehicleBindPoint : vehicleBindPoints) {
                Spot bindSpot = mapInfoApi.getSpotInfo(vehicleBindPoint.getSpotId());
                // The map check uses the map id stored on the bind record, and a point whose spot
                // info comes back null is skipped.
                if (bindSpot != null && mapIds != null && mapIds.contains(vehicleBindPoint.getMapId())) {
                    bindCandidates.add(bindSpot);
                }
            }
        }
        return bindCandidates;
    }

    private List<Long> getVehicleMapIds(Long domainId) {
        //获取车辆所属地图信息
        QueryDomainParam queryDomainParam = new QueryDomainParam();
        // Queries a single domain and reads only the first DomainExt in the page. Null rather than
        // an empty list signals a missing domain or one with no maps.
        queryDomainParam.setDomainIds(Lists.newArrayList(domainId));
        Page<DomainExt> page = mapInfoApi.getDomainExtList(queryDomainParam, null);
        if (CollectionUtils.isEmpty(page.getData())) {
            logger.warn("can`t find available domian according to domainId[" + domainId + "]");
            return null;
        }
        if (CollectionUtils.isEmpty(page.getData().get(0).getMapIds())) {
            logger.warn("can`t find available map according to domainId[" + domainId + "]");
            return null;
        }
        return page.getData().get(0).getMapIds();
    }

}
