package com.raltafen.common.redis.distributedLock.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the common library's lock annotation, an outside library of another product:
 * DistributedLockAOP holds the Redis lock named by key (SpEL over the method's parameter names,
 * e.g. "#sessionId") while the method runs; timeout (ms) is both how long it waits for the lock
 * and how long the lock lasts at most.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DistributedLock {

    String key();

    long timeout() default 3000L;
}
