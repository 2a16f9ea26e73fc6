package com.raltafen.vehicle.info.provider.service.choosebest;

import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.map.info.enums.SpotType;
import com.raltafen.map.info.model.Spot;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

/**
 * 为车辆选择最合适的点位和充电桩
 */
public interface ChooseTheBestService {
    /**
     * 智能选点且预占点位（用来执行操作阻塞线程等）
     *
     * @param vehicleBO
     * @param type 点位类型
     * @return 选中的点位，没有则为null
     */
    Spot getOptimalSpot(VehicleBO vehicleBO, SpotType type);

    /**
     * 智能选点但不预占点位（用来为车创建指令集规则中具体的某一动作）
     *
     * @param vehicleBO
     * @param type
     * @return
     */
    Spot getOptimalSpotWithNoOccupied(VehicleBO vehicleBO, SpotType type);

    /**
     * 智能选择充电桩
     *
     * @param vehicleBO
     * @return
     */
    ChargingStationPO getOptimalChargingStation(VehicleBO vehicleBO);
}
