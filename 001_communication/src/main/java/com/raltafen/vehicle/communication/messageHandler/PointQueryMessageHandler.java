/*
 * Answers a vehicle's query about which points it may use. The requested spots are reduced to
 * their codes and sent, with the vehicle id and its map id, to the traffic management service; the
 * returned warn id and available spots go into a reply built on a duplicate of the incoming head.
 * The service call is timed, and a call slower than the configured timeout produces no reply
 * message. An empty or absent query list is answered directly, without calling the service.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.alibaba.dubbo.config.annotation.Reference;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.model.Spot;
import com.raltafen.traffic.management.api.TrafficManagementApi;
import com.raltafen.traffic.management.model.QueryPointOMsg;
import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.entity.PointQueryIMsg;
import com.raltafen.vehicle.communication.entity.PointQueryOMsg;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;

/**
 * 点位信息查询Handler
 */
@Component
public class PointQueryMessageHandler extends AbstractDownStreamMsgHandler<PointQueryIMsg> {

    @Reference(version = "${map.service.version}")
    MapInfoApi mapInfoApi;

    @Reference(version = "${traffic.service.version}")
    TrafficManagementApi trafficManagementApi;

    /**
     * Limit in milliseconds, compared with the stopwatch's last task time after the traffic
     * service call returns.
     */
    @Value("${lanxin.query.point.timeout}")
    private int timeOut;


    private static final Logger logger = LoggerFactory.getLogger(PointQueryMessageHandler.class);

    @Override
    protected Message doHandle(MessageHead head, PointQueryIMsg body, VehicleBO v) {
        MessageHead outHead = head.duplicate();
        PointQueryOMsg outBody = new PointQueryOMsg();

        List<Spot> queryPoints = body.getQueryPoints();
        if (!CollectionUtils.isEmpty(queryPoints)) {
            List<String> points = queryPoints.stream().map(Spot::getCode).collect(Collectors.toList());
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            // The vehicle id is passed in its string form, together with the map id held in the
            // vehicle's DTO and the list of spot codes.
            QueryPointOMsg queryPointOMsg = trafficManagementApi.queryAvailablePoint(String.valueOf(v.getPo().getId()), v.getDto().getMapId(), points);
            stopWatch.stop();
            // Strictly greater: a call that takes exactly timeOut ms still gets a reply. When the
            // limit is exceeded, null is returned instead of a Message, and the late result is
            // only written to the log.
            if (stopWatch.getLastTaskTimeMillis() > timeOut) {
                logger.info("the vehicle {} query.point.timeout, and available points is {}", v.getPo().getId(), queryPointOMsg.getSpots());
                return null;
            }
            outBody.setWarnId(queryPointOMsg.getWarnId());
            outBody.setAvailablePoints(queryPointOMsg.getSpots());
        } else {
            // With nothing to query, the reply carries warn id 0 and an empty point list.
            outBody.setWarnId(0);
            outBody.setAvailablePoints(new ArrayList<>());
        }
        return new Message<>(outHead, outBody);
    }

}
