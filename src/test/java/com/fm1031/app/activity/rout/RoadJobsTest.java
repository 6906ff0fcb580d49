package com.fm1031.app.activity.rout;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.alletor.app.R;
import com.amap.api.maps.MapView;
import com.bravalor.czfw.app.AppTestSupport;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.FirstActivity;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.UserHelper;
import com.fm1031.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13: the road-condition jobs from the home map, through the app's screens, the IM library and the stub servers. */
@RunWith(RobolectricTestRunner.class)
public class RoadJobsTest {
    static StubServer server;

    @BeforeClass
    public static void up() {
        server = AppTestSupport.servers();
    }

    /** Logs a new user in through the app's own auto-login. */
    static int login(String name) {
        int id;
        synchronized (server.store()) {
            id = server.store().newUser(name, "secret88").get("id").getAsInt();
        }
        KV.put("userName", name);
        KV.put("password", "secret88");
        KV.commit();
        UserHelper.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        AppTestSupport.await(() -> MobileUser.getInstance().id == id);
        return id;
    }

    /** The host's part: the device's position (Robolectric's location service) and the bound MyLocationService. */
    static void device(boolean gps, double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            if (c.getClass().getEnclosingClass() == BaseApp.class) {
                c.onServiceConnected(new ComponentName(app, MyLocationService.class),
                        Robolectric.setupService(MyLocationService.class).onBind(null));
            }
        }
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 40, 0));
    }

    /** Job 1: the home map shows traffic at the device's place; a tap asks for login, then GPS, then opens the guide, then the room. */
    @Test
    public void homeMapOpensTheGuideThenTheRoadRoom() {
        device(false, 38.04, 114.51);
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        MapView map = home.findViewById(R.id.mapview);
        AppTestSupport.await(() -> map.getMap().isTrafficEnabled());
        assertEquals(38.04, map.getMap().getCameraPosition().target.latitude, 1e-4);

        tap(map);
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        login("luyou01");
        tap(map);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        device(true, 38.04, 114.51);
        tap(map);
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(RoutGuide.class.getName(), guide.getComponent().getClassName());
        RoutGuide g = Robolectric.buildActivity(RoutGuide.class, guide).setup().get();
        View last = ((android.support.v4.view.ViewPager) g.findViewById(R.id.view_pager)).getChildAt(3);
        ((android.widget.CheckBox) last.findViewById(R.id.checkbox)).setChecked(true);
        last.findViewById(R.id.button).performClick();
        assertEquals(RoadConditionActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());

        tap(map);
        assertEquals(RoadConditionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(KV.getBoolean("nodialog", false));
    }
}
