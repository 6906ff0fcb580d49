/*
 * Robolectric tests drive the Discover tab's modules end to end against a stub server, checking
 * both the screens and the rows the server stores. Most tests log in their own user, resolve a
 * module's intent by its key, start it, act on its views and then poll with await until the server
 * tables or the views show the expected state. Shakes are simulated by sending accelerometer
 * events through the shadow sensor manager, and delays inside the app are run by idling the main
 * looper for a set virtual time. One server instance serves every test in the class, so tests that
 * seed rows or change static app state undo that in finally blocks or remove what they added.
 */
package com.fm1031.app.activity.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alletor.app.R;
import com.fm1031.app.abase.PublicFragmentActivity;
import com.fm1031.app.activity.JobSteps;
import com.fm1031.app.activity.MainActivity;
import com.fm1031.app.activity.branch.BranchListMapActivity;
import com.fm1031.app.activity.discover.DiscoverDiscloseActivity;
import com.fm1031.app.activity.discover.chasers.CharserActivity;
import com.fm1031.app.activity.discover.cityfreecar.CarOwnerFragment;
import com.fm1031.app.activity.discover.cityfreecar.CityFreeCarMain;
import com.fm1031.app.activity.discover.cityfreecar.ClaimActivity;
import com.fm1031.app.activity.discover.cityfreecar.PassengerFragment;
import com.fm1031.app.activity.discover.cityfreecar.PubInfo;
import com.fm1031.app.activity.discover.illegal.often.AddIllegalOffenPlace;
import com.fm1031.app.activity.discover.infomation.ApplyJobFragment;
import com.fm1031.app.activity.discover.infomation.EmployFragment;
import com.fm1031.app.activity.discover.infomation.InfoMain;
import com.fm1031.app.activity.discover.infomation.OtherFragment;
import com.fm1031.app.activity.discover.infomation.PubInfoActivity;
import com.fm1031.app.activity.discover.lost.ClaimLostFragment;
import com.fm1031.app.activity.discover.lost.FindLostFragment;
import com.fm1031.app.activity.discover.lost.LostMain;
import com.fm1031.app.activity.discover.lost.PubLostInfo;
import com.fm1031.app.activity.discover.shake.ShakeActivity;
import com.fm1031.app.activity.discover.shake.ShakePrizesList;
import com.fm1031.app.activity.member.my.MyIllegalInfo;
import com.fm1031.app.activity.merchant.MerchantServerInternet;
import com.fm1031.app.activity.push.MyPushIllegalInfo;
import com.fm1031.app.activity.web.BreakRulesWeb;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.util.DiscoverHelper;
import com.fm1031.stubserver.Store;
import com.fm1031.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bravalor.czfw.app.AppTestSupport.await;
import static com.fm1031.app.activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Discover tab's modules, each opened from the grid (DiscoverActionHelper) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {
    /**
     * Shared by every test in the class; rows one test leaves behind stay visible to the tests
     * that run after it.
     */
    static StubServer server;

    @BeforeClass
    public static void up() {
        // Runs once for the class, so all tests talk to this same instance and its store.
        server = JobSteps.servers();
    }

    /** The host's sensor manager, with an accelerometer to shake. */
    static android.hardware.SensorManager accelerometer() {
        // This is the same system service that shake() looks up, so the sensor added here is the
        // one its events are sent from.
        android.hardware.SensorManager sm = (android.hardware.SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        // Without this sensor, getDefaultSensor in shake() finds no accelerometer to send from, so
        // each shake test calls this before shaking.
        shadowOf(sm).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        return sm;
    }

    /** Shakes the device and lets the shake's second pass. */
    static void shakeDevice() throws Exception {
        shake();
        // Idling 1100 ms of virtual time moves past one second, so work the app posts with a delay
        // of about a second after a shake runs before the caller checks anything.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    /** Accelerometer readings 80 ms apart on the host's sensor (a third in case a cold first pair comes too slowly). */
    static void shake() throws Exception {
        android.hardware.SensorManager sm = (android.hardware.SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        android.hardware.Sensor acc = sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
        // The same value goes on all three axes, so the readings swing from 0 to 30 and back to 0,
        // giving two large jumps in a row.
        for (float v : new float[]{0f, 30f, 0f}) {
            shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                    .setSensor(acc).setValues(new float[]{v, v, v}).setTimestamp(System.nanoTime()).build());
            // A real sleep is needed because the timestamps come from System.nanoTime, so the gap
            // between events is real time and not looper time.
            Thread.sleep(80);
        }
    }

    @Test
    public void gridMoreAndClickRecord() {
        // Grid data loads asynchronously, so the tab is only built after the helper holds it.
        DiscoverHelper.getInstace().initData();
        await(() -> DiscoverHelper.getInstace().getDiscoverData() != null);
        MerchantServerInternet tab = Robolectric.buildActivity(MerchantServerInternet.class).setup().get();
        GridView grid = tab.findViewById(R.id.gridview);
        ListAdapter a = grid.getAdapter();
        // Eight cells are expected: seven modules plus a last "更多" cell that opens the rest.
        assertEquals(8, a.getCount());
        assertEquals("更多", ((DiscoverModel) a.getItem(7)).name);
        // The click count is read before the tap so the await below can look for exactly one more,
        // e.g. 4 before the tap and 5 after.
        int clicks = Store.i(server.store().find("discover", "2"), "clicks");
        grid.performItemClick(a.getView(1, null, grid), 1, 1);
        Intent web = shadowOf(tab).getNextStartedActivity();
        assertEquals(com.fm1031.app.activity.web.AdWebDetail.class.getName(), web.getComponent().getClassName());
        // The open happens at once, but the click record reaches the store later, so this waits
        // for the count to rise.
        await(() -> Store.i(server.store().find("discover", "2"), "clicks") == clicks + 1);

        grid.performItemClick(a.getView(7, null, grid), 7, 7);
        Intent more = shadowOf(tab).getNextStartedActivity();
        DiscoverMoreInternet list = Robolectric.buildActivity(DiscoverMoreInternet.class, more).setup().get();
        ListView lv = list.findViewById(R.id.telbefen_lv);
        // The more list holds every module the grid could not show. With 12 modules, for example,
        // 7 sit in the grid and the list shows 12 - 7 = 5 rows, once header and footer views are
        // taken out of the adapter count.
        assertEquals(DiscoverHelper.getInstace().getData().size() - 7, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
    }

    @Test
    public void aModuleTheServerMarksNewIsTappedInTheDiscoverTab() {
        JsonObject notice = server.store().find("discover", "1");
        // The flag is set on the store row, so the next initData reload reports this module as
        // new.
        notice.addProperty("newTag", "new");
        DiscoverHelper.getInstace().initData();
        // The wait also requires the first module's newTag, so the flag is known to be loaded
        // before MainActivity reads it.
        await(() -> DiscoverHelper.getInstace().getDiscoverData() != null && DiscoverHelper.getInstace().getData().get(0).newTag != null);
        // The flag comes off the shared store again right away so later reloads in other tests do
        // not see a new module.
        notice.remove("newTag");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View dot = main.findViewById(R.id.service_new_tv);
        assertEquals(View.VISIBLE, dot.getVisibility());
        main.findViewById(R.id.service_tab_rb).performClick();
        // The service tab shows its grid inside a child activity, so the grid is found through the
        // local activity manager and not on main itself.
        GridView grid = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // One tap on the marked module hides the tab's dot.
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(PublicFragmentActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
        com.fm1031.app.abase.BaseApp.mApp.getAppManager().removeActivity(MainActivity.TAG); // the app counts as closed again
    }

    @Test
    public void webModulesAndThePayBridgeAnswerUnpaid() throws Exception {
        login("webpay1");
        Activity from = host();
        // Each key opens a page, and the test only checks for a word on it.
        assertTrue(page(start(open(from, "freeway"))).contains("京港澳"));
        assertTrue(page(start(open(from, "maintenance"))).contains("年检"));
        assertTrue(page(start(open(from, "auto_insurance"))).contains("保费"));
        // a web module opens WebWithPay with a share token
        DiscoverActionHelper.doDiscoverAction(from, module("http://www.carservice.example:81/t/down/fm103/weather.html"));
        // The web module's intent is started asynchronously, so the test waits until one is
        // queued.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Activity web = start(shadowOf(from).getNextStartedActivity());
        assertTrue(page(web).contains("今日晴"));
        // the page asks to pay through the JS bridge: the payment stand-ins answer unpaid
        WebView wv = findWeb(web.getWindow().getDecorView());
        Object bridge = shadowOf(wv).getJavascriptInterface("AndroidBridge");
        // The bridge method is called by reflection as the page would call it, and setAccessible
        // lets the call work even if the bridge class is not public.
        java.lang.reflect.Method call = bridge.getClass().getMethod("callNative", String.class, String.class, String.class);
        call.setAccessible(true);
        // The toast shadow is cleared before each request so toast() stays null until this
        // request's answer shows.
        ShadowToast.reset();
        call.invoke(bridge, "AliPayRequest", "{\"orderNo\":\"W100\",\"title\":\"洗车\",\"fee\":\"2500\"}", "");
        await(() -> toast() != null);
        assertEquals("用户中途取消", toast());
        ShadowToast.reset();
        call.invoke(bridge, "WeiXinPayRequest", "{\"orderNo\":\"W101\",\"title\":\"洗车\",\"fee\":\"2500\"}", "");
        await(() -> toast() != null);
        assertEquals("你还没有安装微信客户端", toast());
        // Neither unpaid answer made the page load a pay-result URL.
        assertFalse(shadowOf(wv).getLastLoadedUrl().contains("AppPayResult"));
        // a message to the page keeps its percent signs through the javascript: url, which the page decodes once
        ((com.telbefen.app.as.lib_jsbridge.BridgeWebView) wv).callHandler("AppPayResult", "{\"url\":\"http://www.carservice.example/s?kw=%E6%B4%97%E8%BD%A6\"}", null);
        // The text still holds %E6... after one decode, so the loaded javascript: URL had carried
        // the percent signs escaped one more time.
        assertTrue(android.net.Uri.decode(shadowOf(wv).getLastLoadedUrl()).contains("kw=%E6%B4%97%E8%BD%A6"));
        // a page of another site, opened from a link, cannot ask the app to pay
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.elsewhere.example/");
        // The field is cleared first, so any value found after the call can only come from a pay
        // request taken after leaving the site.
        org.robolectric.util.ReflectionHelpers.setField(web, "jsPayModel", null);
        call.invoke(bridge, "AliPayRequest", "{\"orderNo\":\"W102\",\"title\":\"洗车\",\"fee\":\"2500\"}", "");
        // Work the bridge posts to the main thread runs here, before the field is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, (Object) org.robolectric.util.ReflectionHelpers.getField(web, "jsPayModel"));
    }

    @Test
    public void lostAndFoundPostWithPictureListAndDelete() throws Exception {
        login("lost1");
        LostMain main = start(open(host(), "lost_property"));
        click(main, R.id.nav_right_btn);
        PubLostInfo pub = start(shadowOf(main).getNextStartedActivity());
        type(pub, R.id.aliv_msg_et, "在中山路捡到一个黑色钱包，内有身份证");
        click(pub, R.id.aliv_type_rl);
        // The second offered type is picked; the store then keeps it as "2".
        choose(1);
        click(pub, R.id.aliv_z_upload_ib);
        picture(pub);
        click(pub, R.id.nav_right_btn);
        await(() -> server.store().table("lost").size() == 1);
        JsonObject post = server.store().table("lost").get(0);
        assertEquals("2", post.get("type").getAsString());
        // A single picture was attached, so the post carries one picture entry.
        assertEquals(1, post.getAsJsonArray("pic").size());
        await(() -> shadowOf(pub).peekNextStartedActivity() != null);
        LostMain again = start(shadowOf(pub).getNextStartedActivity());
        ClaimLostFragment claims = fragment(again, ClaimLostFragment.class);
        await(() -> rows(list(claims)) == 1);
        // A post of this type is listed only in the claim tab; the find tab stays empty.
        assertEquals(0, rows(list(fragment(again, FindLostFragment.class))));
        View r = row(list(claims), 0);
        assertEquals("联系我", ((android.widget.TextView) r.findViewById(R.id.ffiv_tel_btn)).getText().toString());
        // This delete has no confirm step, unlike the hitch-hike and tip-off deletes.
        r.findViewById(R.id.new_freecar_del_tv).performClick();
        await(() -> server.store().table("lost").isEmpty());
    }

    @Test
    public void cityFreeCarTermsOnceListsSearchMapPostAndDelete() throws Exception {
        login("freecar1");
        device(38.04, 114.51);
        Activity from = host();
        ClaimActivity claim = start(open(from, "hitch_hike"));
        // The first open shows the terms page before the module.
        assertTrue(page(claim).contains("免责"));
        click(claim, R.id.btn_sure);
        CityFreeCarMain main = start(shadowOf(claim).getNextStartedActivity());
        // Once the terms are accepted, the same key resolves straight to the main screen, so the
        // terms are shown only once.
        assertEquals(CityFreeCarMain.class.getName(), open(from, "hitch_hike").getComponent().getClassName());
        click(main, R.id.nav_right_btn);
        PubInfo pub = start(shadowOf(main).getNextStartedActivity());
        type(pub, R.id.aliv_msg_et, "明早八点从裕华路去正定机场，可带三人");
        type(pub, R.id.aliv_brand_et, "冀A88888");
        type(pub, R.id.aliv_phone_et, "13800000001");
        click(pub, R.id.aliv_type_rl);
        // The first type is stored as "1" and is listed under the car-owner tab, not the passenger
        // tab.
        choose(0);
        click(pub, R.id.nav_right_btn);
        await(() -> server.store().table("freecar").size() == 1);
        assertEquals("1", server.store().table("freecar").get(0).get("type").getAsString());
        await(() -> shadowOf(pub).peekNextStartedActivity() != null);
        CityFreeCarMain again = start(shadowOf(pub).getNextStartedActivity());
        CarOwnerFragment owners = fragment(again, CarOwnerFragment.class);
        await(() -> rows(list(owners)) == 1);
        assertEquals(0, rows(list(fragment(again, PassengerFragment.class))));
        // search (each answer changes the rows, so one search is answered before the next starts)
        ((EditText) owners.getView().findViewById(R.id.search_et)).setText("火车站");
        owners.getView().findViewById(R.id.search_btn).performClick();
        // The post mentions the airport and not the station, so this search empties the list and
        // the airport search below brings the post back.
        await(() -> rows(list(owners)) == 0);
        ((EditText) owners.getView().findViewById(R.id.search_et)).setText("机场");
        owners.getView().findViewById(R.id.search_btn).performClick();
        await(() -> rows(list(owners)) == 1);
        // the map of nearby users shows the post
        com.amap.api.maps.SupportMapFragment map = fragment(again, com.amap.api.maps.SupportMapFragment.class);
        // The check uses at least two markers, not an exact number, since other markers can be on
        // the map too.
        await(() -> map.getMap().getMapScreenMarkers().size() >= 2);
        // delete my post
        ((EditText) owners.getView().findViewById(R.id.search_et)).setText("");
        // An empty search restores the full list before the delete.
        owners.getView().findViewById(R.id.search_btn).performClick();
        await(() -> rows(list(owners)) == 1);
        row(list(owners), 0).findViewById(R.id.new_del_tv).performClick();
        // This delete has to be confirmed in a dialog before the request is sent.
        confirm();
        await(() -> server.store().table("freecar").isEmpty());
    }

    @Test
    public void aHitchHikePostTheServerNoLongerHasIsNotToldAsDeleted() throws Exception {
        JsonObject u = login("freecar2");
        device(38.04, 114.51);
        // The row is added straight to the store for this user, so it lists without going through
        // the post screen.
        server.store().add("freecar", Store.obj("userId", u.get("id").getAsInt(), "content", "下午去正定机场", "pic",
                new com.google.gson.JsonArray(), "status", 0, "type", 1));
        CarOwnerFragment owners = fragment(start(new Intent(host(), CityFreeCarMain.class)), CarOwnerFragment.class);
        await(() -> rows(list(owners)) == 1);
        // The whole table is emptied behind the list, so the delete request finds no row and the
        // screen has to report failure, not success.
        server.store().table("freecar").clear();
        ShadowToast.reset();
        row(list(owners), 0).findViewById(R.id.new_del_tv).performClick();
        confirm();
        await(() -> "删除失败".equals(toast()));
    }

    @Test
    public void infoBoardTabsSearchPostAndDelete() throws Exception {
        login("info1");
        InfoMain main = start(open(host(), "help"));
        click(main, R.id.nav_right_btn);
        PubInfoActivity pub = start(shadowOf(main).getNextStartedActivity());
        type(pub, R.id.aliv_msg_et, "车在建设大街抛锚了，求附近的朋友帮忙推一下");
        click(pub, R.id.aliv_type_rl);
        // The offered types are taken from the dialog before choose(0) closes it; their count
        // drives the loop below.
        ListAdapter offered = ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter();
        choose(0);
        type(pub, R.id.aliv_phone_et, "138000");
        ShadowToast.reset();
        click(pub, R.id.nav_right_btn);
        // The phone check is made before any request, so the toast can be read at once without
        // awaiting.
        assertEquals("请输入正确联系方式", toast()); // a phone given must be a mobile number
        type(pub, R.id.aliv_phone_et, "13800000000");
        click(pub, R.id.nav_right_btn);
        await(() -> server.store().table("recruit").size() == 1);
        // The first type here is stored as "6" and is listed in the help tab.
        assertEquals("6", server.store().table("recruit").get(0).get("type").getAsString());
        await(() -> shadowOf(pub).peekNextStartedActivity() != null);
        InfoMain again = start(shadowOf(pub).getNextStartedActivity());
        ApplyJobFragment help = fragment(again, ApplyJobFragment.class);
        await(() -> rows(list(help)) == 1);
        assertEquals(0, rows(list(fragment(again, OtherFragment.class))));
        ((EditText) help.getView().findViewById(R.id.search_et)).setText("抛锚");
        help.getView().findViewById(R.id.search_btn).performClick();
        await(() -> rows(list(help)) == 1);
        row(list(help), 0).findViewById(R.id.new_freecar_del_tv).performClick();
        await(() -> server.store().table("recruit").isEmpty());
        // each other type offered is posted to the tab of its name, which lists it
        for (int i = 1; i < offered.getCount(); i++) {
            click(again, R.id.nav_right_btn);
            PubInfoActivity next = start(shadowOf(again).getNextStartedActivity());
            type(next, R.id.aliv_msg_et, "车在建设大街抛锚了，求附近的朋友帮忙推一下");
            click(next, R.id.aliv_type_rl);
            choose(i);
            click(next, R.id.nav_right_btn);
            await(() -> shadowOf(next).peekNextStartedActivity() != null);
            again = start(shadowOf(next).getNextStartedActivity());
            android.support.v4.view.ViewPager tabs = again.findViewById(R.id.pager);
            // After each post the new InfoMain opens on the tab whose title is the chosen type's
            // name.
            assertEquals(offered.getItem(i), tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));
            // The second type's tab is an EmployFragment and each other type's tab is found as an
            // OtherFragment; both are looked up by class.
            Class<? extends OtherFragment> shown = i == 1 ? EmployFragment.class : OtherFragment.class;
            OtherFragment tab = fragment(again, shown);
            await(() -> rows(list(tab)) == 1);
        }
    }

    @Test
    public void shakeForPrizesThroughTheSensor() throws Exception {
        login("shake1");
        accelerometer();
        ShakeActivity shake = start(open(host(), "shake"));
        // The prize count shows once the first load is done, so shaking only starts after it.
        await(() -> !text(shake, R.id.prize_count_tv).isEmpty());
        // every third shake of the day wins a prize
        for (int i = 1; i <= 3; i++) {
            // i changes each round, so it is copied into a final local the lambda below can
            // capture.
            int n = i;
            shakeDevice();
            // Each round waits until the server holds n shakes and the result is shown, so one
            // shake's request finishes before the next shake starts.
            await(() -> server.store().table("shakes").size() == n && shake.findViewById(R.id.shake_result).isShown());
        }
        // After three shakes exactly one prize has been won.
        assertEquals(1, server.store().table("wonPrizes").size());
        assertEquals("恭喜你中奖了!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("恭喜你摇中 电台定制保温杯", text(shake, R.id.result_tv));
        click(shake, R.id.result_rl);
        assertTrue(page(start(shadowOf(shake).getNextStartedActivity())).contains("中奖车友：shake1"));
        // the prize list and a prize's page
        click(shake, R.id.nav_right_btn);
        ShakePrizesList prizes = start(shadowOf(shake).getNextStartedActivity());
        ListView lv = prizes.findViewById(R.id.telbefen_lv);
        await(() -> rows(lv) == 2);
        lv.performItemClick(null, 1, 1);
        assertTrue(page(start(shadowOf(prizes).getNextStartedActivity())).contains("每天可以摇"));
    }

    @Test
    public void aShakeAnsweredWithoutAResultLetsTheUserShakeAgain() throws Exception {
        JsonObject u = login("shake2");
        android.hardware.SensorManager sm = accelerometer();
        // today's ten shakes are used up, so the server answers the next one without a result
        java.util.List<JsonObject> used = new java.util.ArrayList<>();
        // The day is the first ten characters of Store.now(), the same form the rows are matched
        // on, so these ten rows count as today's shakes for this user.
        for (int i = 0; i < 10; i++) used.add(server.store().add("shakes", Store.obj("userId", u.get("id").getAsString(), "day", Store.now().substring(0, 10))));
        try {
            ShakeActivity shake = start(open(host(), "shake"));
            shakeDevice();
            await(() -> !shake.findViewById(R.id.pb_rl).isShown());
            // A listener still being registered means the screen took the empty answer and is
            // ready for another shake.
            assertFalse(shadowOf(sm).getListeners().isEmpty());
        } finally {
            // The seeded rows are removed even if an assertion fails, so they do not pile up in
            // the shared store.
            server.store().table("shakes").removeAll(used);
        }
    }

    @Test
    public void aShakeResultWithoutAPictureShowsTheDefaultIcon() throws Exception {
        String me = login("shake4").get("id").getAsString();
        accelerometer();
        try {
            ShakeActivity shake = start(open(host(), "shake"));
            android.widget.ImageView icon = shake.findViewById(R.id.emcee_iv);
            // the day's second shake answers a recommendation with a picture, its fifth a tip without one
            for (int skip : new int[]{1, 2}) {
                // Extra rows move this user's count forward: after one added row the real shake is
                // the second of the day, and after two more it is the fifth (1 + 1 + 2 + 1).
                for (int i = 0; i < skip; i++) server.store().add("shakes", Store.obj("userId", me, "day", Store.now().substring(0, 10)));
                // n is the count the store should reach once this shake is recorded; e.g. with 4
                // rows, n is 5.
                int n = server.store().where("shakes", x -> me.equals(x.get("userId").getAsString())).size() + 1;
                shakeDevice();
                await(() -> server.store().where("shakes", x -> me.equals(x.get("userId").getAsString())).size() == n && !shake.findViewById(R.id.pb_rl).isShown());
            }
            // The tip without a picture comes after the one with a picture, so the icon must have
            // gone back to the default launcher drawable and not kept the last picture.
            assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
        } finally {
            server.store().table("shakes").removeIf(x -> me.equals(x.get("userId").getAsString()));
        }
    }

    @Test
    public void aShakeLeftWithinItsSecondAsksForNothing() throws Exception {
        String me = login("shake3").get("id").getAsString();
        android.hardware.SensorManager sm = accelerometer();
        ShakeActivity shake = start(open(host(), "shake"));
        shake(); // without the second's wait
        // The listener is removed as soon as the shake is detected, before the one-second wait has
        // passed.
        assertTrue(shadowOf(sm).getListeners().isEmpty());
        shake.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Leaving happens inside that second; two virtual seconds then run any delayed work that
        // would still send the shake.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The real sleep gives a request sent on another thread time to reach the store before it
        // is checked.
        Thread.sleep(500);
        assertTrue(server.store().where("shakes", x -> me.equals(x.get("userId").getAsString())).isEmpty());
    }

    @Test
    public void violationsOfMyCarTheWebPageOtherwiseOftenPlacesAndPush() throws Exception {
        login("illegal1", "冀A12345");
        Activity from = host();
        BreakRulesWeb web = start(open(from, "peccancy"));
        await(() -> shadowOf(findWeb(web.getWindow().getDecorView())).getLastLoadedUrl() != null);
        assertTrue(page(web).contains("违章查询"));
        com.fm1031.app.abase.AppConfig.CityName city = com.fm1031.app.abase.BaseApp.city;
        // With this city the same key opens the native violation screen instead of the web page;
        // BaseApp.city is a static global, so it is put back in finally.
        com.fm1031.app.abase.BaseApp.city = com.fm1031.app.abase.AppConfig.CityName.JI_NAN;
        try {
            MyIllegalInfo mine = start(open(from, "peccancy"));
            settle(() -> text(mine, R.id.total_info_tv).contains("累计1条未处理违章，罚100元"));
        } finally {
            com.fm1031.app.abase.BaseApp.city = city;
        }
        // often-violation places near me on the map
        device(38.04, 114.52);
        BranchListMapActivity places = start(open(from, "multiple_violation"));
        com.amap.api.maps.MapView map = places.findViewById(R.id.mqc_comment_map);
        // Exactly three often-violation places are expected around this location.
        await(() -> map.getMap().getMapScreenMarkers().size() == 3);
        // I report a place where I am: its address is what the host's geocoder names there
        click(places, R.id.nav_right_btn);
        AddIllegalOffenPlace report = start(shadowOf(places).getNextStartedActivity());
        // The address field fills in asynchronously once the location's address is known, so the
        // test waits for it.
        await(() -> "长安区中山东路".equals(text(report, R.id.aiop_address_tv)));
        click(report, R.id.aiop_type_tv);
        choose(0);
        type(report, R.id.aiop_content_et, "路口常有违停");
        click(report, R.id.nav_right_btn);
        await(report::isFinishing);
        // The new report is the last row of the table, since earlier rows may exist in the shared
        // store.
        JsonObject place = server.store().table("illegalPlaces").get(server.store().table("illegalPlaces").size() - 1);
        assertEquals("长安区中山东路", place.get("address").getAsString());
        // a pushed violation notice opens the push variant through the splash
        Intent push = pushed("{\"type\":3,\"car\":{\"carNo\":\"冀A12345\",\"carColor\":\"02\"}}");
        assertEquals(MyPushIllegalInfo.class.getName(), push.getComponent().getClassName());
        Activity pushed = start(push);
        settle(() -> text(pushed, R.id.total_info_tv).contains("累计1条未处理违章"));
    }

    @Test
    public void aTapOnTheHeaderOfAHitchHikeOrInfoListOpensNothing() throws Exception {
        login("header1");
        device(38.04, 114.51);
        CityFreeCarMain cars = start(new Intent(host(), CityFreeCarMain.class));
        ListView owners = list(fragment(cars, CarOwnerFragment.class));
        // Position 0 is the list's header, and a tap on it is passed with no view.
        owners.performItemClick(null, 0, 0);
        InfoMain info = start(open(host(), "help"));
        ListView help = list(fragment(info, ApplyJobFragment.class));
        help.performItemClick(null, 0, 0);
        // Both checks come after both taps, and neither screen may have started anything.
        assertEquals(null, shadowOf(cars).getNextStartedActivity());
        assertEquals(null, shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void theLastViolationCountsAmongTheProcessed() throws Exception {
        login("illegal2", "冀A12345");
        Activity pushed = start(pushed("{\"type\":3,\"car\":{\"carNo\":\"冀A12345\",\"carColor\":\"02\"}}"));
        // The switch button is enabled only once the violations have loaded.
        settle(() -> pushed.findViewById(R.id.switchover_btn).isEnabled());
        click(pushed, R.id.switchover_btn);
        // The text itself is passed as the failure message, so a failed run shows what the screen
        // held.
        assertTrue(text(pushed, R.id.total_info_tv), text(pushed, R.id.total_info_tv).startsWith("累计1条已处理违章，罚200元"));
    }

    @Test
    public void luckyLampDesignatedDriverAndWoodpecker() throws Exception {
        JsonObject u = login("wood1");
        Activity from = host();
        assertTrue(page(start(open(from, "flash_head_light"))).contains("文明驾驶"));
        // designated driver: the call is logged with the caller, the dial follows the animation
        CharserActivity driver = start(open(from, "designated_drive"));
        // Opening the module records one call log for the logged-in user, before any button is
        // pressed.
        await(() -> server.store().table("driveLogs").size() == 1);
        assertEquals(u.get("id").getAsString(), server.store().table("driveLogs").get(0).get("userId").getAsString());
        click(driver, R.id.dcv_call_btn);
        // The dial only starts after the call animation, so three virtual seconds are run first.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Intent dial = shadowOf(driver).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        click(driver, R.id.nav_right_btn);
        assertTrue(page(start(shadowOf(driver).getNextStartedActivity())).contains("驾驶员禁忌本"));
        // a call left while its bar is filling dials nothing
        org.robolectric.android.controller.ActivityController<CharserActivity> left =
                Robolectric.buildActivity(CharserActivity.class, open(from, "designated_drive")).setup();
        click(left.get(), R.id.dcv_call_btn);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // The same three seconds that brought the dial above pass here without a dial being
        // started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(null, shadowOf(left.get()).getNextStartedActivity());
        // woodpecker: post a tip-off with a picture, see it listed, delete it
        DiscoverDiscloseActivity tips = start(open(from, "woodpecker"));
        click(tips, R.id.nav_right_btn);
        Intent pubIntent = shadowOf(tips).getNextStartedActivity();
        Activity pub = start(pubIntent);
        type(pub, R.id.aliv_msg_et, "冀A99999在二环路上连续压实线变道");
        click(pub, R.id.aliv_z_upload_ib);
        picture(pub);
        click(pub, R.id.nav_right_btn);
        await(() -> server.store().table("tipoff").size() == 1);
        assertEquals(1, server.store().table("tipoff").get(0).getAsJsonArray("pic").size());
        await(() -> pub.isFinishing());
        // The result is handed back to the list by hand with RESULT_OK, as finishing the post
        // screen does not deliver it here; the list then reloads.
        shadowOf(tips).receiveResult(pubIntent, Activity.RESULT_OK, null);
        ListView lv = tips.findViewById(R.id.telbefen_lv);
        await(() -> rows(lv) == 1);
        row(lv, 0).findViewById(R.id.new_del_tv).performClick();
        // The tip-off delete also has to be confirmed before the table empties.
        confirm();
        await(() -> server.store().table("tipoff").isEmpty());
    }

    @Test
    public void myMessageOpensTheMessageCentre() {
        login("msg1");
        // The intent is only resolved and not started, and it must target the conversation list.
        assertEquals(com.fm1031.app.activity.msg.ConversationListActivity.class.getName(),
                open(host(), "myMessage").getComponent().getClassName());
    }
}
