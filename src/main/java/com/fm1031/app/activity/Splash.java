/*
 * Shows a launch screen for about 3.5 seconds, then opens one follow-up screen that is chosen once
 * in onCreate and held in the field it. onCreate reads any push payload from the launching intent
 * and picks the guide, a push target or MainActivity as the next screen. It then draws the base
 * layout, may overlay a cached ad, and finally schedules the handler message that starts it and
 * closes this screen. The skip button sends that same message at once, while tapping the ad
 * cancels it and opens the ad page instead. Every exit goes through the overridden finish, so the
 * same transition always plays.
 */
package com.fm1031.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.discover.activity.RadioActivityDetail;
import com.fm1031.app.activity.guide.GuideActivity;
import com.fm1031.app.activity.msg.ConversationListActivity;
import com.fm1031.app.activity.msg.MySystemMsgActivity;
import com.fm1031.app.activity.push.MyPushIllegalInfo;
import com.fm1031.app.activity.push.MyPushUsedCarResult;
import com.fm1031.app.activity.shop.ShopDetail;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.activity.web.PushNoticeDetailWeb;
import com.fm1031.app.activity.web.SplashAdWeb;
import com.fm1031.app.config.CityConstant;
import com.fm1031.app.model.PushDataModel;
import com.fm1031.app.model.SplashAdInfo;
import com.fm1031.app.util.AdHelper;
import com.fm1031.app.util.DiscoverHelper;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.util.net.GsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

public class Splash extends Activity {

    /**
     * Used both as the log tag and as the key under which this activity is registered with the app
     * manager in baseConfig.
     */
    private static final String TAG = "Splash";

    /** 计时器-开始Activity */
    private static final int TIMER_START_ACTIVITY_CODE = 1;

    /** 将要跳转的Intent */
    private Intent it;

    /** 接收推送的对象 */
    private PushDataModel pushDataHold;

    /** 根布局 */
    private RelativeLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseConfig();
        initUi();

        // The guide check wins over push data: when it returns true, any push payload is ignored
        // and GuideActivity becomes the target.
        if (isUseGuidActive()) {
            it = new Intent(this, GuideActivity.class);
        } else {
            // pushDataHold is only filled by baseConfig, so that call must run before this branch.
            if (pushDataHold == null) {
                it = new Intent(this, MainActivity.class);
            } else {
                startPushActivity();
            }
        }

        // Ad setup failures are caught here so the timer below is still scheduled and the app
        // still leaves the splash; an exception also skips the AdHelper.loadSplashAd call at the
        // end of initSplashAd.
        try {
            initSplashAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The target in it starts 3500 ms later unless the skip button or an ad tap has already
        // removed this message.
        mHandler.sendEmptyMessageDelayed(TIMER_START_ACTIVITY_CODE, 3500);
    }

    /**
     * 所有基础配置类的内容
     */
    private void baseConfig() {
        BaseApp.mApp.getAppManager().putActivity(TAG, this);

        // Null when the launching intent carries no push_data extra, which sends onCreate to
        // MainActivity or the guide.
        pushDataHold = (PushDataModel) getIntent().getSerializableExtra(
                "push_data");
        BaseApp.mApp.screenTypes = ScreenUtil.getLevel();
        // Auto login is attempted only when a network connection is reported; an offline start
        // carries on without it.
        if (NetUtil.isConnected(this, null)) {
            UserHelper.getInstance().autoLogin(getApplicationContext());
        }
        DiscoverHelper.getInstace().initData();
    }

    /**
     * 初始化UI
     */
    private void initUi() {
        // initSplashAd later adds the ad image and skip button to this same root, so the root must
        // exist before that call.
        rootView = new RelativeLayout(this);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        rootView.setBackgroundResource(R.color.start_bg_color);

        ImageView bottomIv = new ImageView(this);
        // The logo strip fills the bottom 15% of the screen height, truncated to int; on a 1920 px
        // tall screen that is 288 px.
        RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (ScreenUtil
                        .getScreenHeight(BaseApp.mApp) * 0.15));
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomIv.setLayoutParams(bottomLp);
        bottomIv.setScaleType(ScaleType.CENTER_INSIDE);
        bottomIv.setImageResource(R.drawable.splash_bg);
        rootView.addView(bottomIv);
        setContentView(rootView);
    }

    /**
     * 是否进入引导页
     */
    private boolean isUseGuidActive() {
        // Both the build flag and the stored v_1_guide value must be true; the read passes true as
        // its default, so with the flag on and nothing stored the guide is shown.
        if (CityConstant.IS_SHOW_GUIDE) {
            if (KV.getBoolean("v_1_guide", true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 接收推送
     */
    private void startPushActivity() {
        // type: 1.公告详情页 2.消息列表（互动） 3.违章信息 4.二手车处理结果
        if (pushDataHold.type == 1) {
            Log.d(TAG, "闪屏推送公告");
            // A type 1 push with id 0 leaves it unset and falls through to the MainActivity
            // default at the end.
            if (pushDataHold.id != 0) {
                it = new Intent(this, PushNoticeDetailWeb.class);
                it.putExtra("notice_id", pushDataHold.id);
            }
        }
        // Each type is tested with its own if rather than else-if; type holds one value, so at
        // most one branch matches, and a branch whose extra check fails leaves it null.
        if (pushDataHold.type == 3 && pushDataHold.car != null) {
            Log.d(TAG, "闪屏推违章");
            it = new Intent(this, MyPushIllegalInfo.class);
            it.putExtra("car_data", pushDataHold.car);
        }
        if (pushDataHold.type == 2) {
            Log.d(TAG, "闪屏推互动");
            it = new Intent(this, ConversationListActivity.class);
            it.putExtra("from_push", true);
        }
        if (pushDataHold.type == 4 && pushDataHold.id != 0) {
            Log.d(TAG, "闪屏推二手车处理结果");
            it = new Intent(this, MyPushUsedCarResult.class);
            it.putExtra("uid", pushDataHold.id);
            it.putExtra("from_push", true);
        }
        if (pushDataHold.type == 6 && pushDataHold.id != 0) {
            Log.i(TAG, "闪屏推新活动");
            it = new Intent(this, RadioActivityDetail.class);
            it.putExtra("id", pushDataHold.id);
        }

        if (pushDataHold.type == 7 && pushDataHold.id != 0) {
            Log.i(TAG, "闪屏推选中活动详情");
            it = new Intent(this, RadioActivityDetail.class);
            it.putExtra("id", pushDataHold.id);
        }

        if (pushDataHold.type == 8 && pushDataHold.id != 0) {
            Log.i(TAG, "闪屏推新商户");
            it = new Intent(this, ShopDetail.class);
            it.putExtra("id", pushDataHold.id);
        }
        if (pushDataHold.type == 9 && pushDataHold.id != 0) {
            Log.i(TAG, "闪屏系统消息");
            it = new Intent(this, MySystemMsgActivity.class);
        }
        if (pushDataHold.type == 12) {
            Log.d(TAG, "闪屏推送url");
            it = new Intent(this, AdWebDetail.class);
            it.putExtra("cur_url", pushDataHold.data);
        }

        // Covers unknown types and failed checks, for example type 3 with car null or type 5, so
        // every path through onCreate leaves it non-null.
        if (it == null) {
            it = new Intent(this, MainActivity.class);
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so messages run on the UI
     * thread; the TIMER_START_ACTIVITY_CODE message is the only way the target in it gets started.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TIMER_START_ACTIVITY_CODE:
                // finish right after startActivity removes the splash from the back stack, so
                // going back from the next screen does not return here.
                startActivity(it);
                finish();
                break;

            default:
                break;
            }
        }
    };

    /**
     * 加载闪屏广告信息
     * 
     * @throws Exception
     */
    private void initSplashAd() throws Exception {
        Log.d(TAG, "----开始初始化广告信息---");
        // Only an ad already cached under splash_ad_info_v3 is shown; AdHelper.loadSplashAd is
        // called only after this screen has been built.
        String cacheAdStr = KV.getString("splash_ad_info_v3", null);

        if (!StringUtil.emptyAll(cacheAdStr)) {
            final SplashAdInfo mAd = (SplashAdInfo) GsonUtil.json2Object(cacheAdStr,
                    SplashAdInfo.class);
            if (mAd != null) {
                ImageView adShowIv = new ImageView(this);
                // The ad is 81% of the screen height, truncated to int; on a 1920 px screen 1555.2
                // becomes 1555 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, (int) (ScreenUtil
                                .getScreenHeight(BaseApp.mApp) * 0.81));
                adShowIv.setScaleType(ScaleType.FIT_XY);
                rootView.addView(adShowIv, params);

                final TextView jumpBtn = new TextView(this);
                RelativeLayout.LayoutParams jumpBtnlp = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                jumpBtnlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                jumpBtnlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Top and right margins of 10 dp keep the button off the corner; dip2px converts
                // them to pixels for this device.
                jumpBtnlp.setMargins(0, ScreenUtil.dip2px(this, 10), ScreenUtil
                        .dip2px(this, 10), 0);
                jumpBtn.setLayoutParams(jumpBtnlp);
                jumpBtn.setText(R.string.jump_text);
                jumpBtn.setTextSize(13);
                jumpBtn.setTextColor(getResources().getColor(R.color.white));
                jumpBtn.setPadding(ScreenUtil.dip2px(this, 16), ScreenUtil
                        .dip2px(this, 4), ScreenUtil.dip2px(this, 16),
                        ScreenUtil.dip2px(this, 4));
                jumpBtn.setBackgroundResource(R.drawable.splash_jump_bg);
                jumpBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removing the pending delayed message before sending an immediate one
                        // makes the target start once, not a second time when the 3500 ms runs
                        // out.
                        mHandler.removeMessages(TIMER_START_ACTIVITY_CODE);
                        mHandler.sendEmptyMessage(TIMER_START_ACTIVITY_CODE);
                    }
                });

                // The ad image is taken from the first entry of mAd.pic and loaded asynchronously,
                // so the timer keeps running while it downloads.
                ImageLoader.getInstance().displayImage(
                        ImageHelper.getUsualImg(mAd.pic.get(0).pic_url),
                        adShowIv, ImageDisplayOptionFactory.getInstance(3),
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                // The fade-in runs only when a bitmap arrived; the skip button
                                // below is added on every completed load, but the failure and
                                // cancel callbacks are empty, so a failed load never shows it.
                                if (loadedImage != null) {
                                    FadeInBitmapDisplayer.animate(
                                            (ImageView) view, 500);
                                }

                                rootView.addView(jumpBtn);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                    View view) {
                            }
                        });

                adShowIv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancelling the timer keeps the target in it from starting; the local it
                        // shadows the field and opens the ad page with the cached ad url instead.
                        mHandler.removeMessages(TIMER_START_ACTIVITY_CODE);
                        Intent it = new Intent(Splash.this, SplashAdWeb.class);
                        it.putExtra("cur_url", mAd.url);
                        it.putExtra("title", "详情");
                        it.putExtra("from_push", true);
                        startActivity(it);
                        finish();
                    }
                });
            }
        }
        AdHelper.loadSplashAd();
    }

    /**
     * 监听back按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed without calling the base class, so the default back handling
        // is skipped and the splash cannot be left this way.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The Umeng session call is paired with the one in onPause, so each visible period of this
        // screen is counted.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, whether it comes from the timer, the skip button or the ad
        // tap, in place of the default exit animation.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.zoom_exit);
    }

}
