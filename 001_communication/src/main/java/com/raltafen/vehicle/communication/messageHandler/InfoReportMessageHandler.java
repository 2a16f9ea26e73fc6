/*
 * Turns a vehicle's status report into a fresh VehicleDTO, lets PointProcessor compare it with the
 * cached one, and writes it to the vehicle cache. The reply reuses the incoming head. It carries
 * the vehicle's enabled state from the cached record and a warn id of 0.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.raltafen.vehicle.communication.entity.InfoReportIMsg;
import com.raltafen.vehicle.communication.entity.InfoReportOMsg;
import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.messageHandler.dutyChain.PointProcessor;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.dto.VehicleDTO;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class InfoReportMessageHandler extends AbstractDownStreamMsgHandler<InfoReportIMsg> {

	Logger logger = LoggerFactory.getLogger(InfoReportMessageHandler.class);
	
	@Resource
	PointProcessor pointProcessor;

	@Override
	protected Message doHandle(MessageHead head, InfoReportIMsg msg, VehicleBO oldV) {

		VehicleDTO v = new VehicleDTO();
		// The session id comes from the cached vehicle; the remaining fields are copied from the
		// report one to one.
		v.setSessionId(oldV.getDto().getSessionId());
		v.setX(msg.getX());
		v.setY(msg.getY());
		v.setVx(msg.getVx());
		v.setVth(msg.getVth());
		v.setDir(msg.getDir());
		
		v.setStatus(msg.getStatus());
		v.setEle(msg.getEle());
		v.setNextPoint(msg.getNextPoint());
		v.setPrePoint(msg.getPrePoint());
		
		v.setOrderChainId(msg.getOrderChainId());
		v.setOrderId(msg.getOrderId());
		
		v.setMapId(msg.getMapId());
		v.setWarnId(msg.getWarnId());
		
		v.setCarryState(msg.getCarryState());
		v.setQrCode(msg.getQrcode());
		v.setTargetName(msg.getTargetName());
		
		// Runs before the cache write, so oldV.getDto() still holds the state from before this
		// report, and any change the processor makes to v is included in the write.
		pointProcessor.process(v, oldV.getDto());
		this.updateVehicleInfo(v);
		
		InfoReportOMsg msgBody = new InfoReportOMsg();
		msgBody.setEnableState(oldV.getPo().getEnabledState());
		msgBody.setWarnId(0);
		return new Message(head, msgBody);
	}
	
	
	private void updateVehicleInfo(VehicleDTO v){
		vehicleInfoApi.updateVehicleCache(v);
	}

}
