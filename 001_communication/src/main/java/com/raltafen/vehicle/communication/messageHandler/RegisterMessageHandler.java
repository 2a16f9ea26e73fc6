/*
 * Registers a vehicle by MAC address and sender IP through the vehicle info service and turns the
 * result into a reply. Success needs both the vehicle and its domain data. The reply then carries
 * the session id, the vehicle name, the warn id and a JSON array of the domain's maps, each
 * holding an id string and the name fetched from the map service. If either part is missing, the
 * duplicated head gets the unauthorized error code and the body becomes a failure status with the
 * service's warn id.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.alibaba.dubbo.config.annotation.Reference;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.model.custom.DomainExt;
import com.raltafen.vehicle.communication.entity.DevRegisterIMsg;
import com.raltafen.vehicle.communication.entity.DevRegisterOutMsg;
import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageBody;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.entity.OperationStatus;
import com.raltafen.vehicle.communication.enums.ErrorEnum;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.model.VehicleRegisterOutMessage;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 车辆注册消息处理器
 */
@Component
public class RegisterMessageHandler implements MessageHandler<DevRegisterIMsg> {

    @Reference(version = "${vehicle.service.version}")
    VehicleInfoApi vehicleInfoApi;

    @Reference(version = "${map.service.version}")
    MapInfoApi mapInfoApi;


    @Override
    public Message handleMessage(Message<DevRegisterIMsg> msg) {

        DevRegisterIMsg inBody = msg.getMsgBody(); // 解析输入消息
        String macAddr = inBody.getMacAddr();
        MessageHead outHead = msg.getMsgHead().duplicate();
        // The returned wrapper is used without a null check; only the vehicle and domain data
        // inside it are tested.
        VehicleRegisterOutMessage outMessage = vehicleInfoApi.registerVehicle(macAddr, msg.getIp());
        VehicleBO vehicleBO = outMessage.getVehicleBO();
        DomainExt domainExt = outMessage.getDomainExt();
        MessageBody outBody;
        // Both must be present: a registered vehicle without domain data is still answered as a
        // failure.
        if (vehicleBO != null && domainExt != null) {
            outBody = new DevRegisterOutMsg();
            ((DevRegisterOutMsg) outBody).setSessionId(vehicleBO.getDto().getSessionId());
            ((DevRegisterOutMsg) outBody).setName(vehicleBO.getPo().getName());
            ((DevRegisterOutMsg) outBody).setWarnId(outMessage.getWarnId());
            List<Long> mapIds = domainExt.getMapIds();
            JSONArray arr = new JSONArray();
            // One map service call is made per map id, so building the reply takes longer as the
            // domain holds more maps.
            for (Long mapId : mapIds) {
                JSONObject o = new JSONObject();
                // Ids are written as strings, so map id 42 appears as "42" in the reply.
                o.put("id", String.valueOf(mapId));
                o.put("name", mapInfoApi.getMapInfo(mapId).getName());
                arr.add(o);
            }
            ((DevRegisterOutMsg) outBody).setMapInfo(arr);
        } else {
            outHead.setError(ErrorEnum.UNAUTN_ERR.getErrCode());
            outBody = OperationStatus.fail(outMessage.getWarnId());
        }
        return new Message<>(outHead, outBody);

    }
}
