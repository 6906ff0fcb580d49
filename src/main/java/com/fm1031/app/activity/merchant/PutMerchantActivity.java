/*
 * Shows a sending screen. About a second after setup, a circular bar fills in steps of 5 while a
 * rising-number view counts up to the "count" passed in the intent. When the count ends, the title
 * changes to a success message and the left nav button comes back. The bar's loop runs through
 * mUpdateHandler: startAddProgress raises progress and queues a delayed ADD_PROGRESS message, and
 * the handler calls it again only while isBegining is true. onResume and the bar's completion
 * listener clear that flag and zero the progress, which ends the loop.
 */
package com.fm1031.app.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.AppConfig;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.CircleProgressBar;
import com.fm1031.app.widget.RiseNumberTextView;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.util.ALog;

import java.util.Map;

public class PutMerchantActivity extends MyActivity implements
        View.OnClickListener {
    public static final String TAG = "CharserActivity";
    private View topV;
    private View bodyV;
    private TextView offerTv;
    private CircleProgressBar mProgressBar;
    /**
     * The message code for the delayed ticks that drive the progress loop; the handler ignores any
     * other code.
     */
    public static final int ADD_PROGRESS = 1;
    private int max = 100;
    /**
     * The bar's current value, raised by 5 on each tick and set back to 0 by resetPbar and by the
     * completion listener.
     */
    private int progress = 0;
    /**
     * Gates the progress loop. The delayed start in initUi sets it true, and resetPbar and
     * onComplete clear it. A queued tick that arrives after it is cleared does nothing, so the
     * chain stops.
     */
    private boolean isBegining = false;
    /**
     * The target number for the rising counter, read from the intent in initUi; it stays "" until
     * then.
     */
    private String count = "";

    private boolean isVisibile = true;

    /**
     * Built while the activity is constructed, so it is bound to the UI thread's looper and its
     * ticks may touch views.
     */
    private Handler mUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_PROGRESS:
                    // 正常的progressbar，进度从0到100
                    if (isBegining) {
                        // Each tick that is accepted queues the next one, so ticks keep coming
                        // until isBegining turns false.
                        startAddProgress();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only logs the server reply; nothing else reads it.
     */
    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            ALog.i(TAG, "response:" + response);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.put_merchant_activity);
    }

    @Override
    public void initUi() {
        super.initUi();
        navLeftBtn.setVisibility(View.GONE);
        navTitleTv.setText("发送中...");
        navRightBtn.setVisibility(View.GONE);
        // This is null when the intent has no "count" extra; the parse below then throws and is
        // caught.
        count = getIntent().getStringExtra("count");
        topV = findViewById(R.id.top_v);
        bodyV = findViewById(R.id.body_v);
        offerTv = (TextView) findViewById(R.id.dcv_offer_tv);
        final RiseNumberTextView rnTextView = (RiseNumberTextView) findViewById(R.id.dcv_call_btn);
        // A missing or non-numeric count makes Integer.valueOf throw; the exception is only
        // printed, so withNumber is skipped and the screen still opens.
        try {
            rnTextView.withNumber(Integer.valueOf(count));
        }catch(Exception e){
            e.printStackTrace();
        }
        // The count-up lasts 2000 ms. The bar moves 5 points every 90 ms, so it needs 20 ticks,
        // about 1800 ms, to go from 0 to 100.
        rnTextView.setDuration(2000);

        // Starts the bar and the counter together one second after setup.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isBegining = true;
                startAddProgress();
                rnTextView.start();
            }
        }, 1000);

        rnTextView.setOnEnd(new RiseNumberTextView.EndListener() {
            @Override
            public void onEndFinish() {
                // The success state follows the counter finishing, not the progress bar or any
                // network reply.
                navTitleTv.setText("发送成功");
                navLeftBtn.setText(R.string.ic_cancel);
                navLeftBtn.setVisibility(View.VISIBLE);
                Toast.makeText(PutMerchantActivity.this,"发送完毕",Toast.LENGTH_SHORT).show();
            }
        });

        mProgressBar = (CircleProgressBar) findViewById(R.id.dcv_loading_pbar);
        // The stroke width is 6 dp, turned into pixels for the current screen density.
        mProgressBar.setPathWidth(ScreenUtil.dip2px(this, 6));

        Log.i("CharserActivity", "BaseApp.mApp.isOtherTheme:"+BaseApp.mApp.isOtherTheme);
        // With the other theme on, the header, body and offer-text colours are looked up by name
        // in the skin package instead of coming from the layout.
        if (BaseApp.mApp.isOtherTheme) {
            topV.setBackgroundColor(ReflectionUtil.color(
                            getApplicationContext(),
                            skinPkgName, "v3_nav_bg"));
            bodyV.setBackgroundColor(ReflectionUtil.color(
                    getApplicationContext(),
                    skinPkgName, "v3_main_bg"));
            offerTv.setTextColor(ReflectionUtil.color(
                    getApplicationContext(),
                    skinPkgName, "v3_font_w_content"));
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        // Every resume puts the bar back to zero and stops any running loop. On the first resume
        // this runs before the one-second delayed start fires, so that start is not cancelled.
        resetPbar();
        isVisibile = true;
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        isVisibile = false;
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void initData() {
        super.initData();
    }

    private void resetPbar() {
        progress = 0;
        mProgressBar.reset();
        isBegining = false;
    }

    @Override
    public void initListener() {
        super.initListener();
        mProgressBar
                .setAbOnProgressListener(new CircleProgressBar.AbOnProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onComplete(int completeProgress) {
                        // When the bar reports completion, clearing the flag here turns the next
                        // queued tick into a no-op. The bar is then set to 99.
                        progress = 0;
                        isBegining = false;
                        mProgressBar.setProgress(99);
                    }
                });
    }

    public void startAddProgress() {
        // 每次增加5%，90毫秒后再次触发
        progress = progress + 5;
        mProgressBar.setProgress(progress);
        // The next tick is always queued here; the handler decides from isBegining whether it does
        // anything.
        mUpdateHandler.sendEmptyMessageDelayed(ADD_PROGRESS, 90);
    }

    private void getCurTypeData() {

        if (NetUtil.isConnected(this, null)) {
            Map<String, String> params = AHttpParams.getInstance();
            UserUtil.initUser();
            MobileUser mobileUser = MobileUser.getInstance();

            if (mobileUser != null && StringUtil.isUserEmpty(mobileUser.id)) {
                params.put("mobile", "" + mobileUser.mobile);
                params.put("userName", "" + mobileUser.userName);
                params.put("userId", "" + mobileUser.id);

            } else {
                params.put("mobile", "0");
                params.put("userName", "匿名用户");
                params.put("userId", "0");
            }
            Log.d(TAG,
                    " 获取代驾用户信息--params is :" + params.toString());

            getDataResponse = new NewGsonRequest<String>(
                    1, "http://api.app-backend.example:81/v33/Driver/Add",
                    new TypeToken<String>() {
                    }, responseListener, errorListener, params);
            getDataResponse.setShouldCache(false);
            AHttp.getRequestQueue().add(getDataResponse);
        }
    }

    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);

        // Opens a price-list page in the in-app web view, picking one page for the SJZ city and
        // another for all other cities.
        Intent intent = new Intent(this, AdWebDetail.class);
        intent.putExtra("title", "价目表");
        // 当前页面地址
        if (BaseApp.city == AppConfig.CityName.SJZ) {
            intent.putExtra("cur_url", "http://www.app-backend.example:81//t/down/daijia/jmb.html");
            Log.e(TAG, "--url--" + "http://www.app-backend.example:81//t/down/daijia/jmb.html");
        } else {
            intent.putExtra("cur_url", "http://www.app-backend.example:81//t/down/daijia/djsj.html");
            Log.e(TAG, "--url--" + "http://www.app-backend.example:81//t/down/daijia/djsj.html");
        }

        startActivity(intent);
    }
}
