/*
 * Tests the car-friend lists and profiles, private chat, the message centre, and picture viewing
 * and editing under Robolectric. They use the shared backend stub, an IM stub reached through
 * ImPeer, and a shadowed microphone. Before each test, host gives the device a mounted SD card and
 * a network location. After each test, the IM client is disconnected and the cached user is
 * cleared, so every test starts signed out and logs in a fresh user of its own. Static helpers
 * read list rows, resolve the screen an intent would open, and post to the backend as another
 * user.
 */
package com.fm1031.app.activity.msg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alletor.app.R;
import com.bravalor.czfw.app.AppTestSupport;
import com.fm1031.app.abase.AListFragment;
import com.fm1031.app.activity.faq.ActiveCarFriendFragment;
import com.fm1031.app.activity.faq.CarFriend;
import com.fm1031.app.activity.faq.MyCarFriendFragment;
import com.fm1031.app.activity.faq.NearbyCarFriendFragment;
import com.fm1031.app.activity.faq.NewAnswerDetail;
import com.fm1031.app.activity.faq.PubQuestion;
import com.fm1031.app.activity.faq.circle.CircleDetailDataActivity;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.activity.member.CarFriendQuesList;
import com.fm1031.app.activity.rout.MyLocationService;
import com.fm1031.app.activity.rout.RoadJobsTest;
import com.fm1031.app.model.CarFriendModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.model.SystemNotice;
import com.fm1031.app.model.TopicMessage;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.ScreenCapUtil;
import com.fm1031.app.util.image.CameraUtil;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.stubserver.Store;
import com.fm1031.stubserver.StubServer;
import com.telbefen.app.image.ImageEdit;
import com.telbefen.app.image.ScreenCapEditActivity;
import com.telbefen.app.image.UrlPicBrowser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.ui.activity.IMImageBrowserActivity;
import com.obrinex.lib_eco_im.ui.view.CoverFrameLayout;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionGrid;
import com.obrinex.lib_eco_im.ui.view.IMPullDownRefreshListView;
import com.obrinex.lib_eco_im.ui.view.MessageBar.IMMessageBar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static com.fm1031.app.activity.rout.RoadJobsTest.get;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Car friends, their profiles, private chat, the message centre and pictures, through the app's screens and the stub servers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoadJobsTest.Microphone.class)
public class ChatJobsTest {
    /**
     * One server is shared by the whole class. Users made in one test remain in the store for
     * later tests.
     */
    static StubServer server;

    @BeforeClass
    public static void up() {
        // Runs once before any test, because the servers are shared.
        server = AppTestSupport.servers();
    }

    /** The host's part: a mounted SD card and the device's position, found by the MyLocationService the app bound at its start. */
    @Before
    public void host() {
        // Location permission is granted and the network provider enabled before the fix is
        // simulated. Otherwise the simulated location would not reach the location service.
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // The nearby test puts its car friend 0.01 degrees of latitude north of this point, which
        // is about 1.1 km away.
        here.setLatitude(38.0428);
        here.setLongitude(114.5149);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        // Draining the main looper delivers the simulated fix before the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each test ends signed out (the user and the IM client), as after a logout. */
    @After
    public void signOut() {
        // Disconnecting the IM client stops messages from one test's session from reaching the
        // next test.
        IM.getInstance().disconnect(true);
        UserUtil.clearUserCache();
    }

    static JsonObject newUser(String name) {
        // Holds the store's monitor while creating the user, so the creation does not interleave
        // with other code that locks the same store.
        synchronized (server.store()) {
            // Every user gets the same password, which login below writes into the saved
            // credentials.
            return server.store().newUser(name, "secret88");
        }
    }

    /** Logs a new user in through the app's own auto-login. */
    static int login(String name) {
        // The name must not already be taken in the shared store, which is why every test uses
        // names of its own.
        int id = newUser(name).get("id").getAsInt();
        KV.put("userName", name);
        KV.put("password", "secret88");
        KV.commit();
        // autoLogin reads the credentials just committed to KV. The wait on the next line passes
        // only once MobileUser carries this new user's id.
        UserHelper.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        AppTestSupport.await(() -> MobileUser.getInstance().id == id);
        return id;
    }

    /** The rows a list shows (its adapter's items, without headers and footers). */
    static List<Object> rows(ListView list) {
        List<Object> out = new ArrayList<>();
        // Skips header rows at the start and footer rows at the end. For example, an adapter count
        // of 5 with one header and one footer gives indices 1 to 3, so three rows.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(list.getAdapter().getItem(i));
        }
        return out;
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Car friends are listed by userName. Any other item falls back to String.valueOf, so a
        // list of questions or messages can still be passed in.
        for (Object o : rows(list)) out.add(o instanceof CarFriendModel ? ((CarFriendModel) o).userName : String.valueOf(o));
        return out;
    }

    /** The screen an intent the app started opens (resolving the implicit ones through the manifest). */
    static String opened(Intent intent) {
        // Explicit intents carry their class name. Implicit ones are resolved against the
        // manifest, so tests can compare class names either way.
        if (intent.getComponent() != null) return intent.getComponent().getClassName();
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    static AListFragment tab(CarFriend screen, Class<? extends AListFragment> tab) {
        // Searches the fragments the screen's manager holds. If none is of the requested type, an
        // AssertionError names that tab.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return (AListFragment) f;
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    static ListView listOf(CarFriend screen, Class<? extends AListFragment> tab) {
        // Looks up the tab's list inside the fragment's own view, because all three tabs use the
        // same list id.
        return tab(screen, tab).getView().findViewById(R.id.telbefen_lv);
    }

    /**
     * The active, mine and nearby tabs; a car friend's profile (details, follow and unfollow, his
     * questions, his circle, a chat, the black list); the search by name.
     */
    @Test
    public void carFriendsAndTheirProfiles() {
        JsonObject wang = newUser("车友老王");
        String wangId = wang.get("id").getAsString();
        // The profile fields and the question are written while holding the store's monitor, the
        // same lock newUser takes.
        synchronized (server.store()) {
            wang.addProperty("signature", "安全驾驶每一天");
            wang.addProperty("lastLogin", Store.now());
            wang.addProperty("latitude", "38.0528");
            wang.addProperty("longitude", "114.5149");
            server.store().add("questions", Store.obj("userId", wang.get("id").getAsInt(), "content", "二环堵不堵?", "pic", new JsonArray(),
                    "is_public", 1, "count", 0, "status", "1", "type", "1"));
            // Putting him in circle 2 makes the profile show that circle. The circle click later
            // opens it with circleId "2".
            server.store().add("circleUsers", Store.obj("circleId", "2", "userId", wangId));
        }
        login("车主小李");

        CarFriend friends = Robolectric.buildActivity(CarFriend.class).setup().get();
        ListView active = listOf(friends, ActiveCarFriendFragment.class);
        ListView mine = listOf(friends, MyCarFriendFragment.class);
        ListView nearby = listOf(friends, NearbyCarFriendFragment.class);
        // Both lists load on their own, so the test waits until he appears in each.
        AppTestSupport.await(() -> names(active).contains("车友老王") && names(nearby).contains("车友老王"));
        // The 0.01-degree latitude gap from host gives about 1.11 km, which the app shows as
        // "1.1km".
        assertEquals("1.1km", ((CarFriendModel) rows(nearby).get(names(nearby).indexOf("车友老王"))).distance);
        assertTrue(rows(mine).isEmpty());

        // his profile: follow him, and he is among mine
        shadowOf(active).performItemClick(active.getHeaderViewsCount() + names(active).indexOf("车友老王"));
        CarFriendDetail profile = Robolectric.buildActivity(CarFriendDetail.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        TextView follow = profile.findViewById(R.id.nav_right_btn);
        // The follow button shows the follow label only once the profile has loaded, so this wait
        // also waits for the load.
        AppTestSupport.await(() -> "关注".contentEquals(follow.getText()));
        assertEquals("车友老王", ((TextView) profile.findViewById(R.id.qdh_uname_tv)).getText().toString());
        assertEquals("安全驾驶每一天", ((TextView) profile.findViewById(R.id.signature_content)).getText().toString());
        assertEquals("新能源车主交流", ((TextView) profile.findViewById(R.id.circle_content)).getText().toString());
        follow.performClick();
        AppTestSupport.await(() -> "取消关注".contentEquals(follow.getText()));
        // The mine tab does not reload by itself after following, so a refresh is started by hand.
        tab(friends, MyCarFriendFragment.class).onRefresh(); // pull to refresh
        AppTestSupport.await(() -> names(mine).contains("车友老王"));

        // his questions, his circle, a chat with him
        profile.findViewById(R.id.take_act_row).performClick();
        CarFriendQuesList questions = Robolectric.buildActivity(CarFriendQuesList.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView qs = questions.findViewById(R.id.telbefen_lv);
        AppTestSupport.await(() -> rows(qs).size() == 1);
        assertEquals("二环堵不堵?", ((Question) rows(qs).get(0)).content);
        shadowOf(qs).performItemClick(qs.getHeaderViewsCount());
        // The question opens its answer screen. Only the target class is checked, not whether that
        // screen starts.
        assertEquals(NewAnswerDetail.class.getName(), opened(shadowOf(questions).getNextStartedActivity()));
        profile.findViewById(R.id.circle_content).performClick();
        Intent circle = shadowOf(profile).getNextStartedActivity();
        assertEquals(CircleDetailDataActivity.class.getName(), opened(circle));
        assertEquals("2", circle.getStringExtra("circleId"));
        profile.findViewById(R.id.send_personal_btn).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened(chat));
        // A chat is opened by a URI carrying the other user's id as target_id, which is why the id
        // is read from the data and not from an extra.
        assertEquals(wangId, chat.getData().getQueryParameter("target_id"));

        // unfollow; then block him: he leaves the active list
        follow.performClick();
        AppTestSupport.await(() -> "关注".contentEquals(follow.getText()));
        // After unfollowing, no friends row points to him any more.
        assertFalse(server.store().where("friends", f -> wangId.equals(Store.s(f, "friendId"))).size() > 0);
        profile.findViewById(R.id.black_list_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Refreshing the active tab drops him from it, because he is now on the black list.
        tab(friends, ActiveCarFriendFragment.class).onRefresh();
        AppTestSupport.await(() -> !names(active).contains("车友老王"));

        // the search by name finds the user and opens a chat
        JsonObject zhao = newUser("老赵跑长途");
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.search_et)).setText("长途");
        ListView found = search.findViewById(R.id.telbefen_lv);
        // Searching for part of the name finds exactly the one matching user.
        AppTestSupport.await(() -> names(found).equals(java.util.Collections.singletonList("老赵跑长途")));
        shadowOf(found).performItemClick(found.getHeaderViewsCount());
        Intent chatZhao = shadowOf(search).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened(chatZhao));
        assertEquals(zhao.get("id").getAsString(), chatZhao.getData().getQueryParameter("target_id"));
    }

    /** A picture on the phone (a PNG file of the given size). */
    static File picture(int w, int h) throws Exception {
        // Setting one pixel keeps the image from being a single flat color. Naming the file by
        // nanoTime keeps repeated calls from writing over each other.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 0x336699);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + System.nanoTime() + ".png");
        ImageIO.write(img, "png", f);
        return f;
    }

    /** The messages a conversation screen lists. */
    static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (Object o : rows(list)) {
            // Skips rows that are not messages and keeps each message's data: the text, or the URL
            // for pictures and voice.
            if (o instanceof IMUiMessage) out.add(((IMUiMessage) o).getData());
        }
        return out;
    }

    static Button button(ViewGroup bar, String text) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Looks only at the bar's direct children and matches the button by its visible label.
            if (bar.getChildAt(i) instanceof Button && text.contentEquals(((Button) bar.getChildAt(i)).getText())) {
                return (Button) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Runs the main looper with the clock moving (the emotion panel opens after a delay). */
    static void pass(int millis) {
        // Each step advances the looper's clock by 100 ms and then sleeps 60 ms of real time,
        // which gives background threads time to post back. pass(600) runs six steps, and anything
        // under 100 ms runs none.
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Private chat between two users through the IM stub server: text, an emotion, a picture (uploaded, then
     * viewed in the image browser) and a voice message go out and arrive; his answer shows on the open screen; the
     * history is paged from the local database, newest first. (Deleting a conversation: messageCentre.)
     */
    @Test
    public void privateChatBetweenTwoUsers() throws Exception {
        // The app connects to IM after login, and the test waits for that connection before any
        // message is sent.
        int me = login("车主小张");
        AppTestSupport.await(() -> IM.getInstance().isConnected());
        ImPeer him = new ImPeer(newUser("车友小刘").get("id").getAsInt());
        him.call("open", "PRIVATE", me);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get(); // a screen with a "chat" button
        IM.getInstance().startPrivateConversation(from, him.id);
        Intent open = shadowOf(from).getNextStartedActivity();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().visible().get();
        TextView title = chat.findViewById(R.id.activity_conversation_actionbar_title);
        AppTestSupport.await(() -> "车友小刘".contentEquals(title.getText()));
        ListView list = chat.findViewById(com.obrinex.lib_eco_im.R.id.im_fr_conversation_message_list);
        IMMessageBar bar = chat.findViewById(com.obrinex.lib_eco_im.R.id.im_conversation_bar_message_bar);

        // text
        bar.getMessageEditor().setText("今晚一起跑高速吗");
        button(bar, "发送").performClick();
        // him.next gives the next message the peer received. A match shows the text went out
        // unchanged.
        assertEquals("今晚一起跑高速吗", him.next());

        // an emotion from the panel, with text
        bar.getEmotionButton().performClick();
        // The emotion panel opens after a delay, so the test lets 600 ms of looper time pass
        // before reading the panel's visibility.
        pass(600);
        EmotionGrid grid = chat.findViewById(com.obrinex.lib_eco_im.R.id.im_conversation_bar_emotion_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        GridView firstPage = find(grid, GridView.class);
        firstPage.getAdapter().getView(0, null, firstPage).performClick();
        bar.getMessageEditor().append("好");
        String withEmotion = bar.getMessageEditor().getText().toString();
        button(bar, "发送").performClick();
        // The editor holds the emotion as a bracketed code followed by the typed character, and
        // that exact string is what the peer receives.
        assertTrue(withEmotion, withEmotion.matches("\\[.+\\]好")); // the emotion's code, then the text
        assertEquals(withEmotion, him.next());

        // a picture from the gallery: uploaded, sent, and shown full screen from the chat
        button(bar, "+").performClick();
        pass(600);
        chat.findViewById(com.obrinex.lib_eco_im.R.id.im_conversation_bar_gallery).performClick();
        File pic = picture(64, 48);
        // The gallery pick is answered as the system picker would answer it, handing back the
        // 64x48 file as a file URI.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        String picUrl = him.next();
        // What the peer receives is the URL of the uploaded copy. Downloading it and reading its
        // size shows the upload kept 64x48.
        BufferedImage sent = ImageIO.read(new java.io.ByteArrayInputStream(get(picUrl))); // the compressed copy
        assertEquals(64, sent.getWidth());
        assertEquals(48, sent.getHeight());
        // The picture's row is found by its URL among the shown messages, plus the header offset.
        int picRow = list.getHeaderViewsCount() + shown(list).indexOf(picUrl);
        list.getAdapter().getView(picRow, null, list).findViewById(com.obrinex.lib_eco_im.R.id.im_item_message_self_image_content).performClick();
        Intent browse = shadowOf(chat).getNextStartedActivity();
        assertEquals(IMImageBrowserActivity.class.getName(), opened(browse));
        IMImageBrowserActivity browser = Robolectric.buildActivity(IMImageBrowserActivity.class, browse).setup().get();
        // The browser opens on the one picture of the chat, so the counter reads 1/1.
        assertEquals("1/1", ((TextView) browser.findViewById(com.obrinex.lib_eco_im.R.id.im_activity_image_browser_page_idx)).getText().toString());

        // a voice message: hold to talk, what the microphone heard is uploaded and sent
        new Random(5).nextBytes(RoadJobsTest.Microphone.sound);
        button(bar, "语音").performClick();
        pass(200);
        CoverFrameLayout cover = chat.findViewById(R.id.activity_conversation_fragment); // the fragment's root, under the <fragment> tag's id
        View talk = chat.findViewById(com.obrinex.lib_eco_im.R.id.im_message_bar_voice);
        // hold presses and releases the talk button through the cover layout, as a finger would.
        RoadJobsTest.hold(cover, talk);
        String voiceUrl = him.next();
        assertArrayEquals(RoadJobsTest.Microphone.sound, get(voiceUrl));

        // his answer shows on my open screen
        him.call("send", "PRIVATE", me, "收到,晚上见");
        AppTestSupport.await(() -> shown(list).contains("收到,晚上见"));

        // the history: reopened, the newest 20 from the local database, older ones on pulling down
        for (int i = 1; i <= 21; i++) him.call("send", "PRIVATE", me, "第" + i + "条");
        // All 21 numbered messages from him have arrived. Together with the five earlier ones, the
        // conversation now holds 26 messages.
        AppTestSupport.await(() -> shown(list).contains("第21条"));
        chat.finish();
        ConversationActivity again = Robolectric.buildActivity(ConversationActivity.class, open).setup().visible().get();
        ListView history = again.findViewById(com.obrinex.lib_eco_im.R.id.im_fr_conversation_message_list);
        // Reopened, the screen loads the newest 20 from the local database, that is messages 2 to
        // 21. So message 2 is the oldest shown.
        AppTestSupport.await(() -> shown(history).size() == 20);
        assertEquals("第2条", shown(history).get(0));
        ((IMPullDownRefreshListView) history).startRefresh();
        // Pulling down loads the remaining 6 older ones (the five earlier messages and message 1),
        // for 26 in all.
        AppTestSupport.await(() -> shown(history).size() == 26);
        assertEquals(Arrays.asList("今晚一起跑高速吗", withEmotion, picUrl, voiceUrl, "收到,晚上见", "第1条"), shown(history).subList(0, 6));
        // Stops the peer, whose connection would otherwise stay open into later tests.
        him.call("stop");
    }

    /** A request of another user's phone to the backend (his id and token). */
    static String post(JsonObject user, String path, String... kv) throws Exception {
        // Signs the request with the user's id and the token the store holds for him, as his own
        // phone would. kv holds name and value pairs in turn, so it must have an even length.
        StringBuilder body = new StringBuilder("userId=" + user.get("id").getAsString() + "&token=" + server.store().tokenOf(user.get("id").getAsInt()));
        // Values are URL-encoded, while the names are sent as they are.
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.app.example:81/v33/" + path).openConnection();
        c.setDoOutput(true);
        // Writing to the output stream turns the request into a POST. Reading the input stream
        // then waits for the whole answer.
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The conversation rows of the message centre: title and the unread mark shown. */
    static List<String> centre(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads every row except footers and renders each one through the adapter. The unread mark
        // is appended in brackets only while visible, so "(2)" means two unread messages, and "()"
        // means a mark that is visible but has no text.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView tag = row.findViewById(R.id.mli_tag_tv);
            out.add(((TextView) row.findViewById(R.id.mli_text_one_tv)).getText()
                    + (tag.getVisibility() == View.VISIBLE ? "(" + tag.getText() + ")" : ""));
        }
        return out;
    }

    /**
     * The message centre lists the private conversations with their unread counts, the system notices and the
     * interactive replies; each opens its screen (the notices through SystemMessageManager, a reply opening the
     * answer); a conversation is deleted with a long press.
     */
    @Test
    public void messageCentre() throws Exception {
        int me = login("车主小周");
        JsonObject qiang;
        synchronized (server.store()) {
            // My own question is added so the other user can answer it, which creates the
            // interactive reply.
            server.store().add("questions", Store.obj("userId", me, "content", "哪里洗车便宜?", "pic", new JsonArray(),
                    "is_public", 1, "count", 0, "status", "1", "type", "1"));
            qiang = newUser("车友小强");
        }
        String qid = server.store().where("questions", q -> Store.s(q, "userId").equals(String.valueOf(me))).get(0).get("id").getAsString();
        AppTestSupport.await(() -> IM.getInstance().isConnected());
        ImPeer him = new ImPeer(qiang.get("id").getAsInt());
        him.call("send", "PRIVATE", me, "在吗");
        him.call("send", "PRIVATE", me, "明早一起走");
        // Both messages must be counted as unread before the centre opens. Only then can it show
        // "(2)".
        AppTestSupport.await(() -> IM.getInstance().getUnreadCount(him.id) == 2);

        ConversationListActivity centre = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        ListView list = centre.findViewById(R.id.telbefen_lv);
        AppTestSupport.await(() -> centre(list).containsAll(Arrays.asList("车友小强(2)", "系统通知()")));
        // a reply to my question arrives while the centre is open: pulled down, the centre shows it
        assertTrue(post(qiang, "Answer/answer", "questionId", qid, "content", "二环边上那家十块").contains("\"state\":200"));
        centre.onRefresh();
        AppTestSupport.await(() -> centre(list).contains("互动回复"));
        View hisRow = list.getAdapter().getView(centre(list).indexOf("车友小强(2)"), null, list);
        // A message from today shows only the time as HH:mm.
        assertTrue(((TextView) hisRow.findViewById(R.id.mli_text_three_tv)).getText().toString().matches("\\d\\d:\\d\\d")); // today

        // a conversation opens the chat; the notices; the replies, one of which opens the answer
        shadowOf(list).performItemClick(centre(list).indexOf("车友小强(2)"));
        assertEquals(ConversationActivity.class.getName(), opened(shadowOf(centre).getNextStartedActivity()));
        shadowOf(list).performItemClick(centre(list).indexOf("系统通知()"));
        MySystemMsgActivity notices = Robolectric.buildActivity(MySystemMsgActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        ListView noticeList = notices.findViewById(R.id.telbefen_lv);
        // Opening the notices clears the system-message count kept in RedHint, which the next
        // check but one confirms.
        AppTestSupport.await(() -> rows(noticeList).size() == 2);
        assertEquals("路况上报有奖", ((SystemNotice) rows(noticeList).get(0)).title);
        assertEquals(0, RedHint.getInstance().systemMessageCount);
        shadowOf(list).performItemClick(centre(list).indexOf("互动回复"));
        MyFaqListActivity replies = Robolectric.buildActivity(MyFaqListActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        ListView replyList = replies.findViewById(R.id.telbefen_lv);
        AppTestSupport.await(() -> rows(replyList).size() == 1);
        assertEquals("二环边上那家十块", ((TopicMessage) rows(replyList).get(0)).answerContent);
        shadowOf(replyList).performItemClick(replyList.getHeaderViewsCount());
        Intent answer = shadowOf(replies).getNextStartedActivity();
        assertEquals(NewAnswerDetail.class.getName(), opened(answer));
        // The reply opens the answer screen with the question's id as qid.
        assertEquals(qid, answer.getStringExtra("qid"));

        // deleting the conversation: gone here and from the server's list
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, centre(list).indexOf("车友小强(2)"), 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The conversation row is gone, and the notices row no longer shows a mark because the
        // notices have been read.
        assertEquals(Arrays.asList("互动回复", "系统通知"), centre(list));
        JsonObject mine = new JsonObject();
        mine.addProperty("id", me);
        // The centre shows the deletion before the server has it, so the test polls the server's
        // own chat list until he is gone. Exceptions are rethrown as unchecked ones because the
        // lambda cannot throw checked ones.
        AppTestSupport.await(() -> { // the delete reached the server
            try {
                return !post(mine, "Chat/ChatUserList").contains("车友小强");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ConversationListActivity again = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.telbefen_lv);
        // A freshly built centre loads from scratch. It must show the same two rows, so the
        // deletion lasted.
        AppTestSupport.await(() -> centre(list2).size() == 2);
        assertEquals(Arrays.asList("互动回复", "系统通知"), centre(list2));
        // Deleting the conversation also removes its unread messages from the total.
        assertEquals(0, IM.getInstance().getTotalUnreadCount());
        him.call("stop");
    }

    static int[] size(File f) throws Exception {
        // Reads the saved file back and returns its size as width then height.
        BufferedImage img = ImageIO.read(f);
        return new int[]{img.getWidth(), img.getHeight()};
    }

    /**
     * Pictures. The browser pages through pictures and saves the shown one (with the watermark) once; the editor
     * turns a photo a quarter and saves the copy; a screenshot is marked with the pen, saved and handed to a question.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesViewEditAndMark() throws Exception {
        ArrayList<ImageInfoModel> pics = new ArrayList<>();
        for (String id : new String[]{"icon_announce", "icon_freeway"}) {
            ImageInfoModel m = new ImageInfoModel();
            // Each picture's URL is set to a bare resource name. The browser loads pictures from
            // these names.
            m.pic_url = id;
            pics.add(m);
        }
        Intent browse = new Intent(RuntimeEnvironment.getApplication(), UrlPicBrowser.class);
        Bundle extras = new Bundle();
        extras.putSerializable("ImageInfoModelList", pics);
        // Opens the browser at index 1, the second of two pictures, so the counter reads "2/2".
        extras.putInt("position", 1);
        browse.putExtras(extras);
        UrlPicBrowser browser = Robolectric.buildActivity(UrlPicBrowser.class, browse).setup().get();
        assertEquals("2/2", ((TextView) browser.findViewById(R.id.page_index_tv)).getText().toString());
        File downloads = new File(FileUtil.FILE_MY_DOWN_IMG);
        browser.findViewById(R.id.save_btn).performClick();
        // The first save writes exactly one file into the download folder.
        AppTestSupport.await(() -> downloads.list() != null && downloads.list().length == 1);
        // The saved file is 64x64 even with the watermark added.
        assertArrayEquals(new int[]{64, 64}, size(downloads.listFiles()[0]));
        browser.findViewById(R.id.save_btn).performClick();
        // A second save of the same picture writes no new file and only shows the toast.
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());

        // the editor: a quarter turn to the right, saved as a copy
        File photo = picture(64, 48);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CameraUtil.startEditImg(from, photo.getPath());
        ImageEdit edit = Robolectric.buildActivity(ImageEdit.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ImageView shown = edit.findViewById(R.id.icv_img_iv);
        AppTestSupport.await(() -> shown.getDrawable() != null);
        edit.findViewById(R.id.icv_right_iv).performClick();
        edit.findViewById(R.id.nav_right_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Turning the 64x48 photo a quarter swaps its sides to 48x64. The copy's path comes back
        // as the "path" extra of the result.
        assertArrayEquals(new int[]{48, 64}, size(new File(shadowOf(edit).getResultIntent().getStringExtra("path"))));

        // the screenshot: a pen stroke across it, saved, then a question with it (signed in)
        login("车主小吴");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().visible().get();
        // The visible activity is captured and saved. The edit screen built next loads the saved
        // capture.
        ScreenCapUtil.GetandSaveCurrentImage(screen);
        ScreenCapEditActivity mark = Robolectric.buildActivity(ScreenCapEditActivity.class).setup().visible().get();
        ImageView canvas = mark.findViewById(R.id.telbefen__screencap_image);
        AppTestSupport.await(() -> canvas.getDrawable() != null);
        long t = SystemClock.uptimeMillis();
        // One down, move and up sequence draws a stroke from (5,5) to (60,60), which passes over
        // (30,30).
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 60, 0));
        mark.findViewById(R.id.telbefen__screencap_save).performClick();
        // Saving takes looper time before the question screen is started, so 300 ms of looper time
        // is let pass first.
        pass(300);
        Intent ask = shadowOf(mark).getNextStartedActivity();
        assertEquals(PubQuestion.class.getName(), opened(ask));
        BufferedImage marked = ImageIO.read(new File(ask.getStringExtra("snapshot_img_path")));
        // At (30,30) the pixel lies on the stroke. Its red channel must exceed green by more than
        // 60, which a white or gray pixel cannot do.
        int pen = marked.getRGB(30, 30); // on the stroke: the red pen over the screenshot's white
        assertTrue(((pen >> 16) & 0xff) > ((pen >> 8) & 0xff) + 60);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search in pre-order: the view itself first, then each child in order. It
        // returns the first match, or null if nothing matches.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
