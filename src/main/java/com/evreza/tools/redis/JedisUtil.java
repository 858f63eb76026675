/*
 * Owns one shared JedisPool, built lazily on first use from static settings. Those settings come
 * from redis.properties on the classpath at class load, or are replaced by setup(). The settings
 * must be final before the first getJedis(), because initPool builds the pool only once. Callers
 * borrow with getJedis(), which retries up to maxRetry times, and hand connections back with
 * closeJedis(). maxWait and timeout are given in seconds and converted to milliseconds.
 */
package com.evreza.tools.redis;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class JedisUtil {
	private static JedisPool pool;
	
    private static String ip;
    private static int port;
    private static String pass;
    private static int maxTotal;
    private static int maxIdle;
    private static int maxWait;
    private static int timeout;
    private static int maxRetry;
    
    public static Properties jedisProps = new Properties(); // 用于存放redis.properties参数内容
    private static InputStream in = null;
	static{
        try
        {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream("redis.properties");
            jedisProps.load(in); // jedisProps为Properties的实例对象
            ip = jedisProps.getProperty("ip");
            pass = jedisProps.getProperty("password");
            port = Integer.parseInt(jedisProps.getProperty("port"));
            maxTotal = Integer.parseInt(jedisProps.getProperty("maxTotal"));
            maxIdle = Integer.parseInt(jedisProps.getProperty("maxIdle"));
            maxWait = Integer.parseInt(jedisProps.getProperty("maxWait"));
            timeout = Integer.parseInt(jedisProps.getProperty("timeout"));
            maxRetry = Integer.parseInt(jedisProps.getProperty("maxRetry"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        } finally {
        	if (null != in) {
        		try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
	}
	public static void init() {
	}
	/**
	 * Only takes effect if called before the pool exists; later calls change the fields, but
	 * initPool returns early and ignores them.
	 */
	public static void setup(String serverIP, String passWd, int serverPort, int poolMaxTotal, int poolMaxIdle, int poolMaxWait, int readTimeout, int resourceMaxRetry) {
        ip = serverIP;
        pass = passWd;
        port = serverPort;
        maxTotal = poolMaxTotal;
        maxIdle = poolMaxIdle;
        maxWait = poolMaxWait;
        timeout = readTimeout;
        maxRetry =resourceMaxRetry;
	}
	   
	public static void closeJedis(Jedis jedis) {
		if (null == jedis) return;
		// Without a pool there is nothing to return the connection to, so the call does nothing.
		if (null == pool) return;
		pool.returnResource(jedis);
	}
	
	public static Jedis getJedis() throws Exception {
		if(null == pool) initPool();
		
		if(null == pool) return null;
		
		Jedis jedis = null;
		int retry = 0;
		// The do-while always makes at least one attempt, even when maxRetry is 0.
		do {
			try {
				jedis = pool.getResource();
			} catch (Exception ex) {
				ex.printStackTrace();
				//如果出现错误，要恢复
				pool.returnBrokenResource(jedis);
			}
			
			retry ++;
		} while (null == jedis && retry < maxRetry);

		return jedis;
	}

	@SuppressWarnings("deprecation")
	public static synchronized void initPool() throws Exception {
		// Re-checked under the class lock, so that concurrent first calls from getJedis build only
		// one pool.
		if (null != pool) return;
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(maxTotal);
		config.setMaxIdle(maxIdle);
		// Seconds to milliseconds; for example, maxWait 3 becomes 3000.
		config.setMaxWaitMillis (maxWait * 1000);
		config.setTestOnBorrow (true);
		config.setTestOnReturn(true);
		// getProperty returns null for an absent key, so leaving "password" out of the file
		// selects the constructor without authentication.
		if (pass == null)
			pool = new JedisPool(config, ip, port, timeout*1000);
		else
			pool = new JedisPool(config, ip, port, timeout*1000, pass);
	}
	
}
