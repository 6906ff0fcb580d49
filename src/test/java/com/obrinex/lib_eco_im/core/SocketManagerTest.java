/*
 * Checks how SocketManager reports closes to its state listeners when a loopback server drops the
 * session, both before and after the app calls disconnect. Each report of STATE_NOT_CONNECTED
 * records its error code, and the test waits for each report before its next step, so the order of
 * events stays fixed.
 */
package com.obrinex.lib_eco_im.core;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.bravalor.czfw.app.AppTestSupport.await;
import static org.junit.Assert.assertEquals;

/** How SocketManager tells its listeners why a session closed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketManagerTest {

    @Test
    public void aServerDropAfterAnEarlierDisconnectIsStillUnexpected() throws Exception {
        // The constructor is called by reflection, which works even when it is not public, so this
        // test gets its own instance.
        SocketManager sm = ReflectionHelpers.callConstructor(SocketManager.class);
        // The listener may add to this list from another thread while await reads it, so a
        // thread-safe list is used.
        List<Integer> closes = new CopyOnWriteArrayList<>();
        sm.registerSocketStateListener((state, old, err) -> {
            if (state == SocketManager.STATE_NOT_CONNECTED) closes.add(err);
        });
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // the server drops the session, and the app's disconnect comes after it
            sm.connect("127.0.0.1", server.getLocalPort());
            // The server accepts and closes at once, which is the server-side drop.
            server.accept().close();
            // Waiting for the first close makes sure the app's disconnect comes strictly after the
            // drop.
            await(() -> closes.size() == 1);
            sm.disconnect();
            // a new session that the server drops is again an unexpected close
            sm.connect("127.0.0.1", server.getLocalPort());
            server.accept().close();
            await(() -> closes.size() == 2);
            // Both codes must be unknown: the earlier app disconnect must not make the later
            // server drop count as expected.
            assertEquals(Arrays.asList(SocketManager.DISCONNECT_UNKNOWN, SocketManager.DISCONNECT_UNKNOWN), closes);
        } finally {
            sm.disconnect();
        }
    }
}
