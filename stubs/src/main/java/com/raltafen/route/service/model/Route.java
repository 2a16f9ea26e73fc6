package com.raltafen.route.service.model;

import com.raltafen.map.info.model.Spot;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the route service's model (com.raltafen.route.service),
 * an outside library of another product: only the members that this project calls.
 */
public class Route implements Serializable {
    private List<Spot> routePath;
    private Double pathLength;
    private boolean crossMap;

    private static final long serialVersionUID = 1L;

    public List<Spot> getRoutePath() {
        return routePath;
    }

    public void setRoutePath(List<Spot> routePath) {
        this.routePath = routePath;
    }

    public Double getPathLength() {
        return pathLength;
    }

    public void setPathLength(Double pathLength) {
        this.pathLength = pathLength;
    }

    public boolean isCrossMap() {
        return crossMap;
    }

    public void setCrossMap(boolean crossMap) {
        this.crossMap = crossMap;
    }
}
