package cn.sylato.mv.utils;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs short background jobs on one shared, growing pool of daemon threads. Each thread has a
 * Looper, so a job may make a Handler.
 */
public class ThreadUtil {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(() -> {
                Looper.prepare();
                r.run();
            }, "ThreadUtil-pool-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public static void startInPool(Runnable runnable) {
        POOL.execute(runnable);
    }
}
