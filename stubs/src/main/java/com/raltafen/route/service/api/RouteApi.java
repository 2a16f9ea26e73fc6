package com.raltafen.route.service.api;

import com.raltafen.map.info.model.Spot;
import com.raltafen.route.service.enums.WeightType;
import com.raltafen.route.service.model.Route;

import java.util.List;

/**
 * Stand-in for the route service's Dubbo API (com.raltafen.route.service), a service of another
 * product: only the members that this project calls. The stand-in program in stubs/ exports it.
 */
public interface RouteApi {

    /**
     * The route from the position (x, y) on the map to the target spot, or null when there is none.
     */
    Route doRoute(Long mapId, Double x, Double y, Long targetSpotId, Long domainId, WeightType weightType);

    /**
     * The order in which to visit the spots from start: the route path holds the spots in that
     * order and the path length is the length of the whole tour.
     */
    Route determineSpotsOrder(Long domainId, Spot start, List<Spot> spots, WeightType weightType);
}
