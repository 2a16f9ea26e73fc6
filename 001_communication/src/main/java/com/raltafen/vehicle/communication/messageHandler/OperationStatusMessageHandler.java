/*
 * Logs a vehicle's operation status report with its session and warn ids, then returns null. It
 * implements MessageHandler directly, so no session lookup runs first.
 */
package com.raltafen.vehicle.communication.messageHandler;

import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.OperationStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class OperationStatusMessageHandler implements MessageHandler<OperationStatus> {

	Logger logger = LoggerFactory.getLogger(OperationStatusMessageHandler.class);

	@Override
	public Message handleMessage(Message<OperationStatus> msg) {

		OperationStatus os = msg.getMsgBody();
		logger.info("Record operation status message; id[" + os.getSessionId() + "] warn id[" + os.getWarnId() + "]");

		return null;
	}
}
