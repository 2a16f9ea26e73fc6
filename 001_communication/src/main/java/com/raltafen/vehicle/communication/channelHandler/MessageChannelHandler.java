/*
 * Dispatches each decoded message to a handler bean chosen by the HandleBy annotation on its body
 * type, then writes back whatever reply that handler returns. Before dispatch it drops or rejects
 * frames whose serial number repeats the last one seen for the same pack type, using the
 * per-channel map that DisconnectHandler creates on connect. After a register or reconnect reply
 * it binds the session id and vehicle name to the channel and to ChannelContainer, which
 * DisconnectHandler later uses for cleanup.
 */
package com.raltafen.vehicle.communication.channelHandler;

import com.alibaba.dubbo.config.annotation.Reference;
import com.raltafen.vehicle.communication.annotations.HandleBy;
import com.raltafen.vehicle.communication.constants.NettyConstant;
import com.raltafen.vehicle.communication.entity.DevReconnectedOMsg;
import com.raltafen.vehicle.communication.entity.DevRegisterOutMsg;
import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageBody;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.entity.OperationStatus;
import com.raltafen.vehicle.communication.enums.ErrorEnum;
import com.raltafen.vehicle.communication.enums.PackTypeEnum;
import com.raltafen.vehicle.communication.messageHandler.AbstractUpStreamMsgHandler;
import com.raltafen.vehicle.communication.messageHandler.MessageHandler;
import com.raltafen.vehicle.communication.messageHandler.ReconnectedHandler;
import com.raltafen.vehicle.communication.messageHandler.RegisterMessageHandler;
import com.raltafen.vehicle.communication.netty.ChannelContainer;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.bo.VehicleBO;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.Attribute;

import java.net.InetSocketAddress;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Handler the message according to the {@link HandleBy} annotation on the {@link MessageBody}
 */
public class MessageChannelHandler extends SimpleChannelInboundHandler<Message<? extends MessageBody>> implements ApplicationContextAware {

	Logger logger = LoggerFactory.getLogger(MessageChannelHandler.class);

	private ApplicationContext applicationContext;


	@Resource
	ChannelContainer channelContainer;
	
	@Reference(version = "${vehicle.service.version}")
	VehicleInfoApi vehicleInfoApi;
	
	/**
	 * Status code put into the failure reply sent for a repeated serial number.
	 */
	private final int SEQ_WARN_ID = 99;
	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Message<? extends MessageBody> msg) throws Exception {
		Class<? extends MessageBody> bodyClass = msg.getMsgBody().getClass();
		// getAnnotation also finds HandleBy on a superclass, since the annotation is @Inherited.
		HandleBy handleBy = bodyClass.getAnnotation(HandleBy.class);
		if (handleBy == null) {
			// The exception goes to exceptionCaught below, which only logs it, so the channel
			// stays open.
			throw new IllegalArgumentException("This message does not specify the handler, message type is [" + msg.getMsgBody().getClass() + "]");
		}
		Class<? extends MessageHandler> handlerClass = handleBy.handlerClass();
		// Handler beans are looked up for each message from the context stored in
		// setApplicationContext.
		MessageHandler messageHandler = applicationContext.getBean(handlerClass);
		
		// Only register and reconnect messages get the peer's IP copied into them.
		if(messageHandler instanceof RegisterMessageHandler || messageHandler instanceof ReconnectedHandler) {
			InetSocketAddress address = (InetSocketAddress) ctx.channel().remoteAddress();
			msg.setIp(address.getHostString());
			logger.info("vehicle connect now and get ip : " + address.getHostString());
		}
		
		// 检查消息是否有误
		Map<Byte, Short> map = ctx.channel().attr(NettyConstant.MSG_SEQ).get();
		Short seq = msg.getMsgHead().getSerialNo();
		Byte type = msg.getMsgHead().getPackType();
		Message outMessage;
		// A frame is a repeat only when its serial equals the last one stored for the same pack
		// type. For example, pack type 1 with serial 5 twice in a row is rejected the second time,
		// while pack type 2 with serial 5 is accepted. The map is updated before the handler runs,
		// so a resend after a handler error is also treated as a repeat.
		if (map == null || !seq.equals(map.get(type))) {
			// 消息正确
			map.put(type, seq);
			outMessage = messageHandler.handleMessage(msg);
		}else {
			// 消息有误
			logger.warn("Serial Num Duplicated; discard this message frame");
			// Upstream message handlers send no reply at all for a repeated frame.
			if(messageHandler instanceof AbstractUpStreamMsgHandler) {
				return;
			}
			// The failure reply reuses a copy of the incoming head, so it carries the same serial
			// and pack type.
			MessageHead outHead = msg.getMsgHead().duplicate();
			OperationStatus outBody = OperationStatus.fail(SEQ_WARN_ID);
			outMessage = new Message<OperationStatus>(outHead, outBody);
		}
		
		// 发送消息
		if (outMessage != null) {
			// A null reply from the handler means nothing is written.
			ChannelFuture future = ctx.writeAndFlush(outMessage);
			if (outMessage.getMsgHead().getError() == ErrorEnum.UNAUTN_ERR.getErrCode()) {
				// An unauthenticated reply is still sent, and the channel is closed once that
				// write completes.
				future.addListener(ChannelFutureListener.CLOSE);
			} else if (outMessage.getMsgHead().getPackType() == PackTypeEnum.DEV_REGISTER.getCode()
					|| outMessage.getMsgHead().getPackType() == PackTypeEnum.VEHICLE_RECONNECTED.getCode()) {
				// 将vehicle + session id 注册进cache
				String sessionId = null;
				String name = null;
				// The channel is bound under the session id; SESSION_ID_KEY is what DisconnectHandler
				// reads to clean up on disconnect.
				if(outMessage.getMsgHead().getPackType() == PackTypeEnum.DEV_REGISTER.getCode()) {
					// Reply bodies are cast according to pack type, so a register reply must carry
					// a DevRegisterOutMsg and a reconnect reply a DevReconnectedOMsg, or a
					// ClassCastException follows.
					sessionId = ((DevRegisterOutMsg) outMessage.getMsgBody()).getSessionId();
					name = ((DevRegisterOutMsg) outMessage.getMsgBody()).getName();
					ctx.channel().attr(NettyConstant.VEHICLE_NAME).set(name);
					channelContainer.put(sessionId, ctx.channel());
					Attribute<String> attr = ctx.channel().attr(NettyConstant.SESSION_ID_KEY);
					attr.set(sessionId);
				}else {
					sessionId = ((DevReconnectedOMsg) outMessage.getMsgBody()).getSessionId();
					name = ((DevReconnectedOMsg) outMessage.getMsgBody()).getName();
					ctx.channel().attr(NettyConstant.VEHICLE_NAME).set(name);
					channelContainer.put(sessionId, ctx.channel());
					Attribute<String> attr = ctx.channel().attr(NettyConstant.SESSION_ID_KEY);
					attr.set(sessionId);
					// Reconnect also reads the vehicle's cached state from the remote service
					// under the same session id.
					VehicleBO vehicleBO = vehicleInfoApi.queryCacheVehicleById(sessionId);
					/*
					 * 未调度车辆需要重置
					 */
					if (VehicleProcStateEnum.UN_DISPATCHED.equals(vehicleBO.getProcState())) {
						vehicleInfoApi.updateVehicleProcState(sessionId, VehicleProcStateEnum.UN_DISPATCHED);
					}
				}
			}
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// Errors are printed and logged but not rethrown, and the connection is not closed here.
		cause.printStackTrace();
		logger.error("error occurs when handle message", cause);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Spring calls this for each prototype instance it creates, before the handler is added to
		// a pipeline.
		this.applicationContext = applicationContext;
	}
}
