package com.raltafen.traffic.management.api;

import com.raltafen.map.info.model.Spot;
import com.raltafen.traffic.management.model.Pair;
import com.raltafen.traffic.management.model.QueryPointOMsg;

import java.util.List;

/**
 * Stand-in for the traffic management service's Dubbo API, a service of another product: only the
 * members that this project calls. Vehicle ids are passed as text. The stand-in program in stubs/
 * exports it.
 */
public interface TrafficManagementApi {

    /**
     * Records the route that the vehicle is sent along as its resources.
     */
    void makeResourceList(String vehicleId, List<Spot> route, Spot nextOrderTarget, Boolean isAdjustByPoint,
                          Boolean isReDispatch, List<Spot> reDispatchPath);

    /**
     * Occupies the spot for the vehicle; false when another vehicle holds it.
     */
    boolean preOccupiedResource(String vehicleId, Spot spot);

    /**
     * Grants the vehicle the points (spot codes) of the map that no other vehicle holds.
     */
    QueryPointOMsg queryAvailablePoint(String vehicleId, Long mapId, List<String> points);

    List<Spot> getVehicleOccupiedSpots(Long mapId, String vehicleId);

    void releaseVehicleOccupiedPoint(String vehicleId, Long mapId, String pointCode);

    void releaseOccupiedPointsBesidesCurrentOne(Long mapId, String vehicleId, Spot current);

    void releaseAllResourceBesidesSpecified(String vehicleId, Spot... spots);

    /**
     * Releases the vehicle's points on the map, on every map when mapId is 0.
     */
    void releaseVehicleAllOccupiedPoints(String vehicleId, Long mapId);

    void releaseVehicleAllOccupiedSpot(Long vehicleId);

    /**
     * Vehicles that block each other, each with a spot to move away to.
     */
    List<Pair<Long, Spot>> tryAcquireAvoidPoints();

    void freezeTraffic(Long vehicleId, boolean freeze);
}
