/*
 * Exercises the app's request queue end to end against a JDK HttpServer on a free loopback port.
 * Each handler records the request's Content-Type and body in volatile fields from the server's
 * thread. The listeners set result, error and onMainThread, and the test reads them after
 * idleUntil has run the main looper. Four cases cover a parsed Gson reply, an HTTP 500 reaching
 * the error listener, a tag cancelled while the server holds the reply, and a multipart upload
 * with a file part.
 */
package com.zm.telbefen.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.my.AjaxParams;
import com.zm.telbefen.http.my.GsonRequest;
import com.zm.telbefen.http.my.MultiPartRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Requests of the framework queue against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestQueueTest {

    /**
     * Gson target for the JSON replies; the public fields take the keys state and msg.
     */
    public static class Reply {
        public int state;
        public String msg;
    }

    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String receivedBody;
    private volatile String receivedType;
    /**
     * The /slow handler counts down slowArrived once the request is in, then waits on slowRelease
     * so the test can cancel mid-flight.
     */
    private final CountDownLatch slowArrived = new CountDownLatch(1);
    private final CountDownLatch slowRelease = new CountDownLatch(1);

    /**
     * Set only by listeners, which run when the test thread idles the main looper, so they need
     * not be volatile.
     */
    private Object result;
    private VolleyError error;
    private boolean onMainThread;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base takes the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", ex -> {
            receivedType = ex.getRequestHeaders().getFirst("Content-Type");
            receivedBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(ex, 200, "{\"state\":200,\"msg\":\"你好\"}");
        });
        // A plain-text 500 body, so the outcome rests on the status alone.
        server.createContext("/fail", ex -> reply(ex, 500, "oops"));
        server.createContext("/slow", ex -> {
            slowArrived.countDown();
            try {
                // The wait ends after 5 s even if no test releases it, and the handler then
                // replies anyway.
                slowRelease.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the server thread.
                Thread.currentThread().interrupt();
            }
            reply(ex, 200, "{\"state\":200}");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        // The length sent is in bytes: "你好" is 2 chars but 6 UTF-8 bytes, so a char count would
        // cut the body short.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        // Closing the response stream finishes the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private GsonRequest<Reply> gsonRequest(String path, HashMap<String, String> params) {
        // The anonymous TypeToken subclass carries Reply as the type Gson parses into.
        return new GsonRequest<Reply>(Request.Method.POST, base + path, new TypeToken<Reply>() {},
                response -> {
                    result = response;
                    // Compares loopers to record whether delivery came through the main thread
                    // rather than the network worker.
                    onMainThread = Looper.myLooper() == Looper.getMainLooper();
                },
                e -> {
                    error = e;
                    onMainThread = Looper.myLooper() == Looper.getMainLooper();
                },
                params);
    }

    /** Runs the main looper until the condition holds (the worker posts its outcome there). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 5 s without failing; the assertions that follow then report the missing
        // outcome.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Runs what the worker posted to the main looper, which is where the listeners are
            // called.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void gsonRequestPostsParamsAndDeliversParsedReplyOnMainThread() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", "张三");
        AHttp.getRequestQueue().add(gsonRequest("/ok", params));

        idleUntil(() -> result != null || error != null);

        assertNull(error);
        assertEquals(200, ((Reply) result).state);
        assertEquals("你好", ((Reply) result).msg);
        assertTrue(onMainThread);
        // The form body percent-encodes the UTF-8 bytes of 张三: 2 characters at 3 bytes each give 6
        // escapes.
        assertEquals("name=%E5%BC%A0%E4%B8%89", receivedBody);
    }

    @Test
    public void httpErrorReachesErrorListenerWithStatus() throws Exception {
        AHttp.getRequestQueue().add(gsonRequest("/fail", new HashMap<>()));

        idleUntil(() -> result != null || error != null);

        assertNull(result);
        // The status comes through networkResponse even though the body is not JSON.
        assertEquals(500, error.networkResponse.statusCode);
        assertTrue(onMainThread);
    }

    @Test
    public void cancelledTagDeliversNothing() throws Exception {
        GsonRequest<Reply> request = gsonRequest("/slow", new HashMap<>());
        // cancelAll below matches on this same tag value.
        request.setTag(1002);
        AHttp.getRequestQueue().add(request);
        // Waiting until the server holds the request makes the cancel land while the request is in
        // flight, not while it is still queued.
        assertTrue(slowArrived.await(5, TimeUnit.SECONDS));

        AHttp.getRequestQueue().cancelAll(1002);
        // Released only after the cancel, so the reply arrives for a request already cancelled.
        slowRelease.countDown();
        // The worker still posts the outcome to the main thread, where it is dropped.
        long end = System.currentTimeMillis() + 5000;
        // Waits, at most 5 s, for the worker's post to appear on the main looper.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Runs the posted delivery; since the request was cancelled, neither listener is called.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(result);
        assertNull(error);
    }

    @Test
    public void multiPartRequestUploadsFieldsAndFile() throws Exception {
        File file = File.createTempFile("voice", ".amr");
        Files.write(file.toPath(), "AMR-BYTES".getBytes(StandardCharsets.UTF_8));
        AjaxParams params = new AjaxParams();
        params.put("userId", "7");
        params.put("media", file, "audio/amr");
        // The multipart listener gets the raw body text, not a parsed Reply.
        AHttp.getMultiRequestQueue(null).add(new MultiPartRequest(Request.Method.POST, base + "/ok",
                response -> result = response, e -> error = e, params));

        idleUntil(() -> result != null || error != null);

        assertEquals("{\"state\":200,\"msg\":\"你好\"}", result);
        // Takes the boundary from the header: indexOf finds "boundary=" and + 9 skips its 9
        // characters, so "multipart/form-data; boundary=XYZ" gives XYZ.
        String boundary = receivedType.substring(receivedType.indexOf("boundary=") + 9);
        // Each part opens with -- plus the boundary and CRLF, then its Content-Disposition.
        assertTrue(receivedBody.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"userId\""));
        // The closing --boundary-- right after the file bytes means media is the last part.
        assertTrue(receivedBody.contains("name=\"media\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: audio/amr\r\n\r\nAMR-BYTES\r\n--" + boundary + "--"));
    }
}
