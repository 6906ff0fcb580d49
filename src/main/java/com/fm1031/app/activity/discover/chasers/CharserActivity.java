/*
 * Runs a one-button call screen. Pressing the button reports the user's details to a
 * driver-service endpoint, then fills a circular progress bar by 5 every 90 ms. When the bar
 * signals completion, it opens the dialer with a number chosen by the current city. The fill loop
 * is a chain of delayed handler messages that keeps going only while isBegining is true, so a
 * click starts it and pause, reset or completion end it. Loading the screen sends the same user
 * report once, and the nav right button opens a price-list web page whose address also depends on
 * the city.
 */
package com.fm1031.app.activity.discover.chasers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.AppConfig;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.CircleProgressBar;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.util.ALog;

import java.util.Map;

public class CharserActivity extends MyActivity implements View.OnClickListener {

    public static final String TAG = "CharserActivity";

    private View topV;
    private View bodyV;
    private TextView offerTv;

    private Button callBtn;
    /**
     * 加载动画
     */
    private CircleProgressBar mProgressBar;

    private int max = 100;
    /**
     * progress is the bar's fill value and rises by 5 per step; isBegining gates the message chain
     * in mUpdateHandler.
     */
    private int progress = 0;
    private boolean isBegining = false;
    private boolean isVisibile = true;
    public static final int ADD_PROGRESS = 1;

    /**
     * Each ADD_PROGRESS message adds one more step only while isBegining holds, so clearing that
     * flag lets the queued message arrive and end the chain rather than cancelling it.
     */
    private Handler mUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_PROGRESS: {
                    if (isBegining) {
                        startAddProgress();
                    }
                }
                break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discover_charser_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        navTitleStr = getIntent().getStringExtra("nav_title_str");
    }

    @Override
    public void initUi() {
        super.initUi();
        topV = findViewById(R.id.top_v);
        bodyV = findViewById(R.id.body_v);
        offerTv = (TextView) findViewById(R.id.dcv_offer_tv);
        callBtn = (Button) findViewById(R.id.dcv_call_btn);
        mProgressBar = (CircleProgressBar) findViewById(R.id.dcv_loading_pbar);

        Log.i(TAG, "BaseApp.mApp.isOtherTheme:" + BaseApp.mApp.isOtherTheme);
        if (BaseApp.mApp.isOtherTheme) {
            topV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
            bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_main_bg"));
            offerTv.setTextColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_font_w_content"));
        }

        callBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == callBtn) {
            callBtn.setText("正在呼叫");
            isBegining = true;
            // The user report is sent again on each press, on top of the one sent when the screen
            // loads.
            getCurTypeData();
            startAddProgress();
            // Clickability is turned off so a second tap cannot start a second message chain,
            // which would add 10 per 90 ms instead of 5.
            callBtn.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        // Coming back from the dialer or any other screen always shows an empty bar and a
        // clickable call button.
        resetPbar();
        isVisibile = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        isVisibile = false;
        // Leaving the screen stops a call whose bar is still filling; onResume resets the bar.
        isBegining = false;
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void initData() {
        super.initData();
        // A missing or empty nav_title_str extra falls back to the price-list title string.
        if (StringUtil.empty(navTitleStr)) {
            navTitleTv.setText(getString(R.string.ic_price_list));
        } else {
            navTitleTv.setText(navTitleStr);
        }
        getCurTypeData();
        offerTv.setText("本服务由e代驾提供");
    }

    /**
     * Clearing isBegining here also ends any message chain still queued, because its next message
     * sees the flag false.
     */
    private void resetPbar() {
        callBtn.setText("呼叫");
        callBtn.setClickable(true);
        progress = 0;
        mProgressBar.reset();
        isBegining = false;
    }

    @Override
    public void initListener() {
        super.initListener();
        // Completion is the only place that dials: it stops the chain and leaves the bar at 99
        // while the dialer opens, and resetPbar clears it when the screen resumes.
        mProgressBar.setAbOnProgressListener(new CircleProgressBar.AbOnProgressListener() {

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete(int finalProgress) {
                progress = 0;
                isBegining = false;
                mProgressBar.setProgress(99);
                String phoneNo = "4000000001";
                // Only the SJZ city gets the second number; every other city keeps the first.
                if (BaseApp.city == AppConfig.CityName.SJZ) {
                    phoneNo = "4000000002";
                }
                Intent it = IntentFactory.getDialIntent(phoneNo);
                startActivity(it);

            }
        });

    }

    /**
     * Each step queues the next one, and the handler decides whether to run it; from 0, a bar that
     * completes at 100 takes 20 steps, about 1.8 seconds.
     */
    public void startAddProgress() {
        progress += 5;
        mProgressBar.setProgress(progress);
        mUpdateHandler.sendEmptyMessageDelayed(ADD_PROGRESS, 90);
    }

    private void getCurTypeData() {
        // With no connection nothing is sent and nothing is retried later.
        if (NetUtil.isConnected(this, null)) { // 网络正常的情况
            Map<String, String> params = AHttpParams.getInstance();
            UserUtil.initUser();
            MobileUser mobileUser = MobileUser.getInstance();

            // Logged-in users are reported with their mobile, name and id; otherwise placeholders
            // go out, 0 for mobile and id plus an anonymous user name.
            if (mobileUser != null && !StringUtil.isUserEmpty(mobileUser.id)) {
                params.put("mobile", "" + mobileUser.mobile);
                params.put("userName", "" + mobileUser.userName);
                params.put("userId", "" + mobileUser.id);
            } else {
                params.put("mobile", "" + 0);
                params.put("userName", "" + "匿名用户");
                params.put("userId", "" + 0);
            }

            Log.d(CharserActivity.TAG, " 获取代驾用户信息--params is :" + params.toString());
            getDataResponse = new NewGsonRequest<String>(1,
                    "http://api.carservice.example:81/v33/Driver/Add", new TypeToken<String>() {
            }, responseListener, errorListener, params);
            // Caching is off so every report reaches the server instead of being answered from
            // cache.
            getDataResponse.setShouldCache(false);
            AHttp.getRequestQueue().add(getDataResponse);
        }
    }

    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        Intent it = new Intent(CharserActivity.this, AdWebDetail.class);
        it.putExtra("title", "价目表");
        // The price-list page differs only by city: SJZ gets jmb.html, every other city gets
        // djsj.html.
        if (BaseApp.city == AppConfig.CityName.SJZ) {
            it.putExtra("cur_url", "http://www.carservice.example:81//t/down/daijia/jmb.html");
            com.fm1031.app.util.Log.e(CharserActivity.TAG, "--url--"
                    + "http://www.carservice.example:81//t/down/daijia/jmb.html");
        } else {
            it.putExtra("cur_url", "http://www.carservice.example:81//t/down/daijia/djsj.html");
            com.fm1031.app.util.Log.e(CharserActivity.TAG, "--url--"
                    + "http://www.carservice.example:81//t/down/daijia/djsj.html");
        }
        startActivity(it);
    }

    private Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // The reply is only logged; nothing on screen depends on it.
            ALog.i(TAG, "response:" + response);

        }
    };

}
