/*
 * Pairs a MessageHead with a typed body: the decoder builds one for each inbound frame, and the
 * encoder writes its head and then its body. ip is not set by the constructor and stays null until
 * setIp is called.
 */
package com.raltafen.vehicle.communication.entity;

public class Message<T extends MessageBody> {

    private MessageHead msgHead;
    private T msgBody;
    // 发送请求的IP地址
    private String ip;
    
    public Message(MessageHead msgHead, T msgBody) {
        this.msgHead = msgHead;
        this.msgBody = msgBody;
    }

    public MessageHead getMsgHead() {
        return msgHead;
    }

    public void setMsgHead(MessageHead msgHead) {
        this.msgHead = msgHead;
    }

    public T getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(T msgBody) {
        this.msgBody = msgBody;
    }
    
    public String getIp() {
        return ip;
    }
    
    public void setIp(String ip) {
        this.ip = ip;
    }
}
