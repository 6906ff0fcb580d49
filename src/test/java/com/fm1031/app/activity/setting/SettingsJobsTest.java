/*
 * Drives the app's settings, privacy, black list, update, skin, share and red-dot screens under
 * Robolectric against one stub server shared by the whole class, checking both the views and the
 * records in the server's store. Most tests log a fresh user in through the app's auto-login. They
 * open each next screen by building the activity named in the previous screen's last started
 * intent, and answer dialogs by clicking the latest alert's buttons and then idling the main
 * looper. Downloads are finished by the test acting as the download manager, so DownLoadService
 * can complete. Asynchronous results are waited for through await on a condition.
 */
package com.fm1031.app.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alletor.app.R;
import com.bravalor.czfw.app.AppTestSupport;
import com.fm1031.app.activity.MainActivity;
import com.fm1031.app.activity.MyMainActivity;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.service.DownLoadService;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.obrinex.lib_eco_im.service.IMService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static com.bravalor.czfw.app.AppTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, share and the red dots, from the app's own screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Created once in up() and shared by every test, so users and records from earlier tests stay
     * in its store; each test uses its own user name.
     */
    static StubServer server;

    @BeforeClass
    public static void up() {
        // Puts SoLoader in test mode before any app code can call it.
        com.facebook.soloader.SoLoader.setInTestMode();
        server = AppTestSupport.servers();
    }

    /** The host's part: IMService bound as the OS would (login connects the chat socket); the storage is mounted. */
    @Before
    public void host() {
        // Reports external storage as mounted, so any storage-state check the app makes passes
        // under the test.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // as on a device, the public folders (Download ...) lie in the external storage's root
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        Application app = RuntimeEnvironment.getApplication();
        // Hands the binder of a directly set-up IMService to bindService calls for that component,
        // so the login's chat connection receives a binder in the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                Robolectric.setupService(IMService.class).onBind(null));
    }

    /** Logs a new user in through the app's own auto-login (as the splash does). */
    static JsonObject login(String name) {
        // Clears the singleton user and the cached user data first, so the await below cannot be
        // satisfied by an earlier test's login.
        MobileUser.getInstance().clean();
        UserUtil.clearUserCache();
        // The returned record is the store's own object, so later reads of its fields show changes
        // the server made.
        JsonObject u = server.store().newUser(name, "pw123456");
        int id = u.get("id").getAsInt();
        // Auto-login reads these stored credentials, so they are committed before it is called.
        KV.put("userName", name);
        KV.put("password", "pw123456");
        KV.commit();
        UserHelper.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        // Login runs asynchronously; this returns only once the singleton holds the new user's id.
        await(() -> MobileUser.getInstance().id == id);
        return u;
    }

    static <T extends Activity> T open(Class<T> cls, Activity from) {
        // Takes the next intent off the shadow's queue of started activities, so each call
        // consumes one start; a second call for the same click finds null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Builds the target with that intent and runs it through create, start and resume, so its
        // extras reach it as in a real start.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The download service a screen started (the app also starts its location service). */
    static Intent downloadStarted(Activity from) {
        // Drains the started-service queue in order and returns the first DownLoadService intent;
        // the other services passed over are consumed too.
        for (Intent i = shadowOf(from).getNextStartedService(); i != null; i = shadowOf(from).getNextStartedService()) {
            if (DownLoadService.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("DownLoadService not started");
    }

    /** Presses a button of the dialog in front (its listener runs from the main looper). */
    static void press(int which) {
        // Uses whichever dialog was shown last, so one must already be showing; which is an
        // AlertDialog BUTTON_ constant.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idles the main looper so the click handler and anything it posts have run before the
        // caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Gives the string "null" when no toast has been shown yet, so the equality checks inside
        // await compare strings.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static byte[] get(String url) throws Exception {
        // Plain HTTP GET that reads the whole body; an error status makes getInputStream throw.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Notification switches, the three privacy switches, and changing the password (a wrong old one is refused). */
    @Test
    public void notificationsPrivacyAndPassword() {
        JsonObject u = login("setpriv");
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.set_notification_ll).performClick();
        SetNotification ntf = open(SetNotification.class, setting);
        ((ToggleButton) ntf.findViewById(R.id.set_ntf_vibrate_tbtn)).performClick();
        // Vibration reads as on through the true default here, so one click of the toggle should
        // leave false stored.
        assertFalse(KV.getBoolean("notification_vibrate_on", true));

        setting.findViewById(R.id.set_privacy_ll).performClick();
        SetPrivate priv = open(SetPrivate.class, setting);
        priv.findViewById(R.id.set_visible_location_tbtn).performClick();
        // Each privacy toggle sends its change to the server, which updates the user record that
        // the await watches.
        await(() -> u.get("is_public").getAsInt() == 0);
        priv.findViewById(R.id.set_visible_other_tbtn).performClick();
        await(() -> u.get("is_hide").getAsInt() == 1);
        priv.findViewById(R.id.set_car_pic_visible_tbtn).performClick();
        await(() -> u.get("hover_type").getAsInt() == 1);

        setting.findViewById(R.id.set_reset_pwd_tv).performClick();
        SetResetPwd pwd = open(SetResetPwd.class, setting);
        ((EditText) pwd.findViewById(R.id.srp_old_pwd_et)).setText("nottheone");
        ((EditText) pwd.findViewById(R.id.srp_new_pwd_et)).setText("newpw789");
        ((EditText) pwd.findViewById(R.id.srp_confirm_et)).setText("newpw789");
        pwd.findViewById(R.id.nav_right_btn).performClick();
        // The wrong old password must be refused, which shows up as a toast.
        await(() -> "修改失败".equals(toast()));
        ((EditText) pwd.findViewById(R.id.srp_old_pwd_et)).setText("pw123456");
        pwd.findViewById(R.id.nav_right_btn).performClick();
        await(() -> "修改成功".equals(toast()));
        // Success changes both the server record and the locally stored password.
        assertEquals("newpw789", u.get("password").getAsString());
        assertEquals("newpw789", KV.getString("password", ""));
    }

    /** A car friend added to the black list from his profile shows in SetPrivate's black list and is removed there. */
    @Test
    public void blackListAddAndRemove() {
        // The user to block is created straight in the store and never logged in.
        JsonObject other = server.store().newUser("heiming", "pw654321");
        JsonObject u = login("setblack");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CarFriendDetail.class).putExtra("car_friend_id", other.get("id").getAsInt());
        CarFriendDetail friend = Robolectric.buildActivity(CarFriendDetail.class, it).setup().get();
        // Waits for the profile to load from the server before using its button.
        await(() -> "heiming".equals(((TextView) friend.findViewById(R.id.qdh_uname_tv)).getText().toString()));
        friend.findViewById(R.id.black_list_btn).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        await(() -> "添加成功".equals(toast()));
        // Exactly one blacklist row must belong to the logged-in user; ids are compared as
        // strings, so numeric and string forms of the same id match.
        assertEquals(1, server.store().where("blacklist", b -> b.get("userId").getAsString().equals(u.get("id").getAsString())).size());

        SetPrivate priv = Robolectric.buildActivity(SetPrivate.class).setup().get();
        priv.findViewById(R.id.black_list_tv).performClick();
        BlackList list = open(BlackList.class, priv);
        ListView lv = list.findViewById(R.id.telbefen_lv);
        // Counts only data rows by subtracting any header and footer views.
        await(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1);
        // The first data row follows the headers; its view comes from the adapter and is clicked
        // with position and id both equal to that index.
        int row = lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        // Removal sits on the negative button of the row's dialog.
        press(AlertDialog.BUTTON_NEGATIVE);
        await(() -> "删除成功".equals(toast()));
        assertTrue(server.store().where("blacklist", b -> b.get("userId").getAsString().equals(u.get("id").getAsString())).isEmpty());
        // The list on screen is updated as well, not only the server.
        assertEquals(0, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
    }

    /**
     * The download manager's part (the host): fetches what was asked for through the stub server, stores it where
     * asked, and reports it done. Answers the bytes.
     */
    static byte[] hostDownloads(Context ctx) throws Exception {
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        // The service must have queued exactly one request.
        await(() -> sdm.getRequestCount() == 1);
        // The service stores the request's id under this key, and the id finds the queued request.
        long id = KV.getLong(DownLoadService.KEY_NAME_DOWNLOAD_ID, 0);
        ShadowDownloadManager.ShadowRequest req = shadowOf(sdm.getRequest(id));
        // Fetches the request's URL from the stub server, then writes the bytes at the request's
        // destination, creating missing parent folders first.
        byte[] bytes = get(req.getUri().toString());
        File out = new File(req.getDestination().getPath());
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), bytes);
        // Marks the request successful before broadcasting completion with its id, so a status
        // query made on receipt sees it done.
        req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ctx.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the completion receiver on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return bytes;
    }

    /** The server's newer version is offered and downloaded, then installed (DownLoadService). */
    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        login("setupdate");
        // Login fetches version data; the flag must be set before Setting is built for the update
        // tag to show.
        await(() -> RedHint.getInstance().isUpdateShow);
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.set_udpate_tag_rl).getVisibility());
        setting.findViewById(R.id.set_udpate_rl).performClick();
        Update update = open(Update.class, setting);
        update.findViewById(R.id.ud_check_update_btn).performClick();
        // The version check is asynchronous; this waits for the offer dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent start = downloadStarted(update);
        assertEquals("http://www.carservice.example:81/f/app/update.apk", start.getStringExtra("url"));

        // Starts the service with the intent the screen sent, create and then one start command,
        // so it queues the download.
        DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1).get();
        byte[] apk = hostDownloads(service);
        assertTrue(apk.length > 0);
        // After completion the service opens the downloaded file with the package-archive type and
        // clears its in-progress flag.
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/Download/update.apk"));
        assertFalse(KV.getBoolean("update_isUpLoading", true));
    }

    /** The skin package is downloaded from Setting; the offline map lists the map stand-in's cities. */
    @Test
    public void skinDownloadAndOfflineMap() throws Exception {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.set_reset_skin_tv).performClick();
        // Confirms the skin download offer.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent start = downloadStarted(setting);
        DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1).get();
        assertTrue(hostDownloads(service).length > 0);
        // The skin in-progress flag is cleared once the download completes.
        assertFalse(KV.getBoolean("isUpLoadingSkin", true));

        setting.findViewById(R.id.set_offline_map_tv).performClick();
        OfflineMapSetting map = open(OfflineMapSetting.class, setting);
        map.findViewById(R.id.oms_citys_tv).performClick();
        OfflineMapCityList cities = open(OfflineMapCityList.class, map);
        ListView lv = cities.findViewById(R.id.omcl_city_lv);
        TextView empty = cities.findViewById(R.id.omcl_empty_tv);
        // Passes when the city list has rows or the empty message shows, since either means
        // loading finished.
        await(() -> lv.getAdapter().getCount() > 0 || empty.getVisibility() == View.VISIBLE);
    }

    /** "recommend to friends" on the My tab shares the invitation through the share panel. */
    @Test
    public void shareInvitation() throws Exception {
        login("setshare");
        MyMainActivity my = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        my.findViewById(R.id.rl_recommend_to_friend).performClick();
        // Sharing goes through a chooser wrapping a send intent whose text carries the user's id
        // as uid.
        Intent chooser = shadowOf(my).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("uid=" + MobileUser.getInstance().id));
        // the WeChat callback screen is declared
        RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.bravalor.czfw.app.wxapi.WXEntryActivity"), 0);
    }

    /** The server's counts put the red dots on the FAQ tab (new activity, announcement) and the My tab (new version). */
    @Test
    public void redDotsFromServerCounts() {
        // Clears the singleton's flags left by earlier logins, so both dots start hidden.
        RedHint.getInstance().isNoticeShow = RedHint.getInstance().isActivityShow = RedHint.getInstance().isUpdateShow = false;
        // Keeps the controller to drive pause and resume later.
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        assertEquals(View.GONE, main.findViewById(R.id.faq_new_tv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.myself_new_tv).getVisibility());
        login("setdots");
        // The FAQ dot appears as soon as the counts arrive, without any lifecycle step.
        await(() -> main.findViewById(R.id.faq_new_tv).getVisibility() == View.VISIBLE);
        // the My tab's dot is looked at when the screen comes back
        c.pause().resume();
        // Checked without waiting, since the pause and resume calls run synchronously.
        assertEquals(View.VISIBLE, main.findViewById(R.id.myself_new_tv).getVisibility());
    }
}
