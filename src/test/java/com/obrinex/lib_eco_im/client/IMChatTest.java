/*
 * Runs whole chat sessions against a stub HTTP server and a stub IM server, both started inside
 * the test. await polls the main looper until the events each client recorded show the expected
 * outcome. The first test gives each user an ImPeer, a separate copy of the client, and checks
 * private, room and road messages and the failed send after the server stops. The second test
 * drives ChatClient in the test's own class loader and checks how a refused login after a
 * reconnect is shown.
 */
package com.obrinex.lib_eco_im.client;

import android.app.Application;
import android.os.Looper;

import com.fm1031.app.activity.msg.ImPeer;
import com.fm1031.stubserver.Store;
import com.fm1031.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.obrinex.imserver.ImServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Users chatting through the real client code (IM, RemoteService, IMService, SocketManager, the
 * message managers and their database) and the stub IM server, whose host the chat API (behind the
 * stub HTTP server) names. Each user is a copy of the library in its own class loader, with its own
 * database, as on its own phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMChatTest {

    /**
     * The room id that all three users join and send to.
     */
    private static final int ROOM = 1;

    @Test
    public void usersChatPrivatelyAndInARoom() throws Exception {
        StubServer http = StubServer.start(0).useAsProxy();
        ImServer im = ImServer.start(0);
        // users of the app's backend, whose names the chat shows
        int A = newUser(http, "张三"), B = newUser(http, "李四"), C = newUser(http, "王五");
        List<ImPeer> users = new ArrayList<>();
        // users is filled inside the try, so finally stops every peer already created even if a
        // later one fails.
        try {
            for (int id : new int[]{A, B, C}) {
                // Each ImPeer is one user; call names a ChatClient method and its arguments, and
                // events returns that user's recorded events.
                users.add(new ImPeer(id));
            }
            ImPeer a = users.get(0), b = users.get(1), c = users.get(2);

            // a private text reaches the other user, who keeps it (unread) with the sender's copy
            a.call("send", "PRIVATE", B, "晚上好");
            await("B stores A's message", () -> b.call("stored", "PRIVATE", A).equals(Collections.singletonList("晚上好")));
            // The result comes back as an Object, hence the cast to int.
            await("B counts it unread", () -> (int) b.call("unread", A) == 1);
            assertTrue(a.events().contains("sent:晚上好"));
            // The sender's own database also holds the text it sent.
            assertEquals(Collections.singletonList("晚上好"), a.call("stored", "PRIVATE", B));

            // a room message reaches every other member's open room screen and their database
            for (ImPeer u : Arrays.asList(a, b, c)) {
                // Users join one at a time, each waiting for its joined event before the next.
                u.call("join", ROOM);
                await("user " + u.id + " joins the room", () -> u.events().contains("joined"));
            }
            b.call("open", "ROOM", ROOM);
            c.call("open", "ROOM", ROOM);
            // Both receivers opened the room screen before this send, so their screen: events can
            // be expected.
            a.call("send", "ROOM", ROOM, "前方拥堵");
            await("the room message reaches B and C", () -> b.events().contains("screen:前方拥堵")
                    && c.events().contains("screen:前方拥堵") && a.events().contains("sent:前方拥堵"));
            assertEquals(Collections.singletonList("前方拥堵"), c.call("stored", "ROOM", ROOM));

            // the road room: a member's position (millionths of a degree) and voice clip reach the others
            a.call("road", 38.5, 114.25, "voice-key-1", 5);
            for (ImPeer u : Arrays.asList(b, c)) {
                await("user " + u.id + " gets A's position and voice", () -> u.events().contains("location:" + A + ":38500000:114250000")
                        && u.events().contains("roadVoice:" + A + ":voice-key-1:5"));
            }

            // with the server gone, sending reports that the socket is not connected
            im.stop();
            await("A sees the connection drop", () -> a.events().contains("state:105"));
            a.call("send", "PRIVATE", B, "还在吗");
            await("the send fails", () -> a.events().contains("fail:102"));
        } finally {
            for (ImPeer u : users) {
                u.call("stop");
            }
            im.stop();
            http.stop();
        }
    }

    /**
     * The connection drops while the user logs in on another phone (his short token changes): the
     * reconnect's login is refused, and the client is shown as connected but not logged in.
     */
    @Test
    public void refusedReloginIsNotShownAsLoggedIn() throws Exception {
        StubServer http = StubServer.start(0).useAsProxy();
        ImServer im = ImServer.start(0);
        // The port is kept so the server can be restarted on it and the client's reconnect reaches
        // it.
        int port = im.getPort();
        int A = newUser(http, "赵六");
        JsonObject user;
        String token;
        // The stub server uses its store from its own threads, so every access here holds the
        // store's lock.
        synchronized (http.store()) {
            user = http.store().userById(A);
            token = http.store().tokenOf(A);
        }
        String shortToken = Store.s(user, "shortToken");
        try {
            ChatClient.start(RuntimeEnvironment.getApplication(), A, token, shortToken);
            await("A connects", () -> ChatClient.events().contains("connected"));
            synchronized (http.store()) {
                // Flips between two fixed values, so the new short token always differs from the
                // one the client logged in with.
                user.addProperty("shortToken", "11111111".equals(shortToken) ? "22222222" : "11111111");
            }
            im.stop();
            await("A sees the connection drop", () -> ChatClient.events().contains("state:105"));
            im = ImServer.start(port);
            // Only events from the drop onward belong to the reconnect.
            int drop = ChatClient.events().indexOf("state:105");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the service's back-off before it reconnects
            // Waits until either state:104 or a second state:103 follows the drop, whichever the
            // answered login produces; the assertion then fails only on state:104.
            await("the login after reconnecting is answered", () -> {
                List<String> after = ChatClient.events().subList(drop, ChatClient.events().size());
                return after.contains("state:104") || after.indexOf("state:103") != after.lastIndexOf("state:103");
            });
            List<String> events = ChatClient.events();
            // On failure, the message lists the events after the drop.
            assertFalse(events.subList(drop, events.size()).toString(), events.subList(drop, events.size()).contains("state:104"));
        } finally {
            // Here ChatClient runs in the test's own class loader, so its static session is
            // stopped directly.
            ChatClient.stop();
            im.stop();
            http.stop();
        }
    }

    private static int newUser(StubServer http, String name) {
        synchronized (http.store()) {
            // Creates the user with a fixed password and returns the id from the JSON the store
            // hands back.
            return http.store().newUser(name, "secret").get("id").getAsInt();
        }
    }

    /** Runs the main looper (where the client's callbacks arrive) until cond holds. */
    private static void await(String what, BooleanSupplier cond) throws InterruptedException {
        // A 20-second wall-clock limit, not looper time; on timeout the test fails with the
        // description passed in.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + what);
            }
            // Idles the looper so callbacks already delivered run, then sleeps so the socket and
            // server threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
