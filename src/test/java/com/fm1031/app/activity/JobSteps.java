/*
 * Holds static steps that the Robolectric job tests combine: starting the stub servers, logging a
 * user in through the app's own auto-login, and opening Discovery modules. Other steps drive
 * dialogs, lists, pickers and clicks, or fake the host's location and an opened push notification.
 * Most steps idle the main looper after acting, so posted work has run before the test asserts,
 * and they wait with AppTestSupport.await for asynchronous answers. login needs servers() to have
 * set the static server field first. module and open need DiscoverHelper's list to be filled,
 * which modules() and host() do.
 */
package com.fm1031.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.alletor.app.R;
import com.bravalor.czfw.app.AppTestSupport;
import com.fm1031.app.activity.dynamic.DiscoverActionHelper;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.DiscoverHelper;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.UserHelper;
import com.fm1031.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.obrinex.lib_eco_im.service.IMService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bravalor.czfw.app.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the job tests share: a user logged in through the app, the host's parts, and a user's taps on screens. */
public final class JobSteps {
    /**
     * Only static steps, so no instances are made.
     */
    private JobSteps() {
    }

    /** Starts the stub servers (once per test class JVM). */
    public static StubServer servers() {
        // Kept in the static field that login reads.
        server = AppTestSupport.servers();
        return server;
    }

    public static StubServer server;

    /** Logs a new user in through the app's own auto-login (as the splash does). */
    public static JsonObject login(String name) {
        return login(name, null);
    }

    /** Logs in a new user whose account has the given car plate (null: none). */
    public static JsonObject login(String name, String carNo) {
        // Registers IMService as the answer to the app's bind for it, since Robolectric starts no
        // bound service by itself.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, IMService.class),
                Robolectric.setupService(IMService.class).onBind(null));
        // Each call stores a new user with the same fixed password, which is then put in KV for
        // the auto-login.
        JsonObject u = server.store().newUser(name, "pw123456");
        if (carNo != null) {
            // With a plate, the stored user gets carNo1 and a default1 of "1".
            u.addProperty("carNo1", carNo);
            u.addProperty("default1", "1");
        }
        int id = u.get("id").getAsInt();
        KV.put("userName", name);
        KV.put("password", "pw123456");
        KV.commit();
        UserHelper.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        // Login is asynchronous, so this waits until the app's current user has the new user's id.
        await(() -> MobileUser.getInstance().id == id);
        return u;
    }

    /** The module with the key, as the server's Discovery config lists it. */
    public static DiscoverModel module(String key) {
        // The first module whose url equals the key wins; no match fails the test.
        for (DiscoverModel m : DiscoverHelper.getInstace().getData()) if (key.equals(m.url)) return m;
        throw new AssertionError("no module " + key);
    }

    public static Intent open(Activity from, String key) {
        DiscoverActionHelper.doDiscoverAction(from, module(key));
        // getNextStartedActivity consumes the intent, so a second call would not see it again.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(key + " opened nothing", next);
        return next;
    }


    /** The modules of the server's Discovery config, fetched as the splash does. */
    public static void modules() {
        // Fetches only while the list is empty, so repeated calls in one JVM fetch once.
        if (DiscoverHelper.getInstace().getData().isEmpty()) {
            DiscoverHelper.getInstace().initData();
            await(() -> !DiscoverHelper.getInstace().getData().isEmpty());
        }
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent it) {
        try {
            // Builds the activity class named by the intent's component and runs it through setup
            // to resumed and visible; an unknown class fails the test.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Activity host() {
        // Fills the Discovery modules first, so open can find them from this bare activity.
        modules();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The page a web screen loads, fetched from the stub server. */
    public static String page(Activity web) {
        // Uses the first WebView found depth-first and fetches its last loaded URL again from the
        // stub server, expecting HTTP 200.
        WebView wv = findWeb(web.getWindow().getDecorView());
        String url = shadowOf(wv).getLastLoadedUrl();
        assertNotNull(url);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(url, 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static WebView findWeb(View v) {
        // Depth-first search that returns the first WebView found, or null if there is none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    /** The rows of a paged list (without header and footer). */
    public static int rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // For example, a list with one header, 10 rows and one footer has an adapter count of 12,
        // and this returns 10.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    public static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.telbefen_lv);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        // Idles first, so fragment transactions still pending on the main looper have committed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Matches the exact class only, not subclasses.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.getClass() == c) return (T) f;
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** A row's view of a list's adapter. */
    public static View row(ListView lv, int i) {
        ListAdapter a = lv.getAdapter();
        // Index i counts rows of the wrapped adapter, so headers are not counted, and a new view
        // is built each time.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a.getView(i, null, lv);
    }

    public static void click(Activity a, int id) {
        // performClick returns true only if a click listener ran, so a view without a listener
        // fails here.
        assertTrue(a.findViewById(id).performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no key events and no idle.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks item i of the dialog that is showing. */
    public static void choose(int i) {
        // Idles before looking, so a dialog posted by the previous step is showing; it idles again
        // so the item's effects have run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        shadowOf(d).clickOnItem(i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Counts pictures across the JVM, so each picked file gets a new name.
     */
    static int pictures;

    /** A picture the user picks from the gallery (dialog item 1) and confirms in the app's editor. */
    public static void picture(Activity a) throws Exception {
        choose(1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // Writes a real 40 by 30 JPEG into the cache, so the screen's path lookup and decoding see
        // a readable file.
        File f = new File(a.getCacheDir(), "pick" + (++pictures) + ".jpg");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the chooser with the file's URI. The screen is expected to open ImageEdit next,
        // which the following lines check.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals("com.telbefen.app.image.ImageEdit", edit.getComponent().getClassName());
        // Answers the editor with the same file under the "path" extra, which is where the screen
        // reads the edited picture.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
    }

    /** The host's part: the device's position, reached through the bound MyLocationService as the home tab asks for it. */
    public static void device(double lat, double lon) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions and enables the network provider, then simulates a fix
        // at the given coordinates.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        android.location.Location l = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        // The host geocoder answers any lookup with this one address.
        android.location.Address a = new android.location.Address(java.util.Locale.CHINA);
        a.setSubLocality("长安区");
        a.setThoroughfare("中山东路");
        a.setLatitude(lat);
        a.setLongitude(lon);
        shadowOf(com.amap.api.services.core.HostGeocoder.geocoder(app)).setFromLocation(java.util.Collections.singletonList(a));
        // Only connections declared inside BaseApp get the MyLocationService binder, as if the OS
        // had connected them.
        for (android.content.ServiceConnection c : new java.util.ArrayList<>(shadowOf(app).getBoundServiceConnections()))
            if (c.getClass().getEnclosingClass() == com.fm1031.app.abase.BaseApp.class)
                c.onServiceConnected(new android.content.ComponentName(app, com.fm1031.app.activity.rout.MyLocationService.class),
                        Robolectric.setupService(com.fm1031.app.activity.rout.MyLocationService.class).onBind(null));
        com.fm1031.app.abase.BaseApp.mApp.quickRequestLocation(new android.os.Handler(), 201);
        // Done once the app has stored a latitude within 0.001 of the one simulated.
        await(() -> Math.abs(KV.getFloat("lat", 0f) - lat) < 1e-3);
    }

    /** Answers yes to the confirmation that is showing. */
    public static void confirm() {
        // Idles first, so the confirmation has been shown, and again after the click so its
        // effects have run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }


    /** Like await, letting the clock run on so animations end. */
    public static void settle(java.util.function.BooleanSupplier cond) {
        await(() -> {
            // Each poll advances the main looper clock by 100 ms, so timed animations can finish
            // while waiting.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
    }

    public static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A JPush notification the user opens while the app is closed: MyReceiver opens the splash, which routes it. */
    public static Intent pushed(String extra) {
        // Sets the "v_1_guide" flag in KV to false before the splash starts.
        com.fm1031.app.util.KV.put("v_1_guide", false);
        com.fm1031.app.util.KV.commit();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Delivers an opened-notification broadcast with the given extra, which is expected to
        // start the splash.
        new com.fm1031.app.broadcast.MyReceiver().onReceive(app,
                new Intent(cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra("cn.jpush.android.EXTRA", extra));
        Activity splash = start(shadowOf(app).getNextStartedActivity());
        // Runs four seconds of main looper time before reading what the splash opened.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened nothing", next);
        return next;
    }
}
