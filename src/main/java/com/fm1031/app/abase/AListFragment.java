/*
 * Starts page one from the onListBuilt hook and gives onViewCreated an empty body with no super
 * call, so nothing above it runs when the view is created.
 */
package com.fm1031.app.abase;

import android.os.Bundle;
import android.view.View;

/**
 * NewAListFragment whose first page loads as soon as the list is built (in initUi(view)). Its
 * subclasses get no initData call when their view is made: ShopFragment runs its own initData
 * when its tab is first shown.
 */
public class AListFragment extends NewAListFragment {

    @Override
    protected void onListBuilt() {
        loadFirst();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fragment's own does nothing; AFragment's would run initData.
    }
}
