/*
 * Shared test setup: one HTTP stub server used as the app's proxy and one IM stub server. Both
 * start lazily on first use and stay in static fields for the rest of the run. It also provides a
 * polling wait that drives Robolectric's main looper while answers arrive on other threads.
 */
package com.bravalor.czfw.app;

import android.os.Looper;

import com.fm1031.stubserver.StubServer;
import com.obrinex.imserver.ImServer;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the stub servers the app talks to, and waiting for answers on the main looper. */
public final class AppTestSupport {
    private static StubServer server;
    private static ImServer im;

    private AppTestSupport() {
    }

    /** Starts the HTTP and IM stub servers once per test class loader and points the app's HTTP at them. */
    public static synchronized StubServer servers() {
        try {
            if (server == null) {
                // Port 0 lets the system pick a free port. The method's lock ensures that test
                // classes calling it together still start only one pair of servers.
                server = StubServer.start(0).useAsProxy();
                im = ImServer.start(0);
            }
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until cond holds (answers arrive from worker threads), failing after 15 s. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("no answer in time");
            // Each round idles the looper to run posted callbacks, then sleeps 20 ms so worker
            // threads can post more. The deadline is only checked between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
