/*
 * Keeps one Redis key per domain as an expiring dispatch trigger. A call writes the key only when
 * it is absent, so later calls inside the timeout keep the first expiry.
 */
package com.raltafen.vehicle.info.provider.service.dispatch.listen;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class OrderTirggerImpl implements OrderTirgger {
    @Resource
    private RedisTemplate<String, String> redisTemplate;     //redis客户端


    @Override
    public synchronized  boolean setRedisTirgger(Long domainId, long timeOut) {
        if (domainId == null) {
            return false;
        }
        String key = getOrderTirggerKey(domainId);
        if (redisTemplate.hasKey(key)) {
            return false;
        }
        redisTemplate.opsForValue().set("order_trigger:" + domainId, "", timeOut, TimeUnit.SECONDS);
        return true;
    }

    private String getOrderTirggerKey(Long domainId) {
        return "order_trigger" + ":" + domainId;
    }
}
