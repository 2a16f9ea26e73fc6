package com.raltafen.map.info.model.custom;

import com.raltafen.map.info.model.Map;

/**
 * Stand-in for the map service's model (com.raltafen.map.info),
 * an outside library of another product: only the members that this project calls.
 */
public class MapDomianExt extends Map {
    private DomainExt domain;

    public DomainExt getDomain() {
        return domain;
    }

    public void setDomain(DomainExt domain) {
        this.domain = domain;
    }
}
