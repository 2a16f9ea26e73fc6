/*
 * Plain stand-in for device management (another product), which manages the charging stations:
 * keeps one station per charging spot of the map data in memory, with its state, vehicle and
 * order chain.
 */
package com.raltafen.standin;

import com.alibaba.dubbo.config.annotation.Service;
import com.raltafen.device.management.api.InnerDeviceManagementApi;
import com.raltafen.device.management.model.enums.StationStateEnum;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.map.info.enums.SpotType;
import com.raltafen.map.info.model.Spot;
import com.raltafen.map.info.model.custom.DomainExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Charging stations in memory. Each method acts on the stored station with the id of the
 * station passed in (which is a Dubbo copy). All methods are synchronized.
 */
@Service(version = "${device.management.version}")
public class InnerDeviceManagementApiImpl implements InnerDeviceManagementApi {

    private static final Logger LOGGER = LoggerFactory.getLogger(InnerDeviceManagementApiImpl.class);

    private final Map<Long, ChargingStationPO> stations = new LinkedHashMap<>();

    /**
     * Creates a free station on every charging spot of the map data.
     */
    public InnerDeviceManagementApiImpl(MapData mapData) {
        for (DomainExt domain : mapData.getDomains()) {
            for (Long mapId : domain.getMapIds()) {
                for (Spot spot : mapData.getSpots(mapId)) {
                    if (spot.getType() == SpotType.SPOT_TYPE_CHARGING) {
                        stations.put(spot.getId(), newStation(spot));
                    }
                }
            }
        }
        LOGGER.info("Created {} charging stations", stations.size());
    }

    private static ChargingStationPO newStation(Spot spot) {
        ChargingStationPO station = new ChargingStationPO();
        station.setId(spot.getId());
        station.setMapId(spot.getMapId());
        station.setSpotCode(spot.getCode());
        station.setX(spot.getX());
        station.setY(spot.getY());
        station.setRadius(1.0);
        station.setTypeId(1L);
        station.setGeneral(false);
        station.setEnabledState(true);
        station.setUseState(StationStateEnum.FREE.ordinal());
        station.setPriority(0);
        return station;
    }

    @Override
    public synchronized List<ChargingStationPO> getChargingStationPOList(List<Long> mapIds) {
        List<ChargingStationPO> result = new ArrayList<>();
        for (ChargingStationPO station : stations.values()) {
            if (mapIds == null || mapIds.contains(station.getMapId())) {
                result.add(station);
            }
        }
        return result;
    }

    @Override
    public synchronized ChargingStationPO getStationById(Long stationId) {
        return stations.get(stationId);
    }

    /**
     * Reserves the station when it is free or already reserved or used by the same vehicle.
     */
    @Override
    public synchronized boolean reserveStation(ChargingStationPO station, Long vehicleId) {
        ChargingStationPO stored = stored(station);
        if (stored == null) {
            return false;
        }
        boolean free = stored.getUseState() == StationStateEnum.FREE.ordinal();
        if (!free && !Objects.equals(stored.getVehicleId(), vehicleId)) {
            LOGGER.info("Station {} is not free for vehicle {}: {}", stored.getId(), vehicleId, stored);
            return false;
        }
        stored.setUseState(StationStateEnum.RESERVED.ordinal());
        stored.setVehicleId(vehicleId);
        LOGGER.info("Station {} reserved for vehicle {}", stored.getId(), vehicleId);
        return true;
    }

    @Override
    public synchronized void signOrder(Long stationId, Long orderChainId) {
        ChargingStationPO stored = stations.get(stationId);
        if (stored != null) {
            stored.setOrderChainId(orderChainId);
            LOGGER.info("Station {} signed for order chain {}", stationId, orderChainId);
        }
    }

    @Override
    public synchronized List<ChargingStationPO> findStationByOrderId(List<Long> orderChainIds) {
        List<ChargingStationPO> result = new ArrayList<>();
        for (ChargingStationPO station : stations.values()) {
            if (orderChainIds != null && station.getOrderChainId() != null
                    && orderChainIds.contains(station.getOrderChainId())) {
                result.add(station);
            }
        }
        return result;
    }

    @Override
    public synchronized void usedStation(ChargingStationPO station, Long vehicleId) {
        ChargingStationPO stored = stored(station);
        if (stored != null) {
            stored.setUseState(StationStateEnum.USED.ordinal());
            stored.setVehicleId(vehicleId);
            LOGGER.info("Station {} used by vehicle {}", stored.getId(), vehicleId);
        }
    }

    /**
     * Frees the station when it has no vehicle or the given one.
     */
    @Override
    public synchronized void freeStation(ChargingStationPO station, Long vehicleId) {
        ChargingStationPO stored = stored(station);
        if (stored == null) {
            return;
        }
        if (stored.getVehicleId() != null && !stored.getVehicleId().equals(vehicleId)) {
            LOGGER.info("Station {} not freed for vehicle {}: {}", stored.getId(), vehicleId, stored);
            return;
        }
        free(stored);
    }

    @Override
    public synchronized void freeVehicleStation(Long vehicleId) {
        for (ChargingStationPO station : stations.values()) {
            if (vehicleId != null && vehicleId.equals(station.getVehicleId())) {
                free(station);
            }
        }
    }

    private ChargingStationPO stored(ChargingStationPO station) {
        return station == null ? null : stations.get(station.getId());
    }

    private static void free(ChargingStationPO station) {
        station.setUseState(StationStateEnum.FREE.ordinal());
        station.setVehicleId(null);
        station.setOrderChainId(null);
        LOGGER.info("Station {} freed", station.getId());
    }
}
