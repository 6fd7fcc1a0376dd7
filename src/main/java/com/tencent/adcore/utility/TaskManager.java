/*
 * Runs work on three separate lazily built pools, on a lazily built single-thread scheduler, on
 * fresh one-off threads, or on the main thread through a shared main-looper Handler. Each pool is
 * created on first use under the class lock with three fixed threads, a 20-slot queue and a
 * discard-oldest policy. As a result, a busy pool silently drops its oldest queued task instead of
 * rejecting the new one.
 */
package com.tencent.adcore.utility;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {

	private static final TaskManager instance = new TaskManager();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * These are created on demand by the ensure methods, never in the constructor.
	 */
	private ThreadPoolExecutor poolA, poolB, poolC;
	private ScheduledThreadPoolExecutor scheduledPool;
	
	private TaskManager() {
	}
	
	public static synchronized TaskManager getInstance() {
		return instance;
	}
	
	public void execute(Runnable task) {
		if (null != task) {
			ensurePoolA();
			poolA.execute(task);
		}
	}
	
	public void executeInPoolC(Runnable task) {
		if (null != task) {
			ensurePoolC();
			poolC.execute(task);
		}
	}
	
	public void executeInPoolB(Runnable task) {
		if (null != task) {
			ensurePoolB();
			poolB.execute(task);
		}
	}
	
	public void scheduleAtFixedRate(Runnable task, long intervalInSeconds) {
		if (null != task && intervalInSeconds > 0) {
			ensureScheduledPool();
			// The first run comes one second after the call, then every intervalInSeconds; a null
			// task or a non-positive interval is ignored.
			scheduledPool.scheduleAtFixedRate(task, 1, intervalInSeconds, TimeUnit.SECONDS);
		}
	}
	
	private void ensurePoolA() {
		if (null == poolA || poolA.isTerminated()) {
			synchronized(TaskManager.class) {
				if (null == poolA) {
					// With core and max both 3, the 3-second keep-alive affects no thread. Three
					// tasks run and twenty wait, so a 24th concurrent submission evicts the oldest
					// waiting task.
					poolA = new ThreadPoolExecutor(3,// core thread count,
							3, // max thread count,
							3L, TimeUnit.SECONDS, // keep alive time,
							new ArrayBlockingQueue<Runnable>(20), // task queue,
							new ThreadPoolExecutor.DiscardOldestPolicy());// discard oldest one when full
				}
			}
		}
	}
	
	private void ensurePoolB() {
		if (null == poolB || poolB.isTerminated()) {
			synchronized(TaskManager.class) {
				if (null == poolB) {
					poolB = new ThreadPoolExecutor(3,// core thread count,
							3, // max thread count,
							3L, TimeUnit.SECONDS, // keep alive time,
							new ArrayBlockingQueue<Runnable>(20), // task queue,
							new ThreadPoolExecutor.DiscardOldestPolicy());// discard oldest one when full
				}
			}
		}
	}
	
	private void ensurePoolC() {
		if (null == poolC || poolC.isTerminated()) {
			synchronized(TaskManager.class) {
				if (null == poolC) {
					poolC = new ThreadPoolExecutor(3,// core thread count,
							3, // max thread count,
							3L, TimeUnit.SECONDS, // keep alive time,
							new ArrayBlockingQueue<Runnable>(20), // task queue,
							new ThreadPoolExecutor.DiscardOldestPolicy());// discard oldest one when full
				}
			}
		}
	}
	
	private void ensureScheduledPool() {
		if (null == scheduledPool || scheduledPool.isTerminated()) {
			synchronized(TaskManager.class) {
				if (null == scheduledPool) {
					scheduledPool = new ScheduledThreadPoolExecutor(1);
				}
			}
		}
	}
	
	public void runImmediately(Runnable task) {
		if (null != task) {
			// Each call starts a new, unpooled thread, so this path has no limit like the pools.
			Thread thread = new Thread(task, "AdTaskMgr#runImmediately");
			thread.start();
		}
	}

    public static void postToMainThread(Runnable task) {
        if (null != task) {
        	mainHandler.post(task);
        }
    }

    public static void postToMainThreadDelayed(Runnable task, long milliseconds) {
        if (null != task) {
            if (milliseconds > 0) {
            	mainHandler.postDelayed(task, milliseconds);
            } else {
            	// a delay of zero or less posts the task right away
            	mainHandler.post(task);
            }
        }
    }
}
