package com.fm1031.app.activity.member;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravalor.czfw.app.AppTestSupport;
import com.fm1031.app.activity.Splash;
import com.fm1031.app.activity.web.PushNoticeDetailWeb;
import com.fm1031.app.activity.web.SplashAdWeb;
import com.fm1031.app.util.KV;
import com.fm1031.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static com.bravalor.czfw.app.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: the start, push, account and settings jobs, from the app's own screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    static StubServer server;

    @BeforeClass
    public static void up() {
        com.facebook.soloader.SoLoader.setInTestMode();
        server = AppTestSupport.servers();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Job 1: the splash ad is fetched and cached, shown on the next start, and a tap opens its page. */
    @Test
    public void splashAdIsCachedShownAndOpened() {
        KV.put("v_1_guide", false);
        KV.commit();
        Robolectric.buildActivity(Splash.class).setup();
        await(() -> KV.getString("splash_ad_info_v3", null) != null);

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ImageView ad = find(splash.getWindow().getDecorView(), ImageView.class);
        // the first ImageView is the bottom logo; the ad is the one that opens a page
        ViewGroup root = (ViewGroup) ad.getParent();
        ImageView adIv = (ImageView) root.getChildAt(1);
        adIv.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashAdWeb.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.carservice.example:81/t/down/fm103/ad1.html", next.getStringExtra("cur_url"));
    }

    /** Job 1: a tapped push while the app is closed goes through Splash to the screen its type names. */
    @Test
    public void pushOpensItsScreenThroughSplash() {
        KV.put("v_1_guide", false);
        KV.commit();
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        push.putExtra("cn.jpush.android.EXTRA", "{\"type\":1,\"id\":1}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent toSplash = shadowOf(app).getNextStartedActivity();
        assertNotNull(toSplash);
        assertEquals(Splash.class.getName(), toSplash.getComponent().getClassName());

        Splash splash = Robolectric.buildActivity(Splash.class, toSplash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        Intent notice = shadowOf(splash).getNextStartedActivity();
        assertEquals(PushNoticeDetailWeb.class.getName(), notice.getComponent().getClassName());
        assertEquals(1, notice.getIntExtra("notice_id", 0));
    }
}
