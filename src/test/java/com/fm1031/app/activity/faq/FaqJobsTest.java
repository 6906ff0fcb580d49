/*
 * Runs the app's FAQ tab, question and answer screens, radio-activity sign-ups and circle screens
 * end to end under Robolectric against a stub server, checking both the widgets and the records
 * the server stored. One stub server is started for the whole class. Before each test an IMService
 * is created and registered as the binder for its intent, so login can bind it, and it is
 * destroyed after the test. Tests log users in through the app's auto-login, build screens with
 * setup(), click views, follow each started intent with start(), and poll with await until
 * asynchronous requests land. Some tests rely on activities the store already holds, looked up by
 * title and by the ids 1 and 2.
 */
package com.fm1031.app.activity.faq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alletor.app.R;
import com.bravalor.czfw.app.AppTestSupport;
import com.fm1031.app.abase.PublicFragmentActivity;
import com.fm1031.app.activity.FirstActivity;
import com.fm1031.app.activity.NewFaqHome;
import com.fm1031.app.activity.common.AbsRichInputActivity;
import com.fm1031.app.activity.common.MultiImageSelectorActivity;
import com.fm1031.app.activity.discover.activity.ActivityWeb;
import com.fm1031.app.activity.discover.activity.RadioActivityDetail;
import com.fm1031.app.activity.dynamic.DiscoverActionHelper;
import com.fm1031.app.activity.faq.circle.CircleDetailDataActivity;
import com.fm1031.app.activity.faq.circle.CircleFriends;
import com.fm1031.app.activity.faq.circle.CirclePosts;
import com.fm1031.app.activity.faq.circle.CircleSearchActivity;
import com.fm1031.app.activity.faq.circle.MyCircles;
import com.fm1031.app.activity.faq.circle.NewCircle;
import com.fm1031.app.activity.faq.circle.TopCircleFragment;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.activity.member.CarFriendQuesList;
import com.fm1031.app.model.ActivityModel;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.DiscoverHelper;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ParamBuilder;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.stubserver.MediaApi;
import com.fm1031.stubserver.Store;
import com.fm1031.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrinex.lib_eco_im.service.IMService;
import com.obrinex.lib_eco_im.voice.VoiceManager;
import com.telbefen.app.image.ScreenCapEditActivity;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.bravalor.czfw.app.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The FAQ tab (announcements, questions and answers, radio activities) and circles. */
@RunWith(RobolectricTestRunner.class)
public class FaqJobsTest {
    /**
     * Static and assigned once, so users, questions and circles created by one test stay in the
     * store for later ones. For that reason the queries below filter by user, question or circle
     * id rather than counting whole tables.
     */
    static StubServer server;
    /**
     * Rebuilt in chatService and destroyed in stopChat, so each test gets its own IMService
     * instance.
     */
    ServiceController<IMService> chat;

    /**
     * Runs once before any test; every helper reaches the same server through its store().
     */
    @BeforeClass
    public static void up() {
        server = AppTestSupport.servers();
    }

    /** The host's part: IMService bound as the OS would (login connects the chat socket). */
    @Before
    public void chatService() {
        // The application whose shadow records which binder answers a bindService call for the
        // IMService intent.
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, so the binder returned by onBind is from a started
        // service.
        chat = Robolectric.buildService(IMService.class).create();
        // Registering the binder means a bindService for this intent gets the test's service
        // instead of no connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, IMService.class),
                new ComponentName(app, IMService.class), chat.get().onBind(null));
    }

    /**
     * Destroying the controller ends the service lifecycle; the next test's chatService creates a
     * fresh one.
     */
    @After
    public void stopChat() {
        chat.destroy();
    }

    /** Logs a user in (a new one the first time) through the app's own auto-login, as the splash does. */
    static JsonObject login(String name) {
        // Reuses a store user of the same name if there is one. Calling login twice with a name
        // therefore returns the same account, as the delete test does when the question owner logs
        // back in.
        JsonObject u = server.store().userByName(name);
        if (u == null) u = server.store().newUser(name, "pw123456");
        // Read before login so the await below can compare against the store's id.
        int id = u.get("id").getAsInt();
        KV.put("userName", name);
        KV.put("password", "pw123456");
        // The credentials must be committed before autoLogin runs, because the auto-login reads
        // them back from KV.
        KV.commit();
        UserHelper.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        // Blocks until the app's MobileUser carries the store id, which is the only sign the test
        // has that the login response was applied.
        await(() -> MobileUser.getInstance().id == id);
        return u;
    }

    /**
     * The unchecked casts are needed because the class is resolved from a string at run time.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent it) {
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped as AssertionError so callers fail the test without declaring
            // ClassNotFoundException.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first fragment of the type found among the activity's support fragment manager's
     * own fragments; child fragments are not searched.
     */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of a fragment, once it shows rows. */
    static ListView rows(Fragment f) {
        // Expects the fragment's layout to hold a list with this id.
        ListView list = f.getView().findViewById(R.id.telbefen_lv);
        // With header and footer views the adapter count includes them. For example, with one
        // header and one footer a count of 3 means one data row, and only then does the wait end.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    /**
     * The view with that id must be a TextView, otherwise the cast throws.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Used to check pages a WebView would show, because the shadow WebView only records the URL it
     * was given.
     */
    static String fetch(String url) {
        try {
            // A plain GET with default settings. An error status makes getInputStream throw
            // IOException, which fails the test.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getInputStream()) {
                // Reads the whole body and decodes it as UTF-8, so checks against non-ASCII text
                // work.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper's pending tasks, so work posted by a click, such as a tab's fragment
     * switch, is done before the next lookup.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- 1 announcements

    @Test
    public void announcementsListOpenCommentAndShare() {
        // The returned record's id is later used to pick this user's comments out of the shared
        // table.
        JsonObject me = login("newsreader");
        NewFaqHome faq = Robolectric.buildActivity(NewFaqHome.class).setup().get();
        faq.findViewById(R.id.info_tab_tv).performClick();
        idle();
        // Switching to the announcements tab posts its fragment work, which is why idle comes
        // first. The first data row sits after any header views.
        ListView list = rows(fragment(faq, InfoListFragment.class));
        // performItemClick takes adapter positions that include headers, so getHeaderViewsCount()
        // is the first real row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The detail intent's title extra is what the loaded page is expected to contain.
        Intent it = shadowOf(faq).getNextStartedActivity();
        String title = it.getStringExtra("title");
        InfoDetail detail = start(it);
        WebView web = detail.findViewById(R.id.webview);
        // Fetching the recorded URL from the stub server shows that the page the app asked for
        // really carries that title.
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains(title));

        EditText comment = detail.findViewById(R.id.send_et);
        comment.setText("这条消息很及时");
        detail.findViewById(R.id.send_tv).performClick();
        await(() -> comment.getText().length() == 0); // cleared once the server took it
        // Filters by the commenter's id so comments from other tests are ignored; get(0) assumes
        // this user has commented once.
        List<JsonObject> comments = server.store().where("announceComments", c -> me.get("id").getAsString().equals(c.get("userId").getAsString()));
        assertEquals("这条消息很及时", comments.get(0).get("content").getAsString());
        // The URL is fetched again after posting, so the same page must now include the comment
        // text.
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("这条消息很及时"));

        // The right navigation button shares. What is started is a chooser whose EXTRA_INTENT
        // wraps the send intent holding the text.
        detail.findViewById(R.id.nav_right_btn).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith(title));
        assertTrue(fetch(shared.substring(shared.indexOf("http"))).contains(title));
    }

    @Test
    public void announcementsFromTheHomeNewsStripAndTheDiscoverModule() {
        // The home screen loads its news strip by itself; the test waits for the first title to
        // arrive.
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TextView first = home.findViewById(R.id.info_title_tv);
        await(() -> first.getText().length() > 0);
        // A tap on the strip's picture must open InfoDetail for the same announcement the first
        // title names.
        home.findViewById(R.id.pic_sdv).performClick();
        Intent it = shadowOf(home).getNextStartedActivity();
        assertEquals(InfoDetail.class.getName(), it.getComponent().getClassName());
        assertEquals(first.getText().toString(), it.getStringExtra("title"));
        InfoDetail detail = start(it);
        assertTrue(fetch(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl()).contains(first.getText().toString()));

        // Loads the discover modules, then runs the one whose url is "announce" exactly as a tap
        // would.
        DiscoverHelper.getInstace().initData();
        await(() -> !DiscoverHelper.getInstace().getData().isEmpty());
        // If several modules matched, each would start a screen, and only the first of those is
        // read next.
        for (DiscoverModel m : DiscoverHelper.getInstace().getData()) if ("announce".equals(m.url)) DiscoverActionHelper.doDiscoverAction(home, m);
        // The module starts a PublicFragmentActivity that hosts InfoListFragment.
        PublicFragmentActivity news = start(shadowOf(home).getNextStartedActivity());
        ListView list = rows(fragment(news, InfoListFragment.class));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The list's first announcement and the home strip's first title must agree, tying both
        // entry points to the same newest item.
        assertEquals(first.getText().toString(), shadowOf(news).getNextStartedActivity().getStringExtra("title"));
    }

    // ---------------------------------------------------------------- 2 questions and answers

    /** A question asked through the app's own request (as PubQuestion sends it). */
    static String ask(String content) {
        // A one-slot array serves as a mutable holder the callback lambda can write into.
        DataHull[] d = new DataHull[1];
        // putToken and putLocation read the logged-in user and location, so a login must come
        // first.
        RequestFactory.Circle.postQuestion(ParamBuilder.newInstance().putToken().putLocation().put("content", content).build())
                .requestAsync(x -> d[0] = x);
        // Waits for the callback, then requires success before reading the result.
        await(() -> d[0] != null);
        assertTrue(d[0].isRequestSuccess());
        // The parsed data's string is the new question's id, which callers compare against
        // Question.id.
        return ((JsonHolder<String>) d[0].getParsedData()).data;
    }

    @Test
    public void askAQuestionWithTextPicturesAndVoiceButNotAnEmptyOne() throws Exception {
        JsonObject me = login("asker");
        NewFaqHome faq = Robolectric.buildActivity(NewFaqHome.class).setup().get();
        // pubIt is kept so that PubQuestion's result can later be delivered back to this same FAQ
        // screen.
        faq.findViewById(R.id.nav_add_btn).performClick();
        Intent pubIt = shadowOf(faq).getNextStartedActivity();
        PubQuestion pub = start(pubIt);

        // Sending with nothing typed must only toast and leave the screen open.
        pub.findViewById(R.id.nav_right_btn).performClick();
        assertEquals("还没有添加任何内容", ShadowToast.getTextOfLatestToast());
        assertFalse(pub.isFinishing());

        ((EditText) pub.findViewById(R.id.rich_input_editor)).setText("裕华路限号吗？");
        // Opens the image selector. Its first child is the grid of cells, and clicking the last
        // cell starts the picker activity.
        pub.findViewById(R.id.rich_input_btn_image).performClick();
        ViewGroup cells = (ViewGroup) ((ViewGroup) pub.findViewById(R.id.rich_input_image_selector)).getChildAt(0);
        cells.getChildAt(cells.getChildCount() - 1).performClick();
        Intent pick = shadowOf(pub).getNextStartedActivity();
        // Writes a real 40×30 PNG, so the upload and the later size check have genuine pixels.
        File pic = File.createTempFile("sign", ".png");
        Files.write(pic.toPath(), MediaApi.png(40, 30, 0x3366cc));
        ArrayList<String> pics = new ArrayList<>(Collections.singletonList(pic.getPath()));
        // Delivers the picker's result in the shape MultiImageSelectorActivity returns: a string
        // list under EXTRA_RESULT.
        shadowOf(pub).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, pics));
        // a voice clip held for a second (the host's recorder writes no file: the test puts the sound where it recorded)
        pub.findViewById(R.id.rich_input_btn_voice).performClick();
        View hold = pub.findViewById(R.id.rich_input_voice_btn_voice);
        // ACTION_DOWN starts recording. The wait on VoiceManager's private mRecorder field
        // confirms the recorder was created before time is counted.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        await(() -> ReflectionHelpers.getField(VoiceManager.getInstance(), "mRecorder") != null);
        // A real sleep of 1100 ms, so the recorded length rounds to one second and the label reads
        // 1".
        Thread.sleep(1100);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 0, 0, 0));
        await(() -> "1\"".equals(text(pub, R.id.rich_input_voice_text)));
        // Writes eight bytes at the selector's mRecordPath, so the clip sent with the question is
        // a non-empty file.
        Files.write(new File((String) ReflectionHelpers.getField(pub.findViewById(R.id.rich_input_voice_selector), "mRecordPath")).toPath(),
                new byte[]{1, 2, 3, 4, 5, 6, 7, 8});

        // The second send carries text, one picture and the clip, so it must go through and finish
        // the screen.
        pub.findViewById(R.id.nav_right_btn).performClick();
        await(pub::isFinishing);
        // The store record is found by the asker's id, and its picture count and voiceLen must
        // match what was attached.
        JsonObject q = server.store().where("questions", x -> me.get("id").getAsString().equals(x.get("userId").getAsString())).get(0);
        assertEquals("裕华路限号吗？", q.get("content").getAsString());
        assertEquals(1, q.getAsJsonArray("pic").size());
        assertEquals("1", q.getAsJsonObject("audio").get("voiceLen").getAsString());

        // back on the FAQ tab the list is reloaded with the question on top
        shadowOf(faq).receiveResult(pubIt, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());
        ListView list = fragment(faq, FaqListFragment.class).getView().findViewById(R.id.telbefen_lv);
        // Waits until the first data row is the new question, so the reload has put it on top.
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && "裕华路限号吗？".equals(((Question) list.getAdapter().getItem(list.getHeaderViewsCount())).content));
        // the question's page shows its picture at its size; a tap opens the picture browser
        NewAnswerDetail detail = openQuestion(q.get("id").getAsString());
        View image = ((GridView) detail.findViewById(R.id.qdh_imgs_gv)).getChildAt(0).findViewById(R.id.image);
        // 40 is the width of the PNG written above, so the picture is laid out at its own pixel
        // width.
        assertEquals(40, image.getLayoutParams().width);
        image.performClick();
        // The started intent's component must be the picture browser.
        assertEquals(UrlPicBrowser.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aQuestionWithoutPicturesStillOffersItsAddress() {
        // Asking needs a logged-in user, so the screen starts in its normal state.
        login("asker");
        // EXTRA_SELECT_IMAGE false must hide the image button while the address row stays visible.
        PubQuestion pub = start(new Intent(RuntimeEnvironment.getApplication(), PubQuestion.class)
                .putExtra(AbsRichInputActivity.EXTRA_SELECT_IMAGE, false));
        assertEquals(View.GONE, pub.findViewById(R.id.rich_input_btn_image).getVisibility());
        assertEquals(View.VISIBLE, pub.findViewById(R.id.rich_input_addr_layout).getVisibility());
    }

    @Test
    public void answerLikeReportAndBefriendTheAsker() {
        JsonObject asker = login("faqasker");
        // The question is asked as faqasker, and the screen is then used as faqhelper, so
        // answering, liking and befriending act on another user's question.
        String qid = ask("二环内哪里能停车？");
        JsonObject me = login("faqhelper");
        NewAnswerDetail detail = openQuestion(qid);
        assertEquals("二环内哪里能停车？", text(detail, R.id.qdh_content_tv));

        EditText input = detail.findViewById(R.id.qst_content_et);
        input.setText("省博物馆地下停车场");
        detail.findViewById(R.id.qst_pub_btn).performClick();
        // Waits for exactly one answer on this question, so the content check below reads the one
        // just posted.
        await(() -> server.store().where("answers", a -> qid.equals(a.get("questionId").getAsString())).size() == 1);
        assertEquals("省博物馆地下停车场", server.store().where("answers", a -> qid.equals(a.get("questionId").getAsString())).get(0).get("content").getAsString());

        // A tap on this view must store one praise record for the question.
        detail.findViewById(R.id.qdh_chan_tv).performClick();
        await(() -> server.store().where("questionPraises", p -> qid.equals(p.get("questionId").getAsString())).size() == 1);

        // the menu: befriend the asker, report the question
        detail.findViewById(R.id.nav_right_btn).performClick();
        // Row 2 of the menu is expected to store a report, and row 0 a friend record.
        menuPick(2);
        // The reports table also holds answer reports, so has() guards against get() returning
        // null for records without questionId.
        await(() -> !server.store().where("reports", x -> x.has("questionId") && qid.equals(x.get("questionId").getAsString())).isEmpty());
        detail.findViewById(R.id.nav_right_btn).performClick();
        menuPick(0);
        // The friend record must go from the current user to the asker.
        await(() -> !server.store().where("friends", f -> me.get("id").getAsString().equals(f.get("userId").getAsString())
                && asker.get("id").getAsString().equals(f.get("friendId").getAsString())).isEmpty());
    }

    /** Opens a question from the FAQ tab's list. */
    static NewAnswerDetail openQuestion(String qid) {
        // Builds a fresh FAQ screen on each call, so state from earlier screens does not matter.
        NewFaqHome faq = Robolectric.buildActivity(NewFaqHome.class).setup().get();
        FaqListFragment questions = fragment(faq, FaqListFragment.class);
        // Waits for the first load before refreshing, so the refresh does not overlap a load still
        // in flight.
        ListView list = rows(questions);
        questions.onRefresh(); // pulled down: the list kept from before may miss the new question
        // The new question must sort first, as the newest. If another question were newer, this
        // wait would not be satisfied.
        await(() -> qid.equals(((Question) list.getAdapter().getItem(list.getHeaderViewsCount())).id));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The detail screen comes from the row tap's intent, so it gets the same extras the app
        // passes.
        NewAnswerDetail detail = start(shadowOf(faq).getNextStartedActivity());
        ListView answers = detail.findViewById(R.id.telbefen_lv);
        // The answer adapter and the question text are both filled before the screen is returned.
        await(() -> answers.getAdapter() != null && ((TextView) detail.findViewById(R.id.qdh_content_tv)).length() > 0);
        return detail;
    }

    /**
     * Every answer stored for the question, across all users.
     */
    static List<JsonObject> answersOf(String qid) {
        return server.store().where("answers", a -> qid.equals(a.get("questionId").getAsString()));
    }

    @Test
    public void deleteMyAnswerAndMyQuestionAndReportAnAnswer() {
        // Two accounts take part: qowner asks, and qanswerer answers and deletes an answer.
        login("qowner");
        String qid = ask("中山路施工到几号？");
        login("qanswerer");
        NewAnswerDetail detail = openQuestion(qid);
        EditText input = detail.findViewById(R.id.qst_content_et);
        for (String a : new String[]{"到月底", "说错了"}) {
            // Each send waits for the count to grow by one before the next, so the two answers are
            // stored in order. For example, 0 to 1, then 1 to 2.
            int n = answersOf(qid).size();
            input.setText(a);
            detail.findViewById(R.id.qst_pub_btn).performClick();
            await(() -> answersOf(qid).size() == n + 1);
        }
        ListView answers = detail.findViewById(R.id.telbefen_lv);
        // Two data rows beyond the headers and footers means both answers are listed.
        await(() -> answers.getAdapter().getCount() == answers.getHeaderViewsCount() + answers.getFooterViewsCount() + 2);
        View mine = answers.getAdapter().getView(answers.getHeaderViewsCount(), null, answers); // newest first
        assertEquals("说错了", ((TextView) mine.findViewById(R.id.ali_content_tv)).getText().toString());
        // The delete link shows on an answer of the current user.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ali_del_tv).getVisibility());
        mine.findViewById(R.id.ali_del_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "OK"
        // Deleting the newer answer leaves only the first one in the store.
        await(() -> answersOf(qid).size() == 1);
        assertEquals("到月底", answersOf(qid).get(0).get("content").getAsString());

        // the asker reports the answer, then deletes the question
        JsonObject owner = login("qowner");
        NewAnswerDetail mineQ = openQuestion(qid);
        // the list's count is the answers', however often the question was opened
        FaqListFragment questions = fragment(Robolectric.buildActivity(NewFaqHome.class).setup().get(), FaqListFragment.class);
        await(() -> !((SwipeRefreshLayout) questions.getView().findViewById(R.id.telbefen_srl)).isRefreshing());
        ListView qs = rows(questions);
        // The question row's reply count must be "1", the one answer left.
        assertEquals("1", ((TextView) qs.getAdapter().getView(qs.getHeaderViewsCount(), null, qs).findViewById(R.id.qli_reply_tv)).getText().toString());
        ListView list = mineQ.findViewById(R.id.telbefen_lv);
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Builds the first answer row's view and opens its more menu, whose dialog item 2 reports.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_more_btn).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // 举报
        // Only one answer remains, so get(0) is the one just reported.
        String answerId = answersOf(qid).get(0).get("id").getAsString();
        // The report must name both the answer and the question owner who made it.
        await(() -> !server.store().where("reports", x -> x.has("answerId") && answerId.equals(x.get("answerId").getAsString())
                && owner.get("id").getAsString().equals(x.get("userId").getAsString())).isEmpty());
        // Confirming deletion must remove the question and every answer stored for it.
        mineQ.findViewById(R.id.qdh_del_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> server.store().find("questions", qid) == null);
        assertTrue(answersOf(qid).isEmpty());
    }

    @Test
    public void aSnapshotOfAQuestionIsAskedWithItsPicture() {
        login("snapper");
        // The question's own author opens it and shares a screenshot of it.
        String qid = ask("这个路口怎么走？");
        NewAnswerDetail detail = openQuestion(qid);
        detail.findViewById(R.id.nav_right_btn).performClick();
        menuPick(1); // 截屏分享
        // Advances the main looper's clock 500 ms, so capture work posted with a delay runs before
        // the editor intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ScreenCapEditActivity editor = start(shadowOf(detail).getNextStartedActivity());
        editor.findViewById(R.id.telbefen__screencap_save).performClick();
        // Gives the save 300 ms of looper time before the next intent is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent it = shadowOf(editor).getNextStartedActivity();
        String snapshot = it.getStringExtra("snapshot_img_path");
        // The editor passes the saved file's path; a non-empty file shows the capture was written.
        assertTrue(new File(snapshot).length() > 0);
        // The same intent opens PubQuestion, whose question must carry that snapshot as its one
        // picture.
        PubQuestion pub = start(it);
        ((EditText) pub.findViewById(R.id.rich_input_editor)).setText("看图，这个路口");
        pub.findViewById(R.id.nav_right_btn).performClick();
        await(pub::isFinishing);
        // The text is unique to this test, so finding the record by content is enough.
        JsonObject q = server.store().where("questions", x -> "看图，这个路口".equals(x.get("content").getAsString())).get(0);
        assertEquals(1, q.getAsJsonArray("pic").size());
    }

    // ---------------------------------------------------------------- 3 radio activities

    /** The FAQ tab's activities list. */
    static ListView activities(NewFaqHome faq) {
        // Clicking the activities tab posts its fragment switch; idle runs it before the fragment
        // is looked up.
        faq.findViewById(R.id.act_tab_tv).performClick();
        idle();
        return rows(fragment(faq, ActListFragment.class));
    }

    /** Taps the card of the named activity and returns the screen it asks for. */
    static Intent openActivity(NewFaqHome faq, ListView list, String name) {
        // Scans every adapter position, headers included. The instanceof check skips any item that
        // is not an ActivityModel.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ActivityModel && name.equals(((ActivityModel) item).title)) {
                // getView builds a fresh row whose card listener starts the screen from faq, so
                // the click needs no attached view.
                list.getAdapter().getView(i, null, list).findViewById(R.id.cv_cv).performClick();
                return shadowOf(faq).getNextStartedActivity();
            }
        }
        // Fails when no row has that exact title.
        throw new AssertionError("no activity " + name);
    }

    static RadioActivityDetail detail(Intent it) {
        RadioActivityDetail d = start(it);
        // Waits for the title, so the screen has its activity data before a test taps sign-up.
        await(() -> text(d, R.id.act_title_tv).length() > 0);
        return d;
    }

    static JsonObject enrollment(String activityId, JsonObject user) {
        // Matches the activity id and the user id and returns the first record, or null when there
        // is none.
        List<JsonObject> e = server.store().where("enrollments", x -> activityId.equals(x.get("activityId").getAsString())
                && user.get("id").getAsString().equals(x.get("userId").getAsString()));
        return e.isEmpty() ? null : e.get(0);
    }

    /** Answers the contact dialog that signing up asks. */
    static void giveMobile(String mobile) {
        // Assumes the last dialog shown is the sign-up contact dialog holding the phone field.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.apdv_phone_et)).setText(mobile);
        // The positive button submits the number.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Presses the positive button of whatever dialog was shown last.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signUpOnceCancelAndConfirmAnActivity() {
        JsonObject me = login("actfan");
        NewFaqHome faq = Robolectric.buildActivity(NewFaqHome.class).setup().get();
        ListView list = activities(faq);
        // Takes the activity under this title; its enrollment is looked up below as activity id 1.
        Intent it = openActivity(faq, list, "夏日自驾游报名");
        // Two screens from the same intent. stale keeps the state from before sign-up, so its
        // button still offers sign-up after first has used it.
        RadioActivityDetail first = detail(it), stale = detail(it);

        first.findViewById(R.id.sign_btn).performClick();
        giveMobile("13812345678");
        await(() -> enrollment("1", me) != null);
        // The stored status is compared as the store's number, 2 right after sign-up.
        assertEquals(2, enrollment("1", me).get("status").getAsInt());
        // The button label switches once the screen has learned of the enrollment.
        await(() -> "取消报名".equals(text(first, R.id.sign_btn)));
        // a second sign-up (from a screen opened before) is refused
        stale.findViewById(R.id.sign_btn).performClick();
        giveMobile("13812345678");
        await(() -> "你已经报过名了".equals(ShadowToast.getTextOfLatestToast()));
        // The refused attempt adds no record, so the user holds exactly one enrollment.
        assertEquals(1, server.store().where("enrollments", x -> me.get("id").getAsString().equals(x.get("userId").getAsString())).size());

        // The same button now cancels after confirmation. The record stays, and its status changes
        // to 1.
        first.findViewById(R.id.sign_btn).performClick();
        confirm(); // 要取消报名吗？
        await(() -> enrollment("1", me).get("status").getAsInt() == 1);

        // an activity that accepts at once asks to confirm the place
        RadioActivityDetail check = detail(openActivity(faq, list, "免费汽车安全检测"));
        check.findViewById(R.id.sign_btn).performClick();
        giveMobile("13812345678");
        // This activity's enrollment, looked up as id 2, must reach status 3 straight after
        // sign-up.
        await(() -> enrollment("2", me) != null && enrollment("2", me).get("status").getAsInt() == 3);
        // A freshly opened screen must offer the confirm label. Confirming moves the status to 5.
        RadioActivityDetail again = detail(openActivity(faq, list, "免费汽车安全检测"));
        assertEquals("确定参加", text(again, R.id.sign_btn));
        again.findViewById(R.id.sign_btn).performClick();
        confirm(); // 确定参加报名吗？
        await(() -> enrollment("2", me).get("status").getAsInt() == 5);
    }

    @Test
    public void anEndedActivitysPageAndASignUpPageCallingTheApp() throws Exception {
        JsonObject me = login("webfan");
        NewFaqHome faq = Robolectric.buildActivity(NewFaqHome.class).setup().get();
        // The card of this activity opens ActivityWeb rather than the detail screen, since start
        // follows the intent's component.
        ActivityWeb album = start(openActivity(faq, activities(faq), "春季交通安全知识竞赛"));
        WebView web = album.findViewById(R.id.telbefen_webview);
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("活动已结束，感谢参与。"));

        // a sign-up page's button calls demo.clickOnAndroid(activity, user)
        String page = fetch("http://api.carradio.example:81/v33/Activity/DetailNew/?id=1&userId=" + me.get("id").getAsString()
                + "&uid=" + me.get("id").getAsString());
        // Captures the two integer arguments of the first clickOnAndroid call in the page.
        java.util.regex.Matcher call = java.util.regex.Pattern.compile("demo\\.clickOnAndroid\\((\\d+),(\\d+)\\)").matcher(page);
        assertTrue(call.find());
        // The object the app registered on the WebView under the name "demo".
        Object demo = shadowOf(web).getJavascriptInterface("demo");
        // Found by reflection and made accessible, so it can be called whatever its declared
        // access.
        java.lang.reflect.Method click = demo.getClass().getDeclaredMethod("clickOnAndroid", int.class, int.class);
        click.setAccessible(true);
        click.invoke(demo, Integer.parseInt(call.group(1)), Integer.parseInt(call.group(2)));
        // Runs whatever the call posted to the main looper, so the phone dialog is showing before
        // giveMobile answers it.
        idle();
        giveMobile("13912345678");
        await(() -> enrollment("1", me) != null);
        // The enrollment must keep the number typed in the dialog.
        assertEquals("13912345678", enrollment("1", me).get("mobile").getAsString());
    }

    /** A tap on an activity's picture, where the last picture has no link, leaves the pager all its pages. */
    @Test
    public void anActivitysPicturesPageOnAfterATap() {
        login("actfan");
        JsonArray pics = new JsonArray();
        // Three picture entries; the last has an empty url.
        for (String p : new String[]{"act_1", "act_1", ""}) pics.add(Store.obj("pic_url", p));
        // The activity is added straight to the store, so the test controls its picture list.
        JsonObject a = server.store().add("activities", Store.obj("name", "车友摄影展", "address", "市广播大厦", "number", "20",
                "date", "2024-09-01 09:00", "end", "2099-09-01", "autoApprove", 0, "hits", 0, "content", "车友拍的城市道路", "pic", pics));
        // The finally block removes the activity, so later tests listing activities never see it.
        try {
            // The id is passed as an int extra, as the screen expects.
            RadioActivityDetail d = detail(new Intent(RuntimeEnvironment.getApplication(), RadioActivityDetail.class)
                    .putExtra("id", a.get("id").getAsInt()));
            ViewPager pager = d.findViewById(R.id.adv_vp);
            await(() -> pager.getChildCount() > 0);
            // The first page's tap starts the browser with two images: the entries with a url, not
            // the empty third. For example, 3 entries minus 1 empty gives 2.
            pager.getChildAt(0).performClick();
            assertEquals(2, ((List<?>) shadowOf(d).getNextStartedActivity().getSerializableExtra("ImageInfoModelList")).size());
            // After moving to the third page and idling, the adapter must still report 3 pages.
            pager.setCurrentItem(2);
            idle();
            assertEquals(3, pager.getAdapter().getCount());
        } finally {
            server.store().table("activities").remove(a);
        }
    }

    // ---------------------------------------------------------------- 4 circles

    /** Plays the gallery (a picked picture file), then the crop app, which writes the picture where the app asked it to. */
    static void pickPhoto(Activity a) throws Exception {
        // The first started intent is the gallery request; a file URI to a 60×60 PNG answers it.
        Intent gallery = shadowOf(a).getNextStartedActivity();
        File picked = File.createTempFile("logo", ".png");
        Files.write(picked.toPath(), MediaApi.png(60, 60, 0x2288aa));
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop intent exists only after the gallery result is delivered, so the order of these
        // steps matters.
        Intent crop = shadowOf(a).getNextStartedActivity();
        Uri out = crop.getParcelableExtra("output");
        // The picture is written at the crop intent's output path, where the app will read it.
        Files.write(new File(out.getPath()).toPath(), MediaApi.png(60, 60, 0x2288aa));
        // RESULT_OK with an empty intent, since the picture is already at the output path.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /**
     * Every post stored for the circle, across all users.
     */
    static List<JsonObject> postsOf(String circleId) {
        return server.store().where("circlePosts", x -> circleId.equals(x.get("circleId").getAsString()));
    }

    @Test
    public void newCircleAndItsPosts() throws Exception {
        JsonObject me = login("circlemaker");
        NewCircle create = newCircleForm("二环通勤车友圈");
        create.findViewById(R.id.nav_right_btn).performClick();
        // Waits for the circle record, then checks its owner and that its logo names stored media.
        await(() -> !server.store().where("circles", c -> "二环通勤车友圈".equals(c.get("name").getAsString())).isEmpty());
        JsonObject circle = server.store().where("circles", c -> "二环通勤车友圈".equals(c.get("name").getAsString())).get(0);
        String circleId = circle.get("id").getAsString();
        assertEquals(me.get("id").getAsString(), circle.get("ownerId").getAsString());
        assertTrue(server.store().hasMedia(circle.get("logo").getAsString()));

        // The next screen starts only after the create response, so the intent is polled inside
        // await. Each call consumes it, which is why it is kept in the holder rather than fetched
        // again.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(create).getNextStartedActivity()) != null);
        Intent it = next[0];
        assertEquals(circleId, it.getStringExtra("circleId"));
        CirclePosts posts = start(it);
        ((EditText) posts.findViewById(R.id.qst_content_et)).setText("早上二环东路很顺");
        posts.findViewById(R.id.qst_pub_btn).performClick();
        // Exactly one post shows the send reached the store.
        await(() -> postsOf(circleId).size() == 1);
        ListView list = posts.findViewById(R.id.telbefen_lv);
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // trim() because the row's text may carry surrounding whitespace.
        assertEquals("早上二环东路很顺", ((TextView) row.findViewById(R.id.qli_content_tv)).getText().toString().trim());
        row.findViewById(R.id.qli_delete_tv).performClick();
        confirm(); // 确定删除吗？
        // Confirming the delete must leave the circle with no posts.
        await(() -> postsOf(circleId).isEmpty());
    }

    @Test
    public void joinACircleFromACarFriendsProfileSearchAndHotCircles() {
        // The host is created in the store without logging in, and the circle is added with an
        // empty logo.
        JsonObject owner = server.store().newUser("circlehost", "pw123456");
        JsonObject circle = server.store().add("circles", Store.obj("name", "裕华路车友会", "ownerId", owner.get("id").getAsString(), "logo", ""));
        String circleId = circle.get("id").getAsString();
        JsonObject me = login("circleguest");
        // Opens the host's profile with the host id as an int extra.
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), CarFriendDetail.class).putExtra("car_friend_id", owner.get("id").getAsInt());
        CarFriendDetail friend = start(profile);
        TextView circleTv = friend.findViewById(R.id.circle_content);
        // The profile must show the host's circle, and tapping it opens the circle's page.
        await(() -> "裕华路车友会".equals(circleTv.getText().toString()));
        circleTv.performClick();
        CircleDetailDataActivity detail = start(shadowOf(friend).getNextStartedActivity());
        await(() -> "裕华路车友会".equals(text(detail, R.id.circle_name_tv)));
        assertEquals("circlehost", text(detail, R.id.circle_userName_tv));
        // The member count reads 1 before the guest joins, and the members list shows the host.
        assertEquals("1", text(detail, R.id.circle_user_count_tv));

        // its members
        detail.findViewById(R.id.head_list_ll).performClick();
        CircleFriends members = start(shadowOf(detail).getNextStartedActivity());
        ListView memberList = members.findViewById(R.id.telbefen_lv);
        await(() -> memberList.getAdapter().getCount() > memberList.getHeaderViewsCount() + memberList.getFooterViewsCount());
        assertEquals("circlehost", ((TextView) memberList.getAdapter().getView(memberList.getHeaderViewsCount(), null, memberList)
                .findViewById(R.id.cfli_mid_tv)).getText().toString());

        // join: my circles open, with the circle's posts one tap away
        detail.findViewById(R.id.bottom_ll).performClick();
        Intent[] mine = new Intent[1];
        await(() -> (mine[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(1, server.store().where("circleUsers", m -> circleId.equals(m.get("circleId").getAsString())
                && me.get("id").getAsString().equals(m.get("userId").getAsString())).size());
        MyCircles myCircles = start(mine[0]);
        ListView myList = myCircles.findViewById(R.id.telbefen_lv);
        await(() -> myList.getAdapter().getCount() > myList.getHeaderViewsCount() + myList.getFooterViewsCount());
        // The first row of my circles must lead to the posts of this circle.
        myList.performItemClick(null, myList.getHeaderViewsCount(), 0);
        Intent postsIt = shadowOf(myCircles).getNextStartedActivity();
        assertEquals(circleId, postsIt.getStringExtra("circleId"));
        // Added before the posts screen opens, so the first load includes it. JsonParser parses
        // leniently, which allows the unquoted keys and single quotes.
        server.store().add("circlePosts", Store.obj("circleId", circleId, "userId", owner.get("id").getAsString(), "content", "三张路况",
                "pic", new JsonParser().parse("[{pic_url:'r1'},{pic_url:'r2'},{pic_url:'r3'}]")));
        CirclePosts posts = start(postsIt);
        // the host's post of three pictures: tapping the third opens the picture browser at it
        ListView postList = posts.findViewById(R.id.telbefen_lv);
        await(() -> postList.getAdapter().getCount() > postList.getHeaderViewsCount() + postList.getFooterViewsCount());
        GridView pictures = postList.getAdapter().getView(postList.getHeaderViewsCount(), null, postList).findViewById(R.id.qli_imgs_gv);
        assertEquals(3, pictures.getAdapter().getCount());
        // Index 2 is the third picture, and the browser intent must start at position 2.
        pictures.getAdapter().getView(2, null, pictures).findViewById(R.id.image).performClick();
        assertEquals(2, shadowOf(posts).getNextStartedActivity().getIntExtra("position", -1));
        ((EditText) posts.findViewById(R.id.qst_content_et)).setText("新人报到");
        posts.findViewById(R.id.qst_pub_btn).performClick();
        // Two posts: the host's and the guest's new one.
        await(() -> postsOf(circleId).size() == 2);

        // search by name, and the hot circles, both lead to a circle's page
        CircleSearchActivity search = Robolectric.buildActivity(CircleSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_et)).setText("裕华");
        ViewGroup screen = (ViewGroup) search.findViewById(R.id.search_et).getParent(); // its own list, not a tab's
        // Scans the search field's siblings for the refresh layout, so a list with the same id
        // inside a tab fragment is not taken.
        ListView found = null;
        for (int i = 0; i < screen.getChildCount(); i++)
            if (screen.getChildAt(i).getId() == R.id.telbefen_srl) found = screen.getChildAt(i).findViewById(R.id.telbefen_lv);
        // An effectively final copy, so the await lambda can read it.
        ListView results = found;
        await(() -> results.getAdapter().getCount() > results.getHeaderViewsCount() + results.getFooterViewsCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.telbefen_srl).getVisibility());
        results.performItemClick(null, results.getHeaderViewsCount(), 0);
        // A search result must open a circle's page with this circle's id.
        assertEquals(circleId, shadowOf(search).getNextStartedActivity().getStringExtra("circleId"));
        // The top-circles tab posts its fragment switch; idle runs it before the lookup.
        search.findViewById(R.id.indicator_top_tv).performClick();
        idle();
        ListView hot = rows(fragment(search, TopCircleFragment.class));
        hot.performItemClick(null, hot.getHeaderViewsCount(), 0);
        // A hot-circle row must open the circle detail screen.
        assertEquals(CircleDetailDataActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCircleWhoseNameIsTakenLeavesTheFormToTryAgain() throws Exception {
        JsonObject owner = server.store().newUser("circlefirst", "pw123456");
        // A circle with the same name exists before the form is sent.
        server.store().add("circles", Store.obj("name", "槐安路车友会", "ownerId", owner.get("id").getAsString(), "logo", ""));
        login("circlesecond");
        NewCircle create = newCircleForm("槐安路车友会");
        create.findViewById(R.id.nav_right_btn).performClick();
        await(() -> "圈子名称已存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the duplicate-name toast, the last dialog must be closed and the send button
        // enabled again, so the form can be retried.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(create.findViewById(R.id.nav_right_btn).isEnabled());
    }

    @Test
    public void anEmptyCirclePostIsRefusedWithoutAStuckSpinner() {
        // The poster owns the circle added next.
        JsonObject owner = login("emptyposter");
        JsonObject circle = server.store().add("circles", Store.obj("name", "东二环车友会", "ownerId", owner.get("id").getAsString(), "logo", ""));
        CirclePosts posts = start(new Intent(RuntimeEnvironment.getApplication(), CirclePosts.class)
                .putExtra("circleId", circle.get("id").getAsString()).putExtra("name", "东二环车友会"));
        // Sending an empty post must toast and leave the progress dialog hidden.
        posts.findViewById(R.id.qst_pub_btn).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(posts.postDataPgb.isShowing());
    }

    @Test
    public void refreshingACarFriendsQuestionsKeepsTheNewest() {
        // The question is asked by the same user whose list is opened.
        JsonObject me = login("quesrefresher");
        ask("建设路今天限行吗？");
        CarFriendQuesList questions = start(new Intent(RuntimeEnvironment.getApplication(), CarFriendQuesList.class)
                .putExtra("userId", me.get("id").getAsString()));
        ListView list = questions.findViewById(R.id.telbefen_lv);
        SwipeRefreshLayout pull = questions.findViewById(R.id.telbefen_srl);
        // Waits for exactly one data row and for the first refresh to end.
        await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1 && !pull.isRefreshing());
        questions.onRefresh(); // pulled down
        await(() -> !pull.isRefreshing());
        // After a pull the count must be unchanged. For example, with one header and one footer it
        // stays 3 rather than growing to 4, so the refresh replaces the rows instead of appending
        // them.
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount() + 1, list.getAdapter().getCount());
        assertEquals("建设路今天限行吗？", ((Question) list.getAdapter().getItem(list.getHeaderViewsCount())).content);
    }

    /** NewCircle with the name typed and a logo picked from the phone's album (a phone with its SD card in). */
    static NewCircle newCircleForm(String name) throws Exception {
        // Set before the screen is built, so the form sees mounted storage from its start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NewCircle create = Robolectric.buildActivity(NewCircle.class).setup().get();
        ((EditText) create.findViewById(R.id.circle_name_et)).setText(name);
        create.findViewById(R.id.circle_avatar_iv).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 手机相册
        // Delivers the gallery and crop results, so the form holds a logo before the caller sends
        // it.
        pickPhoto(create);
        return create;
    }

    /** Picks a row of the RightNavPopupMenu last shown. */
    static void menuPick(int position) {
        // The popup window the application shadow recorded last.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Clicks the row using the same number for both position and id.
        find(w.getContentView(), ListView.class).performItemClick(null, position, position);
    }

    /**
     * Depth-first search that returns the view itself when it matches, else the first match among
     * its children in order, else null.
     */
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
}
