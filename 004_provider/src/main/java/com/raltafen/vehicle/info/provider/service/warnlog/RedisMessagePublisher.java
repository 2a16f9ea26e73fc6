/*
 * Passes each message unchanged to the injected RabbitMessageSender's sendTemplateMessage. The
 * bean exists only when the property lanxin.warn.push is "true".
 */
package com.raltafen.vehicle.info.provider.service.warnlog;

import com.raltafen.vehicle.info.provider.config.RabbitMessageSender;

import javax.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(value = "lanxin.warn.push", havingValue = "true")
public class RedisMessagePublisher implements MessagePublisher {

    @Resource
    private RabbitMessageSender sender;

    @Override
    public void publish(Object message) {
        //发送新的异常记录消息到队列中去
        sender.sendTemplateMessage(message);
    }
}
