/*
 * Drives several app widgets directly at mdpi. RadialMenuWidget gets synthetic taps, TopicNoteView
 * gets clicks before and after a vote, CircleProgressBar reports through its listener,
 * MemberLevelView is checked by measured width, and ToastFactory by the latest toast text.
 */
package com.fm1031.app.widget;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import com.fm1031.app.model.TopicNoteDetail;
import com.fm1031.app.model.TopicNoteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Rules the screens rely on in the app's own widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "mdpi")
public class WidgetRulesTest {

    /**
     * Robolectric's Application, used to build every widget below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a down and an up at the same point straight to onTouchEvent, so no parent dispatch or
     * hit testing is involved.
     */
    private static void tap(View v, float x, float y) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void roadMenuReportsStateThenDirectionAndNullOnCancel() {
        final List<HashMap<String, String>> reports = new ArrayList<HashMap<String, String>>();
        RadialMenuWidget menu = new RadialMenuWidget(app);
        menu.setSourceLocation(400, 400);
        menu.setMenuEntry(new RadialMenuWidget.MenuEntry() {
            public void menuActiviated(HashMap<String, String> map) {
                reports.add(map);
            }
        });
        menu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The menu is laid out 400 by 400, so the taps below take 200,200 as its middle.
        menu.layout(0, 0, 400, 400);

        // 200,360 lies 160 below the middle, in the outer ring. Before a state has been picked, a
        // tap there reports nothing.
        tap(menu, 200, 360); // outer ring before a state: nothing
        assertEquals(0, reports.size());
        // 200,110 lies 90 above the middle, in the inner ring's top sector. It only records the
        // state, and nothing is reported yet.
        tap(menu, 200, 110); // inner ring, top sector: state 1 (拥堵)
        // 360,200 lies 160 to the right, in the outer ring. This second tap completes one map that
        // holds both the state and the direction.
        tap(menu, 360, 200); // outer ring, right sector: 西向东
        assertEquals("1", reports.get(0).get("roadState"));
        assertEquals("西向东", reports.get(0).get("directorStr"));
        // A tap on the middle reports a null map, and the listener must treat null as a cancel.
        tap(menu, 200, 200); // the middle: cancel
        assertNull(reports.get(1));
    }

    @Test
    public void voteIsReportedOnceAndNotAfterVoting() {
        final List<String> votes = new ArrayList<String>();
        TopicNoteDetail detail = new TopicNoteDetail();
        detail.voteId = "v1";
        detail.option = new ArrayList<TopicNoteItem>();
        for (String id : new String[] {"a", "b"}) {
            TopicNoteItem item = new TopicNoteItem();
            item.optionId = id;
            item.data = "选项" + id;
            detail.option.add(item);
        }
        TopicNoteView view = new TopicNoteView(app);
        view.setOnCheckedChangeListener(new TopicNoteView.OnCheckedChangeListener() {
            public void onCheckedChanged(String voteId, String optionId) {
                votes.add(voteId + "/" + optionId);
            }
        });
        // initUi makes one child per option in list order, so child 1 is option b.
        view.initUi(detail);
        view.getChildAt(1).performClick();
        // After the first click on child 1, a click on child 0 reports nothing, so one bind yields
        // at most one vote.
        view.getChildAt(0).performClick();
        assertEquals("[v1/b]", votes.toString());

        // With is_vote set to 1, rebinding turns the view into a results display. It stops being
        // clickable, and clicks on its rows report nothing.
        detail.is_vote = 1; // the list rebinds the row after the vote
        detail.vote_option = "b";
        detail.total = 4;
        detail.option.get(1).num = 3;
        view.initUi(detail);
        assertFalse(view.isClickable());
        view.getChildAt(0).performClick();
        assertEquals(1, votes.size());
    }

    @Test
    public void progressCompletesAtTheMaximumOnly() {
        final List<String> calls = new ArrayList<String>();
        CircleProgressBar bar = new CircleProgressBar(app);
        bar.setAbOnProgressListener(new CircleProgressBar.AbOnProgressListener() {
            public void onProgress(int progress) { calls.add("p" + progress); }
            public void onComplete(int progress) { calls.add("c" + progress); }
        });
        // 95 reports progress only, 100 reports progress and then completion, and reset reports
        // nothing at all.
        bar.setProgress(95);
        bar.setProgress(100);
        bar.reset();
        assertEquals("[p95, p100, c100]", calls.toString());
    }

    @Test
    public void levelDigitsCountIcons() {
        MemberLevelView level = new MemberLevelView(app);
        level.setLevel("0102"); // one sun, two stars: 3 icons of 14px, 2px apart
        level.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(3 * 14 + 2 * 2, level.getMeasuredWidth());
        // The width depends only on the icon count: n * 14 + (n - 1) * 2, which is 46 for three
        // icons whatever their kind.
        level.setLevel("3"); // three stars
        level.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(3 * 14 + 2 * 2, level.getMeasuredWidth());
    }

    @Test
    public void serverMessageWinsOverTheDefaultText() {
        // The server's message replaces the resource text passed as the default.
        ToastFactory.httpFailedResponseToast(app, "余额不足", android.R.string.cancel);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // A null message makes the toast fall back to the resource string.
        ToastFactory.httpSuccessResponseToast(app, null, android.R.string.ok);
        assertEquals(app.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());
    }
}
