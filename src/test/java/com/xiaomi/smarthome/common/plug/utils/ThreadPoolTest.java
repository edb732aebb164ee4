package com.xiaomi.smarthome.common.plug.utils;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

public class ThreadPoolTest {
    @Test
    public void runsEveryTaskItIsGiven() throws Exception {
        ThreadPool.init();
        final CountDownLatch done = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
