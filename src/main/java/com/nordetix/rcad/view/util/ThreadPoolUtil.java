package com.nordetix.rcad.view.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {
	// Singleton holding a fixed pool of two threads with an unbounded queue;
	// the pool is recreated on submit if it has been shut down
	private ThreadPoolExecutor executor = null;
	private static ThreadPoolUtil helper = null;
	private ThreadPoolUtil(){
		executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
	}
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static ThreadPoolUtil getInstance(){
		if(helper == null){
			helper = new ThreadPoolUtil();
		}
		return helper;
	}
	
	public synchronized void submit(Runnable task){
	    if(executor == null || executor.isShutdown()){
	    	executor = null;
	    	// With core size equal to max and an unbounded queue, there are never more than two
	    	// threads; extra tasks wait in the queue.
	    	executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS,
					new LinkedBlockingQueue<Runnable>());
	    }
		// execute queues the task itself, so removeTask can find it
		executor.execute(task);
	}
	
	public void removeTask(Runnable task){
		if(executor == null || executor.isShutdown()){
			return ;
		}
		// remove only affects queued tasks; a task that has already started keeps running.
		executor.remove(task);
	}
	
	public void shutdown(){
		if(executor == null || executor.isShutdown()){
			return ;
		}
		// Queued tasks still run; the next submit creates a new pool.
		executor.shutdown();
	}
}
