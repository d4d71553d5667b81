// Small working replacement of the Tencent common AI component's worker pool (the real library isn't served).
package com.tencent.could.component.common.ai.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A process-wide pool of daemon worker threads.
 */
public final class ThreadPoolUtil {
    private static final ThreadPoolUtil INSTANCE = new ThreadPoolUtil();

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "txc-worker");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPoolUtil() {
    }

    public static ThreadPoolUtil getInstance() {
        return INSTANCE;
    }

    public void addWork(Runnable work) {
        executor.execute(work);
    }
}
