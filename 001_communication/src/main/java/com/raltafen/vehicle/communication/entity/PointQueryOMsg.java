/*
 * Reply to a point query carrying the available Spot points and an int warnId, which is 0 unless
 * set; it implements MessageBody directly.
 */
package com.raltafen.vehicle.communication.entity;

import com.raltafen.map.info.model.Spot;

import java.util.List;

/**
 * 点查询RCS->VEHICLE的响应消息
 */
public class PointQueryOMsg implements MessageBody {

    private List<Spot> availablePoints;
    private int warnId;

    public List<Spot> getAvailablePoints() {
        return availablePoints;
    }

    public void setAvailablePoints(List<Spot> availablePoints) {
        this.availablePoints = availablePoints;
    }

    public int getWarnId() {
        return warnId;
    }

    public void setWarnId(int warnId) {
        this.warnId = warnId;
    }
}
