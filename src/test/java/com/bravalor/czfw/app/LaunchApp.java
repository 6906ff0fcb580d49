/*
 * Resolves the launcher activity from the manifest at run time and builds it. It then keeps taking
 * the next started intent from the front activity's shadow and building that activity, stopping
 * when one starts nothing. settle is the clock driver shared with StartTest, and enterFromGuide
 * clicks through the guide when the chain reaches it. The last screen is measured, laid out and
 * drawn at 480x800 into a PNG.
 */
package com.bravalor.czfw.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.activity.guide.GuideActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would: the stub servers first, then the manifest's MAIN/LAUNCHER activity under Robolectric,
 * following the screens it opens (through the guide on this first run) to the one in front, whose view tree it prints
 * and saves as target/screen.png. Run: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /** The app's HTTP and IM stub servers, started before the app. */
    @BeforeClass
    public static void servers() {
        AppTestSupport.servers();
    }

    @Test
    public void launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // The query is limited to the app's own package, so an empty result means this app
        // declares no launcher activity.
        if (found.isEmpty()) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        // When several activities match, the first one returned is used.
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the launcher " + name + " is not in the build yet (it is still in pom.xml's exclude list)");
        }
        // Points the intent at the resolved class so the activity receives it as its launch
        // intent.
        main.setClassName(app, name);
        Activity activity = Robolectric.buildActivity(cls, main).setup().visible().get();
        // The launcher opens the next screen after a delay (Splash: 3.5 s) while the server answers.
        settle(4000);
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen is followed once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
            settle(2000);
            // The guide's next screen is started by the click made in enterFromGuide, so the
            // following lookup runs after it.
            if (activity instanceof GuideActivity) enterFromGuide(activity);
            next = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        print(root, "");
        // An exact measure and layout at 480x800 gives every view a size before drawing, whatever
        // size the test environment laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        // Creates target/ relative to the working directory when it is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /** Runs the main looper's clock forward by ms, letting the stub servers' answers (real threads) arrive meanwhile. */
    static void settle(long ms) throws InterruptedException {
        // For example, settle(4000) runs 40 steps of 100 ms of looper time with about 1.2 s of
        // real sleep, which is enough for a 3.5 s delay to fire.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** On the first start the guide is shown: page to its last page and tap the enter button, as a user does. */
    static void enterFromGuide(Activity guide) throws InterruptedException {
        ViewPager pager = guide.findViewById(R.id.guide_pager_v);
        // Jumps straight to the last page without the scroll animation.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        settle(300);
        View enter = null;
        // The pager keeps several page views as children, so each is searched and the visible
        // enter button is kept. If none is found, the click below throws NullPointerException.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.gpi_enter_btn);
            if (b != null && b.getVisibility() == View.VISIBLE) enter = b;
        }
        enter.performClick();
        settle(300);
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only positive ids are looked up; a view without an id has View.NO_ID, which is -1.
        if (view.getId() > 0) {
            try {
                line.append(" @").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code
            }
        }
        // Non-empty text is printed in quotes after the class and id, for example TextView @title
        // "Home".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each child is indented two spaces more than its parent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
