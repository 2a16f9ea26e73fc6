/*
 * Handles a device's reconnect request. It first checks that a positive map id and both
 * coordinates are present. It then passes the MAC address, position, map, task and carry flags,
 * sender IP and order id to the vehicle info service. A vehicle returned by that call yields a
 * reply with the vehicle name, its session id and the no-error warn id. Missing position data or a
 * null vehicle sets the unauthorized error code on the duplicated head.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.alibaba.dubbo.config.annotation.Reference;
import com.raltafen.vehicle.communication.entity.DevReconnectedIMsg;
import com.raltafen.vehicle.communication.entity.DevReconnectedOMsg;
import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.enums.ErrorEnum;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.enums.WarnIdEnum;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

import org.springframework.stereotype.Component;

@Component
public class ReconnectedHandler implements MessageHandler<DevReconnectedIMsg> {
    @Reference(version = "${vehicle.service.version}")
    VehicleInfoApi vehicleInfoApi;

    @Override
    public Message handleMessage(Message<DevReconnectedIMsg> msg) {
        DevReconnectedIMsg inBody = msg.getMsgBody();
        String macAddr = inBody.getMacAddr();
        Double x = inBody.getX();
        Double y = inBody.getY();
        Long mapId = inBody.getMapId();
        Long orderId = inBody.getOrderId();
        int isExistTask= inBody.getIsExistTask();
        int carryState = inBody.getCarryState();

        MessageHead outHead = msg.getMsgHead().duplicate();
        DevReconnectedOMsg outBody = new DevReconnectedOMsg();
        // Validation runs before the service call, so a request with map id 0 or below, or a
        // missing x or y, never reaches vehicleReconnected. It gets the parameter-not-enough warn
        // id instead; macAddr and orderId are not checked here.
        if (mapId==null||mapId<=0||x==null||y==null){
            outHead.setError(ErrorEnum.UNAUTN_ERR.getErrCode());
            outBody.setWarnId(WarnIdEnum.RELOCATE_PARAM_NOT_ENOUGH.getCode());
            return new Message<>(outHead, outBody);
        }
        VehicleBO vehicleBO = vehicleInfoApi.vehicleReconnected(macAddr, x, y, mapId, isExistTask, carryState, msg.getIp(), orderId);
        if(vehicleBO != null){
            outBody.setName(vehicleBO.getPo().getName());
            outBody.setSessionId(vehicleBO.getDto().getSessionId());
            outBody.setWarnId(WarnIdEnum.RELOCATE_NO_ERROR.getCode());
        }else {
            outHead.setError(ErrorEnum.UNAUTN_ERR.getErrCode());
            // A null vehicle is reported with the literal warn id 1 rather than an enum code,
            // alongside the unauthorized error.
            outBody.setWarnId(1L);
        }
        return new Message<>(outHead, outBody);
    }
}
