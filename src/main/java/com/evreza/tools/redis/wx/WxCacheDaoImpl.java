/*
 * Keeps a string map as one Redis hash under RedisCache.WX_CACHE_KEY. getWxCache returns every
 * field, or null when no connection is available or a call fails. setWxCache returns 1 on success
 * and 0 otherwise.
 */
package com.evreza.tools.redis.wx;

import com.evreza.tools.redis.JedisUtil;
import com.evreza.tools.redis.RedisCache;

import java.util.HashMap;

import redis.clients.jedis.Jedis;

public class WxCacheDaoImpl implements WxCacheDao {
	 
	@Override
	public HashMap<String, String> getWxCache() {
		Jedis jedis = null;
 
		try {
			
			jedis = JedisUtil.getJedis();
			if (null == jedis)
				return null;
			
			return (HashMap<String, String>) jedis.hgetAll(RedisCache.WX_CACHE_KEY);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			JedisUtil.closeJedis(jedis);
			jedis = null;
		}
		 
	}

	@Override
	public int setWxCache(HashMap<String,String> wxCache) {
		Jedis jedis = null;
		
		try {

			jedis = JedisUtil.getJedis();
			if (null == jedis)
				return 0;
			
			//由map添加到hash表里
			jedis.hmset(RedisCache.WX_CACHE_KEY,wxCache);
			
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			JedisUtil.closeJedis(jedis);
			jedis = null;
		}

		return 1;
	}

}
