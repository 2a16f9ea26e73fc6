/*
 * Keeps one connection log row per vehicle and session, keyed by the PO's vehicle id and the DTO's
 * session id. A connect inserts the row; a later disconnect finds that row and fills in the end
 * time and the duration in seconds.
 */
package com.raltafen.vehicle.info.provider.service.vehiclelog;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.vehicle.info.dal.dao.VehicleConnectedLogMapper;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.VehicleConnectedLog;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class VehicleConnectedLogServiceImpl implements VehicleConnectedLogService {


    @Resource
    VehicleConnectedLogMapper mapper;

    @Override
    public boolean addVehicleConnectedLog(VehicleBO vehicleBO, Integer connectType) {

        VehicleConnectedLog connectedLog = new VehicleConnectedLog();

        // Both the PO and the DTO of vehicleBO must be non-null here.
        connectedLog.setVehicleId(vehicleBO.getPo().getId());

        connectedLog.setVehicleSessionId(vehicleBO.getDto().getSessionId());

        connectedLog.setConnectedTime(new Date());
        connectedLog.setConnectedType(connectType);
        // The disconnect time stays empty until addVehicleDisConnectedLog fills it in.
        connectedLog.setDisconnectedTime(null);

        return mapper.insertSelective(connectedLog) == 1;
    }

    @Override
    public boolean addVehicleDisConnectedLog(VehicleBO vehicleBO) {

        VehicleConnectedLog connectedLog = selectVehicleConnectedLogBySessionId(vehicleBO);

        if(connectedLog != null) {
            connectedLog.setDisconnectedTime(new Date());
            // connection duration in seconds
            connectedLog.setConnectedTimeTakes((System.currentTimeMillis() - connectedLog.getConnectedTime().getTime()) / 1000L);

            return mapper.updateByPrimaryKey(connectedLog) == 1;
        }
        // With no matching connect row there is nothing to close, so this still reports success.
        return true;
    }

    @Override
    public VehicleConnectedLog selectVehicleConnectedLogBySessionId(VehicleBO vehicleBO) {
        FilterExample example = new FilterExample();

        FilterExample.Criteria criteria = example.createCriteria();

        criteria.andFieldEqualTo("VEHICLE_ID", vehicleBO.getPo().getId());
        criteria.andFieldEqualTo("VEHICLE_SESSION_ID", vehicleBO.getDto().getSessionId());

        List<VehicleConnectedLog> list = mapper.selectByExample(example);

        if(!CollectionUtils.isEmpty(list)) {
            // If several rows share the vehicle and session, the first one returned is used.
            return list.get(0);
        }
        return null;
    }
}
