package com.pelmebex.kaijiangqixingcai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelmebex.standin.server.StandinServer;

import java.util.concurrent.Callable;

/** The backend stand-in for the tests: one server for the test JVM, and a wait that keeps the main looper going. */
public final class Standin {
    private static StandinServer server;

    private Standin() {
    }

    public static synchronized StandinServer server() {
        if (server == null) {
            try {
                StandinServer s = new StandinServer();
                s.start();
                server = s;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public static String host() {
        return "127.0.0.1:" + server().getPort();
    }

    /** Runs the main looper until the condition holds (Volley answers on the main thread), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
