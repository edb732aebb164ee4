/*
 * Holds one shared executor with two threads for background tasks; init must run before execute,
 * or execute throws NullPointerException.
 */
package com.xiaomi.smarthome.common.plug.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPool {

    private static ThreadPoolExecutor executor;

    public static void init() {
        // The queue is unbounded, so extra tasks wait instead of being rejected.
        executor = new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

    }

    public static void execute(Runnable command){
        executor.execute(command);
    }

}
