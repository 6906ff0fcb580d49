/*
 * Robolectric tests that drive the app's radio programme features end to end against the stub
 * server. They cover playing the live stream and its notification, a programme's hosts, and the
 * topic wall's favours, votes, likes and replies. They also cover unread replies leading to a post
 * detail, posting with pictures, voice and an address, a draft surviving a rotation, and the
 * Discovery broadcast's mobile-data prompt. Before each test, a new FMPlayService and IMService
 * are built and registered as the answers to the app's binds, and the live stream gets a fake
 * length. After each test, the radio stops and the chat service is destroyed. Tests read and seed
 * the stub server's store directly, then wait with await until the app's asynchronous requests
 * have reached it.
 */
package com.fm1031.app.activity.act.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alletor.app.R;
import com.amap.api.services.core.HostGeocoder;
import com.bravalor.czfw.app.AppTestSupport;
import com.fm1031.app.activity.FirstActivity;
import com.fm1031.app.activity.common.MultiImageSelectorActivity;
import com.fm1031.app.activity.dynamic.DiscoverActionHelper;
import com.fm1031.app.activity.faq.SelectMyAdrress;
import com.fm1031.app.activity.live.LiveMainActivity;
import com.fm1031.app.adapter.TopicPostAdapter;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.TopicModel;
import com.fm1031.app.util.DiscoverHelper;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ParamBuilder;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.widget.MediaPlayButton;
import com.fm1031.stubserver.MediaApi;
import com.fm1031.stubserver.Store;
import com.fm1031.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrinex.lib_eco_fm.fm.FM;
import com.obrinex.lib_eco_fm.service.FMPlayService;
import com.obrinex.lib_eco_im.service.IMService;
import com.obrinex.lib_eco_im.voice.VoiceManager;
import com.telbefen.app.image.UrlPicBrowser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import static com.bravalor.czfw.app.AppTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live radio, the programme topic wall, posting to a topic, the programme's hosts. */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {
    /** The live stream the stub server names (data.json app.liveUrl). */
    static final String LIVE = "http://live.carservice.example/live/fm.wav";
    /**
     * Static, so the stub servers are started once and shared by every test in the class.
     */
    static StubServer server;
    /**
     * Replaced before each test, and again whenever a test needs a new player service for FM's
     * next bind.
     */
    ServiceController<FMPlayService> service;
    ServiceController<IMService> chat;

    @BeforeClass
    public static void up() {
        // Runs once per class, before any @Before method.
        server = AppTestSupport.servers();
    }

    /**
     * Robolectric starts no bound service by itself: a new FMPlayService answers FM's next bind (as Android creates one
     * after the last unbind ended the old one); the host player knows the stream.
     */
    @Before
    public void playerService() {
        Application app = RuntimeEnvironment.getApplication();
        // JUnit makes a new instance for each test, so service is non-null here only when a test
        // calls playerService itself, for example after the radio was closed.
        if (service != null) service.destroy();
        service = Robolectric.buildService(FMPlayService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FMPlayService.class),
                new ComponentName(app, FMPlayService.class), service.get().onBind(new Intent()));
        // Gives the stream a length of 600000 ms with no preparation delay, so playback can start
        // at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** The host's part: IMService bound as the OS would (login connects the chat socket). */
    @Before
    public void chatService() {
        Application app = RuntimeEnvironment.getApplication();
        chat = Robolectric.buildService(IMService.class).create();
        // Any bind the app makes for IMService receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, IMService.class),
                new ComponentName(app, IMService.class), chat.get().onBind(null));
    }

    @After
    public void stopServices() {
        // Stops the radio, then idles so the posted stop work runs before the chat service is
        // destroyed.
        FM.getInstance().stop();
        idle();
        chat.destroy();
    }

    /** Logs a new user in through the app's own auto-login (as the splash does). */
    static JsonObject login(String name) {
        // Reuses a stored user of that name, so a test can log the same user in again after
        // logging in someone else.
        JsonObject u = server.store().userByName(name);
        if (u == null) u = server.store().newUser(name, "pw123456");
        int id = u.get("id").getAsInt();
        KV.put("userName", name);
        KV.put("password", "pw123456");
        KV.commit();
        UserHelper.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        // Auto-login is asynchronous; this waits until the app's current user is this one.
        await(() -> MobileUser.getInstance().id == id);
        return u;
    }

    /** The programme on air, opened from the home screen's live strip. */
    static Intent liveStrip() {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        View live = home.findViewById(R.id.head_data_v);
        // The strip becomes visible only once the programme on air has loaded.
        await(() -> live.getVisibility() == View.VISIBLE);
        live.performClick();
        Intent it = shadowOf(home).getNextStartedActivity();
        // The returned intent carries the programme as the "topic" extra, which the tests read.
        assertEquals(ProgramTopicListActivity.class.getName(), it.getComponent().getClassName());
        return it;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenPauseAndTheNotificationFromTheHomeScreen() {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        MediaPlayButton play = home.findViewById(R.id.player_btn);
        play.performClick();
        // Playing goes through the bound player service asynchronously, so the test waits for it.
        await(() -> FM.getInstance().isPlaying());
        assertEquals(LIVE, FM.getInstance().getPlayUrl());
        assertEquals(MediaPlayButton.STATE_PLAYING, play.getPlayState());

        play.performClick();
        idle();
        // Checks the state code FM reports after the pause, together with the button showing
        // stopped.
        assertEquals(6, FM.getInstance().getState());
        assertEquals(MediaPlayButton.STATE_STOPPED, play.getPlayState());

        // the notification's own buttons: play resumes, close ends the radio
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(n);
        // Applies the notification's RemoteViews into a real view tree, so its buttons can be
        // clicked like ordinary views.
        View bar = n.contentView.apply(home, new FrameLayout(home));
        bar.findViewById(com.obrinex.lib_eco_fm.R.id.notification_play_btn).performClick();
        idle();
        assertTrue(FM.getInstance().isPlaying());
        assertEquals(MediaPlayButton.STATE_PLAYING, play.getPlayState());
        bar.findViewById(com.obrinex.lib_eco_fm.R.id.notification_close_btn).performClick();
        idle();
        // 0 is also FM's state before anything has played, as discoverBroadcastAsksFirstOffWifi
        // checks.
        assertEquals(0, FM.getInstance().getState());
        assertEquals(MediaPlayButton.STATE_STOPPED, play.getPlayState());

        // the programme wall's button plays that programme's replay
        View live = home.findViewById(R.id.head_data_v);
        await(() -> live.getVisibility() == View.VISIBLE);
        live.performClick();
        Intent it = shadowOf(home).getNextStartedActivity();
        // The replay URL is built from the programme's id, and its media info is registered before
        // playing.
        String replay = "http://live.carservice.example/replay/fm.wav?id=" + ((TopicModel) it.getSerializableExtra("topic")).id;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(replay), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The close above ended the old player service, so a new one must answer the next bind.
        playerService();
        ProgramTopicListActivity wall = Robolectric.buildActivity(ProgramTopicListActivity.class, it).setup().get();
        MediaPlayButton wallPlay = wall.findViewById(R.id.ib_player_icon);
        wallPlay.performClick();
        await(() -> FM.getInstance().isPlaying());
        assertEquals(replay, FM.getInstance().getPlayUrl());
        assertEquals(MediaPlayButton.STATE_PLAYING, wallPlay.getPlayState());
        // Only the wall's button shows playing; the home screen's button stays stopped.
        assertEquals(MediaPlayButton.STATE_STOPPED, play.getPlayState());
    }

    @Test
    public void theProgrammesHostsAndFavouringAHost() {
        JsonObject me = login("hostfan");
        Intent it = liveStrip();
        ProgramTopicListActivity wall = Robolectric.buildActivity(ProgramTopicListActivity.class, it).setup().get();
        // Waits until the wall has loaded its topic, so the hosts link has data to pass on.
        await(() -> !text(wall, R.id.tv_topic_title).isEmpty());
        wall.findViewById(R.id.go_tv).performClick();
        LiveMainActivity hosts = start(shadowOf(wall).getNextStartedActivity());
        idle();
        TopicModel pgm = (TopicModel) it.getSerializableExtra("topic");
        JsonObject programme = server.store().find("programmes", pgm.id);
        // The expected host is the first emcee id of the programme in the store.
        JsonObject host = server.store().find("hosts", programme.getAsJsonArray("emceeIds").get(0).getAsString());
        assertEquals(pgm.name, text(hosts, R.id.title_tv));
        // Checked with startsWith, so the name view may show more text after the host's name.
        assertTrue(text(hosts, R.id.name_tv).startsWith(host.get("userName").getAsString()));
        assertEquals(host.get("constellation").getAsString(), text(hosts, R.id.tv_constellation));

        hosts.findViewById(R.id.praise_tv).performClick();
        // The favour is stored asynchronously; it must carry the host's id as target and this
        // user's id.
        await(() -> !server.store().where("favors", f -> host.get("id").getAsString().equals(f.get("targetId").getAsString())
                && me.get("id").getAsString().equals(f.get("userId").getAsString())).isEmpty());
        // After favouring, the button stops taking clicks, so the host cannot be favoured twice.
        assertFalse(hosts.findViewById(R.id.praise_tv).isClickable());
    }

    @Test
    public void aFavouredProgrammesHostPageShowsItsPraises() {
        JsonObject me = login("hostfan2");
        Intent it = liveStrip();
        String topicId = newestTopic(((TopicModel) it.getSerializableExtra("topic")).id);
        // Seeds a favour by this user for the programme's newest topic before the wall opens.
        JsonObject mine = server.store().add("favors", Store.obj("targetId", topicId, "userId", me.get("id").getAsString()));
        try {
            ProgramTopicListActivity wall = Robolectric.buildActivity(ProgramTopicListActivity.class, it).setup().get();
            await(() -> !text(wall, R.id.tv_topic_title).isEmpty());
            wall.findViewById(R.id.go_tv).performClick();
            LiveMainActivity hosts = start(shadowOf(wall).getNextStartedActivity());
            idle();
            android.widget.CheckBox praise = hosts.findViewById(R.id.praise_tv);
            // The hosts page shows the same praise count text as the wall.
            assertEquals(text(wall, R.id.cb_praise), praise.getText().toString());
            assertTrue(praise.isChecked());
            assertFalse(praise.isClickable());
        } finally {
            // Removed in finally, so the seeded favour never reaches later tests that share the
            // store.
            server.store().table("favors").remove(mine);
        }
    }

    @Test
    public void topicWallFavourVoteLikeReplyAndDeleteReply() {
        // The post comes from another user, so the reader's like and reply are on someone else's
        // post.
        JsonObject poster = server.store().newUser("wallposter", "pw123456");
        JsonObject me = login("wallreader");
        Intent it = liveStrip();
        TopicModel pgm = (TopicModel) it.getSerializableExtra("topic");
        String topicId = newestTopic(pgm.id);
        JsonObject topic = server.store().find("topics", topicId);
        // Gson's parser is lenient here, so unquoted keys and single-quoted strings are accepted.
        JsonObject vote = new JsonParser().parse("{voteId:'9901',title:'今晚开车听什么？',option:[{optionId:'1',data:'音乐'},{optionId:'2',data:'路况'}]}")
                .getAsJsonObject();
        // Appended, so this vote is the topic's last one, which the vote list's last row shows.
        topic.getAsJsonArray("vote").add(vote);
        JsonObject post = server.store().add("topicPosts", Store.obj("broadcastId", topicId, "userId", poster.get("id").getAsInt(),
                "content", "二环堵了半小时", "pic", new JsonArray(), "status", 1));

        ProgramTopicListActivity wall = Robolectric.buildActivity(ProgramTopicListActivity.class, it).setup().get();
        ListView list = wall.findViewById(R.id.telbefen_lv);
        // Waits until the list shows at least one row besides its headers and footers.
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertTrue(text(wall, R.id.tv_topic_title).startsWith(pgm.name + "-"));
        assertEquals(server.store().find("topics", topicId).get("content").getAsString(), text(wall, R.id.tv_topic_content));

        // favour the programme
        wall.findViewById(R.id.cb_praise).performClick();
        await(() -> !server.store().where("favors", f -> topicId.equals(f.get("targetId").getAsString())
                && me.get("id").getAsString().equals(f.get("userId").getAsString())).isEmpty());

        // vote: the last vote of the topic is ours
        ListView votes = wall.findViewById(R.id.lvfs_topic_note);
        // The last row of the vote list is the vote added above.
        View row = votes.getAdapter().getView(votes.getAdapter().getCount() - 1, null, votes);
        ((ViewGroup) row.findViewById(R.id.tnv_note_item)).getChildAt(1).performClick();
        await(() -> server.store().where("votes", v -> "9901".equals(v.get("voteId").getAsString())).size() == 1);
        assertEquals("2", server.store().where("votes", v -> "9901".equals(v.get("voteId").getAsString())).get(0).get("optionId").getAsString());

        // like, unlike, reply through the post's menu
        TopicPostAdapter posts = (TopicPostAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("二环堵了半小时", posts.getPost(0).content);
        View postRow = posts.getView(0, null, list);
        // The post's menu opens as a popup window; menu() reads the application's latest popup
        // each time.
        postRow.findViewById(R.id.qli_open_menu).performClick();
        menu().findViewById(R.id.ll_praise_action).performClick();
        await(() -> server.store().where("praises", x -> post.get("id").getAsString().equals(x.get("postId").getAsString())).size() == 1);
        postRow.findViewById(R.id.qli_open_menu).performClick();
        // After the like, the menu offers "取消赞", so the same action below removes the like.
        assertEquals("取消赞", ((TextView) menu().findViewById(R.id.tv_praise_state)).getText().toString());
        menu().findViewById(R.id.ll_praise_action).performClick();
        await(() -> server.store().where("praises", x -> post.get("id").getAsString().equals(x.get("postId").getAsString())).isEmpty());

        postRow.findViewById(R.id.qli_open_menu).performClick();
        menu().findViewById(R.id.ll_reply_action).performClick();
        EditText input = wall.findViewById(R.id.qst_content_et);
        input.setText("绕三环吧");
        // Publishes the reply typed into the wall's input.
        wall.findViewById(R.id.qst_pub_btn).performClick();
        await(() -> server.store().where("topicReplies", x -> post.get("id").getAsString().equals(x.get("postId").getAsString())).size() == 1);
        JsonObject reply = server.store().where("topicReplies", x -> post.get("id").getAsString().equals(x.get("postId").getAsString())).get(0);
        assertEquals("绕三环吧", reply.get("content").getAsString());

        // after a refresh my reply carries its id: tapping it offers to delete it
        wall.onRefresh();
        // Waits after the refresh until the first post's first reply has a server id, which
        // deleting it needs.
        await(() -> posts.getCount() > 2 && posts.getPost(0).reply != null && posts.getPost(0).reply.getFirst().id != null);
        // Taps the reply text in row 1 of the refreshed posts adapter.
        posts.getView(1, null, list).findViewById(R.id.tv_topic_rely_content).performClick();
        // Runs 500 ms of main looper time before the delete confirmation is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.store().where("topicReplies", x -> post.get("id").getAsString().equals(x.get("postId").getAsString())).isEmpty());
    }

    @Test
    public void unreadRepliesLeadToThePostDetailWhereTheAuthorAnswers() {
        JsonObject author = login("postauthor");
        Intent it = liveStrip();
        TopicModel pgm = (TopicModel) it.getSerializableExtra("topic");
        // The post carries two pictures, which the detail grid must show.
        JsonObject post = server.store().add("topicPosts", Store.obj("broadcastId", newestTopic(pgm.id), "userId", author.get("id").getAsInt(),
                "content", "北二环出口有事故", "pic", new JsonParser().parse("[{pic_url:'acc1',pic_width:40,pic_height:30},{pic_url:'acc2',pic_width:40,pic_height:30}]"),
                "status", 1));
        String postId = post.get("id").getAsString();
        // another listener replies to the post
        login("postreader");
        DataHull[] sent = new DataHull[1];
        RequestFactory.Topic.doReply(ParamBuilder.newInstance().put("content", "谢谢提醒").put("postId", postId).putToken().putUserId().build())
                .requestAsync(d -> sent[0] = d);
        await(() -> sent[0] != null);
        assertTrue(sent[0].isRequestSuccess());

        // Logs the author in again; login reuses the stored user with the same name.
        login("postauthor");
        ProgramTopicListActivity wall = Robolectric.buildActivity(ProgramTopicListActivity.class, it).setup().get();
        TextView unread = wall.findViewById(R.id.tv_msg_unread_tag);
        await(() -> unread.getVisibility() == View.VISIBLE);
        // Exactly one reply from someone else is unread.
        assertEquals("你有1条未读消息", unread.getText().toString());
        unread.performClick();
        TopicUnreadMsgListActivity msgs = start(shadowOf(wall).getNextStartedActivity());
        ListView msgList = msgs.findViewById(R.id.telbefen_lv);
        await(() -> msgList.getAdapter().getCount() > msgList.getHeaderViewsCount() + msgList.getFooterViewsCount());
        // Clicks position 1 of the unread list, which is expected to open the post's detail.
        msgList.performItemClick(null, 1, 1);
        TopicPostDetail detail = start(shadowOf(msgs).getNextStartedActivity());
        ListView replies = detail.findViewById(R.id.telbefen_lv);
        await(() -> replies.getAdapter().getCount() > replies.getHeaderViewsCount() + replies.getFooterViewsCount());
        assertEquals("北二环出口有事故", text(detail, R.id.qdh_content_tv));
        // the post's two pictures: tapping the second opens the picture browser at it
        GridView pictures = detail.findViewById(R.id.qdh_imgs_gv);
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(1).findViewById(R.id.image).performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(UrlPicBrowser.class.getName(), browse.getComponent().getClassName());
        // The browser opens at the tapped picture, index 1.
        assertEquals(1, browse.getIntExtra("position", -1));

        // the author answers the reply
        replies.performItemClick(null, 1, 1);
        EditText input = detail.findViewById(R.id.qst_content_et);
        assertEquals("@postreader：", input.getText().toString());
        input.append("不客气");
        detail.findViewById(R.id.qst_pub_btn).performClick();
        await(() -> server.store().where("topicReplies", x -> postId.equals(x.get("postId").getAsString())).size() == 2);
        // The author's answer is the second stored reply and is addressed to the replier's user
        // id.
        JsonObject answer = server.store().where("topicReplies", x -> postId.equals(x.get("postId").getAsString())).get(1);
        assertEquals("不客气", answer.get("content").getAsString());
        assertEquals(server.store().userByName("postreader").get("id").getAsString(), answer.get("toUserId").getAsString());
        // The detail list then shows both replies.
        await(() -> replies.getAdapter().getCount() == replies.getHeaderViewsCount() + replies.getFooterViewsCount() + 2);
    }

    @Test
    public void cancellingTheDeleteOfMyReplyKeepsItListed() {
        JsonObject me = login("replykeeper");
        // Uses the first topic in the store; this test does not go through the wall.
        String topicId = server.store().table("topics").get(0).get("id").getAsString();
        JsonObject post = server.store().add("topicPosts", Store.obj("broadcastId", topicId, "userId", me.get("id").getAsInt(),
                "content", "东三环车多", "pic", new JsonArray(), "status", 1));
        String postId = post.get("id").getAsString();
        DataHull[] sent = new DataHull[1];
        RequestFactory.Topic.doReply(ParamBuilder.newInstance().put("content", "现在好了").put("postId", postId).putToken().putUserId().build())
                .requestAsync(d -> sent[0] = d);
        await(() -> sent[0] != null);
        assertTrue(sent[0].isRequestSuccess());

        // Opens the detail directly by post id, as the wall would.
        TopicPostDetail detail = Robolectric.buildActivity(TopicPostDetail.class,
                new Intent().putExtra("topic_post_id", postId)).setup().get();
        ListView replies = detail.findViewById(R.id.telbefen_lv);
        await(() -> replies.getAdapter().getCount() == replies.getHeaderViewsCount() + replies.getFooterViewsCount() + 1);
        ListAdapter answers = ((HeaderViewListAdapter) replies.getAdapter()).getWrappedAdapter();
        // Presses delete on my own reply, then cancels in the confirmation.
        answers.getView(0, null, replies).findViewById(R.id.ali_del_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After cancelling, both the list and the store still hold the one reply.
        assertEquals(1, answers.getCount());
        assertEquals(1, server.store().where("topicReplies", x -> postId.equals(x.get("postId").getAsString())).size());
    }

    @Test
    public void postToTheTopicWithTextPicturesVoiceAndAddress() throws Exception {
        JsonObject me = login("topicwriter");
        Intent it = liveStrip();
        TopicModel pgm = (TopicModel) it.getSerializableExtra("topic");
        String topicId = newestTopic(pgm.id);
        ProgramTopicListActivity wall = Robolectric.buildActivity(ProgramTopicListActivity.class, it).setup().get();
        ListView list = wall.findViewById(R.id.telbefen_lv);
        // Waits until the wall shows rows or its topic title, so the publish button works.
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                || !text(wall, R.id.tv_topic_title).isEmpty());
        wall.findViewById(R.id.ll_pub_btn).performClick();
        Intent pubIt = shadowOf(wall).getNextStartedActivity();
        TopicPostActivity pub = start(pubIt);
        // the host's geocoder knows no place where I am: the post gets no address by itself
        await(() -> "点击添加位置".equals(text(pub, R.id.rich_input_addr_text)));

        ((EditText) pub.findViewById(R.id.rich_input_editor)).setText("西三庄街口信号灯坏了");
        // two pictures picked in the image selector
        pub.findViewById(R.id.rich_input_btn_image).performClick();
        // The last cell of the image selector's first row opens the picker.
        ViewGroup cells = (ViewGroup) ((ViewGroup) pub.findViewById(R.id.rich_input_image_selector)).getChildAt(0);
        cells.getChildAt(cells.getChildCount() - 1).performClick();
        Intent pick = shadowOf(pub).getNextStartedActivity();
        ArrayList<String> pics = new ArrayList<>();
        // Writes two real 40 by 30 PNGs of different colours, so each picked file can be read.
        for (int c : new int[]{0x336699, 0x993366}) {
            File f = File.createTempFile("pic", ".png");
            Files.write(f.toPath(), MediaApi.png(40, 30, c));
            pics.add(f.getPath());
        }
        // Answers the picker with both paths under MultiImageSelectorActivity.EXTRA_RESULT.
        shadowOf(pub).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, pics));
        // a voice clip held for a second (the host's recorder writes no file: the test puts the sound where it recorded)
        pub.findViewById(R.id.rich_input_btn_voice).performClick();
        View hold = pub.findViewById(R.id.rich_input_voice_btn_voice);
        // A press starts recording asynchronously, so the test waits until the recorder exists.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        await(() -> ReflectionHelpers.getField(VoiceManager.getInstance(), "mRecorder") != null);
        // Sleeps in real time, so the recording measures about one second, shown as 1".
        Thread.sleep(1100);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 0, 0, 0));
        await(() -> "1\"".equals(text(pub, R.id.rich_input_voice_text)));
        // 3000 bytes from a seeded Random (seed 3) are written where the clip was recorded, so the
        // upload can be compared byte for byte.
        byte[] voice = new byte[3000];
        new Random(3).nextBytes(voice);
        Files.write(new File((String) ReflectionHelpers.getField(pub.findViewById(R.id.rich_input_voice_selector), "mRecordPath")).toPath(), voice);
        // the address picked from the places near me that the host's geocoder knows
        Address near = new Address(Locale.CHINA);
        near.setSubLocality("桥西区");
        near.setThoroughfare("西三庄街");
        // Set before the address picker opens, so its list of nearby places holds this one
        // address.
        shadowOf(HostGeocoder.geocoder(pub)).setFromLocation(Collections.singletonList(near));
        pub.findViewById(R.id.rich_input_addr_layout).performClick();
        Intent addrIt = shadowOf(pub).getNextStartedActivity();
        SelectMyAdrress picker = start(addrIt);
        ListView places = picker.findViewById(R.id.sma_address_lv);
        await(() -> places.getAdapter().getCount() > 0);
        String place = (String) places.getAdapter().getItem(0);
        places.performItemClick(null, 0, 0);
        // Robolectric does not pass results between activities, so the picker's result is handed
        // to the post screen by hand.
        shadowOf(pub).receiveResult(addrIt, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(place, text(pub, R.id.rich_input_addr_text));

        pub.findViewById(R.id.nav_right_btn).performClick();
        // The post screen finishes only after the post has been sent.
        await(() -> pub.isFinishing());
        JsonObject post = server.store().where("topicPosts", x -> topicId.equals(x.get("broadcastId").getAsString())
                && me.get("id").getAsString().equals(x.get("userId").getAsString())).get(0);
        assertEquals("西三庄街口信号灯坏了", post.get("content").getAsString());
        // The picked place is stored as the post's street.
        assertEquals(place, post.get("street").getAsString());
        assertEquals(2, post.getAsJsonArray("pic").size());
        assertEquals("1", post.getAsJsonObject("audio").get("voiceLen").getAsString());
        // Fetches the uploaded clip by its voiceKey from the audio service and compares it with
        // the bytes written above.
        assertArrayEquals(voice, get("http://audio.service.example/get.php?id=" + post.getAsJsonObject("audio").get("voiceKey").getAsString()));

        // back on the wall the new post is listed first
        shadowOf(wall).receiveResult(pubIt, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());
        TopicPostAdapter posts = (TopicPostAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> posts.getCount() > 0 && "西三庄街口信号灯坏了".equals(posts.getPost(0).content));
    }

    @Test
    public void aTopicPostKeepsItsPictureAndVoiceThroughARotation() throws Exception {
        login("topicturner");
        ProgramTopicListActivity wall = Robolectric.buildActivity(ProgramTopicListActivity.class, liveStrip()).setup().get();
        await(() -> !text(wall, R.id.tv_topic_title).isEmpty());
        wall.findViewById(R.id.ll_pub_btn).performClick();
        org.robolectric.android.controller.ActivityController<TopicPostActivity> pub =
                Robolectric.buildActivity(TopicPostActivity.class, shadowOf(wall).getNextStartedActivity()).setup();
        pub.get().findViewById(R.id.rich_input_btn_image).performClick();
        ViewGroup cells = (ViewGroup) ((ViewGroup) pub.get().findViewById(R.id.rich_input_image_selector)).getChildAt(0);
        cells.getChildAt(cells.getChildCount() - 1).performClick();
        File f = File.createTempFile("pic", ".png");
        Files.write(f.toPath(), MediaApi.png(40, 30, 0x336699));
        shadowOf(pub.get()).receiveResult(shadowOf(pub.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(f.getPath()))));
        pub.get().findViewById(R.id.rich_input_btn_voice).performClick();
        // Stops any recording left running by an earlier screen and waits until the recorder is
        // gone, so the press below starts a new one.
        VoiceManager.getInstance().stopRecord(); // a recording that an earlier screen left running ends first
        await(() -> ReflectionHelpers.getField(VoiceManager.getInstance(), "mRecorder") == null);
        View hold = pub.get().findViewById(R.id.rich_input_voice_btn_voice);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        await(() -> ReflectionHelpers.getField(VoiceManager.getInstance(), "mRecorder") != null);
        Thread.sleep(1100);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 0, 0, 0));
        View voice = pub.get().findViewById(R.id.rich_input_voice_selector);
        // Waits until the voice selector knows where it recorded, then writes a file there.
        await(() -> ReflectionHelpers.getField(voice, "mRecordPath") != null);
        Files.write(new File((String) ReflectionHelpers.getField(voice, "mRecordPath")).toPath(), new byte[3000]);

        // recreate tears the activity down and builds it again as a configuration change would, so
        // the draft must come back from saved state.
        TopicPostActivity turned = pub.recreate().get();
        ViewGroup kept = (ViewGroup) ((ViewGroup) turned.findViewById(R.id.rich_input_image_selector)).getChildAt(0);
        // Two cells are kept: the picked picture and the trailing cell that opens the picker.
        assertEquals(2, kept.getChildCount());
        assertEquals("1\"", text(turned, R.id.rich_input_voice_text));
    }

    /**
     * Reads the whole body without checking the status code.
     */
    static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Returns the topic of the programme with the highest numeric id. It fails with a
     * NullPointerException when the programme has no topic.
     */
    static String newestTopic(String programmeId) {
        JsonObject topic = null;
        for (JsonObject t : server.store().where("topics", t -> programmeId.equals(t.get("programmeId").getAsString())))
            if (topic == null || t.get("id").getAsInt() > topic.get("id").getAsInt()) topic = t;
        return topic.get("id").getAsString();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent it) {
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The application's shadow records the latest popup window shown anywhere in the app.
     */
    static PopupWindow menuWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View menu() {
        return menuWindow().getContentView();
    }

    @Test
    public void discoverBroadcastAsksFirstOffWifi() {
        DiscoverHelper.getInstace().initData();
        await(() -> !DiscoverHelper.getInstace().getData().isEmpty());
        DiscoverModel broadcast = null;
        // Takes the last module whose url is "broadcast".
        for (DiscoverModel m : DiscoverHelper.getInstace().getData()) if ("broadcast".equals(m.url)) broadcast = m;
        Activity discover = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) discover.getSystemService(Context.CONNECTIVITY_SERVICE);

        // On mobile data, the broadcast asks first and plays nothing until the user agrees.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        DiscoverActionHelper.doDiscoverAction(discover, broadcast);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(0, FM.getInstance().getState());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> FM.getInstance().isPlaying());
        // The radio is stopped and a new player service is registered for the next bind.
        FM.getInstance().stop();
        playerService();

        // On Wi-Fi the broadcast plays at once.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DiscoverActionHelper.doDiscoverAction(discover, broadcast);
        await(() -> FM.getInstance().isPlaying());
        assertEquals(LIVE, FM.getInstance().getPlayUrl());
        // The latest dialog is still the first prompt, so no new prompt was shown on Wi-Fi.
        assertSame(ask, ShadowDialog.getLatestDialog());
    }
}
