/*
 * Hands out increasing numbers per name from Redis counters, using WATCH/MULTI/EXEC as an
 * optimistic lock so concurrent clients never get the same value. Each method builds the key from
 * sysTag and the name, reads the counter, writes counter+1 in a transaction, and retries up to
 * RedisCache.TRANS_RETRY_TIMES with a random pause when the transaction aborts. Every failure path
 * returns 0, so issued ids start at 1. The methods are static synchronized, which serialises
 * callers inside this JVM, while WATCH covers other processes.
 */
package com.evreza.tools.redis;

import java.util.List;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Transaction;

public class IDGenerator {
	/**
	 * Default counter lifetime in seconds: 172800 / 86400 = 2 days, renewed on every increment.
	 */
	final static int SEQ_EXPIRE_TIME = 172800;
	
	public static synchronized long generateSeqCode(String seqName, String sysTag) {
		Jedis jedis = null;
		long id =0;
		try {
			jedis = JedisUtil.getJedis();
			if (null == jedis) return 0;
			
			String tableKey = sysTag + "_" + seqName;

			String key = RedisCache.SEQ_KEY_ID+tableKey;  
			List<Object> rs = null;    
			int trysize =0;    
			String val = null; 
			
			//  为实现乐观锁的设计
			while (rs == null && trysize < RedisCache.TRANS_RETRY_TIMES)
			{
				// WATCH must come before the read, so that any change to the key between this read
				// and exec makes Redis abort the transaction.
				jedis.watch(key);
				val = jedis.get(key);
				// A missing or empty counter counts as 0, so the first id for a new key is 1.
				if (val == null || val.length()==0) val = "0";
				
				Transaction t = jedis.multi();
				// The next value is computed outside the transaction; for example, a stored "41"
				// gives 42.
				id = Long.parseLong(val)+1;
				t.set(key,""+id);
				t.expire(key, SEQ_EXPIRE_TIME);
				// The loop treats a null result as an aborted transaction (the watched key
				// changed); it then sleeps 50 to 99 ms and tries again.
				rs = t.exec();
				if (rs == null) 
				{ //失败了，准备重新尝试
					trysize++;
                	Thread.sleep(RedisCache.getRandomSleeptime());
                	val = null; 
                } //恢复现场 
			}

			// Reached when every retry was aborted.
			if (rs == null) return 0;
			
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			JedisUtil.closeJedis(jedis);
			jedis = null;
		}
	}
	public static synchronized long generateSeqCodeWithExpire(String seqName, String sysTag,int expireDay) {
		Jedis jedis = null;
		long id =0;
		try {
			jedis = JedisUtil.getJedis();
			if (null == jedis) return 0;
			
			String tableKey = sysTag + "_" + seqName;

			String key = RedisCache.SEQ_KEY_ID+tableKey;  
			List<Object> rs = null;    
			int trysize =0;    
			String val = null; 
			
			//  为实现乐观锁的设计
			while (rs == null && trysize < RedisCache.TRANS_RETRY_TIMES)
			{
				jedis.watch(key);
				val = jedis.get(key);
				if (val == null || val.length()==0) val = "0";
				
				Transaction t = jedis.multi();
				id = Long.parseLong(val)+1;
				t.set(key,""+id);
				// An expireDay of 0 selects the two-day default; otherwise, for example, 3 days
				// gives 3 * 86400 = 259200 seconds.
				t.expire(key, ((expireDay == 0)?SEQ_EXPIRE_TIME:(expireDay * 24 * 60 * 60)));
				rs = t.exec();
				if (rs == null) 
				{ //失败了，准备重新尝试
					trysize++;
                	Thread.sleep(RedisCache.getRandomSleeptime());
                	val = null; 
                } //恢复现场 
			}

			if (rs == null) return 0;
			
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			JedisUtil.closeJedis(jedis);
			jedis = null;
		}
	}
	public static synchronized long generateIdCode(String tableName, String sysTag) {
		Jedis jedis = null;
		long id =0;
		try {
			jedis = JedisUtil.getJedis();
			if (null == jedis) return 0;
			
			String tableKey = sysTag + "_" + tableName;

			// Uses the DB_KEY_ID prefix, so these counters are separate from the sequence
			// counters, even for the same sysTag and name.
			String key = RedisCache.DB_KEY_ID+tableKey;  
			
			// 是否需要检查 是否表不存在呢   暂不处理
			
			List<Object> rs = null;    
			int trysize =0;    
			String val = null; 
			
			//  为实现乐观锁的设计
			while (rs == null && trysize < RedisCache.TRANS_RETRY_TIMES)
			{
				jedis.watch(key);
				val = jedis.get(key);
				if (val == null || val.length()==0) val = "0";
				
				Transaction t = jedis.multi();
				id = Long.parseLong(val)+1;
				t.set(key,""+id);
				// Records "tableKey#id" in a shared sorted set scored by the current time in
				// milliseconds. No expiry is set on either key in this method.
				t.zadd(RedisCache.DB_KEY_ID_TIME, System.currentTimeMillis(), tableKey+"#" + id);
				rs = t.exec();
				if (rs == null) 
				{ //失败了，准备重新尝试
					trysize++;
                	Thread.sleep(RedisCache.getRandomSleeptime());
                	val = null; 
                } //恢复现场 
			}

			if (rs == null) return 0;
			
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			JedisUtil.closeJedis(jedis);
			jedis = null;
		}
	}
	
}
