/*
 * Compares new and previous vehicle snapshots, logging a point change and warning when the new
 * point is not the next point the previous snapshot expected.
 */
package com.raltafen.vehicle.communication.messageHandler.dutyChain;

import com.raltafen.vehicle.info.model.dto.VehicleDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 回调处理点位数据
 */
@Component
public class PointProcessor extends VehicleInfoProcessor {

	private Logger logger = LoggerFactory.getLogger(PointProcessor.class);

	@Override
	public void process(VehicleDTO nowV, VehicleDTO oldV) {
		String sessionId = nowV.getSessionId();
		String nowPrePoint = nowV.getPrePoint();
		String oldPrePoint = oldV.getPrePoint();
		String oldNextPoint = oldV.getNextPoint();
		// 点位有更新
		if (!StringUtils.isEmpty(nowPrePoint) && !nowPrePoint.equals(oldPrePoint)) {
			logger.debug("session id[" + sessionId + "] point changed [" + oldPrePoint + "] => [" + nowPrePoint + "]");
			// 本次更新点位与上次缓存点位不一致且非首次
			if (!StringUtils.isEmpty(oldPrePoint) && !nowPrePoint.equals(oldNextPoint) && !StringUtils.isEmpty(oldNextPoint)){
				logger.warn("session id[" + sessionId + "] might skip point [" + oldNextPoint + "]");
			}
		}
	}

}
