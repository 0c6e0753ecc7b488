/*
 * Shares one process-wide executor behind a lazily created singleton. getInstance builds the
 * manager, whose constructor creates the pool, and execute submits work, first rebuilding the pool
 * if it is missing or shut down. Callers that need cancellation wrap work in a FutureTask, pass it
 * to execute and later hand it to cancel.
 */
package com.solmeren.base.utils;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
	private static ThreadPoolExecutor threadPool;
	private static int CORE_POOL_SIZE = 5;
	private static int MAX_POOL_SIZE = 20;
	/**
	 * Tasks beyond the five running ones wait in the unbounded queue, since ThreadPoolExecutor
	 * adds threads past the core size only when its queue is full.
	 */
	private static int KEEP_ALIVE_TIME = 10 * 1000;

	private static ThreadPoolManager instance;

	private static final String TAG = "ThreadPoolManager";

	public static ThreadPoolManager getInstance() {
		if (instance == null) {
			synchronized (TAG) {
				if (instance == null) {
					instance = new ThreadPoolManager();
				}

			}
		}

		return instance;
	}

	private ThreadPoolManager() {
		if (threadPool == null) {
			synchronized (ThreadPoolManager.this) {
				if (threadPool == null) {
					threadPool = createExecutor();
				}
			}
		}
	}

	public void execute(Runnable runnable) {
		// A null task is ignored without error.
		if (runnable == null) {
			return;
		}

		if (threadPool == null || threadPool.isShutdown()) {
			synchronized (TAG) {
				if (threadPool == null || threadPool.isShutdown()) {
					threadPool = createExecutor();
					threadPool.allowCoreThreadTimeOut(false);
				}
			}
		}

		threadPool.execute(runnable);

	}

	public static void cancel(FutureTask task) {
		// Passing true interrupts the task's thread if the task is already running.
		task.cancel(true);
	}

	private ThreadPoolExecutor createExecutor() {
		return new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
				KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), new DefaultThreadFactory(
						Thread.NORM_PRIORITY,
						"znlh-pool-"), new ThreadPoolExecutor.AbortPolicy());
	}

	/**
	 * Threads are named "znlh-pool-N-thread-M". N grows with each executor created, including
	 * rebuilds after shutdown, and M grows per thread.
	 */
	private static class DefaultThreadFactory implements ThreadFactory {
		private static final AtomicInteger poolNumber = new AtomicInteger(1);
		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;
		private final int threadPriority;

		DefaultThreadFactory(int threadPriority, String tag) {
			this.threadPriority = threadPriority;
			group = Thread.currentThread().getThreadGroup();
			namePrefix = tag + poolNumber.getAndIncrement() + "-thread-";
		}

		@Override
		public Thread newThread(Runnable r) {
			// A stack size of 0 leaves the size to the VM. Threads are forced non-daemon and get
			// the configured priority.
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			if (t.isDaemon()) {
				t.setDaemon(false);
			}
			t.setPriority(threadPriority);
			return t;

		}

	}
}
