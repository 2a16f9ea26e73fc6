package com.raltafen.vehicle.info.provider.facade.compartor;

import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.model.Spot;
import com.raltafen.route.service.api.RouteApi;
import com.raltafen.route.service.enums.WeightType;
import com.raltafen.route.service.model.Route;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

import java.util.Comparator;

/**
 * @Description:
 * 获取比较充电站的最优算法
 * 先做优先级判断，不相同即优先级高的优
 * 优先级相同的再和车比较，距离小的优先
 */
public class OptimalChargingComparator implements Comparator<ChargingStationPO> {
    private MapInfoApi mapInfoApi;
    private RouteApi routeApi;
    /**
     * 需要寻路的车
     */
    private VehicleBO vehicleBO;

    public OptimalChargingComparator(MapInfoApi mapInfoApi, RouteApi routeApi, VehicleBO vehicleBO) {
        this.mapInfoApi = mapInfoApi;
        this.routeApi = routeApi;
        this.vehicleBO = vehicleBO;
    }

    @Override
    public int compare(ChargingStationPO o1, ChargingStationPO o2) {
        // Higher priority sorts first because the result is o2 minus o1. For priorities 5 and 3 it
        // returns -2, so the priority-5 station leads.
        if (!o1.getPriority().equals(o2.getPriority()))
            return o2.getPriority() - o1.getPriority();
        long domainId = vehicleBO.getBindDomainId();
        long mapId = vehicleBO.getDto().getMapId();
        Spot spot1 = mapInfoApi.getSpotByCode(o1.getMapId(), o1.getSpotCode());
        Spot spot2 = mapInfoApi.getSpotByCode(o2.getMapId(), o2.getSpotCode());
        double x = vehicleBO.getDto().getX();
        double y = vehicleBO.getDto().getY();
        // Routes start at the vehicle's current position and use NO_LOAD weight, not the vehicle's
        // own weight type. Every comparison makes two route calls. A station whose spot is not on
        // its map has no route.
        Route r1 = spot1 == null ? null : routeApi.doRoute(mapId, x, y, spot1.getId(), domainId, WeightType.NO_LOAD);
        Route r2 = spot2 == null ? null : routeApi.doRoute(mapId, x, y, spot2.getId(), domainId, WeightType.NO_LOAD);
        // A station with no route sorts after one that has a route; two without a route are equal.
        if (r1 == null) {
            //最远
            return r2 == null ? 0 : 1;
        }
        if (r2 == null) {
            //最远
            return -1;
        }
        // Equal path lengths are equal, so 120 against 80 gives 1 and 80 against 80 gives 0.
        return Double.compare(r1.getPathLength(), r2.getPathLength());
    }

}
