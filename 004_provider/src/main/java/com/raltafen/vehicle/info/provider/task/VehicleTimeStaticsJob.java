/*
 * Tracks how long each vehicle spends in each status and writes the totals to the database in
 * two-hour windows. At startup, afterPropertiesSet creates one VehicleTimeStatics per vehicle id
 * in the database. Every second, lookup feeds each tracked active vehicle's status, stamped with
 * one shared timestamp, to its tracker, then lets insert decide whether a window has closed. When
 * it has, non-empty totals are batch-inserted and every tracker is reset.
 */
package com.raltafen.vehicle.info.provider.task;

import com.raltafen.vehicle.info.dal.dao.VehiclePOMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleTimeStaticsMapper;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.bo.VehicleTimeStatics;
import com.raltafen.vehicle.info.model.dto.TimeSpot;
import com.raltafen.vehicle.info.model.po.VehicleTimeStaticsPO;
import com.raltafen.vehicle.info.provider.service.VehicleService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class VehicleTimeStaticsJob implements InitializingBean {

	/**
	 * Filled only once at startup, so lookup skips active vehicles whose ids were not present
	 * then.
	 */
	private Map<Long, VehicleTimeStatics> vehicleTimeStatics = new HashMap<Long, VehicleTimeStatics>();

	@Resource
	private VehicleService vehicleService;

	@Resource
	private VehicleTimeStaticsMapper vehicleTimeStaticsMapper;

	@Resource
	private VehiclePOMapper vehiclePOMapper;

	/**
	 * Window length in hours, used both for the even-hour test and to compute the window start.
	 */
	private static final int TIME_SPLIT = 2;

	private static final Long INVALID_TIME = 0l;

	/**
	 * 每秒转换一次状态
	 */
	@Scheduled(cron = "0/1 * * * * ? ")
	public void lookup() {
		LocalDateTime now = LocalDateTime.now();
		// 所有参与统计车辆活动信息
		List<VehicleBO> activeVehicles = vehicleService.getActiveVehicles();
		activeVehicles.forEach(e -> {
			Long id = e.getPo().getId();
			TimeSpot timeSpot = new TimeSpot(e.getDto().getStatus(), now);
			if (vehicleTimeStatics.containsKey(id)) {
				vehicleTimeStatics.get(id).statics(timeSpot);
			}
		});
		insert(now);
	}

	private void insert(LocalDateTime now) {
		// Passes only on a tick that reads exactly hh:00:00 with an even hour. For example,
		// 14:00:00 writes the window from 12:00:00 to 14:00:00, while 15:00:00 or 14:00:01 write
		// nothing.
		if (now.getHour() % TIME_SPLIT == 0 && now.getMinute() == 0 && now.getSecond() == 0
				&& vehicleTimeStatics.values().size() > 0) {
			Collection<VehicleTimeStatics> values = vehicleTimeStatics.values();
			List<VehicleTimeStaticsPO> pos = new ArrayList<VehicleTimeStaticsPO>();
			values.stream().filter(s -> {
				return !checkInvalidTime(s.getPo());
			}).forEach(e -> {
				VehicleTimeStaticsPO po = e.getPo();
				po.setEndTime(now);
				po.setStartTime(now.minusHours(TIME_SPLIT));
				pos.add(po);
			});
			if (!CollectionUtils.isEmpty(pos)) {
				vehicleTimeStaticsMapper.batchInsert(pos);
			}
			// Runs after the insert so the totals are written first, and it covers every tracker,
			// including those filtered out as all-zero.
			vehicleTimeStatics.forEach((k, e) -> e.reset());
		}
	}

	/**
	 * 各项时长均为0时视为无效记录
	 * 
	 * @param po
	 * @return
	 */
	private boolean checkInvalidTime(VehicleTimeStaticsPO po) {
		return po.getWorkTime() == INVALID_TIME && po.getErrorTime() == INVALID_TIME && po.getRestTime() == INVALID_TIME
				&& po.getChargeTime() == INVALID_TIME;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		List<Long> ids = vehiclePOMapper.getAllVehicleId();
		if (ids != null) {
			ids.forEach(e -> vehicleTimeStatics.put(e, new VehicleTimeStatics(e)));
		}
	}
}
