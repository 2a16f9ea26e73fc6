package com.raltafen.vehicle.info.provider.config;

import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The template that RabbitMessageSender sends the warn messages with, created with it only when
 * the warn push property equals "true".
 */
@Configuration
@ConditionalOnProperty(value = "lanxin.warn.push", havingValue = "true")
public class RabbitConfig {

    @Bean
    public RabbitTemplate rabbitMqTemplate(ConnectionFactory connectionFactory) {
        return new RabbitTemplate(connectionFactory);
    }
}
