/*
 * Shows a fixed detail page in the AWebActivity base, building its URL from common request
 * parameters and closing on the first back press.
 */
package com.fm1031.app.activity.web;

import android.os.Bundle;
import android.view.KeyEvent;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;

import java.util.HashMap;

public class YearInspectionWeb extends AWebActivity {
    public static final String TAG = "YearInspectionWeb";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_web_usual_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        mUrl = getIntent().getStringExtra("cur_url");
        mUrl = "http://api.service.example:81/v33/Driver/AnnualCheckDetail";
        HashMap<String, String> map = AHttpParams.getInstance();
        // The final mUrl is the fixed endpoint with the AHttpParams map attached by UrlProduce,
        // replacing both the cur_url extra and the assignment above.
        mUrl = UrlProduce.getUrl("http://api.service.example:81/v33/Driver/AnnualCheckDetail", map);
        titleStr = getIntent().getStringExtra("cur_title");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Back finishes on key down without walking web history; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
}
