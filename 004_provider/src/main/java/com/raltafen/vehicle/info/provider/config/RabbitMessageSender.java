/*
 * Publishes warn messages to RabbitMQ; the bean exists only when lanxin.warn.push is true.
 * sendTemplateMessage converts the given object with the template's message converter and sends it
 * to the configured exchange and routing key.
 */
package com.raltafen.vehicle.info.provider.config;

import javax.annotation.Resource;

import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(value = "lanxin.warn.push", havingValue = "true")
public class RabbitMessageSender {

    @Resource
    @Qualifier("rabbitMqTemplate")
    private AmqpTemplate rabbitMqTemplate;
    @Value("${lanxin.rabbitmq.exchange.dongzhi}")
    private String exchange;
    @Value("${lanxin.rabbitmq.routingkey.dongzhi}")
    private String routingkey;

    public void sendTemplateMessage(Object warnLogMessageVO) {
        rabbitMqTemplate.convertAndSend(exchange, routingkey, warnLogMessageVO);
    }
}
