/*
 * Triggers a dispatch run for the vehicle's map whenever its processing state changes into
 * UN_DISPATCHED.
 */
package com.raltafen.vehicle.info.provider.facade.observer;

import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.provider.service.dispatch.DispatchService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class VehicleProcStateChangeObserver implements Observer<VehicleBO> {

    @Resource
    DispatchService service;
    private Logger logger = LoggerFactory.getLogger(VehicleProcStateChangeObserver.class);
    @Override
    public void update(VehicleBO oldRecord, VehicleBO newRecord) {
        dispatch(oldRecord, newRecord);
    }

    private void dispatch(VehicleBO oldRecord, VehicleBO newRecord) {
        // Staying UN_DISPATCHED across two updates does not dispatch again; only the transition
        // does. Reference comparison works here because enum constants are singletons.
        if(newRecord.getProcState()==VehicleProcStateEnum.UN_DISPATCHED &&
                !newRecord.getProcState().equals(oldRecord.getProcState())){
            service.dispatch(newRecord.getDto().getMapId());
        }
    }
}
