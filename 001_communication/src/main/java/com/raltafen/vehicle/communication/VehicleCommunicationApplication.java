/*
 * Boots a non-web Spring context that wires a Netty TCP server for vehicle messages, with database
 * and JPA auto-configuration turned off. main starts the context, calls listen() on the
 * MessageListener bean, and only then starts the NettyServer bean. The bean methods supply shared
 * singletons (the two event loop groups, the bootstrap and the executor) and prototype-scoped
 * channel handlers. The bootstrap's child initializer calls those prototype methods once per
 * accepted connection, so each socket gets its own handler instances.
 */
package com.raltafen.vehicle.communication;

import com.raltafen.vehicle.communication.channelHandler.DisconnectHandler;
import com.raltafen.vehicle.communication.channelHandler.MessageChannelHandler;
import com.raltafen.vehicle.communication.codec.MessageDecoder;
import com.raltafen.vehicle.communication.codec.MessageEncoder;
import com.raltafen.vehicle.communication.config.NettyProperties;
import com.raltafen.vehicle.communication.listener.MessageListener;
import com.raltafen.vehicle.communication.netty.NettyServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.annotation.Resource;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class,
        HibernateJpaAutoConfiguration.class
})
@EnableConfigurationProperties(NettyProperties.class)
@EnableAsync
@EnableScheduling
public class VehicleCommunicationApplication {

    @Resource
    NettyProperties nettyProperties;
    
    // Upper bound in bytes for one whole frame, length prefix included; a longer frame makes the
    // frame decoder fail with TooLongFrameException.
    private static final Integer MAX_FRAME_LENGTH = 1024;
    
    public static void main(String[] args) {
    	ConfigurableApplicationContext ctx = new SpringApplicationBuilder(VehicleCommunicationApplication.class)
                .web(WebApplicationType.NONE)
                .run(args);
        // The listener is started before the server begins accepting connections.
        MessageListener listener = ctx.getBean(MessageListener.class);
        listener.listen();
        NettyServer server = ctx.getBean(NettyServer.class);
        server.start();
    }

    // destroyMethod makes Spring call shutdownGracefully on the group when the context closes.
    @Bean(destroyMethod = "shutdownGracefully")
    NioEventLoopGroup bossGroup(){
        return new NioEventLoopGroup(nettyProperties.getBossCount());
    }

    @Bean(destroyMethod = "shutdownGracefully")
    NioEventLoopGroup workerGroup(){
        return new NioEventLoopGroup(nettyProperties.getWorkerCount());
    }

    // Prototype scope matters for these handlers: the frame decoder keeps partial-frame bytes for
    // one connection, so one instance must not be shared between channels.
    @Bean
    @Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    LengthFieldBasedFrameDecoder lengthFieldBasedFrameDecoder(){
    	// A frame is a 4-byte length at offset 0, then that many bytes, then 12 more, and the 4
    	// length bytes are stripped before passing on; e.g. a length value of 100 gives a 116-byte
    	// frame and a 112-byte buffer for MessageDecoder.
    	return new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, 0, 4, 12, 4);
    }
    
    @Bean
    @Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    MessageEncoder messageEncoder(){
        return new MessageEncoder();
    }

    @Bean
    @Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    MessageDecoder messageDecoder() {
        return new MessageDecoder();
    }

    @Bean
    @Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    MessageChannelHandler messageChannelHandler(){
        return new MessageChannelHandler();
    }

    @Bean
    @Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    DisconnectHandler disconnectHandler(){
        return new DisconnectHandler();
    }
    
    @Bean
    @Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    IdleStateHandler idleStateHandler(){
        // Fires a READER_IDLE event after 30 seconds without inbound data, with writer and
        // all-idle checks off; DisconnectHandler turns that event into a close.
        return new IdleStateHandler(30,0,0);
    }
    
    
    @Bean
    ServerBootstrap serverBootstrap(){
        ServerBootstrap bootstrap = new ServerBootstrap();
        // Inside this configuration class, calls to bossGroup() and workerGroup() go through
        // Spring and return the singleton beans rather than fresh groups.
        bootstrap.group(bossGroup(), workerGroup())
                .channel(NioServerSocketChannel.class)
                .handler(new LoggingHandler(LogLevel.TRACE))
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch){
                        ChannelPipeline pipeline = ch.pipeline();
                        // Order matters: inbound bytes pass the idle check, framing,
                        // MessageDecoder, MessageChannelHandler, then DisconnectHandler. Replies
                        // written from MessageChannelHandler travel back toward the head, so
                        // MessageEncoder must sit before it to turn them into bytes.
                        pipeline.addLast(idleStateHandler());
                        pipeline.addLast(lengthFieldBasedFrameDecoder());
                        pipeline.addLast(messageEncoder());
                        pipeline.addLast(messageDecoder());
                        pipeline.addLast(messageChannelHandler());
                        pipeline.addLast(disconnectHandler());
                    }
                });
        return bootstrap;
    }

    @Bean
    public Executor taskExecutor(){
        // Spring's async support picks up a bean named taskExecutor, so with one thread any @Async
        // work queues and runs one task at a time.
        return Executors.newFixedThreadPool(1);
    }
}
