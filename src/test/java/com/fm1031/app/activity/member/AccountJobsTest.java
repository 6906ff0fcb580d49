/*
 * Drives the app's real activities under Robolectric against a stub HTTP server and checks
 * start-up ads, push routing, login, registration, password recovery, phone and car binding, and
 * profile editing end to end. One StubServer serves the whole class. Tests seed its store
 * (newUser, extra fields) and read it back afterwards (tokens, SMS codes, saved fields). The
 * MobileUser singleton, the KV preferences and the IM connection carry over between tests, so the
 * account tests begin with loggedOut() or login(). Screens are chained by building the next
 * activity from the intent its predecessor's shadow recorded, and results travel back through
 * receiveResult (back, pickCity).
 */
package com.fm1031.app.activity.member;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletor.app.R;
import com.bravalor.czfw.app.AppTestSupport;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.MainActivity;
import com.fm1031.app.activity.Splash;
import com.fm1031.app.activity.member.my.AddCarNum;
import com.fm1031.app.activity.member.my.BindFirstCar;
import com.fm1031.app.activity.member.my.BindPhone;
import com.fm1031.app.activity.member.my.BindVcodeCheck;
import com.fm1031.app.activity.member.my.SwitchCarNum;
import com.fm1031.app.activity.member.my.VerificationCodeCheck;
import com.fm1031.app.activity.setting.ReSetPwd;
import com.fm1031.app.activity.setting.Setting;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.activity.web.PushNoticeDetailWeb;
import com.fm1031.app.activity.web.SplashAdWeb;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.obrinex.lib_eco_im.client.IM;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static com.bravalor.czfw.app.AppTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, push, account and settings jobs, from the app's own screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Shared by every test. The store's user records come back as JsonObjects that the tests both
     * read after the app acts and write into (mobile, signature) to change what the server answers
     * later. Each test therefore uses its own user names, so records from one test never collide
     * with another's.
     */
    static StubServer server;

    @BeforeClass
    public static void up() {
        // Runs before any activity is built, so library loading during app start-up goes through
        // SoLoader's test mode instead of native libraries on the JVM.
        com.facebook.soloader.SoLoader.setInTestMode();
        // Taken once for the class, not per test, so everything put in the store persists across
        // test methods.
        server = AppTestSupport.servers();
    }

    /** The host's part: the storage is mounted. */
    @Before
    public void host() {
        // Runs before each test so code that checks Environment.getExternalStorageState finds
        // storage mounted, for example the recorder files and picture files the profile tests
        // write.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Depth-first, pre-order search that returns the first view, starting with v itself, that is
     * an instance of type, or null when the subtree has none. Tests use it to reach a layout
     * through its first ImageView or to get a ListView whose id they don't look up.
     */
    static <T extends View> T find(View v, Class<T> type) {
        // A match on the root wins before any child is visited, so asking for ViewGroup returns v
        // itself whenever v is a ViewGroup.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The first child subtree with a match ends the loop, so earlier siblings take
                // precedence over later ones at any depth.
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The splash ad is fetched and cached, shown on the next start, and a tap opens its page. */
    @Test
    public void splashAdIsCachedShownAndOpened() {
        // The guide key is set and committed before Splash is built, the same setup
        // pushOpensItsScreen uses before its Splash.
        KV.put("v_1_guide", false);
        KV.commit();
        Splash first = Robolectric.buildActivity(Splash.class).setup().get();
        // The first start fetches the ad and stores it under this key. The test waits for that
        // before looking, because the next start reads the ad from this cache.
        await(() -> KV.getString("splash_ad_info_v3", null) != null);
        // The parent of the first ImageView is the splash's layout. A single child there means the
        // first start added no ad view, since nothing was cached when it began.
        ViewGroup firstRoot = (ViewGroup) find(first.getWindow().getDecorView(), ImageView.class).getParent();
        assertEquals(1, firstRoot.getChildCount()); // nothing cached yet: the logo only

        // A second start in the same process finds the cached ad info and adds the ad view after
        // the logo.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ViewGroup root = (ViewGroup) find(splash.getWindow().getDecorView(), ImageView.class).getParent();
        View ad = root.getChildAt(1); // after the bottom logo
        assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) ad).getScaleType());
        // The click is recorded by the activity's shadow, not run, so the started intent can be
        // read right after it.
        ad.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashAdWeb.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.carservice.example:81/t/down/fm103/ad1.html", next.getStringExtra("cur_url"));
    }

    /** A tapped push goes through Splash when the app is closed, and straight to its screen when it runs. */
    @Test
    public void pushOpensItsScreen() {
        KV.put("v_1_guide", false);
        KV.commit();
        // Removing MainActivity from the app manager makes the app count as closed, which is the
        // case where a push must go through Splash.
        BaseApp.mApp.getAppManager().removeActivity(MainActivity.TAG);
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // JPush's extra payload as JSON. Type 1 with id 1 is expected to reach the notice screen
        // with notice_id 1.
        push.putExtra("cn.jpush.android.EXTRA", "{\"type\":1,\"id\":1}");
        app.sendBroadcast(push);
        // The broadcast's receiver runs on the main looper, so the queue is drained before reading
        // what the application started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toSplash = shadowOf(app).getNextStartedActivity();
        assertNotNull(toSplash);
        assertEquals(Splash.class.getName(), toSplash.getComponent().getClassName());

        Splash splash = Robolectric.buildActivity(Splash.class, toSplash).setup().get();
        // Advances the main looper clock by 3.6 s so the splash's delayed forward runs and starts
        // the notice screen chosen from the intent Splash was built with.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        Intent notice = shadowOf(splash).getNextStartedActivity();
        assertEquals(PushNoticeDetailWeb.class.getName(), notice.getComponent().getClassName());
        assertEquals(1, notice.getIntExtra("notice_id", 0));

        // A built MainActivity makes the app count as running, so the second push should skip
        // Splash.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Type 12 carries a URL in data, which is expected to open AdWebDetail with that URL as
        // cur_url.
        push.putExtra("cn.jpush.android.EXTRA", "{\"type\":12,\"data\":\"http://www.carservice.example:81/t/down/fm103/ad1.html\"}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent direct = shadowOf(app).getNextStartedActivity();
        // Intents recorded on the application are consumed in order until AdWebDetail turns up. If
        // it never does, direct ends as null and the assertion below fails.
        while (direct != null && !AdWebDetail.class.getName().equals(direct.getComponent().getClassName())) {
            direct = shadowOf(app).getNextStartedActivity(); // the tabs MainActivity starts come first
        }
        assertNotNull(direct);
        assertEquals("http://www.carservice.example:81/t/down/fm103/ad1.html", direct.getStringExtra("cur_url"));
    }

    /** A user the app does not remember (nothing in memory or in KV, no chat left connected by an earlier test). */
    static void loggedOut() {
        // Clears the in-memory user, the saved user cache and the chat connection, the three
        // places a previous test can leave a signed-in user.
        MobileUser.getInstance().clean();
        UserUtil.clearUserCache();
        IM.getInstance().disconnect(true);
    }

    /** The chat is connected as the user, and his profile (a request that needs his token) shows his name. */
    static MyPersonInfo signedIn(int id, String name) {
        // The chat connects only after login, so waiting here also proves the login reached IM
        // with the right user id.
        await(() -> IM.getInstance().isConnected());
        assertEquals(id, IM.getInstance().getUser().getId());
        // The profile screen loads the user from the server, so the name appearing in
        // username_Content shows an authenticated request succeeded. The activity is returned so
        // callers can keep editing it.
        MyPersonInfo info = Robolectric.buildActivity(MyPersonInfo.class).setup().get();
        await(() -> name.equals(((TextView) info.findViewById(R.id.username_Content)).getText().toString()));
        return info;
    }

    /**
     * The My tab asks for login; a wrong password shows the server's message; signing in connects the chat; the
     * next start logs in by itself; Setting logs out; the next user signing in sees and edits his own profile.
     */
    @Test
    public void loginAutoLoginAndLogout() {
        // The returned record's id is what MobileUser.id must equal once the app has signed in.
        JsonObject u = server.store().newUser("zhanglu", "pass1234");
        int id = u.get("id").getAsInt();
        loggedOut();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the My tab while logged out is expected to start Login instead of showing the
        // tab.
        main.findViewById(R.id.myself_tab_rb).performClick();
        Intent toLogin = shadowOf((android.app.Activity) main).getNextStartedActivity();
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());

        Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.lgn_user_name_tv)).setText("zhanglu");
        ((EditText) login.findViewById(R.id.lgn_pwd_et)).setText("pass9999");
        // nav_right_btn is the submit button on each form screen these tests drive.
        login.findViewById(R.id.nav_right_btn).performClick();
        // String.valueOf turns a missing toast into the text "null", so the wait keeps going
        // instead of throwing until the server's message shows.
        await(() -> "密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserUtil.isUserLogin());

        ((EditText) login.findViewById(R.id.lgn_pwd_et)).setText("pass1234");
        login.findViewById(R.id.nav_right_btn).performClick();
        // MobileUser.id is set only on success, and Login is expected to finish itself afterwards.
        await(() -> MobileUser.getInstance().id == id);
        assertTrue(login.isFinishing());
        signedIn(id, "zhanglu");

        // the next start: the app forgot the user in memory, the splash logs in with what Login kept
        MobileUser.getInstance().clean();
        // Only memory was cleared, so this Splash has to sign in from the credentials Login saved
        // in KV.
        Robolectric.buildActivity(Splash.class).setup();
        await(() -> MobileUser.getInstance().id == id);
        // The app's token must equal the one the server issued for this user.
        assertEquals(server.store().tokenOf(id), BaseApp.mApp.getToken());

        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        Button exit = setting.findViewById(R.id.set_exit_btn);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advances the looper clock by 1.1 s so delayed logout steps run before the login state
        // and the saved password are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(UserUtil.isUserLogin());
        // Logout clears the saved password, so a later Splash has nothing to auto-login with.
        assertEquals("", KV.getString("password", ""));

        JsonObject v = server.store().newUser("lishan", "pass5678");
        Login second = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) second.findViewById(R.id.lgn_user_name_tv)).setText("lishan");
        ((EditText) second.findViewById(R.id.lgn_pwd_et)).setText("pass5678");
        second.findViewById(R.id.nav_right_btn).performClick();
        // The second login reuses the existing process state, so seeing lishan's name proves the
        // first user's data was replaced.
        MyPersonInfo info = signedIn(v.get("id").getAsInt(), "lishan");
        info.findViewById(R.id.personal_signature_tv).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(info).getNextStartedActivityForResult();
        ResetSignature rs = Robolectric.buildActivity(ResetSignature.class, ask.intent).setup().get();
        ((EditText) rs.findViewById(R.id.ruv_user_name_et)).setText("新用户的签名");
        rs.findViewById(R.id.nav_right_btn).performClick();
        // The signature screen's result is passed back to the profile, which then sends the new
        // text to the server.
        back(info, ask, rs);
        await(() -> "新用户的签名".equals(v.get("signature").getAsString()));
        // The first user's record keeps its empty signature, so the edit went only to the
        // signed-in user.
        assertEquals("", u.get("signature").getAsString());
    }

    /** Picks a city on CitySelect (the server's list) and hands the result back to the screen that asked. */
    static void pickCity(android.app.Activity from, int child) {
        // Reads the for-result request the previous click made on from, and checks it targets
        // CitySelect.
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CitySelect.class.getName(), ask.intent.getComponent().getClassName());
        CitySelect cities = Robolectric.buildActivity(CitySelect.class, ask.intent).setup().get();
        ExpandableListView list = cities.findViewById(R.id.sct_list_elv);
        // The list is filled from the server, so the adapter appears only after the response; idle
        // then lets the list lay out.
        await(() -> list.getExpandableListAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks flat position 1 + child. child 0 clicks position 1 and child 1 clicks position 2;
        // position 0 is never clicked.
        list.performItemClick(null, 1 + child, 0);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(cities).getResultCode());
        // Passes CitySelect's result code and data to the asking screen as if the system had
        // returned them.
        shadowOf(from).receiveResult(ask.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }

    /** Register from Login with the server's registration code and a chosen city signs in; a taken name fails. */
    @Test
    public void registerWithCity() {
        loggedOut();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.lgn_quick_reg_btn).performClick();
        Intent toReg = shadowOf(login).getNextStartedActivity();
        Register reg = Robolectric.buildActivity(Register.class, toReg).setup().get();
        ((EditText) reg.findViewById(R.id.reg_user_name_tv)).setText("wanglu88");
        ((EditText) reg.findViewById(R.id.reg_pwd_et)).setText("lu654321");
        reg.findViewById(R.id.reg_select_city_btn).performClick();
        // Picking child 1 is expected to show the second city of the server's list in
        // reg_show_city_tv.
        pickCity(reg, 1);
        assertEquals("唐山市", ((TextView) reg.findViewById(R.id.reg_show_city_tv)).getText().toString());
        reg.findViewById(R.id.nav_right_btn).performClick();
        // A non-zero id is the sign that registration went through and the app signed in.
        await(() -> MobileUser.getInstance().id != 0);
        JsonObject u = server.store().userByName("wanglu88");
        assertEquals(u.get("id").getAsInt(), MobileUser.getInstance().id);
        // The server record must hold the code of the picked city, and KV keeps the user name for
        // later auto-login.
        assertEquals("130200", u.get("cityCode").getAsString());
        assertEquals("wanglu88", KV.getString("userName", ""));
        signedIn(u.get("id").getAsInt(), "wanglu88");

        // the same name a second time: the server gives no registration code
        loggedOut();
        Register again = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) again.findViewById(R.id.reg_user_name_tv)).setText("wanglu88");
        ((EditText) again.findViewById(R.id.reg_pwd_et)).setText("lu654321");
        again.findViewById(R.id.reg_select_city_btn).performClick();
        pickCity(again, 0);
        // The server refuses the taken name, so the app shows the failure toast.
        again.findViewById(R.id.nav_right_btn).performClick();
        await(() -> "注册失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The progress dialog must be closed after the failure, and no user is signed in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, MobileUser.getInstance().id);
    }

    /** A password of four characters, which Login's own check accepts, can be sent. */
    @Test
    public void fourCharacterPasswordSignsIn() {
        JsonObject u = server.store().newUser("zhaosi", "ab12");
        loggedOut();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.lgn_user_name_tv)).setText("zhaosi");
        ((EditText) login.findViewById(R.id.lgn_pwd_et)).setText("ab12");
        // The button being enabled shows Login's own input check accepts four characters before
        // anything is sent.
        assertTrue(login.findViewById(R.id.nav_right_btn).isEnabled());
        login.findViewById(R.id.nav_right_btn).performClick();
        await(() -> MobileUser.getInstance().id == u.get("id").getAsInt());
    }

    /** Completing a third-party login (what the sign-in returned) makes an account and logs it in. */
    @Test
    public void thirdPartyLoginCompletion() {
        loggedOut();
        java.util.HashMap<String, String> third = new java.util.HashMap<>();
        third.put("type", "1");
        third.put("usid", "qq-4471");
        third.put("userName", "qq车友");
        third.put("iconURL", "http://q.qlogo.example/4471.png");
        // The third-party profile is saved with savethirdUserInfo and also passed to ThirdAddInfo
        // as the thirdUserInfo extra.
        UserUtil.savethirdUserInfo(third);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ThirdAddInfo.class).putExtra("thirdUserInfo", third);
        ThirdAddInfo add = Robolectric.buildActivity(ThirdAddInfo.class, it).setup().get();
        EditText name = add.findViewById(R.id.name_et);
        // The name field is prefilled from the third-party userName.
        assertEquals("qq车友", name.getText().toString());
        add.findViewById(R.id.submit_btn).performClick();
        // Submitting without a city is refused on the device with the reg_city_null message.
        assertEquals(add.getString(R.string.reg_city_null), ShadowToast.getTextOfLatestToast());

        name.setText("qq车友小李");
        add.findViewById(R.id.city_v).performClick();
        pickCity(add, 0);
        add.findViewById(R.id.submit_btn).performClick();
        await(() -> MobileUser.getInstance().id != 0);
        JsonObject u = server.store().userByName("qq车友小李");
        // The new server record keeps the third-party usid, linking the account to that sign-in.
        assertEquals("qq-4471", u.get("usid").getAsString());
        assertEquals(u.get("id").getAsInt(), MobileUser.getInstance().id);
        assertEquals(server.store().tokenOf(u.get("id").getAsInt()), BaseApp.mApp.getToken());
        // ThirdAddInfo sets RESULT_OK so the screen that opened it can tell the login finished.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    /** Forgot password by SMS code (a wrong code is refused), a new password, then login with it. */
    @Test
    public void forgotPassword() {
        JsonObject u = server.store().newUser("liufang", "oldpass1");
        // Adding the mobile to the live record lets the server find the user by phone number.
        u.addProperty("mobile", "13911112222");
        loggedOut();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.lgn_find_pwd_btn).performClick();
        FindPwdRight find = Robolectric.buildActivity(FindPwdRight.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) find.findViewById(R.id.fpw_user_name_telephoneNumber_right_et)).setText("13911112222");
        find.findViewById(R.id.nav_right_btn).performClick();
        // The code request is asynchronous, so the test waits until the screen has started the
        // next activity.
        await(() -> shadowOf(find).peekNextStartedActivity() != null);
        VerificationCodeCheck check = Robolectric.buildActivity(VerificationCodeCheck.class, shadowOf(find).getNextStartedActivity()).setup().get();
        // The SMS code the server issued for this number is read from the store.
        String code = server.store().smsCode("13911112222");
        EditText codeEt = check.findViewById(R.id.vec_code_et);
        // The wrong code is whichever of 0000 and 1111 differs from the real one. If the real code
        // is 0000, 1111 is sent; otherwise 0000 is sent. Either way it is refused.
        codeEt.setText(code.equals("0000") ? "1111" : "0000");
        check.findViewById(R.id.nav_right_btn).performClick();
        await(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        codeEt.setText(code);
        check.findViewById(R.id.nav_right_btn).performClick();
        await(() -> shadowOf(check).peekNextStartedActivity() != null);

        ReSetPwd reset = Robolectric.buildActivity(ReSetPwd.class, shadowOf(check).getNextStartedActivity()).setup().get();
        ((EditText) reset.findViewById(R.id.set_my_new_pwd_et)).setText("newpass2");
        ((EditText) reset.findViewById(R.id.set_mypsw_confirm_et)).setText("newpass2");
        reset.findViewById(R.id.nav_right_btn).performClick();
        await(() -> shadowOf(reset).peekNextStartedActivity() != null);
        // The server record now holds the new password, before any login with it.
        assertEquals("newpass2", u.get("password").getAsString());

        Login again = Robolectric.buildActivity(Login.class, shadowOf(reset).getNextStartedActivity()).setup().get();
        ((EditText) again.findViewById(R.id.lgn_user_name_tv)).setText("liufang");
        // The Login screen opened after the reset is expected to have the new password filled in.
        assertEquals("newpass2", ((EditText) again.findViewById(R.id.lgn_pwd_et)).getText().toString());
        again.findViewById(R.id.nav_right_btn).performClick();
        await(() -> MobileUser.getInstance().id == u.get("id").getAsInt());
    }

    /** Logs a new user in through the app's own auto-login (as the splash does). */
    static JsonObject login(String name) {
        // Clears any earlier user first, then creates a server user with a fixed password and
        // stores both credentials in KV. It commits them, because autoLogin reads them from there.
        // It returns the live record once MobileUser has the new id.
        loggedOut();
        JsonObject u = server.store().newUser(name, "pw123456");
        int id = u.get("id").getAsInt();
        KV.put("userName", name);
        KV.put("password", "pw123456");
        KV.commit();
        UserHelper.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        await(() -> MobileUser.getInstance().id == id);
        return u;
    }

    /** The message of the dialog in front. */
    static String dialogMessage() {
        // Reads the message of the most recent AlertDialog through its shadow, so the value is the
        // text the dialog was given.
        return shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Bind a phone from the profile with the SMS code (a wrong code is refused). */
    @Test
    public void bindPhone() {
        JsonObject u = login("chenbind");
        MyPersonInfo info = Robolectric.buildActivity(MyPersonInfo.class).setup().get();
        TextView phone = info.findViewById(R.id.phonenumberContent);
        // Before binding, the profile's phone field shows its unbound text.
        await(() -> "未绑定".equals(phone.getText().toString()));
        phone.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult toBind = shadowOf(info).getNextStartedActivityForResult();
        BindPhone bind = Robolectric.buildActivity(BindPhone.class, toBind.intent).setup().get();
        ((EditText) bind.findViewById(R.id.cod_phone_et)).setText("13822223333");
        bind.findViewById(R.id.nav_right_btn).performClick();
        // BindPhone sends the number to the server first and only then starts the code screen for
        // a result.
        await(() -> shadowOf(bind).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult toCheck = shadowOf(bind).getNextStartedActivityForResult();
        BindVcodeCheck check = Robolectric.buildActivity(BindVcodeCheck.class, toCheck.intent).setup().get();
        String code = server.store().smsCode("13822223333");
        EditText codeEt = check.findViewById(R.id.vec_code_et);
        codeEt.setText(code.equals("0000") ? "1111" : "0000");
        check.findViewById(R.id.nav_right_btn).performClick();
        await(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        codeEt.setText(code);
        check.findViewById(R.id.nav_right_btn).performClick();
        // The code screen finishes itself after a successful check.
        await(check::isFinishing);
        assertEquals("13822223333", u.get("mobile").getAsString());
        // The bound phone is stored on the server and the in-memory user's vipState becomes 1.
        assertEquals(1, MobileUser.getInstance().vipState);

        // Results are passed back in order: the check's result to BindPhone, which finishes, then
        // BindPhone's result to the profile, which shows the new number.
        shadowOf(bind).receiveResult(toCheck.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        assertTrue(bind.isFinishing());
        shadowOf(info).receiveResult(toBind.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("13822223333", phone.getText().toString());
    }

    /** A feature that needs a car asks to bind one; a wrong engine number is refused; a second car becomes the default. */
    @Test
    public void bindCars() {
        JsonObject u = login("zhaocar");
        // A plain activity is enough to host the car check, since userLimitVertify only needs an
        // activity to start from.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // With no car, the check returns false and starts BindFirstCar.
        assertFalse(UserUtil.userLimitVertify(host));
        BindFirstCar bind = Robolectric.buildActivity(BindFirstCar.class, shadowOf(host).getNextStartedActivity()).setup().get();
        EditText plate = bind.findViewById(R.id.cdn_car_num_tv), engine = bind.findViewById(R.id.cdn_car_engine_et);
        plate.setText("b7k520");
        engine.setText("1234");
        bind.findViewById(R.id.nav_right_btn).performClick();
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        // The refused engine number shows this dialog message, and no screen is started.
        assertEquals(bind.getString(R.string.au_dialog_content_txt), dialogMessage());
        // The dismissed dialog stays the latest one, so later lookups still find this instance.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        engine.setText("0931");
        bind.findViewById(R.id.nav_right_btn).performClick();
        await(() -> shadowOf(bind).peekNextStartedActivity() != null);
        // The plate typed in lower case is stored upper-cased with the prefix, both in memory and
        // in the server's carNo1.
        assertEquals("鲁B7K520", MobileUser.getInstance().carNo);
        assertEquals("鲁B7K520", u.get("carNo1").getAsString());
        // With a car bound, the same check now passes.
        assertTrue(UserUtil.userLimitVertify(host));

        SwitchCarNum cars = Robolectric.buildActivity(SwitchCarNum.class, shadowOf(bind).getNextStartedActivity()).setup().get();
        // SwitchCarNum shows the first car in slot one; tapping the empty second slot opens
        // AddCarNum.
        assertEquals("鲁B7K520", ((TextView) cars.findViewById(R.id.scn_car_one_tv)).getText().toString());
        cars.findViewById(R.id.scn_car_two_rl).performClick();
        AddCarNum add = Robolectric.buildActivity(AddCarNum.class, shadowOf(cars).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.cdn_car_num_tv)).setText("AH4472");
        ((EditText) add.findViewById(R.id.cdn_car_engine_et)).setText("0318");
        add.findViewById(R.id.nav_right_btn).performClick();
        await(() -> shadowOf(add).peekNextStartedActivity() != null);
        // The second car goes to carNo2 with the same upper-casing and prefix.
        assertEquals("鲁AH4472", u.get("carNo2").getAsString());

        SwitchCarNum again = Robolectric.buildActivity(SwitchCarNum.class, shadowOf(add).getNextStartedActivity()).setup().get();
        // Tapping the filled second slot makes it the default. The server's default1 becomes 2,
        // MobileUser.carNo switches to that plate, and the slot's default label becomes visible.
        again.findViewById(R.id.scn_car_two_rl).performClick();
        await(() -> "2".equals(MobileUser.getInstance().default1));
        assertEquals("鲁AH4472", MobileUser.getInstance().carNo);
        assertEquals("2", u.get("default1").getAsString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.scn_car_two_default_tv).getVisibility());
    }

    /** Hands the result of a screen opened for a result back to the screen that opened it. */
    static void back(android.app.Activity to, org.robolectric.shadows.ShadowActivity.IntentForResult ask, android.app.Activity from) {
        // Uses ask.intent as the request so to matches the result to the request it made, with
        // from's recorded result code and data.
        shadowOf(to).receiveResult(ask.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Name (an empty one is refused), signature, sex and car model edited from the profile reach the server. */
    @Test
    public void editProfileTexts() {
        JsonObject u = login("sunedit");
        MyPersonInfo info = Robolectric.buildActivity(MyPersonInfo.class).setup().get();
        TextView nameTv = info.findViewById(R.id.username_Content);
        await(() -> "sunedit".equals(nameTv.getText().toString()));

        info.findViewById(R.id.username).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(info).getNextStartedActivityForResult();
        ResetUserName rn = Robolectric.buildActivity(ResetUserName.class, ask.intent).setup().get();
        EditText nameEt = rn.findViewById(R.id.ruv_user_name_et);
        // An empty name is refused on the device with a toast, without starting a request.
        nameEt.setText("");
        rn.findViewById(R.id.nav_right_btn).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        nameEt.setText("sun_edit2");
        rn.findViewById(R.id.nav_right_btn).performClick();
        back(info, ask, rn);
        // The rename must reach both the server record and the in-memory user, so each is awaited
        // separately.
        await(() -> "sun_edit2".equals(u.get("userName").getAsString()));
        await(() -> "sun_edit2".equals(MobileUser.getInstance().userName));

        info.findViewById(R.id.personal_signature_tv).performClick();
        ask = shadowOf(info).getNextStartedActivityForResult();
        ResetSignature rs = Robolectric.buildActivity(ResetSignature.class, ask.intent).setup().get();
        ((EditText) rs.findViewById(R.id.ruv_user_name_et)).setText("安全驾驶，文明出行");
        rs.findViewById(R.id.nav_right_btn).performClick();
        back(info, ask, rs);
        // The has check lets the wait run before the record has a signature field, instead of
        // throwing.
        await(() -> u.has("signature") && "安全驾驶，文明出行".equals(u.get("signature").getAsString()));

        info.findViewById(R.id.gender).performClick();
        ask = shadowOf(info).getNextStartedActivityForResult();
        ResetUserInfo sex = Robolectric.buildActivity(ResetUserInfo.class, ask.intent).setup().get();
        ((android.widget.RadioGroup) sex.findViewById(R.id.rusv_sex_rg)).check(R.id.rusv_femal_rb);
        back(info, ask, sex);
        await(() -> "2".equals(u.get("sex").getAsString()));
        assertEquals("女", ((TextView) info.findViewById(R.id.genderContent)).getText().toString());

        info.findViewById(R.id.lcv_car_tv).performClick();
        ask = shadowOf(info).getNextStartedActivityForResult();
        com.fm1031.app.widget.carbrand.CarBrand brand = Robolectric.buildActivity(com.fm1031.app.widget.carbrand.CarBrand.class, ask.intent).setup().get();
        android.widget.ListView list = find(brand.getWindow().getDecorView(), android.widget.ListView.class);
        // The brand list comes from the server, which is expected to return three entries.
        await(() -> list.getAdapter().getCount() == 3);
        // Clicking position 2 is expected to reload the same list with series, the first of which
        // is then clicked.
        list.performItemClick(null, 2, 2);
        await(() -> "福克斯".equals(String.valueOf(list.getAdapter().getItem(0))));
        list.performItemClick(null, 0, 0);
        back(info, ask, brand);
        // The series code saved on the server and the label on the profile both come from the
        // picked series.
        await(() -> u.has("Brand_Series_code") && "301".equals(u.get("Brand_Series_code").getAsString()));
        assertEquals("福克斯", ((TextView) info.findViewById(R.id.lcv_car_tag_tv)).getText().toString());
    }

    /** A recorded voice introduction and a new avatar are uploaded and saved in the profile. */
    @Test
    public void editProfileVoiceAndAvatar() throws Exception {
        JsonObject u = login("sunvoice");
        // Every media source gets a 200 ms duration and no preparation delay, so the cue sound the
        // recorder plays completes under the paused looper.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        MyPersonInfo info = Robolectric.buildActivity(MyPersonInfo.class).setup().get();
        await(() -> "sunvoice".equals(((TextView) info.findViewById(R.id.username_Content)).getText().toString()));

        info.findViewById(R.id.introduction_voice_rl).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(info).getNextStartedActivityForResult();
        VoiceIntrodution voice = Robolectric.buildActivity(VoiceIntrodution.class, ask.intent).setup().get();
        View rec = voice.findViewById(R.id.tweet_pub_footbar_recarder);
        // hold to record: after the cue sound the recorder writes id_time.amr; the microphone (the host) fills it
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        String t0 = f.format(new java.util.Date());
        long t = android.os.SystemClock.uptimeMillis();
        rec.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        String t1 = f.format(new java.util.Date());
        // Advances the clock 400 ms, past the 200 ms cue, so the recorder has started before the
        // files are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        byte[] said = new byte[3200];
        // A fixed seed gives 3200 repeatable bytes, which are compared later with what the media
        // server returns.
        new java.util.Random(12).nextBytes(said);
        for (String ts : new String[]{t0, t1}) {
            java.nio.file.Files.write(new java.io.File(com.fm1031.app.util.FileUtil.getRecorderPath(), u.get("id").getAsString() + "_" + ts + ".amr").toPath(), said);
        }
        // Waits in real time between press and release. The release event's time is read after the
        // wait, so both the wall clock and the event times span more than a second.
        Thread.sleep(1100);
        rec.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Thread.sleep(300);
        // The short sleep and the idle let work from the release reach the main looper before the
        // submit click.
        shadowOf(Looper.getMainLooper()).idle();
        voice.findViewById(R.id.nav_right_btn).performClick();
        await(voice::isFinishing);
        back(info, ask, voice);
        await(() -> u.has("audio"));
        // The server's audio entry names the uploaded file by voiceKey. Fetching it back must
        // return exactly the bytes written as the recording.
        String key = u.getAsJsonObject("audio").get("voiceKey").getAsString();
        assertArrayEquals(said, get("http://media.carservice.example/get.php?id=" + key));

        info.findViewById(R.id.headImage_Iv).performClick();
        ask = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(com.fm1031.app.activity.common.MultiImageSelectorActivity.class.getName(), ask.intent.getComponent().getClassName());
        java.io.File pic = java.io.File.createTempFile("avatar", ".png");
        java.nio.file.Files.write(pic.toPath(), com.fm1031.stubserver.MediaApi.png(60, 60, 0x884422));
        java.util.ArrayList<String> chosen = new java.util.ArrayList<>();
        chosen.add(pic.getPath());
        // Plays the image picker's answer: the select_result list holds the one temporary 60x60
        // PNG.
        shadowOf(info).receiveResult(ask.intent, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // the system's crop screen writes its output where it is told
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The crop request says where the cropped image must go through its output Uri. The test
        // writes a 30x30 PNG there and reports success.
        android.net.Uri out = crop.intent.getParcelableExtra("output");
        java.nio.file.Files.write(new java.io.File(out.getPath()).toPath(), com.fm1031.stubserver.MediaApi.png(30, 30, 0x884422));
        shadowOf(info).receiveResult(crop.intent, android.app.Activity.RESULT_OK, new Intent());
        // the server keeps the new picture before its answer reaches the app: wait for both
        await(() -> u.has("avatar") && !u.get("avatar").getAsString().isEmpty()
                && u.get("avatar").getAsString().equals(MobileUser.getInstance().avatar));
        // The avatar key saved in the profile must name media the server actually holds.
        assertTrue(server.store().hasMedia(u.get("avatar").getAsString()));
        assertEquals(u.get("avatar").getAsString(), MobileUser.getInstance().avatar);
        // the user refreshed from the profile keeps the car maker's logo
        String logo = MobileUser.getInstance().Manufacturer_logo_name;
        // Changing the server record directly makes the refreshed signature prove the refresh
        // really reached the server.
        u.addProperty("signature", "新头像，新气象");
        com.fm1031.app.util.UserUtil.doUpdateUser();
        await(() -> "新头像，新气象".equals(MobileUser.getInstance().signature));
        assertEquals(logo, MobileUser.getInstance().Manufacturer_logo_name);
        assertEquals(u.get("avatar").getAsString(), MobileUser.getInstance().avatar);
    }

    /**
     * A plain GET that returns the whole response body. getInputStream throws an IOException for
     * an error status, so a missing key fails the test there. The stream is closed by the try.
     */
    static byte[] get(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
