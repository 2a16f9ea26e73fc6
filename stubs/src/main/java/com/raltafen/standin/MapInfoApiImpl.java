/*
 * Stand-in for the map service (another product): a small working replacement over the map data
 * in standin/map-data.json.
 */
package com.raltafen.standin;

import com.alibaba.dubbo.config.annotation.Service;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.enums.SpotType;
import com.raltafen.map.info.model.Map;
import com.raltafen.map.info.model.Spot;
import com.raltafen.map.info.model.custom.DomainExt;
import com.raltafen.map.info.model.custom.MapDomianExt;
import com.raltafen.map.info.param.QueryDomainParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Answers the map service's queries from {@link MapData}; unknown ids give null or an empty list.
 */
@Service(version = "${map.service.version}")
public class MapInfoApiImpl implements MapInfoApi {

    private static final Logger LOGGER = LoggerFactory.getLogger(MapInfoApiImpl.class);

    private final MapData mapData;

    public MapInfoApiImpl(MapData mapData) {
        this.mapData = mapData;
    }

    @Override
    public Map getMapInfo(Long mapId) {
        return mapData.getMap(mapId);
    }

    @Override
    public MapDomianExt selectMapBindedDomain(Long mapId) {
        Map map = mapData.getMap(mapId);
        DomainExt domain = mapData.getDomainOfMap(mapId);
        if (map == null || domain == null) {
            return null;
        }
        MapDomianExt result = new MapDomianExt();
        result.setId(map.getId());
        result.setName(map.getName());
        result.setMd5(map.getMd5());
        result.setDomain(domain);
        return result;
    }

    @Override
    public Page<DomainExt> getDomainExtList(QueryDomainParam param, PageParam pageParam) {
        List<Long> ids = param == null ? null : param.getDomainIds();
        List<DomainExt> all = mapData.getDomains().stream()
                .filter(domain -> ids == null || ids.isEmpty() || ids.contains(domain.getId()))
                .collect(Collectors.toList());
        List<DomainExt> page = all;
        if (pageParam != null && pageParam.getPageNum() != null && pageParam.getPageSize() != null
                && pageParam.getPageSize() > 0) {
            int from = Math.max(0, (pageParam.getPageNum() - 1) * pageParam.getPageSize());
            int to = Math.min(all.size(), from + pageParam.getPageSize());
            page = from < to ? new ArrayList<>(all.subList(from, to)) : new ArrayList<>();
        }
        LOGGER.debug("getDomainExtList({}) -> {} of {}", ids, page.size(), all.size());
        return new Page<>(all.size(), page);
    }

    @Override
    public Spot getSpotInfo(Long spotId) {
        return mapData.getSpot(spotId);
    }

    @Override
    public Spot getSpotByCode(Long mapId, String code) {
        return mapData.getSpot(mapId, code);
    }

    @Override
    public List<Spot> getSpotByDomain(Long domainId) {
        DomainExt domain = mapData.getDomain(domainId);
        if (domain == null) {
            return Collections.emptyList();
        }
        List<Spot> result = new ArrayList<>();
        for (Long mapId : domain.getMapIds()) {
            result.addAll(mapData.getSpots(mapId));
        }
        return result;
    }

    @Override
    public List<Spot> getSpotByType(Long mapId, SpotType type) {
        return mapData.getSpots(mapId).stream()
                .filter(spot -> spot.getType() == type)
                .collect(Collectors.toList());
    }

    @Override
    public Spot findNearestSpot(Long mapId, Double x, Double y) {
        if (x == null || y == null) {
            return null;
        }
        return MapData.nearest(mapData.getSpots(mapId), x, y);
    }

    @Override
    public Spot findNearestSpotBySpots(List<Spot> spots, Double x, Double y) {
        if (spots == null || x == null || y == null) {
            return null;
        }
        return MapData.nearest(spots, x, y);
    }
}
