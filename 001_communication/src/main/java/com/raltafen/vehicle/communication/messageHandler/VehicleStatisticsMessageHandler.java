/*
 * Copies a vehicle's reported statistics into a DTO, hands it with the vehicle to the vehicle info
 * service, then answers with status 0. Distance is copied as is, a missing bump count becomes 0,
 * and the running time string is converted to seconds. Only the first element of the action array
 * is read, for battery cycles, action counts, temperature, voltage and design capacity. An empty
 * or absent array leaves those fields unset.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageBody;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.entity.OperationStatus;
import com.raltafen.vehicle.communication.entity.VehicleStatisticsIMsg;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.dto.VehicleStatisticsDataDTO;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class VehicleStatisticsMessageHandler extends AbstractDownStreamMsgHandler<VehicleStatisticsIMsg> {

    @Override
    protected Message doHandle(MessageHead head, VehicleStatisticsIMsg msg, VehicleBO v) {
        MessageHead outHead = head.duplicate();

        VehicleStatisticsDataDTO statisticsDataDTO = new VehicleStatisticsDataDTO();
        statisticsDataDTO.setDistance(msg.getDistance());
        statisticsDataDTO.setBumpCount(msg.getBumpCount() == null?0:msg.getBumpCount());
        statisticsDataDTO.setRunningTime(parseRunningTime(msg.getRunningTime()));
        final JSONArray actionNum = msg.getActionNum();
        if (!CollectionUtils.isEmpty(actionNum)) {
            // Only index 0 is used; any further elements are ignored, and the cast requires that
            // element to be a JSON object.
            JSONObject object = (JSONObject) actionNum.get(0);
            statisticsDataDTO.setBattCycle(object.getInteger("battCycle"));
            statisticsDataDTO.setCancelNum(object.getInteger("cancelNum"));
            statisticsDataDTO.setChargeNum(object.getInteger("chargeNum"));
            statisticsDataDTO.setMoveNum(object.getInteger("moveNum"));
            statisticsDataDTO.setRollNum(object.getInteger("rollNum"));
            statisticsDataDTO.setUpNum(object.getInteger("upNum"));
            statisticsDataDTO.setTemperature(object.getDouble("temperature"));
            statisticsDataDTO.setVoltage(object.getDouble("voltage"));
            statisticsDataDTO.setDesignCapacity(object.getDouble("designCapacity"));
        }

        vehicleInfoApi.updateVehicleStatisticsData(statisticsDataDTO, v);
        // Status 0 is sent back without reading any result from the update call.
        MessageBody operationStatus = new OperationStatus(0);
        return new Message<>(outHead, operationStatus);
    }

    /**
     * @param runningTime 从开机到发送时运行的时间，格式：dd-hh-mm-ss
     *
     * @return 从开机到发送时运行的时间，单位秒
     */
    private String parseRunningTime(String runningTime){
        // An absent or empty string gives null, as does a string that does not split into exactly
        // four parts, such as "02-03-04".
        if (StringUtils.isEmpty(runningTime)) {
            return null;
        }
        String[] split = runningTime.split("-");
        // Example: "1-02-03-04" splits into 1, 2, 3 and 4, giving 86400 + 7200 + 180 + 4 = 93784
        // seconds. A non-numeric part makes Integer.valueOf throw NumberFormatException.
        if (split.length == 4) {
            return String.valueOf(Integer.valueOf(split[0]) * 24 * 60 * 60 + Integer.valueOf(split[1]) * 60 * 60 + Integer.valueOf(split[2]) * 60 + Integer.valueOf(split[3]));
        }
        return null;
    }
}
