package com.raltafen.map.info.param;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the map service's model (com.raltafen.map.info),
 * an outside library of another product: only the members that this project calls.
 */
public class QueryDomainParam implements Serializable {
    private List<Long> domainIds;

    private static final long serialVersionUID = 1L;

    public List<Long> getDomainIds() {
        return domainIds;
    }

    public void setDomainIds(List<Long> domainIds) {
        this.domainIds = domainIds;
    }
}
