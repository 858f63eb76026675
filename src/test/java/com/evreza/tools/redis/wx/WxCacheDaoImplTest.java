/*
 * Stores a one-field map through WxCacheDaoImpl and reads it back, using a field name unique to
 * this run.
 */
package com.evreza.tools.redis.wx;

import static org.junit.Assert.*;

import com.evreza.tools.redis.JedisUtil;
import com.evreza.tools.redis.RedisCache;

import java.util.HashMap;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class WxCacheDaoImplTest {

	@Test
	public void storedMapComesBack() throws Exception {
		String field = "test" + System.nanoTime();
		HashMap<String,String> wxCache = new HashMap<String,String>();
		wxCache.put(field, "token");
		WxCacheDao dao = new WxCacheDaoImpl();
		dao.setWxCache(wxCache);
		assertEquals("token", dao.getWxCache().get(field));
		Jedis jedis = JedisUtil.getJedis();
		try {
			// Removes the test field from the WX_CACHE_KEY hash so Redis keeps no leftovers.
			jedis.hdel(RedisCache.WX_CACHE_KEY, field);
		} finally {
			JedisUtil.closeJedis(jedis);
		}
	}
}
