package com.raltafen.device.management.api;

import com.raltafen.device.management.model.po.ChargingStationPO;

import java.util.List;

/**
 * Stand-in for the device management service's Dubbo API, a service of another product: only the
 * members that this project calls. The stand-in program in stubs/ exports it.
 */
public interface InnerDeviceManagementApi {

    /**
     * The charging stations on the maps, all of them when mapIds is null.
     */
    List<ChargingStationPO> getChargingStationPOList(List<Long> mapIds);

    ChargingStationPO getStationById(Long stationId);

    /**
     * Reserves a free station for the vehicle; false when it is not free.
     */
    boolean reserveStation(ChargingStationPO station, Long vehicleId);

    void signOrder(Long stationId, Long orderChainId);

    List<ChargingStationPO> findStationByOrderId(List<Long> orderChainIds);

    void usedStation(ChargingStationPO station, Long vehicleId);

    void freeStation(ChargingStationPO station, Long vehicleId);

    void freeVehicleStation(Long vehicleId);
}
