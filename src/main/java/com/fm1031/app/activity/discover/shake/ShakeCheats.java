/*
 * Opens a prize detail web page. doGetBundleData reads the prize id from the intent extras, adds
 * it and the user id to the common request parameters, and builds mUrl from them under a fixed
 * title.
 */
package com.fm1031.app.activity.discover.shake;

import android.os.Bundle;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.UserUtil;

import java.util.HashMap;

/**
 * 摇一摇奖品详情页(奖品列表、推荐中的摇一摇), 传入奖品 id
 */
public class ShakeCheats extends AWebActivity {
    public static final String TAG = "ShakeCheats";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_web_usual_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        HashMap<String, String> map = AHttpParams.getInstance();
        // 推荐传入的 id 是 int, 奖品列表传入奖品的 id
        Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("id");
        // A missing extras bundle or a missing id falls back to "0", so the URL always carries an
        // id.
        map.put("id", id == null ? "0" : String.valueOf(id));
        UserUtil.initUser();
        map.put("uid", UserUtil.isUserLogin() ? "" + MobileUser.getInstance().id : "0");
        mUrl = UrlProduce.getUrl("http://api.service.example:81/v33/ShakePrize/Detail/", map);
        titleStr = "奖品详情";
    }
}
