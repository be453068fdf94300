/*
 * Runs commands such as Request on one shared fixed pool; at most ten run at once and the rest
 * wait.
 */
package com.welsazo.android.framework.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestExecutor {

	 private static final int THREAD_NUMBER = 10;
	private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);
	
	
	public static void doAsync(Runnable command){
		threadPool.execute(command);
	}
	
	
}
