package com.raltafen.traffic.management.model;

import com.raltafen.map.info.model.Spot;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the traffic management service's model,
 * an outside library of another product: only the members that this project calls.
 */
public class QueryPointOMsg implements Serializable {
    private List<Spot> spots;
    private int warnId;

    private static final long serialVersionUID = 1L;

    public List<Spot> getSpots() {
        return spots;
    }

    public void setSpots(List<Spot> spots) {
        this.spots = spots;
    }

    public int getWarnId() {
        return warnId;
    }

    public void setWarnId(int warnId) {
        this.warnId = warnId;
    }
}
