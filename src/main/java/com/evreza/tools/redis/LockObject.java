/*
 * Takes a named lock by storing a random UUID in a Redis key that expires after the given number
 * of minutes. The key is written only if it currently holds no value. WATCH before the read makes
 * the set abort if another client writes the key first. unLockObject deletes the key without
 * comparing the stored UUID.
 */
package com.evreza.tools.redis;

import com.evreza.tools.util.StringHelper;

import java.util.List;
import java.util.UUID;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Transaction;

public class LockObject {
         final static int SEQ_EXPIRE_TIME = 172800;
                    
         public static synchronized boolean lockObject(String objectName, String sysTag,int expireMinute) {
                 Jedis jedis = null;
                 try {
                         jedis = JedisUtil.getJedis();
                         if (null == jedis) return false;
                         
                         String tableKey = sysTag + "_" + objectName;

                         String key = RedisCache.LOCK_KEY_ID+tableKey;  
                         String uuid = UUID.randomUUID().toString();

                                 //  为实现乐观锁的设计
                         
						jedis.watch(key);
						String val = jedis.get(key);
						// A non-empty stored value means the lock is already held, so this call
						// reports failure.
						if (!StringHelper.isEmptyStr(val)) return false;
						
						List<Object> rs = null;  
						
						Transaction t = jedis.multi();
						t.set(key,uuid);
						// The expiry releases a lock that is never unlocked; for example, 5
						// minutes gives 300 seconds.
						t.expire(key, expireMinute*60);
						rs = t.exec();
						// A null result means the key changed after WATCH, so another client got
						// the lock first.
						if (rs == null) return false;
						return true;

                 } catch (Exception e) {
                         
                         e.printStackTrace();
                         return false;
                 } finally {
                         JedisUtil.closeJedis(jedis);
                         jedis = null;
                 }
         }
         public static synchronized boolean unLockObject(String objectName, String sysTag) {
             Jedis jedis = null;
             try {
                     jedis = JedisUtil.getJedis();
                     if (null == jedis) return false;
                     
                     String tableKey = sysTag + "_" + objectName;

                     String key = RedisCache.LOCK_KEY_ID+tableKey;  
                     // Returns true whether or not the key existed.
                     jedis.del(key);
                     return true;
             } catch (Exception e) {
                     
                     e.printStackTrace();
                     return false;
             } finally {
                     JedisUtil.closeJedis(jedis);
                     jedis = null;
             }
}
         
}
