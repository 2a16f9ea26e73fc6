/*
 * Error codes carried in a message head's error byte, from 0 for no error up to 4.
 */
package com.raltafen.vehicle.communication.enums;

public enum ErrorEnum {
	
	NO_ERR((byte) 0),
	FORMAT_ERR((byte)1),
	UNAUTN_ERR((byte)2),
	CONTENT_ERR((byte)3),
	OTHER_ERR((byte)4);
	
	private byte errCode;
	private ErrorEnum(byte errCode) {
		this.errCode = errCode;
	}
	
	public byte getErrCode() {
		return errCode;
	}
	
}
