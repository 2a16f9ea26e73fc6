package com.raltafen.common.redis.distributedLock.aop;

import com.raltafen.common.redis.distributedLock.DistributedLockTool;
import com.raltafen.common.redis.distributedLock.annotations.DistributedLock;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.expression.MethodBasedEvaluationContext;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.expression.spel.standard.SpelExpressionParser;

/**
 * Stand-in for the common library's lock aspect, an outside library of another product: runs a
 * method annotated with DistributedLock while holding its Redis lock. Locks are reentrant, so a
 * locked method may call another one locked on the same key.
 */
@Aspect
public class DistributedLockAOP {

    private static final String LOCK_NAME = "distributedLock";

    private final SpelExpressionParser parser = new SpelExpressionParser();

    private final DefaultParameterNameDiscoverer parameterNames = new DefaultParameterNameDiscoverer();

    @Autowired
    private DistributedLockTool<?> distributedLockTool;

    @Around("@annotation(lock)")
    public Object around(ProceedingJoinPoint joinPoint, DistributedLock lock) throws Throwable {
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        MethodBasedEvaluationContext context =
                new MethodBasedEvaluationContext(null, method, joinPoint.getArgs(), parameterNames);
        String key = String.valueOf(parser.parseExpression(lock.key()).getValue(context));
        if (!distributedLockTool.tryAcquireLock(LOCK_NAME, key, lock.timeout(), lock.timeout())) {
            throw new IllegalStateException("could not take the lock " + key + " of " + method);
        }
        try {
            return joinPoint.proceed();
        } finally {
            distributedLockTool.tryReleaseLock(LOCK_NAME, key);
        }
    }
}
