package com.raltafen.vehicle.info.provider.config;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The template that RabbitMessageSender sends the warn messages with, created with it only when
 * the warn push property equals "true", and the exchange it sends to with a queue of the routing
 * key's name bound to it, declared on RabbitMQ when the first connection opens.
 */
@Configuration
@ConditionalOnProperty(value = "lanxin.warn.push", havingValue = "true")
public class RabbitConfig {

    @Bean
    public RabbitTemplate rabbitMqTemplate(ConnectionFactory connectionFactory) {
        return new RabbitTemplate(connectionFactory);
    }

    @Bean
    public DirectExchange warnExchange(@Value("${lanxin.rabbitmq.exchange.dongzhi}") String exchange) {
        return new DirectExchange(exchange);
    }

    @Bean
    public Queue warnQueue(@Value("${lanxin.rabbitmq.routingkey.dongzhi}") String routingkey) {
        return new Queue(routingkey);
    }

    @Bean
    public Binding warnBinding(Queue warnQueue, DirectExchange warnExchange,
                               @Value("${lanxin.rabbitmq.routingkey.dongzhi}") String routingkey) {
        return BindingBuilder.bind(warnQueue).to(warnExchange).with(routingkey);
    }
}
