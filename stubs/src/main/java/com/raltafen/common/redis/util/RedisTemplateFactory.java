package com.raltafen.common.redis.util;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * Stand-in for the common library's Redis template factory, an outside library of another
 * product: only the members that this project calls.
 */
public class RedisTemplateFactory {

    /**
     * A ready template with plain string keys and hash keys, and values and hash values written by
     * the given serializer.
     */
    public static <T> RedisTemplate<String, T> getRedisTemplate(RedisConnectionFactory connectionFactory,
                                                                RedisSerializer<T> valueSerializer) {
        RedisTemplate<String, T> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        template.setKeySerializer(new StringRedisSerializer());
        template.setHashKeySerializer(new StringRedisSerializer());
        template.setValueSerializer(valueSerializer);
        template.setHashValueSerializer(valueSerializer);
        template.afterPropertiesSet();
        return template;
    }
}
