/*
 * Keeps one lazily created, process-wide executor that runs submitted tasks one at a time on a
 * single worker thread with an unbounded queue. The submit method builds a new executor if the
 * current one has been shut down, so a call to shutdown followed by a call to submit keeps
 * working.
 */
package com.nordetix.rcad.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *  线程池
 */
public class ThreadPoolHelper {
	
	private ThreadPoolExecutor executor;
	
	private ThreadPoolHelper() {
		executor = new ThreadPoolExecutor(1, 1, 0,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}

	private static ThreadPoolHelper helper = null;

	/**
	 * 线程池单例
	 */
	public static synchronized ThreadPoolHelper getInstance() {
		if (helper == null) {
			helper = new ThreadPoolHelper();
		}
		return helper;
	}

	public synchronized void submit(Runnable task) {
		// The replacement executor has a core size of 1 and a maximum of 2, but an unbounded queue
		// never rejects an offer, so no second thread is started and tasks still run in order.
		if (executor == null || executor.isShutdown()) {
			executor = null;
			executor = new ThreadPoolExecutor(1, 2, 0, TimeUnit.MILLISECONDS,
					new LinkedBlockingQueue<Runnable>());
		}
		executor.execute(task);
	}
	
	public void removeTask(Runnable task){
		if(executor!=null&&!executor.isShutdown()){
			executor.remove(task);
		}
	}

	public void shutdown() {
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}
	}

}
