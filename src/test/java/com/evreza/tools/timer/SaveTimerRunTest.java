/*
 * Saves timer records through SaveTimerRun's background thread, before and after a stop and
 * restart, then reads them back from the EVENT_PUSH_TIMER_RECORD hash.
 */
package com.evreza.tools.timer;

import static org.junit.Assert.*;

import com.evreza.tools.redis.JedisUtil;
import com.evreza.tools.redis.RedisCache;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class SaveTimerRunTest {

	@Test
	public void recordsAreSavedBeforeStopAndAfterStart() throws Exception {
		String first = "test" + System.nanoTime() + ".First";
		SaveTimerRun.saveRecord(first, 1000, 1500, 1);
		stopSaver();
		// costTime in the stored JSON is end minus start: 1500 − 1000 = 500.
		assertEquals("{\"identifier\":\"" + first + "\",\"lastStartTime\":1000,\"lastEndTime\":1500,\"costTime\":500,\"result\":1}", hdel(first));

		// After stop, a restart must let records be saved again.
		SaveTimerRun.start();
		String second = "test" + System.nanoTime() + ".Second";
		SaveTimerRun.saveRecord(second, 3000, 3700, 1);
		stopSaver();
		assertTrue(hdel(second).contains("\"costTime\":700"));
	}

	/**
	 * Stops the saver once it waits, so that it drains what is queued, and waits for it to end.
	 */
	private static void stopSaver() throws InterruptedException {
		Thread saver = null;
		// Polls up to 100 × 50 ms = 5 s until the named saver thread is found in a timed wait.
		for (int i = 0; i < 100 && (saver == null || saver.getState() != Thread.State.TIMED_WAITING); i++) {
			Thread.sleep(50);
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if ("DF_SaveTimerRun_SaveThread".equals(t.getName())) saver = t;
			}
		}
		assertNotNull("no saver runs", saver);
		SaveTimerRun.stop();
		saver.join(10000);
	}

	private static String hdel(String field) throws Exception {
		Jedis jedis = JedisUtil.getJedis();
		try {
			String record = jedis.hget(RedisCache.EVENT_PUSH_TIMER_RECORD, field);
			// The field is deleted before the assert, so a stored record never outlives the test.
			jedis.hdel(RedisCache.EVENT_PUSH_TIMER_RECORD, field);
			assertNotNull(field + " not saved", record);
			return record;
		} finally {
			JedisUtil.closeJedis(jedis);
		}
	}
}
