/*
 * Supplies a Jedis connection pool built from Spring Boot's RedisProperties. jedisPoolConfig turns
 * the configured pool settings into a JedisPoolConfig bean, and getJedisPool takes that bean plus
 * the same properties to open the pool.
 */
package com.raltafen.vehicle.communication.config;

import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

@Configuration
@EnableConfigurationProperties(RedisProperties.class)
@Import(RedisAutoConfiguration.class)
public class RedisConfig {

    @Bean
    public JedisPool getJedisPool(JedisPoolConfig jedisPoolConfig, RedisProperties redisProperties) {
        // Only host and port are passed, so other connection properties such as password or
        // timeout do not reach this pool.
        return new JedisPool(jedisPoolConfig, redisProperties.getHost(), redisProperties.getPort());
    }
    @Bean
    public JedisPoolConfig jedisPoolConfig(RedisProperties redisProperties) {
        // Of the pool settings only min-idle and max-idle are copied; the rest keep
        // JedisPoolConfig defaults.
        RedisProperties.Pool pool = redisProperties.getJedis().getPool();
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMinIdle(pool.getMinIdle());
        config.setMaxIdle(pool.getMaxIdle());
        return config;
    }

}
