/*
 * Orders spots by the length of the route the vehicle would drive to each, shorter first, so
 * sorting a spot list puts the nearest reachable spot at the head. Each comparison asks the route
 * service for two routes from the vehicle's current map position, using the vehicle's own weight
 * type.
 */
package com.raltafen.vehicle.info.provider.facade.compartor;

import com.raltafen.map.info.model.Spot;
import com.raltafen.route.service.api.RouteApi;
import com.raltafen.route.service.model.Route;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

import java.util.Comparator;

/**
 * @Description:
 * 点步骤进行最佳路径计算时可以用来做比较器
 * 按车到各点的寻路路径长度排序，路径短的优先
 */
public class OptimalSpotComparator implements Comparator<Spot> {
    private RouteApi api;
    private VehicleBO vehicleBO;

    public OptimalSpotComparator(RouteApi api, VehicleBO vehicleBO) {
        this.api = api;
        this.vehicleBO = vehicleBO;
    }

    @Override
    public int compare(Spot o1, Spot o2) {
        long mapId = vehicleBO.getDto().getMapId();
        double x = vehicleBO.getDto().getX();
        double y = vehicleBO.getDto().getY();
        long domainId = vehicleBO.getBindDomainId();

        // Routes are computed afresh on every call, so sorting n spots makes two route requests
        // per comparison.
        Route r1 = api.doRoute(mapId, x, y, o1.getId(), domainId, vehicleBO.getWeightType());
        Route r2 = api.doRoute(mapId, x, y, o2.getId(), domainId, vehicleBO.getWeightType());
        // A spot with no route sorts after a reachable one; two without a route are equal.
        if (r1 == null) {
            //最远
            return r2 == null ? 0 : 1;
        }
        if (r2 == null) {
            //最远
            return -1;
        }
        return Double.compare(r1.getPathLength(), r2.getPathLength());
    }
}
