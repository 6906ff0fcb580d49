package com.fm1031.app.activity.rout;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alletor.app.R;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.HostGeocoder;
import com.bravalor.czfw.app.AppTestSupport;
import com.fm1031.app.activity.FirstActivity;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.activity.setting.OfflineMapSetting;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.activity.web.RoutDarenWeb;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.activity.msg.ConversationActivity;
import com.fm1031.app.activity.msg.ImPeer;
import com.fm1031.app.util.upload.UploadAudioHelper;
import com.fm1031.app.util.upload.UploadListener;
import com.fm1031.app.util.upload.UploadResponse;
import com.fm1031.stubserver.StubServer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.ui.view.CoverFrameLayout;
import com.obrinex.lib_eco_im.voice.VoiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The road-condition jobs from the home map, through the app's screens, the IM library and the stub servers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoadJobsTest.Microphone.class)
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

    /** The host's part: the location permission; then the services the app bound at its start connect. */
    @Before
    public void host() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's GPS switch and position (Robolectric's location service). */
    static void device(boolean gps, double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    /** A place the host's geocoder knows on a street. */
    static Address street(String name, double lat, double lon) {
        Address a = new Address(Locale.CHINA);
        a.setThoroughfare(name);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    /** Taps a view at an offset from its centre, in halves of its smaller side. */
    static void tapAt(View v, float fx, float fy) {
        float unit = Math.min(v.getWidth(), v.getHeight()) / 2f;
        float x = v.getWidth() / 2f + fx * unit, y = v.getHeight() / 2f + fy * unit;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 40, 0));
    }

    /** The home map shows traffic at the device's place; a tap asks for login, then GPS, then opens the guide, then the room. */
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
        ViewPager pages = g.findViewById(R.id.view_pager);
        pages.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) pages.findViewById(R.id.checkbox)).setChecked(true);
        pages.findViewById(R.id.button).performClick();
        assertEquals(RoadConditionActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());

        tap(map);
        assertEquals(RoadConditionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(KV.getBoolean("nodialog", false));
    }

    /**
     * The voice report options are saved to the server and kept; turning every report off turns the master off;
     * the notice page and the offline maps open. Signed out, the server refuses and nothing is kept.
     */
    @Test
    public void reportOptionsAreSavedOnTheServer() {
        RoutReportOptions options = Robolectric.buildActivity(RoutReportOptions.class).setup().get();
        options.findViewById(R.id.friend_cb_v).performClick();
        options.findViewById(R.id.save_tv).performClick();
        AppTestSupport.await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1111", KV.getString("reportOption", "1111"));

        int me = login("luyou04");
        options.findViewById(R.id.save_tv).performClick();
        AppTestSupport.await(() -> shadowOf(options).getResultCode() == Activity.RESULT_OK);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1101", KV.getString("reportOption", ""));
        assertEquals("101", server.store().userById(me).get("broadSetting").getAsString());

        RoutReportOptions again = Robolectric.buildActivity(RoutReportOptions.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.rout_cb)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.friend_cb)).isChecked());
        again.findViewById(R.id.rout_cb_v).performClick();
        again.findViewById(R.id.spitslot_cb_v).performClick();
        again.findViewById(R.id.save_tv).performClick();
        AppTestSupport.await(() -> shadowOf(again).getResultCode() == Activity.RESULT_OK);
        assertEquals("0000", KV.getString("reportOption", ""));
        assertEquals(0, shadowOf(again).getResultIntent().getIntExtra("isAutoReport", -1));
        assertEquals("0", server.store().userById(me).get("autoReport").getAsString());

        again.findViewById(R.id.rout_friendfication_ll).performClick();
        Intent notice = shadowOf(again).getNextStartedActivity();
        assertEquals(AdWebDetail.class.getName(), notice.getComponent().getClassName());
        assertTrue(new String(get(notice.getStringExtra("cur_url")), StandardCharsets.UTF_8).contains("<html"));
        again.findViewById(R.id.set_offline_map_tv).performClick();
        assertEquals(OfflineMapSetting.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the main looper, moving the clock on (the voice player and the speech stand-in wait), until cond holds. */
    static void awaitTimed(java.util.function.BooleanSupplier cond) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!cond.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("no answer in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static int newUser(String name) {
        synchronized (server.store()) {
            return server.store().newUser(name, "secret88").get("id").getAsInt();
        }
    }

    /** A voice clip uploaded as his phone's app uploads it; its key. */
    static String upload(byte[] bytes) throws Exception {
        File f = File.createTempFile("voice", ".amr");
        Files.write(f.toPath(), bytes);
        UploadResponse[] res = new UploadResponse[1];
        UploadAudioHelper.upload(f.getPath(), (UploadListener) r -> res[0] = r);
        AppTestSupport.await(() -> res[0] != null);
        return (String) res[0].getResult();
    }

    /** The clips the app's voice player is given, by what VoiceManager plays (a text, or a url). */
    static List<String> listen(String... contents) {
        List<String> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            for (String c : contents) {
                if (VoiceManager.getInstance().isPlayingContent(c)) played.add(c);
            }
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        return played;
    }

    /**
     * The app's user and another car friend (a second IM client) in the live road room. The app joins
     * room 1 and sends its position; it shows the other's marker, speaks his room text and plays his road voice; the
     * app's voice report (hold to talk, upload, room voice message) and text report reach him; the room's history opens
     * read-only; leaving shows the ranking and the car friends met.
     */
    @Test
    public void liveRoadRoomWithTwoUsers() throws Exception {
        byte[] hisVoice = new byte[3000];
        new Random(3).nextBytes(hisVoice);
        String hisKey = upload(hisVoice);
        String hisUrl = "http://audio.roadapp.example/get.php?id=" + hisKey;
        List<String> played = listen("定位成功", "前方施工请绕行", hisUrl, "槐安路畅行");

        int me = login("luyou02");
        AppTestSupport.await(() -> IM.getInstance().isConnected());
        ImPeer him = new ImPeer(newUser("luyou03"));
        him.call("join", 1);
        him.call("open", "ROOM", 1);
        him.await("joined");
        device(true, 38.0428, 114.5149);
        RoadConditionActivity room = Robolectric.buildActivity(RoadConditionActivity.class).setup().visible().get();
        // my position reaches him; the first fix is announced
        AppTestSupport.await(() -> him.saw("location:" + me + ":38042"));
        awaitTimed(() -> played.contains("定位成功"));

        // his GPS position, some 30 m from mine on the map, puts his marker on my screen; his text is spoken, his road voice played
        LatLng shift = UpLoadLocationHelp.transformGPS(new LatLng(38.0428, 114.5149));
        him.call("road", 38.0428 * 2 - shift.latitude + 0.0002, 114.5149 * 2 - shift.longitude + 0.0002, hisKey, 3);
        MapView map = room.findViewById(R.id.activity_road_condition_map);
        AppTestSupport.await(() -> markerTitles(map).contains("luyou03"));
        him.call("send", "ROOM", 1, "前方施工请绕行");
        awaitTimed(() -> played.contains("前方施工请绕行") && played.contains(hisUrl));
        // his report to the station, synced to the broadcast, comes to me as road info and is spoken
        get("http://api.roadapp.example:81/v33/RoadCondition/add?is_interact=1&latitude=38.05&longitude=114.52&userId="
                + him.id + "&content=" + URLEncoder.encode("槐安路畅行", "UTF-8"));
        awaitTimed(() -> played.contains("槐安路畅行"));

        // hold to talk: what the microphone (the host) hears is recorded, uploaded and sent to the room
        new Random(4).nextBytes(Microphone.sound);
        CoverFrameLayout cover = room.findViewById(R.id.activity_road_condition_cover_layout);
        hold(cover, room.findViewById(R.id.activity_road_condition_btn_talk));
        String voiceUrl = him.next();
        assertArrayEquals(Microphone.sound, get(voiceUrl));

        // a text report: the text screen names the crossing the host's geocoder knows near me, I pick the state and
        // direction on its round menu, and its answer goes to the room
        room.findViewById(R.id.activity_road_condition_btn_text).performClick();
        Intent text = shadowOf(room).getNextStartedActivity();
        assertEquals(AddRoad.class.getName(), text.getComponent().getClassName());
        double lat = LocationUtil.getLatitude(room), lon = LocationUtil.getLongitude(room);
        shadowOf(HostGeocoder.geocoder(room)).setFromLocation(Arrays.asList(street("建设大街", lat, lon + 0.0003),
                street("建设大街", lat, lon - 0.0003), street("中山路", lat + 0.0004, lon), street("和平路", lat + 0.01, lon)));
        AddRoad add = Robolectric.buildActivity(AddRoad.class, text).setup().visible().get();
        AppTestSupport.await(() -> "建设大街和中山路路口".equals(((TextView) add.findViewById(R.id.aqv_msg_et)).getText().toString()));
        ViewGroup pie = add.findViewById(R.id.add_road_parent);
        View menu = pie.getChildAt(pie.getChildCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        tapAt(menu, 0, -0.4f);
        tapAt(menu, 0.8f, 0);
        assertTrue(add.isFinishing());
        shadowOf(room).receiveResult(text, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        him.await("screen:建设大街和中山路路口,西向东,非常拥堵!");

        // job 4: the room's history, read-only, from the local database
        room.findViewById(R.id.activity_road_condition_actionbar_more).performClick();
        Intent history = shadowOf(room).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(),
                room.getPackageManager().resolveActivity(history, 0).activityInfo.name);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, history).setup().get();
        ListView list = conversation.findViewById(com.obrinex.lib_eco_im.R.id.im_fr_conversation_message_list);
        AppTestSupport.await(() -> shown(list).size() == 3);
        assertEquals(Arrays.asList("前方施工请绕行", voiceUrl, "建设大街和中山路路口,西向东,非常拥堵!"), shown(list));
        assertEquals("消息", ((TextView) conversation.findViewById(R.id.activity_conversation_actionbar_title)).getText().toString());
        assertEquals(View.GONE, conversation.findViewById(com.obrinex.lib_eco_im.R.id.im_fr_conversation_message_bar).getVisibility());

        // job 6: leaving the room shows today's ranking and the car friends met; they lead to the experts page and profiles
        room.onBackPressed();
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof RoadStatisticDialog);
        Dialog stats = ShadowDialog.getLatestDialog();
        assertEquals("第1位", ((TextView) stats.findViewById(R.id.dlg_road_statistics_ranking)).getText().toString());
        TextView met = stats.findViewById(R.id.dlg_road_statistics_user_count);
        assertEquals("行驶途中偶遇了1位车友", met.getText().toString());
        met.performClick();
        RoutFriendList friends = Robolectric.buildActivity(RoutFriendList.class, shadowOf(room).getNextStartedActivity()).setup().get();
        ListView friendList = friends.findViewById(R.id.telbefen_lv);
        AppTestSupport.await(() -> friendList.getAdapter().getItem(friendList.getHeaderViewsCount()) instanceof SameRoutFriend);
        shadowOf(friendList).performItemClick(friendList.getHeaderViewsCount());
        Intent profile = shadowOf(friends).getNextStartedActivity();
        assertEquals(CarFriendDetail.class.getName(), profile.getComponent().getClassName());
        assertEquals(him.id, profile.getIntExtra("car_friend_id", 0));
        stats.findViewById(R.id.dlg_road_statistics_ranking).performClick();
        assertEquals(RoutDarenWeb.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new String(get("http://api.roadapp.example:81/v33/RoadCondition/master"), "UTF-8").contains("luyou02"));
        stats.findViewById(R.id.dlg_road_statistics_btn_close).performClick();
        assertTrue(room.isFinishing());
        him.call("stop");
    }

    /** A text report where the host's geocoder knows no crossing still offers the round menu, with the words given. */
    @Test
    public void aTextReportWhereNoCrossingIsKnownStillOffersTheMenu() {
        login("luyou09");
        com.fm1031.app.activity.JobSteps.device(38.0428, 114.5149); // one street there, so no crossing
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AddRoad.class).putExtra("ready_content", "二环路堵车");
        AddRoad add = Robolectric.buildActivity(AddRoad.class, it).setup().visible().get();
        ViewGroup pie = add.findViewById(R.id.add_road_parent);
        AppTestSupport.await(() -> pie.getChildCount() > 0);
        assertEquals("二环路堵车", ((TextView) add.findViewById(R.id.aqv_msg_et)).getText().toString());
    }

    /** A car friend met where the host's geocoder knows no place is still listed, with no address. */
    @Test
    public void friendMetWhereNoPlaceIsKnownIsStillListed() {
        SameRoutFriend met = new SameRoutFriend();
        met.userId = newUser("luyou05");
        met.userName = "luyou05";
        met.lat = 38042800;
        met.lon = 114514900;
        ArrayList<SameRoutFriend> friends = new ArrayList<>(Arrays.asList(met));
        RoutFriendList list = Robolectric.buildActivity(RoutFriendList.class,
                new Intent().putExtra("friendList", friends)).setup().get();
        ListView friendList = list.findViewById(R.id.telbefen_lv);
        AppTestSupport.await(() -> friendList.getAdapter().getCount() > friendList.getHeaderViewsCount()
                && friendList.getAdapter().getItem(friendList.getHeaderViewsCount()) instanceof SameRoutFriend);
        SameRoutFriend shown = (SameRoutFriend) friendList.getAdapter().getItem(friendList.getHeaderViewsCount());
        assertEquals("luyou05", shown.userName);
        assertNull(shown.meetAddress);
    }

    /** A car friend whose positions come quickly one after another has one marker on the room's map. */
    @Test
    public void carFriendWithQuickPositionsHasOneMarker() throws Exception {
        String key = upload(new byte[300]);
        int me = login("luyou06");
        AppTestSupport.await(() -> IM.getInstance().isConnected());
        ImPeer him = new ImPeer(newUser("luyou07"));
        him.call("join", 1);
        him.await("joined");
        device(true, 38.0428, 114.5149);
        ActivityController<RoadConditionActivity> screen = Robolectric.buildActivity(RoadConditionActivity.class).setup().visible();
        RoadConditionActivity room = screen.get();
        AppTestSupport.await(() -> him.saw("location:" + me + ":38042"));
        LatLng shift = UpLoadLocationHelp.transformGPS(new LatLng(38.0428, 114.5149));
        double lat = 38.0428 * 2 - shift.latitude, lon = 114.5149 * 2 - shift.longitude;
        him.call("road", lat + 0.0002, lon + 0.0002, key, 1);
        him.call("road", lat + 0.0003, lon + 0.0003, key, 1);
        Thread.sleep(500); // both positions reach the app before its main thread runs on
        MapView map = room.findViewById(R.id.activity_road_condition_map);
        AppTestSupport.await(() -> markerTitles(map).contains("luyou07"));
        long settle = System.currentTimeMillis() + 2000;
        AppTestSupport.await(() -> System.currentTimeMillis() > settle);
        assertEquals(1, Collections.frequency(markerTitles(map), "luyou07"));
        screen.pause().stop().destroy();
        him.call("stop");
    }

    /** Holds the "hold to talk" trigger of a cover for a little over a second of the device's (real) time, then lets go. */
    public static void hold(CoverFrameLayout cover, View talk) {
        float x = talk.getLeft() + talk.getWidth() / 2f, y = talk.getTop() + talk.getHeight() / 2f;
        for (View v = (View) talk.getParent(); v != cover; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long t = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        cover.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The messages a conversation screen lists. */
    static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof IMUiMessage) out.add(((IMUiMessage) item).getData());
        }
        return out;
    }

    public static byte[] get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** Each test starts signed out (the user and the IM client), as after a logout. */
    @After
    public void signOut() {
        IM.getInstance().disconnect(true);
        UserUtil.clearUserCache();
    }

    static List<String> markerTitles(MapView map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMap().getMapScreenMarkers()) titles.add(m.getTitle());
        return titles;
    }

    /** The host's microphone: a recording holds these bytes once the recorder stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        public static final byte[] sound = new byte[2500];

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), sound);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
