package cn.sylato.mv.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs short background jobs on one shared, growing pool of daemon threads.
 */
public class ThreadUtil {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadUtil-pool-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public static void startInPool(Runnable runnable) {
        POOL.execute(runnable);
    }
}
