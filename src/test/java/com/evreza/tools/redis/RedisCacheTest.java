/*
 * Checks RedisCache read-through caching, backed by a HashMap as its database that counts each
 * database read.
 */
package com.evreza.tools.redis;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class RedisCacheTest {
	private HashMap<String,String> db = new HashMap<String,String>();
	private int dbReads = 0;
	/**
	 * Overrides the two database hooks, so dbReads shows whether getData went past Redis.
	 */
	private RedisCache cache = new RedisCache() {
		public String getDataFromDB(String id) {
			dbReads++;
			return db.get(id);
		}
		public void saveDataToDB(String id, String objData) {
			db.put(id, objData);
		}
	};

	@Test
	public void savedDataIsReadFromTheCache() {
		String id = "test" + System.nanoTime();
		cache.saveData(id, "saved");
		assertEquals("saved", db.get(id));
		assertEquals("saved", cache.getData(id));
		assertEquals(0, dbReads);
	}

	@Test
	public void missIsReadFromTheDbAndCached() throws Exception {
		String id = "test" + System.nanoTime();
		db.put(id, "in db");
		assertEquals("in db", cache.getData(id));
		assertEquals(1, dbReads);
		Jedis jedis = JedisUtil.getJedis();
		try {
			assertEquals("in db", jedis.get(RedisCache.BOKEY_PREFIX + id));
			IDGeneratorTest.assertTtl(RedisCache.DATA_EXPIRE, jedis.ttl(RedisCache.BOKEY_PREFIX + id));
		} finally {
			JedisUtil.closeJedis(jedis);
		}
		// The second read comes from the cached key, so dbReads stays at 1.
		assertEquals("in db", cache.getData(id));
		assertEquals(1, dbReads);
	}
}
