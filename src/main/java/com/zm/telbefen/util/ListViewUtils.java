/*
 * Animates an AbsListView's scroll back to position 0.
 */
package com.zm.telbefen.util;

import android.widget.AbsListView;

public class ListViewUtils {
    /** Scrolls the list smoothly back to its first item. */
    public static void smoothScrollListViewToTop(AbsListView listView) {
        listView.smoothScrollToPosition(0);
    }
}
