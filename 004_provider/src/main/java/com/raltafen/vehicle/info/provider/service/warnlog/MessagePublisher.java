/*
 * Contract for handing an arbitrary message object to an outbound channel.
 */
package com.raltafen.vehicle.info.provider.service.warnlog;

/**
 * 消息发布器
 *
 */
public interface MessagePublisher {

    void publish(final Object message);
}
