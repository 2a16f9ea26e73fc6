/*
 * Tracks the lifecycle of one vehicle connection. On connect it attaches a fresh order-sequence
 * generator and an empty serial-number map to the channel, and MessageChannelHandler later reads
 * that map. On disconnect, or after a read-idle timeout, it uses the session id that
 * MessageChannelHandler stored on the channel to drop the channel from ChannelContainer and evict
 * the vehicle through VehicleInfoApi. Channels that never registered carry no session id and are
 * only logged.
 */
package com.raltafen.vehicle.communication.channelHandler;

import com.alibaba.dubbo.config.annotation.Reference;
import com.raltafen.vehicle.communication.constants.NettyConstant;
import com.raltafen.vehicle.communication.netty.ChannelContainer;
import com.raltafen.vehicle.info.api.VehicleInfoApi;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.Attribute;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Handler for disconnect from client
 */
public class DisconnectHandler extends ChannelInboundHandlerAdapter {

	@Reference(version = "${vehicle.service.version}")
	protected VehicleInfoApi vehicleInfoApi;
	
	@Resource
	ChannelContainer channelContainer;
	
	private static final Logger logger = LoggerFactory.getLogger(DisconnectHandler.class);

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		InetSocketAddress address = (InetSocketAddress) ctx.channel().remoteAddress();
		String host = address.getHostString();
		logger.warn("[" + host + "] connected");
		bindChannelAttachment(ctx.channel());
		// Passes the event on so later handlers in the pipeline also see the connection.
		ctx.fireChannelActive();
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		InetSocketAddress address = (InetSocketAddress) ctx.channel().remoteAddress();
		String host = address.getHostString();
		Attribute<String> attr = ctx.channel().attr(NettyConstant.SESSION_ID_KEY);
		String sessionId = attr.get();
		String name = null;
		try {
			// The name is set only after a register or reconnect reply, so it may be null here; it
			// then becomes an empty string below and is printed straight after the host.
			name = ctx.channel().attr(NettyConstant.VEHICLE_NAME).get();
		} catch (Exception e) {
			logger.warn(e.getLocalizedMessage());
		}
		name = StringUtils.isEmpty(name) ? "" : name;
		// A session id exists only once MessageChannelHandler has bound one after a register or
		// reconnect.
		if (!StringUtils.isEmpty(sessionId)) {
			channelContainer.remove(sessionId);
			logger.warn("[" + host + name + "] disconnected, session id[" + sessionId + "]; remove cache");
			Future future = ctx.channel().attr(NettyConstant.ATTRIBUTE_KEY_FUTURE).get();
			if(future != null) {
				// Stops any pending task stored for this channel, interrupting it if it is
				// running.
				boolean ret = future.cancel(true);
				logger.info("Channel Disconnect, cancel callable => "+ ret);
			}
			vehicleInfoApi.removeVehicleFromCache(sessionId);
		} else {
			logger.warn("[" + host + name +"] disconnected");
		}
		ctx.fireChannelInactive();
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		if (evt instanceof IdleStateEvent) {
			// Reached after 30 seconds with no reads, as set by the IdleStateHandler at the head
			// of the pipeline; other idle states are ignored.
			if (IdleState.READER_IDLE == ((IdleStateEvent) evt).state()) {
				InetSocketAddress address = (InetSocketAddress) ctx.channel().remoteAddress();
				String host = address.getHostString();
				Attribute<String> attr = ctx.channel().attr(NettyConstant.SESSION_ID_KEY);
				String sessionId = attr.get();
				logger.warn("[" + host + "] time out, disconnect socket, session id[" + sessionId + "]; remove cache");
				ChannelFuture future = ctx.close();
				future.addListener(new ChannelFutureListener() {
				    @Override
				    public void operationComplete(ChannelFuture channelFuture) throws Exception{
				    	// Cache cleanup waits until the close has actually succeeded, and it skips
				    	// channels that never got a session id.
				    	if (channelFuture.isSuccess() && !StringUtils.isEmpty(sessionId)) {
				    		channelContainer.remove(sessionId);
				    		vehicleInfoApi.removeVehicleFromCache(sessionId);
				    	}
				    }
				});
			}
		} else {
			// Non-idle events go on to the next handler unchanged.
			super.userEventTriggered(ctx, evt);
		}
	}
	
	/**
	 * 绑定channel属性
	 * 
	 * @param channel
	 */
	private void bindChannelAttachment(Channel channel) {
		NettyConstant.OrderSeqGenerator generator = new NettyConstant.OrderSeqGenerator();
		// Each channel gets its own generator and map, so sequence state never mixes between
		// vehicles.
		channel.attr(NettyConstant.ORDER_SEQ).set(generator);
		channel.attr(NettyConstant.MSG_SEQ).set(new HashMap<>());
	}

}
