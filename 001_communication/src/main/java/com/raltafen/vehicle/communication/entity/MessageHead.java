/*
 * Holds the message head in wire order: version, serial number, pack type and error code (5
 * bytes), then a 7-byte reserved block, 12 bytes in all as MessageDecoder reads them.
 */
package com.raltafen.vehicle.communication.entity;

/**
 * 消息头
 */
public class MessageHead {

    private byte version; //1	新老协议版本
    private short serialNo;   //2	请求标识
    private byte packType; // 1	协议号
    private byte error;   //1	错误码
    /**
     * Starts zero-filled; MessageEncoder writes whatever array is here, so an array of another
     * length changes the head size on the wire.
     */
    private byte[] reverse = new byte[7];   // 7	保留

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public short getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(short serialNo) {
        this.serialNo = serialNo;
    }

    public byte getPackType() {
        return packType;
    }

    public void setPackType(byte packType) {
        this.packType = packType;
    }

    public byte getError() {
        return error;
    }

    public void setError(byte error) {
        this.error = error;
    }

    public byte[] getReverse() {
        return reverse;
    }

    public void setReverse(byte[] reverse) {
        this.reverse = reverse;
    }
    /**
     * Copies the scalar fields but hands the same reverse array to the copy. Changing the copy's
     * error leaves this head alone, while writing into either reverse array changes both.
     */
    public MessageHead duplicate(){
        MessageHead head = new MessageHead();
        head.setPackType(this.getPackType());
        head.setError(this.getError());
        head.setSerialNo(this.getSerialNo());
        head.setVersion(this.getVersion());
        head.setReverse(this.getReverse());
        return head;
    }
}
