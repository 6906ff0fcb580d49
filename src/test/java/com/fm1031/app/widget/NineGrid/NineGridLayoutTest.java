/*
 * Lays out NineGridLayout at mdpi with adapters of 5, 4 and 1 items. The adapter supplies plain
 * views, and for a lone item it sets a height-to-width ratio on the child's LayoutParams. Each
 * case measures with an exact width and an unspecified height, lays out, and then checks the child
 * count, positions, height and getPositionByView.
 */
package com.fm1031.app.widget.NineGrid;

import android.app.Application;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** A post's pictures: three to a row, two to a row for four, one alone at its own ratio. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "mdpi")
public class NineGridLayoutTest {

    /**
     * aspectHW takes effect only when total is 1. With several pictures it is set to 0 and the
     * cells stay square, 100 by 100 here.
     */
    private static NineGridLayout.NineGridAdapter pictures(final int n, final float aspectHW) {
        return new NineGridLayout.NineGridAdapter() {
            public int getCount() { return n; }
            public Object getData(int position) { return position; }
            public View initItemView(Context context) { return new View(context); }
            public void displayItemView(View view, int position, int total) {
                ((NineGridLayout.LayoutParams) view.getLayoutParams()).aspectHW = total == 1 ? aspectHW : 0;
            }
        };
    }

    private static NineGridLayout laidOut(NineGridLayout grid, int width) {
        // The height is UNSPECIFIED, so the measured height is exactly what the rows need.
        grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        return grid;
    }

    @Test
    public void cellsRowsAndPositions() {
        NineGridLayout grid = new NineGridLayout(RuntimeEnvironment.getApplication());
        grid.setAdapter(pictures(5, 0)); // gap 4px at mdpi, cell (308 - 8) / 3 = 100
        laidOut(grid, 308);
        assertEquals(5, grid.getChildCount());
        // Child 1 starts after one cell and one gap: 100 + 4 = 104.
        assertEquals(104, grid.getChildAt(1).getLeft());
        // With three to a row, child 3 begins the second row at top 104.
        assertEquals(104, grid.getChildAt(3).getTop());
        // Two rows give 100 + 4 + 100 = 204, with no gap below the last row.
        assertEquals(204, grid.getMeasuredHeight());
        // getPositionByView maps the fifth child back to position 4.
        assertEquals(4, grid.getPositionByView(grid.getChildAt(4)));

        grid.setAdapter(pictures(4, 0)); // reuses cells, 2 x 2
        laidOut(grid, 308);
        // The fifth child from the previous adapter is dropped.
        assertEquals(4, grid.getChildCount());
        // With two to a row, child 2 opens the second row at left 0.
        assertEquals(0, grid.getChildAt(2).getLeft());
        assertEquals(104, grid.getChildAt(2).getTop());

        grid.setAdapter(pictures(1, 0.5f)); // 2/3 of the width, half as high
        laidOut(grid, 300);
        // Two thirds of 300 gives a width of 200, and a ratio of 0.5 makes it 100 high, which is
        // also the grid's height.
        assertEquals(200, grid.getChildAt(0).getWidth());
        assertEquals(100, grid.getMeasuredHeight());
        // A view that is not in the grid gives -1.
        assertEquals(-1, grid.getPositionByView(new View(RuntimeEnvironment.getApplication())));
    }
}
