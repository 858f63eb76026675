/*
 * Checks IDGenerator counters against Redis, using a sysTag that is unique per instance so every
 * counter starts at 1 and runs never collide.
 */
package com.evreza.tools.redis;

import static org.junit.Assert.*;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class IDGeneratorTest {
	private String sysTag = "test" + System.nanoTime();

	@Test
	public void seqCodeCountsPerNameAndLapsesInTwoDays() throws Exception {
		assertEquals(1, IDGenerator.generateSeqCode("order", sysTag));
		assertEquals(2, IDGenerator.generateSeqCode("order", sysTag));
		assertEquals(1, IDGenerator.generateSeqCode("bill", sysTag));
		assertEquals(1, IDGenerator.generateSeqCodeWithExpire("three", sysTag, 3));
		// An expiry of 0 still yields the two-day lifetime checked below.
		assertEquals(1, IDGenerator.generateSeqCodeWithExpire("zero", sysTag, 0));
		Jedis jedis = JedisUtil.getJedis();
		try {
			// Two days is 2 × 86400 = 172800 seconds; the three-day counter expects 3 × 86400 =
			// 259200.
			assertTtl(172800, jedis.ttl(RedisCache.SEQ_KEY_ID + sysTag + "_order"));
			assertTtl(259200, jedis.ttl(RedisCache.SEQ_KEY_ID + sysTag + "_three"));
			assertTtl(172800, jedis.ttl(RedisCache.SEQ_KEY_ID + sysTag + "_zero"));
		} finally {
			JedisUtil.closeJedis(jedis);
		}
	}

	@Test
	public void idCodeNeverLapsesAndLogsEachId() throws Exception {
		assertEquals(1, IDGenerator.generateIdCode("user", sysTag));
		assertEquals(2, IDGenerator.generateIdCode("user", sysTag));
		Jedis jedis = JedisUtil.getJedis();
		try {
			// A ttl of -1 means the key never expires; each issued id is also logged in the
			// DB_KEY_ID_TIME sorted set as name#id.
			assertEquals(-1, jedis.ttl(RedisCache.DB_KEY_ID + sysTag + "_user").longValue());
			assertNotNull(jedis.zscore(RedisCache.DB_KEY_ID_TIME, sysTag + "_user#1"));
			assertNotNull(jedis.zscore(RedisCache.DB_KEY_ID_TIME, sysTag + "_user#2"));
			jedis.zrem(RedisCache.DB_KEY_ID_TIME, sysTag + "_user#1", sysTag + "_user#2");
			jedis.del(RedisCache.DB_KEY_ID + sysTag + "_user");
		} finally {
			JedisUtil.closeJedis(jedis);
		}
	}

	/**
	 * Allows up to ten seconds to pass after the key was set, so an expected 172800 accepts 172791
	 * through 172800.
	 */
	static void assertTtl(long expected, long ttl) {
		assertTrue("ttl " + ttl, ttl <= expected && ttl > expected - 10);
	}
}
