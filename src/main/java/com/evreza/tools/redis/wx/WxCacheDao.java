/*
 * Reads and writes a string map stored in Redis.
 */
package com.evreza.tools.redis.wx;

import java.util.HashMap;

public interface WxCacheDao {
	public HashMap<String,String> getWxCache();
	public int setWxCache(HashMap<String,String> wxCache);
}
