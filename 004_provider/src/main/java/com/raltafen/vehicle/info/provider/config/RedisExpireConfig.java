/*
 * Sets up a Redis listener container that sends key-expiry events from every database to
 * RedisMessageListener. It uses the connection factory of the injected RedisTemplate.
 */
package com.raltafen.vehicle.info.provider.config;

import javax.annotation.Resource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.listener.PatternTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;

/**
 * redis消息订阅监听器注册配置
 */
@Configuration
public class RedisExpireConfig {

    @Resource
    private RedisTemplate redisTemplate;

    @Bean
    RedisMessageListenerContainer keyExpirationListenerContainer(RedisMessageListener expirationListener) {

        RedisMessageListenerContainer listenerContainer = new RedisMessageListenerContainer();
        // Redis publishes these events only when its notify-keyspace-events setting enables
        // expired-key events; without that setting the listener receives nothing.
        listenerContainer.setConnectionFactory(redisTemplate.getConnectionFactory());

        //设置订阅消息类型，__keyevent@*__:expired为系统的key过期事件类型
        listenerContainer.addMessageListener(expirationListener, new PatternTopic("__keyevent@*__:expired"));
        return listenerContainer;
    }

}
