/*
 * Keeps one Server for the whole test run and gives tests ways to call its services and wait for
 * the app. await and waitFor poll a condition while running the main looper for up to 15 seconds
 * of real time. settle waits until AsyncTask's pool and the main looper are both quiet.
 */
package com.obtevan.reval;

import android.os.AsyncTask;

import org.robolectric.shadows.ShadowLooper;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import reval.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One stand-in server for the test run; the app's host setting points at it. */
public final class TestServer {
    private static Server server;

    public static synchronized Server get() {
        // The server is started only on the first call, which is synchronized. Every later caller
        // shares that server and the two system properties set here.
        if (server == null) {
            server = Server.start(0, 0);
            System.setProperty("HOST_URL", server.hostUrl());
            System.setProperty("SOCKET_URL", server.socketUrl());
        }
        return server;
    }

    /** Runs a service of the stand-in server with the given key, value pairs; it must succeed. */
    public static JsonNode call(String service, Object... keyValues) {
        Map<String, Object> request = new HashMap<>();
        // The arguments must alternate between a String key and its value. An odd count fails on
        // the missing value, and a non-String key fails the cast.
        for (int i = 0; i < keyValues.length; i += 2)
            request.put((String) keyValues[i], keyValues[i + 1]);
        JsonNode reply = get().call(service, request);
        // Any reply whose status is not "success" fails the test, with the whole reply in the
        // message.
        assertEquals(service + ": " + reply, "success", reply.path("status").asText());
        return reply;
    }

    /** Runs the main looper until the condition holds (web calls answer on background threads). */
    public static void await(BooleanSupplier condition) {
        wait(condition, Duration.ZERO);
    }

    /** As await, moving the main looper's clock on as it waits (for timed work such as debounces). */
    public static void waitFor(BooleanSupplier condition) {
        wait(condition, Duration.ofMillis(50));
    }

    private static void wait(BooleanSupplier condition, Duration step) {
        // The 15-second limit is wall-clock time. Each pass runs the looper for the given step and
        // then sleeps 20 ms, so background threads can deliver replies. With a 50 ms step the
        // looper clock can move at most about 750 times 50 ms, roughly 37 s, before the limit.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.shadowMainLooper().idleFor(step);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything posted since the final check. The condition is then checked
        // once more, so a condition that became true at the deadline still passes.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper until no web call is running and every answer has been handled. */
    public static void settle() {
        // The cast relies on AsyncTask's pool being a ThreadPoolExecutor. The condition needs all
        // three parts because a reply can be queued on the looper after its worker thread has
        // finished.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && ShadowLooper.shadowMainLooper().isIdle());
    }
}
