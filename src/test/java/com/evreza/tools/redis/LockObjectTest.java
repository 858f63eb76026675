/*
 * Checks that LockObject grants one holder at a time, gives the lock key its lifetime and frees it
 * on unlock.
 */
package com.evreza.tools.redis;

import static org.junit.Assert.*;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class LockObjectTest {

	@Test
	public void lockIsHeldUntilUnlockedAndLapsesInExpireMinutes() throws Exception {
		String sysTag = "test" + System.nanoTime();
		assertTrue(LockObject.lockObject("stock", sysTag, 5));
		assertFalse(LockObject.lockObject("stock", sysTag, 5));
		Jedis jedis = JedisUtil.getJedis();
		try {
			// An expiry of 5 minutes shows up as 300 seconds on the lock key.
			IDGeneratorTest.assertTtl(300, jedis.ttl(RedisCache.LOCK_KEY_ID + sysTag + "_stock"));
		} finally {
			JedisUtil.closeJedis(jedis);
		}
		assertTrue(LockObject.unLockObject("stock", sysTag));
		assertTrue(LockObject.lockObject("stock", sysTag, 5));
		assertTrue(LockObject.unLockObject("stock", sysTag));
	}
}
