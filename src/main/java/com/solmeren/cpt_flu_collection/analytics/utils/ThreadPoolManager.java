/*
 * Double-checked lazy singleton around one ThreadPoolExecutor with 5 core threads, a maximum of
 * 20, a 10-second keep-alive and an unbounded LinkedBlockingQueue. Because that queue never
 * refuses a task, the pool does not grow past its 5 core threads; extra tasks wait in the queue
 * instead. execute recreates the executor if it is missing or shut down. Threads are named
 * znlh-pool-N-thread-M and are non-daemon, with normal priority.
 */
package com.solmeren.cpt_flu_collection.analytics.utils;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
    private static final String TAG = "ThreadPoolManager";

    // 核心线程池大小
    private static int CORE_POOL_SIZE = 5;
    // 线程池最大线程数
    private static int MAX_POOL_SIZE = 20;
    // 额外线程空状态生存时间
    private static int KEEP_ALIVE_TIME = 10 * 1000;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile ThreadPoolManager instance = null;
    private static volatile ThreadPoolExecutor threadPool;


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

    /**
     * A null runnable is ignored.
     */
    public void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Rechecked under the lock so two callers that both see a shut-down pool create only one
        // replacement.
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

    /**
     * Passing true interrupts the task if it is already running.
     */
    public static void cancel(FutureTask futureTask) {
        futureTask.cancel(true);
    }

    private ThreadPoolExecutor createExecutor() {
        // AbortPolicy throws RejectedExecutionException when the executor refuses a task, such as
        // after shutdown.
        return new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new DefaultThreadFactory(Thread.NORM_PRIORITY, "znlh-pool-"),
                new ThreadPoolExecutor.AbortPolicy());
    }

    private static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Static, so each recreated executor gets a new pool number N in its thread names.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int threadPriority;

        DefaultThreadFactory(int threadPriority, String threadNamePrefix) {
            this.threadPriority = threadPriority;
            group = Thread.currentThread().getThreadGroup();
            namePrefix = threadNamePrefix + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the stack size to the platform default.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // New threads inherit daemon status from the creating thread, so this forces them to
            // be non-daemon.
            if (t.isDaemon()) t.setDaemon(false);
            t.setPriority(threadPriority);
            return t;
        }
    }
}
