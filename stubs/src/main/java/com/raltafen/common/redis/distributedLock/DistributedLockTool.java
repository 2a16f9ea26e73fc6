package com.raltafen.common.redis.distributedLock;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.data.redis.connection.RedisStringCommands;
import org.springframework.data.redis.connection.ReturnType;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.types.Expiration;

/**
 * Stand-in for the common library's Redis lock, an outside library of another product: only the
 * members that this project calls. A lock is the Redis key "lock:name:key" set with NX and an
 * expiry, holding a token of its holder. It is reentrant: a thread that holds a lock gets it again
 * at once and frees it with its last release.
 */
public class DistributedLockTool<T> {

    private static final String RELEASE_SCRIPT =
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";

    private final RedisTemplate<String, T> redisTemplate;

    /**
     * Per thread: lock key to its token and hold count.
     */
    private final ThreadLocal<Map<String, Object[]>> held = ThreadLocal.withInitial(HashMap::new);

    public DistributedLockTool(RedisTemplate<String, T> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    /**
     * Tries for up to waitMillis to take the lock, which then expires after expireMillis unless
     * released first. True when this thread holds it.
     */
    public boolean tryAcquireLock(String name, String key, long waitMillis, long expireMillis) {
        String lockKey = "lock:" + name + ":" + key;
        Object[] hold = held.get().get(lockKey);
        if (hold != null) {
            hold[1] = (Integer) hold[1] + 1;
            return true;
        }
        byte[] rawKey = lockKey.getBytes(StandardCharsets.UTF_8);
        String token = UUID.randomUUID().toString();
        byte[] rawToken = token.getBytes(StandardCharsets.UTF_8);
        long deadline = System.currentTimeMillis() + waitMillis;
        do {
            Boolean set = redisTemplate.execute((RedisCallback<Boolean>) connection -> connection.set(rawKey, rawToken,
                    Expiration.milliseconds(expireMillis), RedisStringCommands.SetOption.ifAbsent()));
            if (Boolean.TRUE.equals(set)) {
                held.get().put(lockKey, new Object[]{token, 1});
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < deadline);
        return false;
    }

    /**
     * Releases one hold of this thread; the last one deletes the key if it still holds this
     * thread's token.
     */
    public void tryReleaseLock(String name, String key) {
        String lockKey = "lock:" + name + ":" + key;
        Object[] hold = held.get().get(lockKey);
        if (hold == null) {
            return;
        }
        hold[1] = (Integer) hold[1] - 1;
        if ((Integer) hold[1] > 0) {
            return;
        }
        held.get().remove(lockKey);
        byte[] rawKey = lockKey.getBytes(StandardCharsets.UTF_8);
        byte[] rawToken = ((String) hold[0]).getBytes(StandardCharsets.UTF_8);
        redisTemplate.execute((RedisCallback<Long>) connection ->
                connection.eval(RELEASE_SCRIPT.getBytes(StandardCharsets.UTF_8), ReturnType.INTEGER, 1, rawKey, rawToken));
    }
}
