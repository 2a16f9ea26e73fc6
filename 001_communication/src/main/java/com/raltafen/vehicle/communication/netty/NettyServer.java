package com.raltafen.vehicle.communication.netty;

import com.raltafen.vehicle.communication.config.NettyProperties;

import io.netty.bootstrap.ServerBootstrap;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Binds the server bootstrap to the configured port. The event loop groups are beans that Spring
 * shuts down with the context.
 */
@Component
public class NettyServer {

    private static final Logger logger = LoggerFactory.getLogger(NettyServer.class);

    @Resource
    ServerBootstrap serverBootstrap;

    @Resource
    NettyProperties nettyProperties;

    public void start() {
        serverBootstrap.bind(nettyProperties.getPort()).syncUninterruptibly();
        logger.info("netty server listens on port " + nettyProperties.getPort());
    }
}
