/*
 * Plain stand-in for traffic management (another product), which commands vehicles: keeps in
 * memory which vehicle holds which spots, which held spots each vehicle waits for, and which
 * vehicles are frozen.
 */
package com.raltafen.standin;

import com.alibaba.dubbo.config.annotation.Service;
import com.raltafen.map.info.model.Spot;
import com.raltafen.traffic.management.api.TrafficManagementApi;
import com.raltafen.traffic.management.model.Pair;
import com.raltafen.traffic.management.model.QueryPointOMsg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Grants spots to vehicles: a spot is held by at most one vehicle. Vehicle ids are decimal texts
 * of longs. All methods are synchronized.
 */
@Service(version = "${traffic.management.version}")
public class TrafficManagementApiImpl implements TrafficManagementApi {

    private static final Logger LOGGER = LoggerFactory.getLogger(TrafficManagementApiImpl.class);

    /** Warn id of queryAvailablePoint when some code is not on the map. */
    private static final int WARN_UNKNOWN_POINT = 2;

    private final MapData mapData;

    /** The spots (by spot id) that each vehicle holds. */
    private final Map<String, Map<Long, Spot>> held = new HashMap<>();
    /** The spot ids that each vehicle asked for last and were refused because another vehicle holds them. */
    private final Map<String, Set<Long>> wanted = new HashMap<>();
    private final Map<Long, Boolean> frozen = new HashMap<>();

    public TrafficManagementApiImpl(MapData mapData) {
        this.mapData = mapData;
    }

    @Override
    public synchronized void makeResourceList(String vehicleId, List<Spot> route, Spot nextOrderTarget,
                                              Boolean isAdjustByPoint, Boolean isReDispatch, List<Spot> reDispatchPath) {
        List<Spot> spots = route == null ? new ArrayList<>() : new ArrayList<>(route);
        if (nextOrderTarget != null) {
            spots.add(nextOrderTarget);
        }
        for (Spot spot : spots) {
            hold(vehicleId, spot);
        }
        LOGGER.info("Vehicle {} holds the route {}", vehicleId, heldCodes(vehicleId));
    }

    @Override
    public synchronized boolean preOccupiedResource(String vehicleId, Spot spot) {
        Spot stored = resolve(spot);
        if (stored == null) {
            return false;
        }
        String holder = holderOf(stored.getId());
        if (holder != null && !holder.equals(vehicleId)) {
            LOGGER.info("Vehicle {} may not occupy {}: vehicle {} holds it", vehicleId, stored.getCode(), holder);
            return false;
        }
        hold(vehicleId, stored);
        return true;
    }

    @Override
    public synchronized QueryPointOMsg queryAvailablePoint(String vehicleId, Long mapId, List<String> points) {
        QueryPointOMsg msg = new QueryPointOMsg();
        List<Spot> granted = new ArrayList<>();
        Set<Long> refused = new HashSet<>();
        int warnId = 0;
        for (String code : points == null ? Collections.<String>emptyList() : points) {
            Spot spot = mapData.getSpot(mapId, code);
            if (spot == null) {
                warnId = WARN_UNKNOWN_POINT;
                continue;
            }
            String holder = holderOf(spot.getId());
            if (holder == null || holder.equals(vehicleId)) {
                hold(vehicleId, spot);
                granted.add(spot);
            } else {
                refused.add(spot.getId());
            }
        }
        if (refused.isEmpty()) {
            wanted.remove(vehicleId);
        } else {
            wanted.put(vehicleId, refused);
        }
        msg.setSpots(granted);
        msg.setWarnId(warnId);
        LOGGER.info("Vehicle {} asked for {} on map {}: granted {}, refused {}, warn {}", vehicleId, points, mapId,
                granted.size(), refused.size(), warnId);
        return msg;
    }

    @Override
    public synchronized List<Spot> getVehicleOccupiedSpots(Long mapId, String vehicleId) {
        List<Spot> result = new ArrayList<>();
        for (Spot spot : heldBy(vehicleId).values()) {
            if (mapId == null || mapId.equals(spot.getMapId())) {
                result.add(spot);
            }
        }
        return result;
    }

    @Override
    public synchronized void releaseVehicleOccupiedPoint(String vehicleId, Long mapId, String pointCode) {
        release(vehicleId, spot -> Objects.equals(spot.getMapId(), mapId) && Objects.equals(spot.getCode(), pointCode));
    }

    @Override
    public synchronized void releaseOccupiedPointsBesidesCurrentOne(Long mapId, String vehicleId, Spot current) {
        Long currentId = current == null ? null : current.getId();
        release(vehicleId, spot -> Objects.equals(spot.getMapId(), mapId) && !spot.getId().equals(currentId));
    }

    @Override
    public synchronized void releaseAllResourceBesidesSpecified(String vehicleId, Spot... spots) {
        Set<Long> keep = new HashSet<>();
        for (Spot spot : spots == null ? new Spot[0] : spots) {
            if (spot != null) {
                keep.add(spot.getId());
            }
        }
        release(vehicleId, spot -> !keep.contains(spot.getId()));
    }

    @Override
    public synchronized void releaseVehicleAllOccupiedPoints(String vehicleId, Long mapId) {
        boolean everyMap = mapId == null || mapId == 0L;
        release(vehicleId, spot -> everyMap || Objects.equals(spot.getMapId(), mapId));
    }

    @Override
    public synchronized void releaseVehicleAllOccupiedSpot(Long vehicleId) {
        String id = String.valueOf(vehicleId);
        release(id, spot -> true);
        wanted.remove(id);
    }

    /**
     * For each two vehicles that wait for each other's spots, the first of them (by id) with the
     * free spot of its map nearest to the spots it holds.
     */
    @Override
    public synchronized List<Pair<Long, Spot>> tryAcquireAvoidPoints() {
        List<Pair<Long, Spot>> result = new ArrayList<>();
        List<String> vehicles = new ArrayList<>(byNumericId(wanted.keySet()).values());
        for (int i = 0; i < vehicles.size(); i++) {
            for (int j = i + 1; j < vehicles.size(); j++) {
                String a = vehicles.get(i);
                String b = vehicles.get(j);
                Spot blocked = firstWantedHeldBy(a, b);
                if (blocked == null || firstWantedHeldBy(b, a) == null) {
                    continue;
                }
                Spot avoid = nearestFreeSpot(a, blocked.getMapId());
                if (avoid == null) {
                    LOGGER.info("Vehicles {} and {} block each other; no free spot to avoid to", a, b);
                    continue;
                }
                Pair<Long, Spot> pair = new Pair<>();
                pair.setKey(Long.valueOf(a));
                pair.setValue(avoid);
                result.add(pair);
                LOGGER.info("Vehicles {} and {} block each other: vehicle {} avoids to {}", a, b, a, avoid.getCode());
            }
        }
        return result;
    }

    @Override
    public synchronized void freezeTraffic(Long vehicleId, boolean freeze) {
        frozen.put(vehicleId, freeze);
        LOGGER.info("Traffic of vehicle {} {}", vehicleId, freeze ? "frozen" : "unfrozen");
    }

    /**
     * The stored spot for a spot passed in (found by id, else by map id and code), or the spot
     * itself when the map data does not know it; null when it has no id.
     */
    private Spot resolve(Spot spot) {
        if (spot == null) {
            return null;
        }
        Spot stored = mapData.getSpot(spot.getId());
        if (stored == null && spot.getMapId() != null && spot.getCode() != null) {
            stored = mapData.getSpot(spot.getMapId(), spot.getCode());
        }
        return stored != null ? stored : spot.getId() == null ? null : spot;
    }

    private void hold(String vehicleId, Spot spot) {
        Spot stored = resolve(spot);
        if (stored != null) {
            held.computeIfAbsent(vehicleId, k -> new LinkedHashMap<>()).put(stored.getId(), stored);
        }
    }

    private Map<Long, Spot> heldBy(String vehicleId) {
        Map<Long, Spot> spots = held.get(vehicleId);
        return spots == null ? Collections.emptyMap() : spots;
    }

    private List<String> heldCodes(String vehicleId) {
        List<String> codes = new ArrayList<>();
        heldBy(vehicleId).values().forEach(spot -> codes.add(spot.getCode()));
        return codes;
    }

    /**
     * The vehicle that holds the spot, or null.
     */
    private String holderOf(Long spotId) {
        for (Map.Entry<String, Map<Long, Spot>> entry : held.entrySet()) {
            if (entry.getValue().containsKey(spotId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void release(String vehicleId, Predicate<Spot> which) {
        Map<Long, Spot> spots = held.get(vehicleId);
        if (spots == null) {
            return;
        }
        List<String> released = new ArrayList<>();
        spots.values().removeIf(spot -> {
            boolean remove = which.test(spot);
            if (remove) {
                released.add(spot.getCode());
            }
            return remove;
        });
        if (spots.isEmpty()) {
            held.remove(vehicleId);
        }
        LOGGER.info("Vehicle {} released {}, holds {}", vehicleId, released, heldCodes(vehicleId));
    }

    /**
     * A spot that vehicle a waits for and vehicle b holds, or null.
     */
    private Spot firstWantedHeldBy(String a, String b) {
        Map<Long, Spot> heldByB = heldBy(b);
        for (Long spotId : wanted.getOrDefault(a, Collections.emptySet())) {
            if (heldByB.containsKey(spotId)) {
                return heldByB.get(spotId);
            }
        }
        return null;
    }

    /**
     * The spot of the map that nobody holds and that is nearest to a spot the vehicle holds there.
     */
    private Spot nearestFreeSpot(String vehicleId, Long mapId) {
        List<Spot> own = getVehicleOccupiedSpots(mapId, vehicleId);
        Spot best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Spot candidate : mapData.getSpots(mapId)) {
            if (holderOf(candidate.getId()) != null) {
                continue;
            }
            for (Spot spot : own) {
                if (spot.getX() == null || spot.getY() == null) {
                    continue;
                }
                double d = MapData.distance(candidate, spot.getX(), spot.getY());
                if (d < bestDistance) {
                    best = candidate;
                    bestDistance = d;
                }
            }
        }
        return best;
    }

    /**
     * The vehicle ids that are numbers, keyed and sorted by their value.
     */
    private static TreeMap<Long, String> byNumericId(Set<String> vehicleIds) {
        TreeMap<Long, String> result = new TreeMap<>();
        for (String id : vehicleIds) {
            try {
                result.put(Long.valueOf(id), id);
            } catch (NumberFormatException e) {
                LOGGER.warn("Vehicle id {} is not a number", id);
            }
        }
        return result;
    }
}
