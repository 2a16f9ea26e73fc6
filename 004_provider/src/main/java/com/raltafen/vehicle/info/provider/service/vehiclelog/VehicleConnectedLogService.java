/*
 * Declares recording of a vehicle's connect and disconnect events, and lookup of the log row for
 * its current session.
 */
package com.raltafen.vehicle.info.provider.service.vehiclelog;

import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.VehicleConnectedLog;

public interface VehicleConnectedLogService {

    boolean addVehicleConnectedLog(VehicleBO vehicleBO, Integer connectType);

    boolean addVehicleDisConnectedLog(VehicleBO vehicleBO);

    VehicleConnectedLog selectVehicleConnectedLogBySessionId(VehicleBO vehicleBO);
}
