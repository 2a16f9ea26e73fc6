/*
 * Declares warn-log operations: reading warn-list entries, all or by id; fetching logs for a
 * vehicle and warn-list id; a paged search from a VehicleWarnLogVO; adding and closing a log from
 * a VehicleBO; and counts for a list of vehicle ids between two time bounds.
 */
package com.raltafen.vehicle.info.provider.service.vehiclelog;

import com.raltafen.dba.paginator.Page;
import com.raltafen.vehicle.info.model.WarnlogCountModel;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.VehicleWarnList;
import com.raltafen.vehicle.info.model.po.VehicleWarnLog;
import com.raltafen.vehicle.info.model.po.VehicleWarnLogExt;
import com.raltafen.vehicle.info.model.vo.VehicleWarnLogVO;

import java.util.List;

public interface VehicleWarnLogService {

    List<VehicleWarnList> getWarnList();

    List<VehicleWarnLog> getUnCloseLogByVehicle(Long vehicleId, Long warnListId);

    Page<VehicleWarnLogExt> getVehicleWarnLogExtPage(VehicleWarnLogVO vo);

    VehicleWarnList getVehicleWarnByWarnId(Long warnId);

    boolean addVehicleWarnLog(VehicleBO vehicleBO);

    boolean closeVehicleWarnLog(VehicleBO vehicleBO);

    /**
     * The time bounds are plain strings, not Date values, so their format is set by the
     * implementation.
     */
    List<WarnlogCountModel> getWarnStatistical(String startTime, String endTime, List<Long> vehicleIds);

    VehicleWarnLog getWarnLogById(Long id);

}
