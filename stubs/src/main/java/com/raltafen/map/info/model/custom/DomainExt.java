package com.raltafen.map.info.model.custom;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the map service's model (com.raltafen.map.info),
 * an outside library of another product: only the members that this project calls.
 */
public class DomainExt implements Serializable {
    private Long id;
    private String name;
    private List<Long> mapIds;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Long> getMapIds() {
        return mapIds;
    }

    public void setMapIds(List<Long> mapIds) {
        this.mapIds = mapIds;
    }
}
