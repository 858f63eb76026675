/*
 * Keeps the latest timing result for each task class as a JSON string, and writes these results to
 * a Redis hash in batches from one background thread. saveRecord with timing arguments stores into
 * the shared taskRecord map under its lock. It starts the writer thread if none is alive, and
 * wakes that thread once more than saveInterval ms have passed since the last write. The writer
 * waits up to 60 s while the map is idle, moves the map into a local copy, and writes the copy
 * with hmset. stop() clears the run flag and wakes the writer so its loop ends.
 */
package com.evreza.tools.timer;

import com.evreza.tools.redis.JedisUtil;
import com.evreza.tools.redis.RedisCache;

import java.util.HashMap;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;

public class SaveTimerRun {
	private static Thread saveThread = null;
	private static long lastSave = System.currentTimeMillis();
	private static HashMap<String,String> taskRecord = new HashMap<String,String>();
	private static int saveInterval = 90000;
	private static boolean run = true;
	protected static Logger logger = Logger.getLogger(SaveTimerRun.class);
	
	/**
	 * 停止
	 */
	public static void stop(){
		run=false;
		synchronized(taskRecord){
			taskRecord.notifyAll();
		}
	}
	
	/**
	 * 开始
	 */
	public static void start(){
		run=true;
	}
	
	public static void saveRecord(String taskClassName,long t1,long t2,int rs){
		try {
			if (!run) {
				return;
			}
			synchronized (taskRecord) {
				long sp = System.currentTimeMillis() - lastSave;
				startSaveThread();
				// A later result for the same class replaces the earlier one, so only the newest
				// run per class reaches Redis; cost is t2 minus t1, so 1000 and 1250 give 250.
				taskRecord.put(taskClassName, getJsonStr(taskClassName, t1, t2, t2 - t1, rs));
				if (sp > saveInterval) {
					taskRecord.notifyAll();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static void startSaveThread(){
		if(saveThread!=null && saveThread.isAlive()){
			return;
		}
		saveThread  = new Thread(new Runnable(){
			public void run() {
				HashMap<String,String> tmp = new HashMap<String,String>();
				while(run){
					try {
						long sp = System.currentTimeMillis() - lastSave;
						synchronized (taskRecord) {
							// sp is read before the lock is taken. After the wait the map is
							// copied even if it is still empty; saveRecord(HashMap) then writes
							// nothing but lastSave still moves forward.
							if (taskRecord.size() == 0 || sp < saveInterval) {
								taskRecord.wait(60000L);
							}
							tmp.putAll(taskRecord);
							taskRecord.clear();
						}
						saveRecord(tmp);
						lastSave = System.currentTimeMillis();
						tmp.clear();
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				System.out.println("stop==============================");
			}
		});
		saveThread.setName("DF_SaveTimerRun_SaveThread");
		saveThread.start();
	}
	
	private static String getJsonStr(String identifier,long lastStartTime,long lastEndTime,long costtime,int rs){
		return "{\"identifier\":\""+identifier+"\",\"lastStartTime\":"+lastStartTime+",\"lastEndTime\":"+lastEndTime+",\"costTime\":"+costtime+",\"result\":"+rs+"}";
	}
	
	private static void saveRecord(String key,String record){
		Jedis jedis = null;
		try{
			jedis = JedisUtil.getJedis();
			if(jedis!=null){
				jedis.hset(RedisCache.EVENT_PUSH_TIMER_RECORD, key, record);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			JedisUtil.closeJedis(jedis);
			jedis = null;
		}
	}
	
	private static void saveRecord(HashMap<String,String> vals){
		if(vals==null || vals.size()==0){
			return;
		}
		logger.info("==save timer record:"+vals.size());
		Jedis jedis = null;
		try{
			jedis = JedisUtil.getJedis();
			if(jedis!=null){
				jedis.hmset(RedisCache.EVENT_PUSH_TIMER_RECORD, vals);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			JedisUtil.closeJedis(jedis);
			jedis = null;
		}
	}

}
