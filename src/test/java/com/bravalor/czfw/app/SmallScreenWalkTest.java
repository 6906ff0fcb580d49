/*
 * Walks the app from its splash screen to several inner screens using only synthetic touches on a
 * 360 x 740 window, and records a fault for each visible control that has no size, lies off the
 * window or is not pressed by a tap. touch sends a down and an up through an activity's decor view
 * and returns that activity. next then waits and builds the activity that the touch started from
 * the intent recorded on the shadow. check lays out a root, gathers its controls and tests each
 * one. Faults from every screen collect in one list, so a single run reports them all. Every
 * position is read only after layout has run.
 */
package com.bravalor.czfw.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.alletor.app.R;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.model.MobileUser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way in from the start on a phone of 360 x 740 dp, by touch alone: the guide, the four tabs, the programme's
 * topics, sign-in, the profile, a setting and its dialog, a grid's item. On each screen every control that shows is
 * larger than 0 px, lies on the screen (or in its scroller) and takes a touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class SmallScreenWalkTest {
    /**
     * Size, in pixels, that each full-screen root is laid out to; the swipe also starts 20 px in
     * from W.
     */
    private static final int W = 360, H = 740;
    /**
     * Filled by check on every screen and asserted only at the end of the walk.
     */
    private final List<String> faults = new ArrayList<>();

    @BeforeClass
    public static void servers() {
        // Created before the walk so that the credentials typed on the sign-in screen are
        // accepted.
        AppTestSupport.servers().store().newUser("xiaoping", "pass1234");
    }

    @Test
    public void everyControlFromTheStartTakesItsTouch() {
        Activity splash = Robolectric.buildActivity(com.fm1031.app.activity.Splash.class).setup().visible().get();
        // The splash starts the guide after a delay, so next waits 4000 ms before reading the
        // started intent.
        Activity guide = next(splash, 4000);
        ViewPager pager = guide.findViewById(R.id.guide_pager_v);
        // One swipe for each page after the first; with 3 pages, two swipes move from page 0 to
        // page 2, which the assert confirms.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) swipeLeft(guide, pager);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        View enter = null;
        // The pager keeps neighbouring pages as children, so only the enter button that is shown
        // is kept. If none is shown, enter stays null and touch fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.gpi_enter_btn);
            if (b != null && b.isShown()) enter = b;
        }
        check(guide.getWindow().getDecorView(), "Guide");
        Activity main = next(touch(guide, enter), 2000);
        check(main.getWindow().getDecorView(), "road tab");
        // The topics button belongs to the tab's own activity. The touch still goes through main's
        // window, which holds the tab's views.
        Activity topics = next(touch(main, tab(main).findViewById(R.id.head_data_v)), 1000);
        check(topics.getWindow().getDecorView(), "programme topics");
        // Switching tabs starts no activity, so only a check follows.
        touch(main, main.findViewById(R.id.faq_tab_rb));
        check(main.getWindow().getDecorView(), "faq tab");
        touch(main, main.findViewById(R.id.service_tab_rb));
        check(main.getWindow().getDecorView(), "service tab");

        // Before sign-in, this tab button starts Login instead of showing the tab.
        Activity login = next(touch(main, main.findViewById(R.id.myself_tab_rb)), 500);
        assertTrue(login instanceof Login);
        check(login.getWindow().getDecorView(), "Login");
        ((EditText) login.findViewById(R.id.lgn_user_name_tv)).setText("xiaoping");
        ((EditText) login.findViewById(R.id.lgn_pwd_et)).setText("pass1234");
        touch(login, login.findViewById(R.id.nav_right_btn));
        // Login finishes itself once sign-in succeeds; the id check then confirms that a user is
        // set.
        AppTestSupport.await(login::isFinishing);
        assertTrue(MobileUser.getInstance().id > 0);
        touch(main, main.findViewById(R.id.myself_tab_rb));
        check(main.getWindow().getDecorView(), "my tab");
        Activity profile = next(touch(main, tab(main).findViewById(R.id.tv_nav_right)), 1000);
        check(profile.getWindow().getDecorView(), "profile");
        // touch returns main, so the started setting screen is read from main's shadow.
        Activity setting = next(touch(main, tab(main).findViewById(R.id.rl_setting)), 500);
        check(setting.getWindow().getDecorView(), "Setting");
        touch(setting, setting.findViewById(R.id.set_clear_cache_rl));
        // Clearing the cache opens a dialog rather than an activity, so the dialog's own decor
        // view is checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        check(dialog.getWindow().getDecorView(), "clear cache dialog");

        touch(main, main.findViewById(R.id.service_tab_rb));
        AdapterView<?> grid = tab(main).findViewById(R.id.gridview);
        Activity module = next(touch(main, grid.getChildAt(0)), 1500);
        // The screen is named after whatever activity the first grid item opens.
        check(module.getWindow().getDecorView(), module.getClass().getSimpleName());
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /** The activity in the tab that shows (a tab's views are out of reach of the host's findViewById). */
    private static Activity tab(Activity main) {
        // main must be a TabActivity, or this cast throws.
        return ((android.app.TabActivity) main).getLocalActivityManager().getCurrentActivity();
    }

    /** The activity that the last touch started, run for ms. */
    private static Activity next(Activity from, long ms) {
        // Waiting before the intent is read lets delayed starts fire. If nothing was started, it
        // is null and the next line throws.
        settle(ms);
        Intent it = shadowOf(from).getNextStartedActivity();
        try {
            // The intent is handed to the new activity so that it sees its extras.
            Activity a = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
                    .setup().visible().get();
            // The second wait lets the new screen finish its loading before it is checked.
            settle(ms);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void settle(long ms) {
        try {
            // Turns the interruption into a test failure, so callers need no throws clause.
            LaunchApp.settle(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void layout(View root) {
        int w = W, h = H;
        // A root that is not full width, such as a dialog's, is first measured at most window size
        // to find its own size. A 300 x 200 dialog is then laid out at 0,0 to 300,200.
        if (root.getLayoutParams() != null && root.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT) {
            root.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.AT_MOST));
            w = root.getMeasuredWidth();
            h = root.getMeasuredHeight();
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** A tap at the view's centre, given to the window as a finger's would be. */
    private Activity touch(Activity a, View v) {
        View root = a.getWindow().getDecorView();
        // place sums layout positions, so layout must run first.
        layout(root);
        int[] at = place(root, v);
        // An up ends the touch, so the control's click fires after the pressed state has been
        // read.
        assertTrue(v + " takes no touch at its centre",
                press(root, v, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, MotionEvent.ACTION_UP));
        // Gives click handlers time to post their work, for example starting an activity.
        settle(300);
        return a;
    }

    /** Puts a finger down at (x, y), then ends the touch with endAction; whether v (or a view inside it) was pressed. */
    private static boolean press(View root, View v, float x, float y, int endAction) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Inside scrolling parents the pressed state is set only after the tap timeout, so it is
        // read after 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        boolean pressed = pressedIn(v);
        // check passes ACTION_CANCEL, which releases the touch without a click, so testing a
        // control never changes the screen.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, endAction, x, y, 0));
        return pressed;
    }

    private static void swipeLeft(Activity a, View pager) {
        View root = a.getWindow().getDecorView();
        layout(root);
        int[] at = place(root, pager);
        float y = at[1] + pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger moves from x 340 by 30 px every 10 ms down to 40: 300 px in 110 ms, fast
        // enough to fling to the next page.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, W - 20, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, W - 20 - i * 30, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, W - 320, y, 0));
        // About 960 ms of frames lets the pager's scroller reach its rest position.
        for (int i = 0; i < 60; i++) { // the pager scrolls as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    /** Notes each control under root that is 0 px, off the screen (out of its scrollers' sight: skipped) or missed by a touch. */
    private void check(View root, String screen) {
        layout(root);
        List<View> controls = new ArrayList<>();
        controls(root, controls);
        for (View v : controls) {
            String name = screen + ": " + v.getClass().getSimpleName() + idName(v)
                    + (v.getParent() instanceof AdapterView ? " (row " + ((AdapterView<?>) v.getParent()).getPositionForView(v) + " of " + ((View) v.getParent()).getClass().getSimpleName() + idName((View) v.getParent()) + ")" : "");
            int[] at = place(root, v);
            // Size is tested first, because a 0 px view can neither lie within a box nor be hit. A
            // view scrolled out of sight is skipped, not reported.
            if (v.getWidth() == 0 || v.getHeight() == 0) faults.add(name + " is 0 px");
            else if (!inItsScrollers(root, v, at)) continue; // scrolled out of sight
            else if (!within(at, v, new int[] {0, 0}, root))
                faults.add(name + " is off the screen at " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight());
            else if (!takesTouch(root, v, at)) faults.add(name + " is covered: a touch misses it");
        }
    }

    /** Whether v lies wholly in the part of each scrolling view around it that shows (else a scroll brings it in). */
    private static boolean inItsScrollers(View root, View v, int[] at) {
        // place(root, p) already subtracts the scroll of p's parent, so p's box is where p is
        // drawn. v must fit inside every scrolling ancestor up to root.
        for (View p = (View) v.getParent(); p != root; p = (View) p.getParent()) {
            if (scrolls(p) && !within(at, v, place(root, p), p)) return false;
        }
        return true;
    }

    /** Whether v, at at, lies wholly in box, whose top-left corner is at boxAt. */
    private static boolean within(int[] at, View v, int[] boxAt, View box) {
        // Edges are inclusive: a view at y 700 that is 40 px tall fits a 740 px window, since 740
        // <= 740.
        return at[0] >= boxAt[0] && at[1] >= boxAt[1] && at[0] + v.getWidth() <= boxAt[0] + box.getWidth()
                && at[1] + v.getHeight() <= boxAt[1] + box.getHeight();
    }

    private static String idName(View v) {
        // Views without an id (NO_ID is -1) get no name suffix.
        return v.getId() > 0 ? " @" + v.getResources().getResourceEntryName(v.getId()) : "";
    }

    private static boolean scrolls(View p) {
        // Matched by class name, so any class whose name ends in RecyclerView counts as a
        // scroller.
        return p instanceof ScrollView || p instanceof AbsListView || p instanceof HorizontalScrollView || p instanceof ViewPager
                || p.getClass().getName().endsWith("RecyclerView");
    }

    /** Whether a tap at the view's centre, or at the centre of one of its quarters, reaches it (or a view inside it). */
    private static boolean takesTouch(View root, View v, int[] at) {
        // The centre first, then the centres of the four quarters. For a 100 x 40 view at 0,0
        // these are (50,20), (25,10), (75,10), (25,30) and (75,30). The first press found ends the
        // search.
        float[][] points = {{.5f, .5f}, {.25f, .25f}, {.75f, .25f}, {.25f, .75f}, {.75f, .75f}};
        for (float[] p : points) {
            if (press(root, v, at[0] + v.getWidth() * p[0], at[1] + v.getHeight() * p[1], MotionEvent.ACTION_CANCEL)) return true;
        }
        return false;
    }

    private static boolean pressedIn(View v) {
        // A touch on a container may press the child under the finger instead, so a pressed child
        // counts.
        if (v.isPressed()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (pressedIn(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** The views a user can touch: those with a click listener, the tab buttons and the rows of lists that take a touch. */
    private static void controls(View v, List<View> out) {
        // A view that is not visible is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        boolean row = v.getParent() instanceof AdapterView && ((AdapterView<?>) v.getParent()).getOnItemClickListener() != null
                && item((AdapterView<?>) v.getParent(), v);
        // && binds tighter than ||, so an adapter row is added even when the row itself is not
        // clickable.
        if (v.isEnabled() && v.isClickable() && (v.hasOnClickListeners() || v instanceof CompoundButton) || row) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) controls(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Whether a list's row holds one of its adapter's items, not a header or footer view that the code adds. */
    private static boolean item(AdapterView<?> list, View row) {
        // Positions count header views too. For a ListView with 1 header, 10 items and 1 footer,
        // getCount is 12 and rows 1 to 10 are items.
        int position = list.getPositionForView(row);
        // Every row of an adapter view that is not a ListView counts as an item.
        if (!(list instanceof ListView)) return true;
        ListView lv = (ListView) list;
        return position >= lv.getHeaderViewsCount() && position < lv.getCount() - lv.getFooterViewsCount();
    }

    /** The view's top-left corner in root's coordinates. */
    private static int[] place(View root, View v) {
        int x = 0, y = 0;
        for (View p = v; p != root; p = (View) p.getParent()) {
            // Subtracting the parent's scroll gives the drawn position: a row at top 900 in a
            // ScrollView scrolled by 600 ends up at 300.
            x += p.getLeft() - ((View) p.getParent()).getScrollX();
            y += p.getTop() - ((View) p.getParent()).getScrollY();
        }
        return new int[] {x, y};
    }
}
