/*
 * Checks a vehicle's reported hardware type, software type and map MD5 through the vehicle info
 * service. A warn id of 0 produces a success status. Any other value sets the unauthorized error
 * on the duplicated head and returns a failure status carrying that warn id.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.entity.OperationStatus;
import com.raltafen.vehicle.communication.entity.VehicleSynchronizationCheck;
import com.raltafen.vehicle.communication.enums.ErrorEnum;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

import org.springframework.stereotype.Component;

/**
 * 车辆信息校验处理器
 */
@Component
public class VehicleSynchronizationCheckHander extends AbstractDownStreamMsgHandler<VehicleSynchronizationCheck> {


    @Override
    protected Message doHandle(MessageHead head, VehicleSynchronizationCheck body, VehicleBO vehicleBO) {
        MessageHead outHead = head.duplicate();
        OperationStatus outBody = new OperationStatus();
        int warnId = vehicleInfoApi.vehicleInfomationCheck(body.getHardwareType(), body.getSoftwareType(), body.getMapMd5(), vehicleBO);
        // Zero is the only success value; any non-zero code from the service is passed back
        // unchanged inside the failure status.
        if (warnId == 0) {
            outBody.setWarnId(0);
        } else {
            outHead.setError(ErrorEnum.UNAUTN_ERR.getErrCode());
            outBody = OperationStatus.fail(warnId);
        }
        return new Message<>(outHead, outBody);
    }
}
