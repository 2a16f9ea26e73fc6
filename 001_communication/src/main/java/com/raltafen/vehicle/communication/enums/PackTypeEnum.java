/*
 * Maps each one-byte pack type code to a constant that also names a message body class for that
 * type. getPackTypeEnum turns a received code byte back into its constant. getCode gives the byte
 * for an outgoing head, as the order listener does with ORDER_MAKE and ORDER_CANCEL.
 */
package com.raltafen.vehicle.communication.enums;

import com.raltafen.vehicle.communication.entity.DevReconnectedIMsg;
import com.raltafen.vehicle.communication.entity.DevRegisterIMsg;
import com.raltafen.vehicle.communication.entity.DisConnectedIMsg;
import com.raltafen.vehicle.communication.entity.InfoReportIMsg;
import com.raltafen.vehicle.communication.entity.MessageBody;
import com.raltafen.vehicle.communication.entity.OperationStatus;
import com.raltafen.vehicle.communication.entity.OrderDispatchedIMsg;
import com.raltafen.vehicle.communication.entity.OrderReportIMsg;
import com.raltafen.vehicle.communication.entity.PointQueryIMsg;
import com.raltafen.vehicle.communication.entity.VehicleRelocated;
import com.raltafen.vehicle.communication.entity.VehicleStatisticsIMsg;
import com.raltafen.vehicle.communication.entity.VehicleSynchronizationCheck;

public enum PackTypeEnum {
	DEV_REGISTER((byte) 0x01,DevRegisterIMsg.class), 
	INFO_REPORT((byte) 0x02,InfoReportIMsg.class), 
	ORDER_MAKE((byte)0x03,OrderDispatchedIMsg.class), 
	POINT_QUERY((byte)0x04,PointQueryIMsg.class),
	ORDER_REPORT((byte)0x05,OrderReportIMsg.class),
	/**
	 * In the order listener a cancel is sent with an OrderMakeOMsg body, but this pairing names
	 * OperationStatus as the body class for the code.
	 */
	ORDER_CANCEL((byte)0x06, OperationStatus.class),
	SYNCHRONIZATION_CHECK((byte)0x07, VehicleSynchronizationCheck.class),
	VEHICLE_RELOCATED((byte)0x09, VehicleRelocated.class),
	VEHICLE_STATISTICS((byte)0x0E, VehicleStatisticsIMsg.class),
	VEHICLE_RECONNECTED((byte)0x0F, DevReconnectedIMsg.class),
	VEHICLE_DISCONNECTED((byte)0x11,DisConnectedIMsg.class);

	private Class<? extends MessageBody> inBoundClass;
	private byte code;
	private PackTypeEnum(byte code,Class<? extends MessageBody> clazz) {
		this.code = code;
		this.inBoundClass = clazz;
	}
	
	/**
	 * Body class fixed for this code at construction.
	 */
	public Class<? extends MessageBody> getInBoundClass() {
		return inBoundClass;
	}
	
	public byte getCode() {
		return code;
	}
	
	/**
	 * The lookup is an explicit switch rather than a scan of values(), so each new constant needs
	 * a matching case here. Codes with no case, such as 0x08, 0x0A to 0x0D and 0x10, throw
	 * IllegalArgumentException. For example, 0x0E returns VEHICLE_STATISTICS.
	 */
	public static PackTypeEnum getPackTypeEnum(byte b) {
		PackTypeEnum type;
		switch (b) {
		case 0x01:
			type = DEV_REGISTER;
			break;
		case 0x02:
			type = INFO_REPORT;
			break;
		case 0x03:
			type = ORDER_MAKE;
			break;
		case 0x04:
			type = POINT_QUERY;
			break;
		case 0x05:
			type = ORDER_REPORT;
			break;
		case 0x06:
			type = ORDER_CANCEL;
			break;
		case 0x07:
			type = SYNCHRONIZATION_CHECK;
			break;
		case 0x09:
			type = VEHICLE_RELOCATED;
			break;
		case 0x0E:
			type = VEHICLE_STATISTICS;
			break;
		case 0x0F:
			type = VEHICLE_RECONNECTED;
			break;
		case 0x11:
			type = VEHICLE_DISCONNECTED;
			break;
		default:
			throw new IllegalArgumentException("unknown pack type");
		}
		return type;
	}
}
