package com.raltafen.common.redis.serializers;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;

import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * Stand-in for the common library's fastjson Redis serializer, an outside library of another
 * product: values are stored as plain UTF-8 JSON (no type names) and read back as the given class.
 */
public class Fastjson2JsonRedisSerializer<T> implements RedisSerializer<T> {

    private final Class<T> clazz;

    public Fastjson2JsonRedisSerializer(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public byte[] serialize(T t) {
        return t == null ? new byte[0] : JSON.toJSONString(t).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public T deserialize(byte[] bytes) {
        return bytes == null || bytes.length == 0 ? null : JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), clazz);
    }
}
