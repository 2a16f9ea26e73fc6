package com.raltafen.vehicle.communication.annotations;

import com.raltafen.vehicle.communication.messageHandler.MessageHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a MessageBody data type with the handler to be used for it
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface HandleBy {
    // Resolved with applicationContext.getBean, so the class must be a single Spring bean of that
    // type.
    Class<? extends MessageHandler> handlerClass();
}
