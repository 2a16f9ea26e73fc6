/*
 * Inbound query from a vehicle listing Spot points, filled by fastjson from the JSON body;
 * queryPoints stays null if the key is missing. @HandleBy names PointQueryMessageHandler for it.
 */
package com.raltafen.vehicle.communication.entity;

import com.raltafen.map.info.model.Spot;
import com.raltafen.vehicle.communication.annotations.HandleBy;
import com.raltafen.vehicle.communication.messageHandler.PointQueryMessageHandler;

import java.util.List;

/**
 * 点查询VEHICLE->RCS
 */
@HandleBy(handlerClass = PointQueryMessageHandler.class)
public class PointQueryIMsg extends SessionMsg {

    private List<Spot> queryPoints;

    public List<Spot> getQueryPoints() {
        return queryPoints;
    }

    public void setQueryPoints(List<Spot> queryPoints) {
        this.queryPoints = queryPoints;
    }
}
