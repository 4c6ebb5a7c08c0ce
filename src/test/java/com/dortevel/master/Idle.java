package com.dortevel.master;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Replies reach the main looper from other threads: idles it until the condition holds. */
final class Idle {
    static void until(String what, long timeoutMs, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
