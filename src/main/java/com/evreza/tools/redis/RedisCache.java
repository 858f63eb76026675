/*
 * Holds the key prefixes and retry settings used by the other Redis helpers, plus a read-through
 * cache for string data. getData looks up "usr_"+id in Redis and, on a miss, loads the value with
 * getDataFromDB and caches it for DATA_EXPIRE seconds. saveData writes to the database first, then
 * refreshes the cache entry with the same expiry. init runs doInit on a new thread and returns at
 * once.
 */
package com.evreza.tools.redis;

import redis.clients.jedis.Jedis;

public class RedisCache {
	private int doInit;
	
	public static final String BOKEY_PREFIX = "usr_";
	/**
	 * Cache entry lifetime in seconds.
	 */
	public static final int DATA_EXPIRE = 10;

	//系统公用前缀
	public static final String KEY_PREFIX = "eventpush_";
	public static final String EVENT_PUSH_TIMER_RECORD = "timer_task_runing_record";
	public static final String DB_KEY_ID		= "db_key_id_";
	public static final String DB_KEY_ID_TIME	= "db_key_id_time";
	public static final String SEQ_KEY_ID		= "seq_key_id_";
	public static final String SEQ_KEY_ID_TIME		= "seq_key_id_time";
	public static final String LOCK_KEY_ID		= "lock_key_id_";
	public static final String WX_CACHE_KEY   = "weixin_wxcache";	

	public static final int TRANS_RETRY_TIMES = 20; //乐观锁事务的最大重试次数
		
	public static int getRandomSleeptime() {
		// Math.random() is in [0,1), so the result is 50 to 99; for example, 0.73 gives 50 + 36 =
		// 86.
		return 50 + (int)(Math.random()* 50); //50-100毫秒
	}
	
	public String getData(String id){
		Jedis jedis = null;
		String key = BOKEY_PREFIX + id;
		String objData = null;
		try {
			jedis = JedisUtil.getJedis();
			objData = (null != jedis)?jedis.get(key):null;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			JedisUtil.closeJedis(jedis);
			jedis = null;
		}
		//在redis找到
		if(null != objData){
			System.out.println("hit cache for id:" + id);
			return objData;
		}
			
		//在数据库找到
		objData = getDataFromDB(id);
		if (null != objData) {
			try {
				jedis = JedisUtil.getJedis();
				// The cache is filled only when the database returned a value, so ids that are not
				// found are looked up again every time.
				jedis.set(key, objData);
				jedis.expire(key, DATA_EXPIRE);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				JedisUtil.closeJedis(jedis);
				jedis = null;
			}
		}
		return objData;
	}
	public void saveData(String id, String objData) {
		Jedis jedis = null;
		String key = BOKEY_PREFIX + id;
		// The database is written before Redis, so a Redis failure still leaves the data saved.
		saveDataToDB(id, objData);
		try {
			jedis = JedisUtil.getJedis();
			jedis.set(key, objData);
			jedis.expire(key, DATA_EXPIRE);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			JedisUtil.closeJedis(jedis);
			jedis = null;
		}
	}
	public String getDataFromDB(String id){
		System.out.println("query db for id:" + id);
		return "just test";
	}
	public void saveDataToDB(String id, String objData){
		System.out.println("persistent to db for id:" + id);
	}
	
	private void doInit(){
	}
	public void init(){
		// The caller does not wait; doInit runs concurrently on the new thread.
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				doInit();
			}
		});
		t.start();
	}

	public int getDoInit() {
		return doInit;
	}

	public void setDoInit(int doInit) {
		this.doInit = doInit;
	}
	
}
