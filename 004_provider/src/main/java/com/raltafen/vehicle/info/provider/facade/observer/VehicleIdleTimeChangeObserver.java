/*
 * Sends idle, empty vehicles to a resting spot once they have stayed idle longer than their rest
 * time. The vehicle is reloaded from the cache by session id and its per-vehicle rest setting is
 * read, with configured defaults as fallback; then the elapsed idle seconds are compared with that
 * setting. Whether a rest order is made or judged unnecessary, the cached idle timestamp is
 * cleared, so the check does not fire again until the timestamp is set anew. An open rest order,
 * or a position already on a resting spot, prevents a new order.
 */
package com.raltafen.vehicle.info.provider.facade.observer;

import com.alibaba.dubbo.config.annotation.Reference;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.enums.SpotType;
import com.raltafen.map.info.model.Spot;
import com.raltafen.vehicle.info.enums.OrderChainStateEnum;
import com.raltafen.vehicle.info.model.bo.OrderChainBO;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.VehicleRestTime;
import com.raltafen.vehicle.info.provider.service.OrderService;
import com.raltafen.vehicle.info.provider.service.VehicleService;
import com.raltafen.vehicle.info.provider.service.dispatch.DispatchService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * @Description:
 * 监听车辆空闲时间的变化，让闲置的车辆去停靠点休息
 * @see VehicleService
 */
@Component
public class VehicleIdleTimeChangeObserver implements Observer<VehicleBO> {

	@Resource
	OrderService orderService;
	@Resource
	DispatchService dispatchService;
	@Resource
	VehicleService vehicleService;

	@Reference(version = "${map.service.version}")
	MapInfoApi mapInfoApi;
	@Value("${lanxin.max.gap}")
	private double maxGap;
	@Value("${lanxin.vehicle.idleTime}")
	private Long idleTime;

	@Value("${lanxin.torest.interrupt}")
	private Boolean interrupt;

	private Logger logger = LoggerFactory.getLogger(VehicleIdleTimeChangeObserver.class);

	/**
	 * @Description:
	 * 如果超过闲置时间的话将车派去休息点
	 * 如果车辆已在停靠点或者载货则不用派
	 */
	@Override
	public void update(VehicleBO oldRecord, VehicleBO newR) {
		// Only the session id of the passed record is used; the decision works on the cached copy.
		VehicleBO newRecord=vehicleService.getVehicleFromCache(newR.getDto().getSessionId());
		VehicleRestTime vehicleRestTime = vehicleService.getRestTime(newRecord.getPo().getId());
		// A rest time of -1 marks a vehicle with no setting of its own.
		if (vehicleRestTime.getRestTime() == -1) {
			//没有对应设置时使用默认的config
			vehicleRestTime.setRestTime(idleTime);
			vehicleRestTime.setInterrupt(interrupt);
		}
		// Elapsed time is truncated to whole seconds and must be strictly greater: with a rest
		// time of 60, being idle 60,999 ms gives 60 and does not trigger, while 61,000 ms does. A
		// rest time of zero or less never triggers.
		if (newRecord.getDto().getIdleTime() != null &&
				(((System.currentTimeMillis() - newRecord.getDto().getIdleTime()) / 1000) > vehicleRestTime.getRestTime()&&vehicleRestTime.getRestTime()>0)) {
			// carryState 0 is taken as carrying nothing; otherwise, or when the vehicle is already
			// at a resting spot, only the idle time is cleared.
			if (newRecord.getDto().getCarryState() == 0 && !vehicleAtRest(newRecord)) {
				newRecord.getDto().setIdleTime(null);
				vehicleService.setVehicleToCache(newRecord);
				goRest(newRecord);
			} else {
				logger.info("vehicle[" + newRecord.getPo().getId() + "] at rest point or with goods now, can`t need dispatch to rest order");
				newRecord.getDto().setIdleTime(null);
				vehicleService.setVehicleToCache(newRecord);
			}
		}

	}

	private void goRest(VehicleBO vehicleBO) {
		VehicleRestTime vehicleRestTime = vehicleService.getRestTime(vehicleBO.getPo().getId());
		if(!dispatchGoRestBefore(vehicleBO)){
			OrderChainBO orderChainBO = orderService.makeToRestOrder(vehicleBO);
			if (orderChainBO != null) {

				//来源：可打断的休息调度为100，普通休息调度为3
				orderChainBO.getPo().setComeFrom(vehicleRestTime.getInterrupt() ? 100 : 3);
				orderService.insertOrderChain(orderChainBO);
				// Dispatch runs only when a new rest order was inserted.
				dispatchService.dispatch(vehicleBO.getBindDomainId());
			}
		}else{
			logger.info("vehicle["+vehicleBO.getPo().getId()+"] dispatch to rest order before," +
					"  can`t need dispatch to rest order now");
			vehicleBO.getDto().setIdleTime(null);
			vehicleService.setVehicleToCache(vehicleBO);
		}

	}
	/**
	* @Description:
	 * 是否已经派发过前往停靠点的订单
	*/
	private boolean dispatchGoRestBefore(VehicleBO vehicleBO){
		vehicleService.getRestTime(vehicleBO.getPo().getId());
		FilterExample example = new FilterExample();
		FilterExample.Criteria criteria = example.createCriteria();
		criteria.andFieldEqualTo("DOMAIN_ID", vehicleBO.getBindDomainId());
		criteria.andFieldEqualTo("WORKER_ID", vehicleBO.getPo().getId());
		criteria.andFieldIn("STATUS", Lists.newArrayList(OrderChainStateEnum.WAITING.ordinal(), OrderChainStateEnum.EXECUTING.ordinal()));
		criteria.andFieldEqualTo("FROM_DETAIL", "dispatch:rest");
		List<OrderChainPO> orderChainPOList = orderService.getOrderChainByExample(example);
		return !CollectionUtils.isEmpty(orderChainPOList);
	}
	/**
	 * @Description:
	 * 判断车辆是否在停靠点上
	 * 如果距离停靠点的距离小于config值就认定车辆在停靠点
	 */
	private boolean vehicleAtRest(VehicleBO bo) {

		// nextPoint wins whenever it is non-null, so an empty nextPoint returns false without
		// looking at prePoint.
		String point = bo.getDto().getNextPoint() != null ? bo.getDto().getNextPoint() : bo.getDto().getPrePoint();
		if (StringUtils.isEmpty(point)) {
			return false;
		}
		Spot spot = mapInfoApi.getSpotByCode(bo.getDto().getMapId(), point);
		if (spot == null) {
			return false;
		}
		// Straight-line distance on the map plane; a spot at (3, 4) and a vehicle at (0, 0) give
		// 5, which counts as at rest when maxGap exceeds 5 and the spot is a resting type.
		double length = Math.sqrt(Math.pow(spot.getX() - bo.getDto().getX(), 2) + Math.pow(spot.getY() - bo.getDto().getY(), 2));
		return spot.getType().equals(SpotType.SPOT_TYPE_RESTING) && length < maxGap;
	}

}
