/*
 * Reacts to battery readings by comparing a vehicle's previous and new charge against three
 * configured thresholds. A low, falling charge leads to a charge order or, when none can be made
 * and the flag allows, to a rest order. A charge in the middle or high band while charging
 * releases the vehicle back to UN_DISPATCHED, and a high, rising charge can send it out to a rest
 * spot. Before creating charge or rest orders it queries open order chains, so an existing order
 * is reused rather than duplicated. Each reading is also stored in a shared per-vehicle map.
 */
package com.raltafen.vehicle.info.provider.facade.observer;

import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.vehicle.info.enums.OrderChainStateEnum;
import com.raltafen.vehicle.info.enums.VehicleEnableStateEnum;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.enums.VehicleStatusEnum;
import com.raltafen.vehicle.info.model.bo.OrderChainBO;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.VehicleRestTime;
import com.raltafen.vehicle.info.provider.service.OrderService;
import com.raltafen.vehicle.info.provider.service.VehicleService;
import com.raltafen.vehicle.info.provider.service.dispatch.DispatchService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @Description:
 * 车辆电池电量改变观察者，当观察者发现电量变动的时候会根据情况发起充电，出站或者结束充电
 */
@Component
public class VehicleEleChangeObserver implements Observer<VehicleBO> {
	Logger logger = LoggerFactory.getLogger(VehicleEleChangeObserver.class);
	/**
	 * Battery thresholds: below eleLv1 counts as low, eleLv2 to eleLv3 inclusive is the middle
	 * band, and above eleLv3 is high.
	 */
	@Value("${lanxin.ele.level1}")
	private double eleLv1;
	@Value("${lanxin.ele.level2}")
	private double eleLv2;
	@Value("${lanxin.ele.level3}")
	private double eleLv3;
	/**
	 * @Description:
	 * 低电量且没有充电桩时是否强制去停靠点休息
	 */
	@Value("${lanxin.open.go.rest.when.ele.level1.and.charging.station.null}")
	private boolean openGoRestWhenEleLv1AndChargingStationNull;

	@Resource
	OrderService orderService;
	@Resource
	VehicleService vehicleService;
	@Resource
	DispatchService  dispatchService;

	/**
	 * Static map from vehicle id to the latest reading, shared by all instances and filled by
	 * update.
	 */
	public static class InternalEle {
		static Map<Long, Double> vehicleEle = new HashMap<>();

		public static void putEle(Long vehicleId, Double ele) {
			vehicleEle.put(vehicleId, ele);
		}

		public static Double getEle(Long vehicleId) {
			// A vehicle with no stored reading reports 60.0.
			Double reEle = 60.0;
			if (vehicleEle.get(vehicleId) != null) {
				reEle = vehicleEle.get(vehicleId);
			}
			return reEle;
		}
	}

	@Override
	public void update(VehicleBO oldRecord, VehicleBO newRecord) {
		Double preEle = oldRecord.getDto().getEle();
		Double nowEle = newRecord.getDto().getEle();
		long id = oldRecord.getPo().getId();
		VehicleStatusEnum status = newRecord.getDto().getStatus();

		// Stored before any branch, so even a negative uninitialized reading replaces the previous
		// value.
		InternalEle.putEle(newRecord.getPo().getId(), newRecord.getDto().getEle());
		// Branches are tried in order and only the first match acts; for example, with eleLv1 at
		// 20, a drop from 25 to 18 while not charging reaches the third branch and asks for a
		// charge order.
		if (nowEle < 0) {
			logger.info("vehicle id[" + id + "] does not init ele");
		} else if (preEle <= 0 && nowEle > 0) {
			logger.info("vehicle id[" + id + "] init ele");
			if (nowEle < eleLv1
					&& !VehicleStatusEnum.CHARGING.equals(status)) {
				logger.info("vehicle id[" + id + "] ele low, send it to charge");
				addChargeOrderIfNecessary(oldRecord);
			}
		} else if (nowEle < eleLv1
				&& nowEle < preEle
				&& !VehicleStatusEnum.CHARGING.equals(status)) {
			logger.info("vehicle id[" + id + "] ele low, send it to charge");
			addChargeOrderIfNecessary(oldRecord);
		} else if (nowEle >= eleLv2 && nowEle <= eleLv3
				&& VehicleStatusEnum.CHARGING.equals(status)
				&& VehicleProcStateEnum.CHARGING.equals(oldRecord.getProcState())) {
			logger.info("vehicle id[" + id + "] ele mid, executes order if it has one");
			vehicleService.updateVehicleProcState(oldRecord.getDto().getSessionId(), VehicleProcStateEnum.UN_DISPATCHED);
		} else if (nowEle > eleLv3
				&& VehicleStatusEnum.CHARGING.equals(status)) {
			// Above eleLv3 a vehicle still marked CHARGING is only released; the outbound step
			// waits for a later reading, once the state is UN_DISPATCHED and the charge is rising
			// or at 100.
			if(VehicleProcStateEnum.CHARGING.equals(oldRecord.getProcState())){
				vehicleService.updateVehicleProcState(oldRecord.getDto().getSessionId(), VehicleProcStateEnum.UN_DISPATCHED);
			}else if (nowEle > preEle || nowEle == 100) {

				logger.info("vehicle id[" + id + "] ele high, let it outbound");
				if(VehicleProcStateEnum.UN_DISPATCHED.equals(oldRecord.getProcState())){
					outBoundOrder(oldRecord);
				}
			}
		} else if (!VehicleStatusEnum.CHARGING.equals(status)
				&& !VehicleStatusEnum.CHARGE_CONFIRMING.equals(status)
				&& VehicleProcStateEnum.CHARGING.equals(oldRecord.getProcState())) {
			logger.warn("vehicle id[" + id + "] Charging may be abnormal");
			vehicleService.updateVehicleProcState(oldRecord.getDto().getSessionId(), VehicleProcStateEnum.UN_DISPATCHED);
		}
	}
	/**
	* @Description:
	 * 添加充电车辆的点的订单
	*/
	private void addChargeOrderIfNecessary(VehicleBO vehicleBO) {
		// The stored state is compared with the enum ordinal, so disabled vehicles get no charge
		// order.
		if(vehicleBO.getPo().getEnabledState() == VehicleEnableStateEnum.DISABLE.ordinal()){
			logger.info("Vehicle id [{}] has been deactivated,no added charge order", vehicleBO.getPo().getId());
			return;
		}
		if(!isDispatchChargeOrderBefore(vehicleBO)){
			// A null chain id means no charge order was made; dispatch for the vehicle's bound
			// domain runs only when one was.
			Long orderchainId = orderService.makeToChargeOrder(vehicleBO);
			if (orderchainId != null) {
				dispatchService.dispatch(vehicleBO.getBindDomainId());
			} else if(openGoRestWhenEleLv1AndChargingStationNull){
				//没有可用的充电桩时，强制出站去停靠点
				outBoundOrder(vehicleBO);
			}
		}
	}
	/**
	* @Description:
	 * 出站订单
	*/
	private void outBoundOrder(VehicleBO vehicleBO) {
		// The dispatch at the end runs whether or not a new rest order was created.
		if(!dispatchGoRestBefore(vehicleBO)){
			OrderChainBO orderChainBO = orderService.makeToRestOrder(vehicleBO);
			if (orderChainBO != null) {
				VehicleRestTime vehicleRestTime = vehicleService.getRestTime(vehicleBO.getPo().getId());
				//来源：可打断的休息调度为100，普通休息调度为3
				orderChainBO.getPo().setComeFrom(vehicleRestTime.getInterrupt() ? 100 : 3);
				orderService.insertOrderChain(orderChainBO);
			}
		}
		dispatchService.dispatch(vehicleBO.getBindDomainId());
	}
	/**
	* @Description:
	 * 派发充电订单之前查询是否已经有充电订单，有则提高其优先级
	*/
	private boolean isDispatchChargeOrderBefore(VehicleBO vehicleBO) {
		// Finds waiting or executing chains of this vehicle in its bound domain, then narrows them
		// to charge orders.
		FilterExample example = new FilterExample();
		FilterExample.Criteria criteria = example.createCriteria();
		criteria.andFieldIn("STATUS", Lists.newArrayList(OrderChainStateEnum.WAITING.ordinal(), OrderChainStateEnum.EXECUTING.ordinal()));
		criteria.andFieldEqualTo("WORKER_ID", vehicleBO.getPo().getId());
		criteria.andFieldEqualTo("DOMAIN_ID", vehicleBO.getBindDomainId());
		List<OrderChainPO> poList = orderService.getOrderChainByExample(example);
		List<OrderChainPO> chargeOrder = orderService.findChargeOrder(poList);
		if(!CollectionUtils.isEmpty(chargeOrder)){
			// Only the first charge order found is raised to priority 99 and saved; returning true
			// stops a new order from being made.
			OrderChainPO orderChainPO = chargeOrder.get(0);
			orderChainPO.setPriority(99);
			orderService.updateOrderChainPOByModifyTime(orderChainPO);
			return true;
		}
		return false;
	}
	/**
	* @Description:
	 * 是否已经派发过前往停靠点的订单
	*/
	private boolean dispatchGoRestBefore(VehicleBO vehicleBO){
		FilterExample example = new FilterExample();
		FilterExample.Criteria criteria = example.createCriteria();
		criteria.andFieldEqualTo("WORKER_ID", vehicleBO.getPo().getId());
		// Rest orders are recognised by this FROM_DETAIL value, so an open rest order in WAITING
		// or EXECUTING state blocks a new one.
		criteria.andFieldEqualTo("FROM_DETAIL", "dispatch:rest");
		criteria.andFieldEqualTo("DOMAIN_ID", vehicleBO.getBindDomainId());
		criteria.andFieldIn("STATUS", Lists.newArrayList(OrderChainStateEnum.WAITING.ordinal(), OrderChainStateEnum.EXECUTING.ordinal()));
		List<OrderChainPO> orderChainPOList = orderService.getOrderChainByExample(example);
		return !CollectionUtils.isEmpty(orderChainPOList);
	}
}
