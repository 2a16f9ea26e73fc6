/*
 * Holds each terminal session's Netty channel in a concurrent map keyed by session id, shared
 * across threads; every call logs at info level.
 */
package com.raltafen.vehicle.communication.netty;

import com.google.common.collect.Maps;

import io.netty.channel.Channel;

import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 终端会话容器
 */
@Component
public class ChannelContainer {

    private static final Logger logger = LoggerFactory.getLogger(ChannelContainer.class);
    private ConcurrentMap<String, Channel> cache = Maps.newConcurrentMap();

    public void put(String sessionId, Channel channel) {
        logger.info("put channel[" + channel + "] session id [" + sessionId + "] to the container");
        // Reusing an id replaces its channel; a null id or channel throws, as ConcurrentHashMap
        // rejects nulls.
        cache.put(sessionId, channel);
    }

    public Channel get(String sessionId) {
        logger.info(" get channel channel from container according to the session id [" + sessionId + "]");
        // Null when the id is unknown.
        return cache.get(sessionId);
    }

    public void remove(String sessionId) {
        logger.info("remove channel from container according to the session id [" + sessionId + "]");
        // Guards the null id, which ConcurrentHashMap.remove would reject.
        if (!StringUtils.isEmpty(sessionId)) {
            cache.remove(sessionId);
        }
    }

}
