/*
 * Stand-in data of the map service (another product): the domains, maps, spots and paths of
 * standin/map-data.json, which the stand-in services of this package answer from.
 */
package com.raltafen.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.map.info.model.Spot;
import com.raltafen.map.info.model.custom.DomainExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;

import javax.annotation.PostConstruct;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads standin/map-data.json from the classpath at start, answers lookups over it and writes
 * its domains into the map service's table "domain" of the configured database.
 */
@Component
public class MapData {

    private static final Logger LOGGER = LoggerFactory.getLogger(MapData.class);

    private static final String RESOURCE = "standin/map-data.json";

    private final JdbcTemplate jdbcTemplate;

    private final Map<Long, DomainExt> domains = new LinkedHashMap<>();
    private final Map<Long, com.raltafen.map.info.model.Map> maps = new LinkedHashMap<>();
    /** Domain id of each map id. */
    private final Map<Long, Long> domainOfMap = new LinkedHashMap<>();
    private final Map<Long, Spot> spots = new LinkedHashMap<>();
    private final Map<Long, List<Spot>> spotsOfMap = new LinkedHashMap<>();
    /** For each spot id: its neighbours' ids with the length of the path to them. */
    private final Map<Long, Map<Long, Double>> neighbours = new LinkedHashMap<>();

    public MapData(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Reads the data file and writes the domains into the database.
     */
    @PostConstruct
    public void load() throws IOException {
        String text;
        try (InputStream in = new ClassPathResource(RESOURCE).getInputStream()) {
            text = StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        }
        JSONArray domainArray = JSON.parseObject(text).getJSONArray("domains");
        for (int i = 0; i < domainArray.size(); i++) {
            JSONObject domainJson = domainArray.getJSONObject(i);
            DomainExt domain = new DomainExt();
            domain.setId(domainJson.getLong("id"));
            domain.setName(domainJson.getString("name"));
            domain.setMapIds(new ArrayList<>());
            domains.put(domain.getId(), domain);
            JSONArray mapArray = domainJson.getJSONArray("maps");
            for (int j = 0; j < mapArray.size(); j++) {
                loadMap(domain, mapArray.getJSONObject(j));
            }
        }
        LOGGER.info("Loaded {} domains, {} maps and {} spots from {}", domains.size(), maps.size(), spots.size(),
                RESOURCE);
        writeDomains();
    }

    private void loadMap(DomainExt domain, JSONObject mapJson) {
        com.raltafen.map.info.model.Map map = new com.raltafen.map.info.model.Map();
        map.setId(mapJson.getLong("id"));
        map.setName(mapJson.getString("name"));
        map.setMd5(mapJson.getString("md5"));
        maps.put(map.getId(), map);
        domainOfMap.put(map.getId(), domain.getId());
        domain.getMapIds().add(map.getId());

        List<Spot> mapSpots = mapJson.getJSONArray("spots").toJavaList(Spot.class);
        for (Spot spot : mapSpots) {
            spot.setMapId(map.getId());
            spots.put(spot.getId(), spot);
            neighbours.put(spot.getId(), new LinkedHashMap<>());
        }
        spotsOfMap.put(map.getId(), mapSpots);

        JSONArray paths = mapJson.getJSONArray("paths");
        for (int k = 0; k < paths.size(); k++) {
            JSONArray path = paths.getJSONArray(k);
            Spot a = getSpot(map.getId(), path.getString(0));
            Spot b = getSpot(map.getId(), path.getString(1));
            if (a == null || b == null) {
                throw new IllegalStateException("Path " + path + " of map " + map.getId() + " names an unknown spot");
            }
            double length = distance(a, b.getX(), b.getY());
            neighbours.get(a.getId()).put(b.getId(), length);
            neighbours.get(b.getId()).put(a.getId(), length);
        }
    }

    /**
     * Writes the domains into the table "domain" that the provider's vehicle lists join.
     */
    private void writeDomains() {
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS domain (ID BIGINT PRIMARY KEY, NAME VARCHAR(64))");
        for (DomainExt domain : domains.values()) {
            jdbcTemplate.update("INSERT INTO domain (ID, NAME) VALUES (?, ?) ON DUPLICATE KEY UPDATE NAME = VALUES(NAME)",
                    domain.getId(), domain.getName());
        }
        LOGGER.info("Wrote {} domains into the table domain", domains.size());
    }

    public Collection<DomainExt> getDomains() {
        return domains.values();
    }

    public DomainExt getDomain(Long domainId) {
        return domains.get(domainId);
    }

    /**
     * The domain that the map belongs to, or null.
     */
    public DomainExt getDomainOfMap(Long mapId) {
        Long domainId = domainOfMap.get(mapId);
        return domainId == null ? null : domains.get(domainId);
    }

    public com.raltafen.map.info.model.Map getMap(Long mapId) {
        return maps.get(mapId);
    }

    public Spot getSpot(Long spotId) {
        return spots.get(spotId);
    }

    /**
     * The spot of the map with the code, or null.
     */
    public Spot getSpot(Long mapId, String code) {
        for (Spot spot : getSpots(mapId)) {
            if (spot.getCode().equals(code)) {
                return spot;
            }
        }
        return null;
    }

    /**
     * The spots of the map; empty when the map is unknown.
     */
    public List<Spot> getSpots(Long mapId) {
        List<Spot> list = spotsOfMap.get(mapId);
        return list == null ? Collections.emptyList() : list;
    }

    /**
     * The neighbours of the spot (ids) with the lengths of the paths to them.
     */
    public Map<Long, Double> getNeighbours(Long spotId) {
        Map<Long, Double> map = neighbours.get(spotId);
        return map == null ? Collections.emptyMap() : map;
    }

    /**
     * The spot nearest to (x, y), or null when there are none; spots without coordinates are skipped.
     */
    public static Spot nearest(Collection<Spot> candidates, double x, double y) {
        Spot best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Spot spot : candidates) {
            if (spot == null || spot.getX() == null || spot.getY() == null) {
                continue;
            }
            double d = distance(spot, x, y);
            if (d < bestDistance) {
                best = spot;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * The Euclidean distance from the spot to (x, y).
     */
    public static double distance(Spot spot, double x, double y) {
        return Math.hypot(spot.getX() - x, spot.getY() - y);
    }
}
