/*
 * Runs the same checks reflectively against three ThreadPoolManager classes. Each is expected to
 * be a singleton backed by a static threadPool field, with five core threads, an unbounded queue,
 * and named non-daemon workers. It also needs a static cancel that interrupts a running FutureTask
 * and a pool that is rebuilt with the next pool number after shutdown.
 */
package com.solmeren.base.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The managers share one design; each is driven through its public getInstance/execute/cancel. */
public class ThreadPoolManagerTest {
    private static final String[] MANAGERS = {
            "com.solmeren.base.utils.ThreadPoolManager",
            "com.jalderio.utils.ThreadPoolManager",
            "com.solmeren.cpt_flu_collection.analytics.utils.ThreadPoolManager",
    };

    @Test
    public void poolRules() throws Exception {
        for (String name : MANAGERS) {
            Class<?> c = Class.forName(name);
            // getInstance and cancel are static, which is why both are invoked with a null
            // receiver.
            Object manager = c.getMethod("getInstance").invoke(null);
            assertSame(name, manager, c.getMethod("getInstance").invoke(null));
            Method execute = c.getMethod("execute", Runnable.class);

            // five core threads at once, the rest wait in the unbounded queue
            CountDownLatch started = new CountDownLatch(5), release = new CountDownLatch(1);
            Set<Thread> threads = ConcurrentHashMap.newKeySet();
            Runnable blocker = () -> {
                threads.add(Thread.currentThread());
                started.countDown();
                try { release.await(); } catch (InterruptedException ignored) { }
            };
            // Submitting from a daemon thread matters. A new Thread copies daemon status from the
            // thread that creates it, and the pool creates its workers in the submitting thread,
            // so the later isDaemon check shows the pool's factory clears the flag.
            Thread daemon = new Thread(() -> {
                try {
                    for (int i = 0; i < 7; i++) execute.invoke(manager, blocker);
                } catch (Exception e) { throw new RuntimeException(e); }
            });
            daemon.setDaemon(true);
            daemon.start();
            // join makes sure all seven submissions happened before the pool size and queue are
            // read.
            daemon.join();
            assertTrue(name, started.await(5, TimeUnit.SECONDS));
            Field f = c.getDeclaredField("threadPool");
            f.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
            // Seven blockers on five core threads: five run and hold, and two wait, so the queue
            // size is exactly 2.
            assertEquals(name, 5, pool.getPoolSize());
            assertEquals(name, 2, pool.getQueue().size());
            // The pool number is read from a worker name rather than fixed, since it depends on
            // how many pools were made before. For example, znlh-pool-3-thread-2 leaves
            // znlh-pool-3-, and stripping non-digits gives 3.
            String prefix = threads.iterator().next().getName().replaceAll("thread-\\d+$", "");
            int poolNumber = Integer.parseInt(prefix.replaceAll("\\D", ""));
            for (Thread t : threads) {
                assertTrue(t.getName(), t.getName().matches("znlh-pool-" + poolNumber + "-thread-[1-5]"));
                assertFalse(t.isDaemon());
                assertEquals(Thread.NORM_PRIORITY, t.getPriority());
            }
            release.countDown();

            // cancel interrupts a running task
            CountDownLatch running = new CountDownLatch(1), interrupted = new CountDownLatch(1);
            FutureTask<Void> task = new FutureTask<>(() -> {
                running.countDown();
                try { Thread.sleep(10000); } catch (InterruptedException e) { interrupted.countDown(); }
            }, null);
            execute.invoke(manager, task);
            assertTrue(running.await(5, TimeUnit.SECONDS));
            // cancel must interrupt, not just mark the task cancelled, or the ten-second sleep
            // would outlast the five-second wait.
            c.getMethod("cancel", FutureTask.class).invoke(null, task);
            assertTrue(name, interrupted.await(5, TimeUnit.SECONDS));
            assertTrue(task.isCancelled());

            // a shut-down pool is rebuilt on the next execute, with the next pool number
            pool.shutdown();
            CountDownLatch after = new CountDownLatch(1);
            String[] threadName = new String[1];
            execute.invoke(manager, (Runnable) () -> { threadName[0] = Thread.currentThread().getName(); after.countDown(); });
            assertTrue(after.await(5, TimeUnit.SECONDS));
            assertEquals(name, "znlh-pool-" + (poolNumber + 1) + "-thread-1", threadName[0]);
            assertNotSame(pool, f.get(null));
        }
    }
}
