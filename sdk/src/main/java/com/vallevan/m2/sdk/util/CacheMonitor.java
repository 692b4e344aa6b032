/*
 * Runs as a background thread that, once started, reads one fixed key from the supplied cache
 * every five minutes. The constructor logs a start message and stores the cache that run() then
 * reads. The loop ends only when its sleep is interrupted.
 */
package com.vallevan.m2.sdk.util;

import org.apache.log4j.Logger;
import org.jcoreplus.cache.CacheBuilder;

public class CacheMonitor extends Thread{
	private static final Logger logger = Logger.getLogger(CacheMonitor.class.getName());
	private final long interval = 300000;      //每间隔5分钟缓存监控一次
	private boolean is_running = true;
	private CacheBuilder cache = null;
	private String key_name = "CacheTest@M2";
	
	
	/** ********************************************************************************************************
	* @函数名称:  run 
	* @功能说明:  缓存监控的核心方法
	***********************************************************************************************************/
	@Override
	public void run(){
		while( this.is_running ){
			this.cache.get(key_name);
			try {
				sleep(interval);
			} catch (InterruptedException e) {
				// Interruption clears the flag, so the while test fails and the thread exits
				// instead of reading again.
				this.is_running = false;
			} 
		}
		
	}
	
	/*
	 * 缓存监视
	 */
	public CacheMonitor(CacheBuilder cache){
		logger.info("M2缓存监控已经启动！！！");
		this.cache = cache;
	}
	
	
	public static void main( String[] args ){
	}

}
