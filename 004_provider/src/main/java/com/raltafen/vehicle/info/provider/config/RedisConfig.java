/*
 * Defines the Redis beans. There are eight RedisTemplates: seven use a Fastjson serializer bound
 * to one value type, and one stores plain strings. The distributed lock tool and its aspect are
 * built on that String template. Every template is created by RedisTemplateFactory and has
 * transaction support switched off. Other beans pick a template by bean name or by generic type,
 * for example vehicleStatisticsRedisTemplate in DisconnectedLogAop.
 */
package com.raltafen.vehicle.info.provider.config;

import com.raltafen.common.redis.distributedLock.DistributedLockTool;
import com.raltafen.common.redis.distributedLock.aop.DistributedLockAOP;
import com.raltafen.common.redis.serializers.Fastjson2JsonRedisSerializer;
import com.raltafen.common.redis.util.RedisTemplateFactory;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.OrderChain;
import com.raltafen.vehicle.info.model.OrderMessage;
import com.raltafen.vehicle.info.model.bo.OrderChainBO;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.dto.VehicleStatisticsDataDTO;

import java.util.Date;

import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

@Configuration
@Import(RedisAutoConfiguration.class)
public class RedisConfig {

    @Bean
    RedisTemplate<String, VehicleBO> vehicleRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        // Binding the serializer to VehicleBO.class makes values read back from Redis come out as
        // VehicleBO objects.
        RedisTemplate<String, VehicleBO> redisTemplate = RedisTemplateFactory.getRedisTemplate(redisConnectionFactory, new Fastjson2JsonRedisSerializer(VehicleBO.class));
        // With transaction support off, commands are not queued in a MULTI block inside
        // Spring-managed transactions, even though transaction management is enabled; each call
        // goes to Redis at once.
        redisTemplate.setEnableTransactionSupport(false);
        return redisTemplate;
    }

    @Bean
    RedisTemplate<String, OrderChain> orderChainRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, OrderChain> redisTemplate = RedisTemplateFactory.getRedisTemplate(redisConnectionFactory, new Fastjson2JsonRedisSerializer(OrderChain.class));
        redisTemplate.setEnableTransactionSupport(false);
        return redisTemplate;
    }

    /**
     * This bean is named redisTemplate, so the auto-configured template of that name backs off in
     * its favour. Keys and values are plain strings.
     */
    @Bean
    RedisTemplate<String,String> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, String> redisTemplate = RedisTemplateFactory.getRedisTemplate(redisConnectionFactory, new StringRedisSerializer());
        redisTemplate.setEnableTransactionSupport(false);
        return redisTemplate;
    }

    @Bean
    RedisTemplate<String, OrderMessage> orderEventRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, OrderMessage> redisTemplate = RedisTemplateFactory.getRedisTemplate(redisConnectionFactory, new Fastjson2JsonRedisSerializer(OrderMessage.class));
        redisTemplate.setEnableTransactionSupport(false);
        return redisTemplate;
    }

    @Bean
    RedisTemplate<String, Date> orderStartTimeRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Date> redisTemplate = RedisTemplateFactory.getRedisTemplate(redisConnectionFactory, new Fastjson2JsonRedisSerializer(Date.class));
        redisTemplate.setEnableTransactionSupport(false);
        return redisTemplate;
    }

    /**
     * The lock tool stores its lock keys through the String template, which this parameter
     * receives by its generic type and its name.
     */
    @Bean
    public DistributedLockTool<String> distributedLockTool(RedisTemplate<String, String> redisTemplate) {
        return new DistributedLockTool<>(redisTemplate);
    }

    @Bean
    public DistributedLockAOP distributedLockAOP(){
        return new DistributedLockAOP();
    }

    /**
     * 存放车辆进程状态
     */
    @Bean
    RedisTemplate<String, VehicleProcStateEnum> vehicleProcRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, VehicleProcStateEnum> redisTemplate = RedisTemplateFactory.getRedisTemplate(redisConnectionFactory, new Fastjson2JsonRedisSerializer(VehicleProcStateEnum.class));
        redisTemplate.setEnableTransactionSupport(false);
        return redisTemplate;
    }

    @Bean
    RedisTemplate<String, VehicleStatisticsDataDTO> vehicleStatisticsRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, VehicleStatisticsDataDTO> redisTemplate = RedisTemplateFactory.getRedisTemplate(redisConnectionFactory, new Fastjson2JsonRedisSerializer(VehicleStatisticsDataDTO.class));
        redisTemplate.setEnableTransactionSupport(false);
        return redisTemplate;
    }

    @Bean
    RedisTemplate<String, OrderChainBO> orderChainBORedisTemplate(RedisConnectionFactory redisConnectionFactory){
        RedisTemplate<String, OrderChainBO> redisTemplate = RedisTemplateFactory.getRedisTemplate(redisConnectionFactory, new Fastjson2JsonRedisSerializer(OrderChainBO.class));
        redisTemplate.setEnableTransactionSupport(false);
        return redisTemplate;
    }
}
