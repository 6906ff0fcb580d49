/*
 * Drives PageListView's scroll callback directly with chosen positions and counts how often its
 * load-next listener fires. A request needs the end within reach and the footer idle. Loading
 * holds off repeats until the caller sets Idle again, and TheEnd stops them. An empty adapter,
 * with only the header and the view's own footer, must not ask at all.
 */
package com.telbefen.app.view;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** List screens page through PageListView: the next page is asked for once the end comes into view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageListViewTest {

    /**
     * Counts listener calls; JUnit makes a new test instance per test, so each test starts at 0.
     */
    private int asked;

    private PageListView list(Activity activity, int rows) {
        PageListView list = new PageListView(activity);
        // The header counts in the adapter total, so 50 rows give 52 items together with the
        // footer PageListView adds.
        list.addHeaderView(new View(activity));
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < rows; i++) {
            items.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        list.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                asked++;
            }
        });
        activity.setContentView(list);
        // Gives the list a size; the onScroll calls below pass their positions directly, so the
        // counts there do not come from this layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        return list;
    }

    @Test
    public void asksOnceAtTheEndAndAgainOnlyAfterIdle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageListView list = list(activity, 50);
        // With a lead of 2, the request fires once first visible + visible count + 2 reaches the
        // total.
        list.setPreNum(2);
        // 0 + 8 + 2 = 10, far short of 52.
        list.onScroll(list, 0, 8, 52); // top of the list
        assertEquals(0, asked);

        list.onScroll(list, 42, 8, 52); // 42 + 8 + 2 reaches the end
        assertEquals(1, asked);
        assertEquals(LoadingFooter.State.Loading, list.getLoadingFooter().getState());
        // 43 + 8 + 2 = 53 is past the end, but the footer is still Loading.
        list.onScroll(list, 43, 8, 52); // still loading: no second request
        assertEquals(1, asked);

        list.setState(LoadingFooter.State.Idle); // page arrived, more to come
        // The footer is back to Idle, so being near the end asks again: 44 + 8 + 2 = 54.
        list.onScroll(list, 44, 8, 52);
        assertEquals(2, asked);

        list.setState(LoadingFooter.State.TheEnd); // last page
        list.onScroll(list, 44, 8, 52);
        assertEquals(2, asked);
    }

    @Test
    public void anEmptyListDoesNotAsk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageListView list = list(activity, 0);
        // 0 + 2 already reaches the total of 2, yet with no data rows the listener must stay
        // silent.
        list.onScroll(list, 0, 2, 2); // only the header and the footer
        assertEquals(0, asked);
        assertEquals(1, list.getHeaderViewsCount());
        // The helper adds no footer, so this one is added by PageListView itself.
        assertEquals(1, list.getFooterViewsCount());
    }
}
