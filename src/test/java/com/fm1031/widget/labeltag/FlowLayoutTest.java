/*
 * Checks how FlowLayout places its children and how TagFlowLayout builds tag views from an
 * adapter, using real Android views under Robolectric. Each test builds children of known size and
 * margin and measures them with an exact width and an open height. It then compares the positions
 * and height it gets with hand-traced arithmetic.
 */
package com.fm1031.widget.labeltag;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The praise names under a post: tags flow left to right and wrap when the next one does not fit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowLayoutTest {

    /**
     * Makes a child of fixed size with the same margin on all four sides. The expected positions
     * count the margin twice on each axis, so a 100-wide child with margin 5 takes 110.
     */
    private static View fixed(int w, int h, int margin) {
        View v = new View(RuntimeEnvironment.getApplication());
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(w, h);
        lp.setMargins(margin, margin, margin, margin);
        v.setLayoutParams(lp);
        return v;
    }

    /**
     * The width is exact and the height unspecified, so the measured height is whatever the lines
     * add up to; layout then places the children within that size.
     */
    private static void layout(ViewGroup g, int width) {
        g.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        g.layout(0, 0, g.getMeasuredWidth(), g.getMeasuredHeight());
    }

    @Test
    public void wrapsWhenTheNextChildWithItsMarginsPassesTheRightEdge() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        // Padding of 10 on each side leaves 250 - 20 = 230 for each line, the limit the comments
        // below compare against.
        flow.setPadding(10, 0, 10, 0);
        flow.addView(fixed(100, 30, 5)); // 110 wide with margins
        flow.addView(fixed(100, 50, 5)); // 220: fits in 230
        flow.addView(fixed(20, 20, 5));  // 250 > 230: next line
        // A GONE child is skipped entirely: though 500 wide, it neither breaks a line nor adds
        // height.
        View gone = fixed(500, 500, 0);
        gone.setVisibility(View.GONE);
        flow.addView(gone);
        flow.addView(fixed(200, 10, 5)); // 30 + 210 > 230: third line
        layout(flow, 250);

        // Left is the padding plus the child's own margin: 10 + 5.
        assertEquals(15, flow.getChildAt(0).getLeft());
        // 10 + 110 + 5: placed after the first child's full width with margins.
        assertEquals(125, flow.getChildAt(1).getLeft());
        assertEquals(5, flow.getChildAt(1).getTop());
        assertEquals(15, flow.getChildAt(2).getLeft());
        assertEquals(60 + 5, flow.getChildAt(2).getTop()); // below the tallest of line one
        // Line two is 30 tall (20 + 2 × 5), so the third line starts at 60 + 30 and its child sits
        // 5 below that.
        assertEquals(60 + 30 + 5, flow.getChildAt(4).getTop());
        // The height sums the three lines, 60 + 30 + 20 (the last child is 10 + 2 × 5), with no
        // vertical padding.
        assertEquals(60 + 30 + 20, flow.getMeasuredHeight());
        // a child wider than the line still gets a line of its own
        FlowLayout narrow = new FlowLayout(RuntimeEnvironment.getApplication());
        narrow.addView(fixed(300, 10, 0));
        narrow.addView(fixed(300, 10, 0));
        layout(narrow, 100);
        // The oversized first child is not pushed down by an empty line before it, and each child
        // takes a line as tall as itself.
        assertEquals(0, narrow.getChildAt(0).getTop());
        assertEquals(10, narrow.getChildAt(1).getTop());
    }

    @Test
    public void tagFlowLayoutMakesOneTagPerItemAndReportsTheTappedPosition() {
        // A one-element array, so the anonymous listener can record the position it is given.
        final int[] tapped = {-1};
        TagFlowLayout tags = new TagFlowLayout(RuntimeEnvironment.getApplication());
        List<String> names = Arrays.asList("张三", "李四", "王五");
        tags.setAdapter(new TagAdapter<String>(names) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = new TextView(parent.getContext());
                tv.setText(s);
                return tv;
            }
        });
        tags.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                tapped[0] = position;
                return false;
            }
        });
        // Setting the adapter alone creates one child view per item, in order.
        assertEquals(3, tags.getChildCount());
        assertEquals("李四", ((TextView) tags.getChildAt(1)).getText().toString());
        // Clicking the third tag view must report position 2 to the listener.
        tags.getChildAt(2).performClick();
        assertEquals(2, tapped[0]);
    }
}
