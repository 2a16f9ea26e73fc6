package com.raltafen.vehicle.communication.entity;

import com.raltafen.vehicle.communication.annotations.HandleBy;
import com.raltafen.vehicle.communication.messageHandler.OrderDispatchedMsgHandler;

/**
 * 任务调度RCS->agv 完成 是执行器的响应消息
 */
@HandleBy(handlerClass = OrderDispatchedMsgHandler.class)
public class OrderDispatchedIMsg extends SessionMsg {
}
