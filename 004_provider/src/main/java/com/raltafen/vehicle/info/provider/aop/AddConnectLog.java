/*
 * A marker annotation, kept at runtime on methods, that makes ConnectedAop write a connection log
 * from the method's return value.
 */
package com.raltafen.vehicle.info.provider.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AddConnectLog {

}
