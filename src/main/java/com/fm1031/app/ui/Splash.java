/*
 * Fullscreen launch screen that prepares shared state, picks the next screen and shows a cached
 * advertisement while it waits. onCreate starts NewSocketManage, records screen size in BaseApp,
 * auto-logs in and fetches red hints when online, then stores the destination Intent in the field
 * it: the guide, a screen chosen from push data, or MainActivity. After 3500 ms a handler message
 * starts that Intent and exits this activity through BaseApp. An ad is shown only when a cached
 * entry is valid for the current day, and tapping it opens the ad's detail page instead.
 */
package com.fm1031.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telbefen.app.im.socket.NewSocketManage;
import com.fm1031.app.BaseApp;
import com.fm1031.app.ad.AdHelper;
import com.fm1031.app.ad.SplashAdInfo;
import com.fm1031.app.config.CityConstant;
import com.fm1031.app.faq.NewMsgList;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.http.UrlProduce;
import com.fm1031.app.model.PushDataModel;
import com.fm1031.app.msg.MySystemMsgActivity;
import com.fm1031.app.push.MyPushIllegalInfo;
import com.fm1031.app.push.MyPushUsedCarResult;
import com.fm1031.app.shop.ShopDetail;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.web.PushNoticeDetailWeb;
import com.fm1031.app.web.SplashAdWeb;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravalor.czfw.app.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 开始、广告
 */
public class Splash extends Activity {
	private static final String TAG = "Splash";
	private Intent it;
	private ImageView adShowIv;
	private PushDataModel pushDataHold;
	private static final int TIMER_START_ACTIVITY_CODE = 1;
	/**
	 * Runs on the main thread; on TIMER_START_ACTIVITY_CODE it starts whatever Intent it holds at
	 * that moment and exits this splash by TAG.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_START_ACTIVITY_CODE:
				startActivity(it);
				BaseApp.exitActivity(TAG);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		NewSocketManage.Start();
		// baseConfig must come first: initUi sizes the ad from BaseApp.H, and the destination
		// choice below depends on pushDataHold read there.
		baseConfig();
		initUi();
		if (isUseGuidActive()) {
			it = new Intent(Splash.this, GuideActivity.class);
		} else {
			if (pushDataHold == null) {
				it = new Intent(Splash.this, MainActivity.class);
			} else {
				startPushActivity();
			}
		}
		// Ad failures, such as a cached ad whose url list is empty, are only printed, so the
		// delayed start below is still scheduled.
		try {
			initSplashAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posting a runnable that then sends the message gives the 3500 ms splash before the
		// handler launches it.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(TIMER_START_ACTIVITY_CODE);

			}
		}, 3500);

	}

	private void baseConfig() {
		BaseApp.mApp.getAppManager().putActivity(TAG, Splash.this);
		pushDataHold = (PushDataModel) getIntent().getSerializableExtra("push_data");
		BaseApp.H = ScreenUtil.getScreenHeight(Splash.this);
		BaseApp.W = ScreenUtil.getScreenWidth(Splash.this);
		BaseApp.screenTypes = ScreenUtil.getLevel(BaseApp.W, BaseApp.H);
		// Auto-login and the red-hint fetch happen only when a connection is reported.
		if (NetUtil.isConnected(this, null)) {
			UserUtil.autoLogin(Splash.this);
			RedHintHelper.getRedHintInfo(true);
		}

	}

	private void initUi() {

		LinearLayout layout = new LinearLayout(Splash.this);
		layout.setBackgroundResource(R.drawable.splash_bg);

		adShowIv = new ImageView(Splash.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (BaseApp.H * 0.83));
		adShowIv.setScaleType(ImageView.ScaleType.FIT_XY);
		layout.addView(adShowIv, params);
		setContentView(layout);

	}

	private boolean isUseGuidActive() {
		// The guide key defaults to true when it was never stored, so the guide shows whenever
		// IS_SHOW_GUIDE allows it and the key is unset or true.
		if (CityConstant.IS_SHOW_GUIDE && (BaseApp.mApp.kv.getBoolean("v_1_guide", true))) {
			return true;
		}
		return false;

	}

	/**
	 * Maps the push type to a target screen. it is still null on entry, since this runs only on
	 * the non-guide path; an unmatched type, an id of 0 or a missing car leaves it null and the
	 * fallback at the end picks MainActivity. For example type 4 with id 0 opens MainActivity,
	 * while types 6 and 7 both open RadioActivityDetail.
	 */
	private void startPushActivity() {
		if (pushDataHold.type == 1) {
			Log.d(TAG, "闪屏推送公告");
			if (pushDataHold.id != 0) {
				it = new Intent(Splash.this, PushNoticeDetailWeb.class);
				it.putExtra("notice_id", pushDataHold.id);
			}
		}
		if (pushDataHold.type == 3) {
			if (pushDataHold.car != null) {
				Log.d(TAG, "闪屏推违章");
				it = new Intent(Splash.this, MyPushIllegalInfo.class);
				it.putExtra("car_data", pushDataHold.car);
			}
		}
		if (pushDataHold.type == 2) {
			Log.d(TAG, "闪屏推互动");
			it = new Intent(Splash.this, NewMsgList.class);
			it.putExtra("from_push", true);
		}
		if (pushDataHold.type == 4) {
			if (pushDataHold.id != 0) {
				Log.d(TAG, "闪屏推二手车处理结果");
				it = new Intent(Splash.this, MyPushUsedCarResult.class);
				it.putExtra("uid", pushDataHold.id);
				it.putExtra("from_push", true);
			}
		}
		if (pushDataHold.type == 6) {
			if (pushDataHold.id != 0) {
				Log.i(TAG, "闪屏推新活动");
				it = new Intent(Splash.this, RadioActivityDetail.class);
				it.putExtra("id", pushDataHold.id);
			}
		}
		if (pushDataHold.type == 7) {
			if (pushDataHold.id != 0) {
				Log.i(TAG, "闪屏推选中活动详情");
				it = new Intent(Splash.this, RadioActivityDetail.class);
				it.putExtra("id", pushDataHold.id);
			}
		}
		if (pushDataHold.type == 8) {
			if (pushDataHold.id != 0) {
				Log.i(TAG, "闪屏推新商户");
				it = new Intent(Splash.this, ShopDetail.class);
				it.putExtra("id", pushDataHold.id);
			}
		}
		if (pushDataHold.type == 9) {
			if (pushDataHold.id != 0) {
				Log.i(TAG, "闪屏系统消息");
				it = new Intent(Splash.this, MySystemMsgActivity.class);
			}
		}
		if (it == null) {
			it = new Intent(Splash.this, MainActivity.class);

		}

	}

	private void initSplashAd() throws Exception {
		SplashAdInfo mAd = null;
		Log.d(TAG, "----开始初始化广告信息---");
		String cacheAdStr = BaseApp.mApp.kv.getString("splash_ad_info_v3", null);
		// An empty cache only triggers AdHelper.loadSplashAd; mAd stays null, so no ad appears on
		// this launch.
		if (StringUtil.emptyAll(cacheAdStr)) {
			Log.d(TAG, "----缓存广告信息为空 直接获取---");
			AdHelper.loadSplashAd();
		} else {
			Log.d(TAG, "----缓存广告信息直接获取---" + cacheAdStr);
			mAd = (SplashAdInfo) GsonUtil.json2Object(cacheAdStr, SplashAdInfo.class);
			// A cached ad counts only for the day in dayNum; an unparsable, undated or stale entry
			// is blanked in kv and reloaded, and again nothing is shown this time.
			if (mAd == null || mAd.dayNum == 0 || !AdHelper.isCurDay(mAd.dayNum)) {
				Log.d(TAG, "----缓存广告信息过期 重新获取---" + mAd);
				mAd = null;
				BaseApp.mApp.kv.put("splash_ad_info_v3", "");
				BaseApp.mApp.kv.commit();
				AdHelper.loadSplashAd();
			} else {
				Log.d(TAG, "----缓存广告信息正常信息---");
			}
		}
		if (mAd != null && mAd.url.get(0) != null) {
			// The image address joins a fixed media endpoint with the first entry's pic_url.
			final String curImgUrl = "http://media.example/get.php?id=" + mAd.url.get(0).pic_url;
			Log.e(TAG, "----curimg---" + curImgUrl);

			// Display is deferred by 500 ms through a Handler created on the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ImageLoader.getInstance().displayImage(curImgUrl, adShowIv,
							ImageDisplayOptionFactory.getInstance(3), ImageAnimateDisplayFactory.getInstance(2));

				}
			}, 500);

			// The ad id is copied into a final local so the click listener can capture it.
			final int tmpSplashImgUrl = mAd.id;

			// Tapping the ad opens its detail page, whose address is built from the id through
			// AHttpParams and UrlProduce, then exits the splash.
			adShowIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(Splash.this, SplashAdWeb.class);
					HashMap<String, String> urlParams = AHttpParams.getInstance();
					urlParams.put("id", tmpSplashImgUrl + "");
					it.putExtra("cur_url", UrlProduce.getUrl("http://api.example:81/v31/StartAd/Detail/", urlParams));
					it.putExtra("title", "详情");
					it.putExtra("from_push", true);
					startActivity(it);
					BaseApp.exitActivity(TAG);
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the default back handling, so the back key
		// does not leave the splash while the timer runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Analytics calls are paired: onResume here and onPause below bracket each visible
		// session.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
