/*
 * Keeps one shared executor for the process and runs submitted tasks on it. getInstance lazily
 * builds the single manager, whose constructor creates the executor; execute rebuilds the executor
 * if it has been shut down, then hands the task over. DefaultThreadFactory supplies its threads.
 */
package com.jalderio.utils;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理器
 */
public class ThreadPoolManager {
    private static final String TAG = ThreadPoolManager.class.getSimpleName();
    private static ThreadPoolManager instance = null;
    private static ThreadPoolExecutor threadPool = null;
    private static int KEEP_ALIVE_TIME = 10000;
    private static int CORE_POOL_SIZE = 5;
    private static int MAX_POOL_SIZE = 20;

    /**
     * Double-checked locking on TAG: the second null check inside the lock keeps two racing
     * callers from each building a manager.
     */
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
            synchronized (this) {
                if (threadPool == null) {
                    threadPool = createExecutor();
                }
            }
        }
    }

    /**
     * Null tasks are dropped silently. A missing or shut-down executor is replaced under the TAG
     * lock, and later calls use the replacement.
     */
    public void execute(Runnable r) {
        if (r == null) {
            return;
        }
        if (threadPool == null || threadPool.isShutdown()) {
            synchronized (TAG) {
                if (threadPool == null || threadPool.isShutdown()) {
                    threadPool = createExecutor();
                    // Core threads never time out.
                    threadPool.allowCoreThreadTimeOut(false);
                }
            }
        }
        threadPool.execute(r);
    }

    /**
     * Interrupts the task's thread if it is running; t must not be null.
     */
    public static void cancel(FutureTask t) {
        t.cancel(true);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 自定义普通线程工厂
    ///////////////////////////////////////////////////////////////////////////

    private static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Static, so it is shared by all factories and each new executor gets the next number: the
         * first names threads like znlh-pool-1-thread-1, a rebuilt one znlh-pool-2-thread-1.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int threadPriority;

        DefaultThreadFactory(int priority, String namePrefixIn) {
            threadPriority = priority;
            group = Thread.currentThread().getThreadGroup();
            namePrefix = namePrefixIn +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // Threads are always non-daemon, whatever the creating thread was, so pool threads
            // keep the JVM alive.
            if (t.isDaemon())
                t.setDaemon(false);
            t.setPriority(threadPriority);
            return t;
        }
    }

    /**
     * With an unbounded queue, tasks wait once five core threads are busy instead of the pool
     * growing toward twenty, and AbortPolicy rejects only after shutdown.
     */
    private ThreadPoolExecutor createExecutor() {
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new DefaultThreadFactory(Thread.NORM_PRIORITY, "znlh-pool-"), new ThreadPoolExecutor.AbortPolicy());
    }

}
