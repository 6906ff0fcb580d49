/*
 * Starts StubServer once for the class on a system-chosen port and routes the app's HTTP through
 * it as a proxy. Against it the tests run the app's own UserHelper auto-login, the RequestFactory
 * registration code, a NewGsonRequest registration, and the audio and image upload helpers.
 * Answers are delivered on the main looper, so each test pumps it through await. The server's
 * store seeds users and keeps the tokens that the tests compare with what the app holds.
 */
package com.fm1031.stubserver;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.User;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.util.upload.UploadAudioHelper;
import com.fm1031.app.util.upload.UploadListener;
import com.fm1031.app.util.upload.UploadResponse;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.util.MD5;
import com.telbefen.app.image.ImageHelper;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app's own request code against the stub backend (reached through the proxy properties). */
@RunWith(RobolectricTestRunner.class)
public class StubServerAppTest {
    /**
     * Shared by every test. It is set in up and stopped in down.
     */
    static StubServer server;

    @BeforeClass
    public static void up() throws Exception {
        // Port 0 lets the system pick a free port, and useAsProxy hands the same server back so it
        // can be kept.
        server = StubServer.start(0).useAsProxy();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    /** Answers reach the app on the main looper: run it until cond holds. */
    static void await(BooleanSupplier cond) throws InterruptedException {
        // Waits up to 15 seconds before fail ends the test.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("no answer in time");
            // Idling runs work already posted to the main looper, and the sleep gives the network
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Receives the failure message UserHelper posts on the EventBus. */
    public static class Messages {
        public final List<String> got = new ArrayList<>();

        /**
         * EventBus finds this handler by its name, onEventMainThread, and delivers String events
         * to it on the main thread.
         */
        public void onEventMainThread(String msg) {
            got.add(msg);
        }
    }

    @Test
    public void autoLoginChecksThePasswordAndHandsOverTheToken() throws Exception {
        // Seeds an account with a known password. Its id is what MobileUser must hold after a good
        // login.
        JsonObject u = server.store().newUser("lucheng", "secret88");
        int id = u.get("id").getAsInt();
        Messages messages = new Messages();
        // Registered before autoLogin, so the failure message is not posted before anyone listens.
        EventBus.getDefault().register(messages);
        // autoLogin takes the name and password from KV, so the wrong password is committed first
        // and must produce the password error.
        KV.put("userName", "lucheng");
        KV.put("password", "wrong88");
        KV.commit();
        UserHelper.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        await(() -> !messages.got.isEmpty());
        assertEquals("密码错误", messages.got.get(0));
        // A failed login leaves MobileUser's id at 0.
        assertEquals(0, MobileUser.getInstance().id);

        KV.put("password", "secret88");
        KV.commit();
        UserHelper.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        // Waits until MobileUser holds the seeded user's id.
        await(() -> MobileUser.getInstance().id == id);
        // the token came AES-encrypted with md5(password); the app decrypted it and now sends it
        assertEquals(server.store().tokenOf(id), BaseApp.mApp.getToken());
        EventBus.getDefault().unregister(messages);
    }

    @Test
    public void registrationCodeRoundTrip() throws Exception {
        DataHull[] hull = new DataHull[1];
        // The callback stores the DataHull in an array slot, so the lambda can set it and await
        // can poll it.
        RequestFactory.User.getRegistCode("xiaolu01").requestAsync(d -> hull[0] = d);
        await(() -> hull[0] != null);
        assertTrue(hull[0].isRequestSuccess());
        JsonHolder<String> json = hull[0].getParsedData();
        // The code arrives encrypted under the lowercase MD5 hex of the user name, a 32-character
        // key that AESHelper cuts as AESHelperTest shows.
        String code = AESHelper.getDecryptStr(MD5.getMD5Str("xiaolu01").toLowerCase(), json.data);
        assertNotNull(code);

        List<JsonHolder<User>> answers = new ArrayList<>();
        // The wrong token, code followed by "0", is sent first and the real code second, so
        // answers 0 and 1 line up with them.
        for (String token : new String[]{code + "0", code}) {
            HashMap<String, String> params = AHttpParams.getNoUserParams();
            params.put("userName", "xiaolu01");
            params.put("password", "lu123456");
            params.put("cityCode", "130100");
            params.put("token", token);
            // Parsed replies are added to answers, and no error listener is given.
            AHttp.getRequestQueue().add(new NewGsonRequest<JsonHolder<User>>(1, "http://api.appserver.example:81/v33/User/register",
                    new TypeToken<JsonHolder<User>>() {}, (Response.Listener<JsonHolder<User>>) answers::add, null, params));
            // Takes the count before waiting, so await holds until this request's own answer has
            // arrived.
            int n = answers.size();
            await(() -> answers.size() > n);
        }
        assertEquals(300, answers.get(0).state);
        assertEquals("注册码错误", answers.get(0).msg);
        assertEquals(200, answers.get(1).state);
        assertEquals("xiaolu01", answers.get(1).data.userName);
        // The city code 130100 sent at registration comes back as the city name.
        assertEquals("石家庄市", answers.get(1).data.cityname);
    }

    @Test
    public void uploadsServeTheSameBytes() throws Exception {
        // Random seeded with 7 gives the same bytes on every run.
        byte[] voice = new byte[4000];
        new Random(7).nextBytes(voice);
        File amr = File.createTempFile("voice", ".amr");
        try (FileOutputStream out = new FileOutputStream(amr)) {
            out.write(voice);
        }
        UploadResponse[] res = new UploadResponse[1];
        // The result of a successful upload is the id used to fetch the audio back.
        UploadAudioHelper.upload(amr.getPath(), (UploadListener) r -> res[0] = r);
        await(() -> res[0] != null);
        assertTrue(res[0].isSuccess());
        // The fetched audio must match the uploaded bytes exactly.
        assertArrayEquals(voice, get("http://audio.service.example/get.php?id=" + res[0].getResult()));

        // a picture answers ImageInfoModel with its size
        byte[] png = MediaApi.png(40, 30, 0x336699);
        File pic = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(png);
        }
        Message[] msg = new Message[1];
        // The index 3 passed here comes back in ImageInfoModel.index.
        ImageHelper.uploadImage(RuntimeEnvironment.getApplication(), pic, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                msg[0] = Message.obtain(m);
            }
        }, 3, 1);
        await(() -> msg[0] != null);
        ImageInfoModel info = (ImageInfoModel) msg[0].obj;
        assertEquals(3, info.index);
        assertEquals(40f, info.pic_width, 0f);
        // The thumbnail URL built from the returned pic_url must serve exactly the uploaded PNG
        // bytes.
        assertArrayEquals(png, get(ImageHelper.getThumbImageUrl(info.pic_url)));
    }

    /**
     * A plain GET whose whole body is read with StubServer.readAll.
     */
    static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return StubServer.readAll(in);
        }
    }
}
