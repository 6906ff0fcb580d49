/*
 * Shows a server page inside the shared AWebActivity shell. doGetBundleData builds mUrl from the
 * common request parameters plus the user id, and reuses the navigation title as the page title.
 */
package com.fm1031.app.activity.discover.lucklamp;

import android.os.Bundle;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.UserUtil;

import java.util.HashMap;

/**
 * 幸运灯(闪大灯)活动页
 */
public class LuckyLampActivity extends AWebActivity {
    public static final String TAG = "LuckyLampActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_web_usual_v);
    }

    @Override
    public void doGetBundleData() {
        // super runs first so that the base class has read its own extras, including navTitleStr,
        // before this method uses them.
        super.doGetBundleData();
        HashMap<String, String> map = AHttpParams.getInstance();
        UserUtil.initUser();
        // uid is the MobileUser id as text when someone is logged in and "0" otherwise; initUser
        // is called just before the login check.
        map.put("uid", UserUtil.isUserLogin() ? "" + MobileUser.getInstance().id : "0");
        mUrl = UrlProduce.getUrl("http://api.service.example:81/v33/FlashHeadlight/index", map);
        titleStr = navTitleStr;
    }
}
