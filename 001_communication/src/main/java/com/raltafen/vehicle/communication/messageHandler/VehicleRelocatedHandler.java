/*
 * Processes a vehicle's report of a relocation attempt. When the robot reports failure, the
 * attempt is only logged and an OperationStatus with default contents is returned. On success, the
 * vehicle's session id, the map id converted to Long, the point code and the coordinates go to the
 * vehicle info service's relocate. The code it returns becomes the reply's warn id.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.entity.OperationStatus;
import com.raltafen.vehicle.communication.entity.VehicleRelocated;
import com.raltafen.vehicle.communication.enums.ErrorEnum;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class VehicleRelocatedHandler extends AbstractDownStreamMsgHandler<VehicleRelocated> {

    private Logger logger = LoggerFactory.getLogger(VehicleRelocatedHandler.class);

    @Override
    protected Message doHandle(MessageHead head, VehicleRelocated body, VehicleBO v) {
        MessageHead outHead = head.duplicate();
        OperationStatus outBody = new OperationStatus();
        if (!body.isRobotReloc()) {
            logger.warn("Vehicle [" + v + "] relocated to the point[" + body.getMapId() + ":" + body.getPointCode() + "] failed");
        }else {
            int relocateCode = vehicleInfoApi.relocate(v.getDto().getSessionId(), Long.valueOf(body.getMapId()), body.getPointCode(), body.getX(), body.getY());
            // Only code 2 marks the head with the unauthorized error. Other codes, such as 1, are
            // passed back only as the warn id.
            if (relocateCode == 2) {
                outHead.setError(ErrorEnum.UNAUTN_ERR.getErrCode());
            }
            outBody.setWarnId(relocateCode);
        }
        return new Message<>(outHead, outBody);
    }
}
