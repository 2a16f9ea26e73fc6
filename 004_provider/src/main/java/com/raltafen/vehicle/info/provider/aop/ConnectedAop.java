/*
 * Writes a vehicle connection log after any method marked with AddConnectLog returns normally. The
 * return value picks the case. A VehicleRegisterOutMessage gives its VehicleBO with connect type
 * 0, and a bare VehicleBO gives connect type 1. Any other value, including null, writes no log.
 */
package com.raltafen.vehicle.info.provider.aop;

import com.raltafen.vehicle.info.model.VehicleRegisterOutMessage;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.provider.service.vehiclelog.VehicleConnectedLogService;

import javax.annotation.Resource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class ConnectedAop {

    @Resource
    VehicleConnectedLogService vehicleConnectedLogService;

    /**
     * This is AfterReturning advice, so it runs only on a normal return; a method that throws gets
     * no connection log.
     */
    @AfterReturning(
            pointcut = "@annotation(com.raltafen.vehicle.info.provider.aop.AddConnectLog)",
            returning = "returnValue")
    public void addConnectedLog(JoinPoint point, Object returnValue) {
        VehicleBO vehicleBO = null;
        Integer connectType = null;
        if (null != returnValue) {
            if (returnValue instanceof VehicleRegisterOutMessage) {
                VehicleRegisterOutMessage registerOutMessage = (VehicleRegisterOutMessage) returnValue;
                vehicleBO = registerOutMessage.getVehicleBO();
                connectType = 0;
            } else if (returnValue instanceof VehicleBO) {
                vehicleBO = (VehicleBO) returnValue;
                connectType = 1;
            }
        }
        // A register message whose VehicleBO is null also ends here with no log.
        if (vehicleBO != null) {
            vehicleConnectedLogService.addVehicleConnectedLog(vehicleBO, connectType);
        }
    }
}
