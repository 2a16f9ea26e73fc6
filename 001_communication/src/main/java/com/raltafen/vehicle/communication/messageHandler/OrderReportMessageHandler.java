/*
 * Answers a vehicle's order-chain status report with an OperationStatus under a copy of the
 * incoming head. The chain is reported to the info service as finished only when every reported
 * order state is nonzero. Otherwise the vehicle gets a failure code.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.entity.OperationStatus;
import com.raltafen.vehicle.communication.entity.OrderReportIMsg;
import com.raltafen.vehicle.info.enums.WarnIdEnum;
import com.raltafen.vehicle.info.model.OrderState;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class OrderReportMessageHandler extends AbstractDownStreamMsgHandler<OrderReportIMsg> {
	private Logger logger= LoggerFactory.getLogger(OrderReportMessageHandler.class);


	/*
	 * 处理小车向服务器上报的订单（订单链）状态消息
	 */
	@Override
	protected Message doHandle(MessageHead head, OrderReportIMsg body,VehicleBO v) {
		MessageHead outHead = head.duplicate();

		OperationStatus operationStatus;

		// A nonzero warn id is only logged and does not change the outcome below.
		if(body.getWarnId()!=0) {
			logger.warn("vehicle["+v+"] occurs error when executes order");
		}

		List<OrderState> list = body.getOrderState();
		boolean hasUnfinishedOrder = false;

		if(!CollectionUtils.isEmpty(list)){
			for(OrderState os : list) {
				// State 0 marks an unfinished order. For states [1, 0, 1] the loop stops at the
				// second entry, and the reply carries ORDER_FINISH_ACTUAL_UNFINISHED.
				if(os.getState()==0) {
					logger.info("This order state contains unfinished order, wait it finished");
					hasUnfinishedOrder = true;
					break;
				}
			}
			if(!hasUnfinishedOrder){
				// The warn id that the service returns for the finished chain, position and carry
				// state becomes the reply status.
				int warnId = vehicleInfoApi.finishedOrder(v.getDto().getSessionId(),body.getOrderChainId(),list,body.getX(),body.getY(),body.getCarryState());
				operationStatus = new OperationStatus(warnId);
			}else{
				operationStatus = OperationStatus.fail(WarnIdEnum.ORDER_FINISH_ACTUAL_UNFINISHED.getCode());
			}
		} else {
			logger.error("doesn`t specify order state");
			// A null or empty state list gets failure code 100.
			operationStatus = OperationStatus.fail(100);
		}
		return new Message(outHead, operationStatus);
	}

}
