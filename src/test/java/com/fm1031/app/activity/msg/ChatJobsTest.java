package com.fm1031.app.activity.msg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.alletor.app.R;
import com.bravalor.czfw.app.AppTestSupport;
import com.fm1031.app.abase.AListFragment;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.faq.ActiveCarFriendFragment;
import com.fm1031.app.activity.faq.CarFriend;
import com.fm1031.app.activity.faq.MyCarFriendFragment;
import com.fm1031.app.activity.faq.NearbyCarFriendFragment;
import com.fm1031.app.activity.faq.NewAnswerDetail;
import com.fm1031.app.activity.faq.circle.CircleDetailDataActivity;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.activity.member.CarFriendQuesList;
import com.fm1031.app.activity.rout.MyLocationService;
import com.fm1031.app.model.CarFriendModel;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.stubserver.Store;
import com.fm1031.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.service.IMService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 18: car friends, their profiles, private chat, the message centre and pictures, through the app's screens and the stub servers. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    static StubServer server;

    @BeforeClass
    public static void up() {
        server = AppTestSupport.servers();
    }

    /** The host's part: the device's position (found by the MyLocationService the app binds) and the IMService it binds. */
    @Before
    public void host() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(38.0428);
        here.setLongitude(114.5149);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                Robolectric.setupService(IMService.class).onBind(null));
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            if (c.getClass().getEnclosingClass() == BaseApp.class) {
                c.onServiceConnected(new ComponentName(app, MyLocationService.class),
                        Robolectric.setupService(MyLocationService.class).onBind(null));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each test ends signed out (the user and the IM client), as after a logout. */
    @After
    public void signOut() {
        IM.getInstance().disconnect(true);
        UserUtil.clearUserCache();
    }

    static JsonObject newUser(String name) {
        synchronized (server.store()) {
            return server.store().newUser(name, "secret88");
        }
    }

    /** Logs a new user in through the app's own auto-login. */
    static int login(String name) {
        int id = newUser(name).get("id").getAsInt();
        KV.put("userName", name);
        KV.put("password", "secret88");
        KV.commit();
        UserHelper.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        AppTestSupport.await(() -> MobileUser.getInstance().id == id);
        return id;
    }

    /** The rows a list shows (its adapter's items, without headers and footers). */
    static List<Object> rows(ListView list) {
        List<Object> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(list.getAdapter().getItem(i));
        }
        return out;
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (Object o : rows(list)) out.add(((CarFriendModel) o).userName);
        return out;
    }

    /** The screen an intent the app started opens (resolving the implicit ones through the manifest). */
    static String opened(Intent intent) {
        if (intent.getComponent() != null) return intent.getComponent().getClassName();
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    static AListFragment tab(CarFriend screen, Class<? extends AListFragment> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return (AListFragment) f;
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    static ListView listOf(CarFriend screen, Class<? extends AListFragment> tab) {
        return tab(screen, tab).getView().findViewById(R.id.telbefen_lv);
    }

    /**
     * Jobs 1 and 2: the active, mine and nearby tabs; a car friend's profile (details, follow and unfollow, his
     * questions, his circle, a chat, the black list); the search by name.
     */
    @Test
    public void carFriendsAndTheirProfiles() {
        JsonObject wang = newUser("车友老王");
        String wangId = wang.get("id").getAsString();
        synchronized (server.store()) {
            wang.addProperty("signature", "安全驾驶每一天");
            wang.addProperty("lastLogin", Store.now());
            wang.addProperty("latitude", "38.0528");
            wang.addProperty("longitude", "114.5149");
            server.store().add("questions", Store.obj("userId", wang.get("id").getAsInt(), "content", "二环堵不堵?", "pic", new JsonArray(),
                    "is_public", 1, "count", 0, "status", "1", "type", "1"));
            server.store().add("circleUsers", Store.obj("circleId", "2", "userId", wangId));
        }
        int me = login("车主小李");

        CarFriend friends = Robolectric.buildActivity(CarFriend.class).setup().get();
        ListView active = listOf(friends, ActiveCarFriendFragment.class);
        ListView mine = listOf(friends, MyCarFriendFragment.class);
        ListView nearby = listOf(friends, NearbyCarFriendFragment.class);
        AppTestSupport.await(() -> names(active).contains("车友老王") && names(nearby).contains("车友老王"));
        assertEquals("1.1km", ((CarFriendModel) rows(nearby).get(names(nearby).indexOf("车友老王"))).distance);
        assertTrue(rows(mine).isEmpty());

        // his profile: follow him, and he is among mine
        shadowOf(active).performItemClick(active.getHeaderViewsCount() + names(active).indexOf("车友老王"));
        CarFriendDetail profile = Robolectric.buildActivity(CarFriendDetail.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        TextView follow = profile.findViewById(R.id.nav_right_btn);
        AppTestSupport.await(() -> "关注".contentEquals(follow.getText()));
        assertEquals("车友老王", ((TextView) profile.findViewById(R.id.qdh_uname_tv)).getText().toString());
        assertEquals("安全驾驶每一天", ((TextView) profile.findViewById(R.id.signature_content)).getText().toString());
        assertEquals("新能源车主交流", ((TextView) profile.findViewById(R.id.circle_content)).getText().toString());
        follow.performClick();
        AppTestSupport.await(() -> "取消关注".contentEquals(follow.getText()));
        tab(friends, MyCarFriendFragment.class).onRefresh(); // pull to refresh
        AppTestSupport.await(() -> names(mine).contains("车友老王"));

        // his questions, his circle, a chat with him
        profile.findViewById(R.id.take_act_row).performClick();
        CarFriendQuesList questions = Robolectric.buildActivity(CarFriendQuesList.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView qs = questions.findViewById(R.id.telbefen_lv);
        AppTestSupport.await(() -> rows(qs).size() == 1);
        assertEquals("二环堵不堵?", ((Question) rows(qs).get(0)).content);
        shadowOf(qs).performItemClick(qs.getHeaderViewsCount());
        assertEquals(NewAnswerDetail.class.getName(), opened(shadowOf(questions).getNextStartedActivity()));
        profile.findViewById(R.id.circle_content).performClick();
        Intent circle = shadowOf(profile).getNextStartedActivity();
        assertEquals(CircleDetailDataActivity.class.getName(), opened(circle));
        assertEquals("2", circle.getStringExtra("circleId"));
        profile.findViewById(R.id.send_personal_btn).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened(chat));
        assertEquals(wangId, chat.getData().getQueryParameter("target_id"));

        // unfollow; then block him: he leaves the active list
        follow.performClick();
        AppTestSupport.await(() -> "关注".contentEquals(follow.getText()));
        assertFalse(server.store().where("friends", f -> wangId.equals(Store.s(f, "friendId"))).size() > 0);
        profile.findViewById(R.id.black_list_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        tab(friends, ActiveCarFriendFragment.class).onRefresh();
        AppTestSupport.await(() -> !names(active).contains("车友老王"));

        // the search by name finds the user and opens a chat
        JsonObject zhao = newUser("老赵跑长途");
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.search_et)).setText("长途");
        ListView found = search.findViewById(R.id.telbefen_lv);
        AppTestSupport.await(() -> names(found).equals(java.util.Collections.singletonList("老赵跑长途")));
        shadowOf(found).performItemClick(found.getHeaderViewsCount());
        Intent chatZhao = shadowOf(search).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened(chatZhao));
        assertEquals(zhao.get("id").getAsString(), chatZhao.getData().getQueryParameter("target_id"));
        assertTrue(me > 0);
    }

}
