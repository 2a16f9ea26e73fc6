/*
 * Stand-in for the route service (another product): a small working replacement that computes
 * shortest routes over the paths of the map data in standin/map-data.json.
 */
package com.raltafen.standin;

import com.alibaba.dubbo.config.annotation.Service;
import com.raltafen.map.info.model.Spot;
import com.raltafen.route.service.api.RouteApi;
import com.raltafen.route.service.enums.WeightType;
import com.raltafen.route.service.model.Route;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Routes over the map graph of {@link MapData} with Dijkstra's algorithm; the length of a path
 * between two spots is their Euclidean distance. The weight type is ignored.
 */
@Service(version = "${route.service.version}")
public class RouteApiImpl implements RouteApi {

    private static final Logger LOGGER = LoggerFactory.getLogger(RouteApiImpl.class);

    private final MapData mapData;

    public RouteApiImpl(MapData mapData) {
        this.mapData = mapData;
    }

    /**
     * Starts at the spot of the map nearest to (x, y); null when the target is unknown, on another
     * map or unreachable.
     */
    @Override
    public Route doRoute(Long mapId, Double x, Double y, Long targetSpotId, Long domainId, WeightType weightType) {
        Spot target = mapData.getSpot(targetSpotId);
        if (x == null || y == null || target == null || !target.getMapId().equals(mapId)) {
            LOGGER.info("doRoute(map {}, ({}, {}), target {}): no route", mapId, x, y, targetSpotId);
            return null;
        }
        Spot start = MapData.nearest(mapData.getSpots(mapId), x, y);
        if (start == null) {
            return null;
        }
        ShortestPaths paths = new ShortestPaths(start.getId());
        Double length = paths.dist.get(target.getId());
        if (length == null) {
            LOGGER.info("doRoute(map {}, ({}, {}), target {}): unreachable", mapId, x, y, targetSpotId);
            return null;
        }
        LinkedList<Spot> routePath = new LinkedList<>();
        for (Long id = target.getId(); id != null; id = paths.prev.get(id)) {
            routePath.addFirst(mapData.getSpot(id));
        }
        Route route = new Route();
        route.setRoutePath(new ArrayList<>(routePath));
        route.setPathLength(MapData.distance(start, x, y) + length);
        route.setCrossMap(false);
        return route;
    }

    /**
     * Visits, from start on, always the nearest (by path length) of the remaining spots; null when
     * some spot is unknown or unreachable.
     */
    @Override
    public Route determineSpotsOrder(Long domainId, Spot start, List<Spot> spots, WeightType weightType) {
        Spot current = start == null ? null : mapData.getSpot(start.getId());
        if (current == null) {
            return null;
        }
        List<Spot> remaining = spots == null ? new ArrayList<>() : new ArrayList<>(spots);
        List<Spot> order = new ArrayList<>();
        double total = 0;
        while (!remaining.isEmpty()) {
            ShortestPaths paths = new ShortestPaths(current.getId());
            Spot next = null;
            double nextLength = 0;
            for (Spot spot : remaining) {
                Double length = spot == null ? null : paths.dist.get(spot.getId());
                if (length == null) {
                    LOGGER.info("determineSpotsOrder from {}: spot {} is unreachable", start.getCode(), spot);
                    return null;
                }
                if (next == null || length < nextLength) {
                    next = spot;
                    nextLength = length;
                }
            }
            remaining.remove(next);
            order.add(next);
            total += nextLength;
            current = mapData.getSpot(next.getId());
        }
        Route route = new Route();
        route.setRoutePath(order);
        route.setPathLength(total);
        route.setCrossMap(false);
        return route;
    }

    /**
     * The shortest path lengths from one spot to every spot reachable from it, with each spot's
     * predecessor on its shortest path.
     */
    private final class ShortestPaths {

        private final Map<Long, Double> dist = new HashMap<>();
        private final Map<Long, Long> prev = new HashMap<>();

        ShortestPaths(Long source) {
            PriorityQueue<Map.Entry<Long, Double>> queue = new PriorityQueue<>(Map.Entry.comparingByValue());
            dist.put(source, 0.0);
            queue.add(new AbstractMap.SimpleImmutableEntry<>(source, 0.0));
            while (!queue.isEmpty()) {
                Map.Entry<Long, Double> head = queue.poll();
                Long id = head.getKey();
                double d = head.getValue();
                if (d > dist.get(id)) {
                    continue;
                }
                for (Map.Entry<Long, Double> edge : mapData.getNeighbours(id).entrySet()) {
                    double candidate = d + edge.getValue();
                    Double known = dist.get(edge.getKey());
                    if (known == null || candidate < known) {
                        dist.put(edge.getKey(), candidate);
                        prev.put(edge.getKey(), id);
                        queue.add(new AbstractMap.SimpleImmutableEntry<>(edge.getKey(), candidate));
                    }
                }
            }
        }
    }
}
