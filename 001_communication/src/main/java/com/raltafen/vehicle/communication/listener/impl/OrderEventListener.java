/*
 * Pulls order messages from a Redis list and sends each one to the vehicle's open Netty channel as
 * an order-make or order-cancel packet. listen loops forever: it pops a JSON entry, checks the
 * session's channel and cached vehicle, stamps a per-channel sequence number and writes the
 * message. OrderChannelFutureListener handles the write result. On success it schedules a resend
 * on the channel's event loop and stores that task on the channel, where OrderDispatchedMsgHandler
 * cancels it once the vehicle acknowledges. On failure it marks the vehicle undispatched.
 */
package com.raltafen.vehicle.communication.listener.impl;

import com.alibaba.dubbo.config.annotation.Reference;
import com.alibaba.fastjson.JSON;
import com.raltafen.vehicle.communication.constants.NettyConstant;
import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.entity.OrderMakeOMsg;
import com.raltafen.vehicle.communication.enums.ErrorEnum;
import com.raltafen.vehicle.communication.enums.PackTypeEnum;
import com.raltafen.vehicle.communication.listener.MessageListener;
import com.raltafen.vehicle.communication.netty.ChannelContainer;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.enums.OrderActionEnum;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.OrderMessage;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.dto.OrderDTO;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

@Component
public class OrderEventListener implements MessageListener {
	
	private static final Logger logger = LoggerFactory.getLogger(OrderEventListener.class);
	
	@Resource
	JedisPool pool;
	@Resource
	ChannelContainer channelContainer;

	@Reference(version = "${vehicle.service.version}")
	VehicleInfoApi vehicleInfoApi;
	
	@Override
	@Async
	public void listen(){
		Jedis jedis = null;
		while (true) {
			// 如果 jedis 连接空
			if (jedis == null) {
				jedis = pool.getResource();
			}
			VehicleBO vehicleBO = null;
			OrderMessage orderMessage = null;
			try {
				// Blocks for up to 10 seconds. A result holds the list name at index 0 and the
				// popped JSON at index 1, so anything shorter is treated as a timeout.
				List<String> res = jedis.brpop(10, "order-message-queue");
				if(CollectionUtils.isEmpty(res) || res.size() < 2){
					logger.debug("no order event");
					continue;
				}
				orderMessage = JSON.parseObject(res.get(1), OrderMessage.class);
				if(orderMessage == null)
					continue;
				logger.info("subscribe order event [" + orderMessage + "]");
				String sessionId = orderMessage.getSessionId();
				if(sessionId == null) {
					logger.warn("session id is null");
					continue;
				}
				
				Channel channel = channelContainer.get(sessionId);
				if(channel == null){
					logger.info("no established connection for the session id [" + sessionId + "]");
					// With no channel for the session, the vehicle's cache entry is dropped and
					// the order is discarded.
					vehicleInfoApi.removeVehicleFromCache(sessionId);
					continue;
				}

				if(!channel.isActive()){
					logger.info("close the inactive channel and abort the order,the session id is ["+sessionId+"]");
					channel.close();
					channelContainer.remove(sessionId);
					vehicleInfoApi.removeVehicleFromCache(sessionId);
					continue;
				}
				// While vehicleBO stays null, the catch block below will not reset the vehicle's
				// state.
				vehicleBO = vehicleInfoApi.queryCacheVehicleById(sessionId);
				if(vehicleBO == null) {
					logger.warn("illegal session id[" + sessionId + "]");
					continue;
				}
				
				List<OrderDTO> orders = orderMessage.getOrders();
				if(CollectionUtils.isEmpty(orders))
					continue;


				// The channel must already carry an ORDER_SEQ counter, or the exception goes to
				// the catch below. The incremented value becomes the head's serial number.
				channel.attr(NettyConstant.ORDER_SEQ).get().increment();
				short seq = channel.attr(NettyConstant.ORDER_SEQ).get().get();
				MessageHead head = new MessageHead();
				head.setSerialNo(seq);
				head.setVersion((byte) 0x00);
				head.setError(ErrorEnum.NO_ERR.getErrCode());


				OrderMakeOMsg body = new OrderMakeOMsg();
				body.setOrderChainId(orderMessage.getOrderChainId());
				body.setOrderList(orders);

				Message<OrderMakeOMsg> msg;
				// Only the first order's action chooses the packet type; the body is the same
				// OrderMakeOMsg either way.
				if(orders.get(0).getAction()== OrderActionEnum.CANCEL.getCode())
				{
					head.setPackType(PackTypeEnum.ORDER_CANCEL.getCode());
					msg = new Message<OrderMakeOMsg>(head, body);
				} else {
					head.setPackType(PackTypeEnum.ORDER_MAKE.getCode());
					msg = new Message<OrderMakeOMsg>(head, body);
				}

				ChannelFuture future = channel.writeAndFlush(msg);
				future.addListener(new OrderChannelFutureListener(orderMessage, msg));


			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.getLocalizedMessage());
				// A non-null vehicleBO means orderMessage was parsed, so its session id is
				// available for the reset to UN_DISPATCHED.
				if(vehicleBO!=null) {
					vehicleInfoApi.updateVehicleProcState(orderMessage.getSessionId(), VehicleProcStateEnum.UN_DISPATCHED);
				}
			} finally {
				// 返还到连接池
				if(jedis != null) {
					jedis.close();
					jedis = null;
				}
			}
		}
	}


	/**
	 * Keeps the sent message so the resend task writes the identical packet, serial number
	 * included.
	 */
	class OrderChannelFutureListener implements ChannelFutureListener {
		private OrderMessage orderMessage;
		private Message<OrderMakeOMsg> msg;

		public OrderChannelFutureListener(OrderMessage orderMessage, Message<OrderMakeOMsg> msg) {
			this.orderMessage = orderMessage;
			this.msg = msg;
		}

		@Override
		public void operationComplete(ChannelFuture channelFuture) throws Exception {
			if (channelFuture.isSuccess()) {
				logger.info("write order chain successfully session id[" + orderMessage.getSessionId() + "] order chain[" + orderMessage.getOrderChainId() + "]");
				Channel channel = channelContainer.get(orderMessage.getSessionId());
				// 车辆已断开, 断开时已取消重发
				if (channel == null) {
					return;
				}

				// 上次的异步结果如果存在 取消
				ScheduledFuture oldFuture = channel.attr(NettyConstant.ATTRIBUTE_KEY_FUTURE).get();
				if (oldFuture != null) {
					oldFuture.cancel(true);
				}

				// 创建异步结果
				Runnable runnable = () -> {
					logger.warn("Receive Order Dispatched Timeout;Re-Dispatch");
					logger.info("subscribe timeout order event [" + orderMessage + "]");
					if (channel != null)
						channel.writeAndFlush(msg);
				};

				// Runs first after 15 seconds and then every 15 seconds until it is cancelled,
				// either by the next successful order write above or by the acknowledgement
				// handler.
				io.netty.util.concurrent.ScheduledFuture future = channel.eventLoop().scheduleAtFixedRate(runnable, 15, 15, TimeUnit.SECONDS);
				channel.attr(NettyConstant.ATTRIBUTE_KEY_FUTURE).set(future);
			}else{
				// A failed write creates no resend task and returns the vehicle to UN_DISPATCHED.
				vehicleInfoApi.updateVehicleProcState(orderMessage.getSessionId(), VehicleProcStateEnum.UN_DISPATCHED);
				logger.error("write order chain error! cause:" + channelFuture.cause());
			}
		}
	}
}
