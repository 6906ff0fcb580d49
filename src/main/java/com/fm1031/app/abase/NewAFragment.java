/*
 * Runs initUI and then initData, in that order, after the framework creates the fragment's view,
 * so data code can use the views initUI bound.
 */
package com.fm1031.app.abase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base fragment whose views are bound in initUI and filled in initData, both once the view
 * exists.
 */
public class NewAFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        initData();
    }

    protected void initUI(View view) {

    }

    protected void initData() {

    }
}
