package com.obtevan.reval;

import android.os.AsyncTask;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import reval.server.Server;

import static org.junit.Assert.assertTrue;

/** One stand-in server for the test run; the app's host setting points at it. */
public final class TestServer {
    private static Server server;

    public static synchronized Server get() {
        if (server == null) {
            server = Server.start(0, 0);
            System.setProperty("HOST_URL", server.hostUrl());
            System.setProperty("SOCKET_URL", server.socketUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (web calls answer on background threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper until no web call is running and every answer has been handled. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && ShadowLooper.shadowMainLooper().isIdle());
    }
}
