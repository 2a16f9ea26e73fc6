package com.raltafen.map.info.api;

import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.map.info.enums.SpotType;
import com.raltafen.map.info.model.Map;
import com.raltafen.map.info.model.Spot;
import com.raltafen.map.info.model.custom.DomainExt;
import com.raltafen.map.info.model.custom.MapDomianExt;
import com.raltafen.map.info.param.QueryDomainParam;

import java.util.List;

/**
 * Stand-in for the map service's Dubbo API (com.raltafen.map.info), a service of another product:
 * only the members that this project calls. The stand-in program in stubs/ exports it.
 */
public interface MapInfoApi {

    Map getMapInfo(Long mapId);

    /**
     * The domain that the map belongs to, or null when it belongs to none.
     */
    MapDomianExt selectMapBindedDomain(Long mapId);

    /**
     * The domains whose ids the param names (all when it names none), with their map ids; a null
     * pageParam returns them all.
     */
    Page<DomainExt> getDomainExtList(QueryDomainParam param, PageParam pageParam);

    Spot getSpotInfo(Long spotId);

    Spot getSpotByCode(Long mapId, String code);

    List<Spot> getSpotByDomain(Long domainId);

    List<Spot> getSpotByType(Long mapId, SpotType type);

    Spot findNearestSpot(Long mapId, Double x, Double y);

    Spot findNearestSpotBySpots(List<Spot> spots, Double x, Double y);
}
