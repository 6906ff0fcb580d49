/*
 * Runs a shake-to-win screen: a ShakeListener reports a shake, and the screen vibrates, moves its
 * two halves apart and plays a sound. One second later it posts a prize request, and the reply
 * fills a sliding result panel. The response listener uses the server's type field to choose the
 * detail URL, the share data and the label; for goods it posts SHOW_PRIZE so a prize dialog opens.
 * The shake listener is stopped during each shake and restarted only by the response, error,
 * dialog or onResume paths, so shakes are normally ignored while a result is pending. Sound ids
 * are loaded on a background thread into a concurrent map, and the mute flag survives recreation
 * through saved state and is persisted on exit.
 */
package com.fm1031.app.activity.discover.shake;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.discover.activity.RadioActivityDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShakeResultModel;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.widget.BadgeView;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *         <p>
 *         摇一摇
 *         </p>
 */
public class ShakeActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Used as the log tag and as the key passed to BaseApp.exitActivity when leaving.
	 */
	public static final String TAG = "ShakeActivity";

	// 震动
	private Vibrator mVibrator;
	// 上下图片
	private RelativeLayout mImgUp;
	/**
	 * startAnim moves the upper and lower halves in opposite directions on every shake.
	 */
	private RelativeLayout mImgDn;

	// 声音按钮
	private ImageButton soundIB;

	/**
	 * Reassigned from RedHint.getInstance() in onResume; markNewGoodRedHintTag reads
	 * isShakeGoodsShow from it.
	 */
	private RedHint redHint = RedHint.getInstance();
	// 是否静音
	private boolean isSilence = false;

	// 声音池
	private SoundPool sndPool;

	// 声音池映射表: 加载线程写入, 主线程读取; 还没加载好的声音不播放
	private Map<Integer, Integer> soundPoolMap = new ConcurrentHashMap<Integer, Integer>();

	// 用户信息实体
	private MobileUser mobileUser = MobileUser.getInstance();

	// 摇一摇
	private ShakeListener mShakeListener = null;

	// 结果区域相对布局
	private RelativeLayout resultRl;

	// 结果图片
	private ImageView emceeIv;

	// 广告或者商品信息
	private TextView adOrGoodsTv;

	// 广告或者商品标题
	private TextView resultTv;
	// 按钮的相对布局（方便添加监听事件）
	private RelativeLayout resultRlBtn;

	// 加载等待框体
	private RelativeLayout pb;

	// 右按钮红点
	private BadgeView rightBtnTagBv;

	// 一下类型标示位于后台返回的type中
	public static final int TYPE_GOODS = 1;
	/**
	 * These values are compared with the type field of a prize response; any other value leaves
	 * path and the label from the previous result in place.
	 */
	public static final int TYPE_AD = 2;
	public static final int TYPE_ACTIVITY = 3;
	public static final int TYPE_RECOMMEND = 4;
	public static final int TYPE_KNOW = 5;

	// 不同类型的跳转路径？
	private String path;
	// 分享路径
	private String sharePath;
	/**
	 * Both are set together from the last response whose data was non-null.
	 */
	private ShakeResultModel shakeResult;
	private JsonHolder<ShakeResultModel> mJsonHolder;
	/**
	 * Holds the full image URL built from the response's pic id, or null when the latest result
	 * has none; it drives both the result image and shareInfo.imgUrl.
	 */
	private String picPath; // 广告图图片路径

	/**
	 * Set to null for ad, recommendation and tip results and recreated at the start of the next
	 * successful response, so it can be null when passed to the detail screens.
	 */
	private ShareModel shareInfo = new ShareModel();

	// 异步加载图片
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	// 显示中奖对话框的消息
	public static final int SHOW_PRIZE = 101;
	// 活动ID
	private int radioAcID;
	// 添加一个数字说明还剩余多少奖品
	private TextView prizeCountTv;
	// 结果类型
	private int type;

	// 消息处理
	private Handler mHandler = new Handler() {
		// Runs on the main thread; because the response listener posts SHOW_PRIZE instead of
		// calling showPrize, the dialog opens only after onResponse has finished showing the
		// result panel.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PRIZE:
				// 修改配置表中商品提示红点的值
				RedHint.getInstance().isMyGoodShow = true;
				// 显示中奖的对话框
				showPrize();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initBase runs first so isSilence is in place before any view setup reads it.
		initBase(savedInstanceState);
		setContentView(R.layout.shake_activity);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 验证红点标示
		redHint = RedHint.getInstance();
		// Requires rightBtnTagBv from initRedMark; if that has not run, the badge field is still
		// null.
		markNewGoodRedHintTag();

		// The listener is started here and stopped in onPause, so shakes are only reported while
		// the screen is in the foreground.
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}

	/**
	 * 获取界面初始化需要的基本参数
	 * 
	 * @param savedInstanceState
	 */
	private void initBase(Bundle savedInstanceState) {
		// A recreated activity keeps the in-memory toggle even if it was never persisted; a fresh
		// start reads the value last saved by exitActivity, with sound on by default.
		if (savedInstanceState != null) {
			isSilence = savedInstanceState.getBoolean("isSilence");
		} else {
			// 当前是否静音
			isSilence = KV.getBoolean("isSilence", false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("isSilence", isSilence);
	}

	@Override
	protected void leftBtnClick(View v) {
		// 退出界面
		exitActivity();
	}

	private void exitActivity() {
		// 保存静音设置
		KV.put("isSilence", isSilence);

		BaseApp.exitActivity(TAG);
	}

	@Override
	public void initUi() {
		super.initUi();

		// Falls back to the fixed shake title only when navTitleStr is empty.
		if (StringUtil.empty(navTitleStr)) {
			navTitleTv.setText(R.string.shake_title);
		}

		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);

		soundIB = (ImageButton) findViewById(R.id.sound_ib);

		resultRl = (RelativeLayout) findViewById(R.id.shake_result); // 结果区域

		emceeIv = (ImageView) findViewById(R.id.emcee_iv);

		adOrGoodsTv = (TextView) findViewById(R.id.ipi_address_tv);

		resultTv = (TextView) findViewById(R.id.result_tv);

		resultRlBtn = (RelativeLayout) findViewById(R.id.result_rl);

		pb = (RelativeLayout) findViewById(R.id.pb_rl);

		prizeCountTv = (TextView) findViewById(R.id.prize_count_tv);
		prizeCountTv.setOnClickListener(this);

		mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);

		navRightBtn.setText(getString(R.string.ic_magic_stick));

		// setSoundIB needs isSilence from initBase; loadSound only starts a background load, so
		// the first shake can come before any sound is ready.
		setSoundIB();
		loadSound();
		// rightBtnTagBv.hide backgorund的内容不会变，此处设置图片时做一下标记
		initRedMark();

		resultRlBtn.setOnClickListener(this);
		soundIB.setOnClickListener(this);

	}

	/**
	 * Attaches a 10x10 badge to the right navigation button; markNewGoodRedHintTag only shows or
	 * hides this badge.
	 */
	private void initRedMark() {
		rightBtnTagBv = new BadgeView(this, navRightBtn);
		rightBtnTagBv.setWidth(10);
		rightBtnTagBv.setHeight(10);
		rightBtnTagBv.setBadgePosition(2);
	}

	private void markNewGoodRedHintTag() {
		if (redHint.isShakeGoodsShow) {
			rightBtnTagBv.show();
		} else {
			rightBtnTagBv.hide();
		}
	}

	@Override
	public void initData() {
		super.initData();
		// 还有几个大奖的网络请求
		HashMap<String, String> params = AHttpParams.getInstance();
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.shake-service.example:81/v33/ShakeOff/PrizeNum/",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					// Starts at 0 and keeps its last value if parsing fails.
					int num = 0;

					@Override
					public void onResponse(JsonHolder<String> response) {
						if (response != null && response.data != null) {
							try {
								String numStr = response.data.toString();
								// The data is parsed as a double and then truncated, so "3.0" and
								// "3.7" both show 3; a non-numeric string throws and is only
								// logged.
								num = (int) Double.parseDouble(numStr);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// The label appears only for a non-null response with state 200; with num
						// 3 the text says 3 prizes remain, followed by a details link.
						if (response != null && response.state == 200 && !StringUtil.emptyAll("" + num)) {
							prizeCountTv.setText("奖池中还有" + num + "份奖品...详情");
							prizeCountTv.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {

					// Errors are ignored, and the count label stays as it was.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		// This count request and the prize request in doMyAction both use tag 1001 and skip the
		// cache, so each call reaches the server.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	@Override
	public void onClick(View v) {
		// path and radioAcID come from the last successful result; before any result they are null
		// and 0.
		if (v == resultRlBtn) {
			// 如果是商品则跳到商品列表页面，否则根据url进跳转

			Intent intent = new Intent();
			// Activity results open the radio activity screen by id; every other type opens a
			// detail page for path with the current share data, which is null for ad,
			// recommendation and tip results.
			if (type == TYPE_ACTIVITY) {
				// 跳到电台活动详情页面
				intent.setClass(this, RadioActivityDetail.class);
				intent.putExtra("shareInfo", shareInfo);
				intent.putExtra("id", radioAcID);
				startActivity(intent);
			} else {
				intent.setClass(this, ShakeResultActivity.class);
				intent.putExtra("cur_url", path);
				intent.putExtra("cur_title", "详情");
				intent.putExtra("cur_share", shareInfo);
				startActivity(intent);
			}
		} else if (v == soundIB) {

			// 设置静音\取消静音
			if (isSilence) {
				// 静音->取消静音

				isSilence = false;
				setSoundIB();
			} else {
				// 正常模式->静音模式

				isSilence = true;
				setSoundIB();
			}

		} else if (v == prizeCountTv) {
			Intent intent = new Intent(this, ShakePrizesList.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	@Override
	public void initListener() { // 摇一摇
		super.initListener();
		// Built once here; onResume, the result paths and the prize dialog restart it, while
		// onPause, onDestroy and each shake stop it.
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				startVibrato();
				startAnim();
				if (resultRl.isShown()) {
					resultRl.setVisibility(View.GONE);
				}
				// Stopping here ignores further shakes until a response, an error or the prize
				// dialog restarts the listener.
				if (mShakeListener != null) {
					mShakeListener.stop();
				}

				// 1.将播放音乐放到最后，前面的加载动画
				if (!isSilence && soundPoolMap.containsKey(0)) {
					// 播放摇晃音乐
					sndPool.play(soundPoolMap.get(0), 1, 1, 0, 0, 1.2f);
				}

				// 2.控制摇晃的时间为1秒
				new Handler().postDelayed((new Runnable() {

					@Override
					public void run() {
						// 摇晃的这一秒内已离开界面: 不再取结果
						if (isFinishing()) {
							// The request is skipped, so this shake does not restart the listener.
							mVibrator.cancel();
							return;
						}
						// Key 1 is the second loaded asset; like key 0, it plays only when it has
						// loaded and sound is not muted.
						if (!isSilence && soundPoolMap.containsKey(1)) {
							sndPool.play(soundPoolMap.get(1), 1, 1, 0, 0, 1.0f);
						}
						doMyAction();
						// 取消震动
						mVibrator.cancel();
					}
				}), 1000);

			}
		});
	}

	/**
	 * 右按钮点击事件
	 */
	@Override
	protected void rightBtnClick(View v) {
		// Opens the same prize list screen as tapping the prize count label.
		Intent intent = new Intent(this, ShakePrizesList.class);
		startActivity(intent);
	}

	/**
	 * 显示对话框
	 */
	private void showPrize() {
		// The dialog is not cancelable, so the listener stays stopped until the user presses the
		// confirm button, which restarts it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示").setMessage("恭喜你中奖了!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mShakeListener != null) {
							mShakeListener.start();
						}
					}
				});
		// 设置点击空白无法取消dialog
		builder.setCancelable(false);
		builder.create();
		builder.show();
		// 播放中奖声音
		int index = (int) (Math.random() * 2) + 2;
		if (soundPoolMap.containsKey(index))
			sndPool.play(soundPoolMap.get(index), 1, 1, 0, 0, 1);
	}

	/**
	 * 获取摇一摇结果
	 */
	private void doMyAction() {
		// Shows the loading overlay; every response and error path hides it again.
		pb.setVisibility(View.VISIBLE);

		Map<String, String> mParmas = AHttpParams.getInstance();
		mParmas.put("userId", "" + mobileUser.id);

		ALog.i(TAG, "mParams:" + mParmas);
		// 获取我的奖励
		getDataResponse = new NewGsonRequest<JsonHolder<ShakeResultModel>>(1, "http://api.shake-service.example:81/v33/ShakeOff/GetPrize",
				new TypeToken<JsonHolder<ShakeResultModel>>() {
				}, responseListener(), errorListener, mParmas);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 连接监听事件
	 * 
	 * @return
	 */
	private Response.Listener<JsonHolder<ShakeResultModel>> responseListener() {
		return new Response.Listener<JsonHolder<ShakeResultModel>>() {

			@Override
			public void onResponse(JsonHolder<ShakeResultModel> response) {

				ALog.i(TAG, "response:" + response);

				// A null response or null data skips all result handling, hides the overlay and
				// restarts shaking, leaving the previous result's fields in place.
				if (response != null && response.data != null) {
					// 存储数据，方便处理分享和点击事件
					mJsonHolder = response;
					// 向服务器请求数据成功
					shakeResult = response.data;
					String id = response.data.id;

					String content = response.data.content;
					// An earlier ad, recommendation or tip result may have set shareInfo to null.
					if (shareInfo == null) {
						shareInfo = new ShareModel();
					}
					if (response.data.pic != null && !StringUtil.empty(response.data.pic)) {
						picPath = "http://media.shake-service.example/get.php?id=" + response.data.pic;
						shareInfo.imgUrl = picPath;
					} else {
						// 这次的结果没有图片: 不沿用上次的
						picPath = null;
						shareInfo.imgUrl = null;
					}
					shareInfo.content = content;
					String url = response.data.url;
					// 1-商品,2-广告,3-活动4-主持人推荐5-小知识
					type = response.data.type;

					// 显示结果区域
					if (!StringUtil.empty(picPath)) {
						imageLoader.displayImage(picPath, emceeIv, options, animateFirstListener);
					} else {
						emceeIv.setImageResource(R.drawable.ic_launcher);
					}

					// 处理动作
					// 首先获取用户信息
					UserUtil.initUser();
					// Each branch builds path for the detail page and sets the label; goods and
					// activity also set the share URL, while the other branches drop the share
					// data.
					if (type == TYPE_GOODS) {
						// 商品
						HashMap<String, String> params = AHttpParams.getInstance();
						params.put("id", id);
						params.put("userId", "" + mobileUser.id);
						// path passes the user as userId, while the share URL below passes it as
						// uid.
						path = UrlProduce.getUrl("http://api.shake-service.example:81/v33/ShakeOff/Prize", params);

						// 修改分享地址
						params = AHttpParams.getInstance();
						params.put("id", id);
						params.put("uid", "" + mobileUser.id);
						sharePath = UrlProduce.getUrl("http://api.shake-service.example:81/v33/ShakeOff/PrizeShare", params);
						shareInfo.url = sharePath;

						adOrGoodsTv.setText("恭喜您获得：");

						// Goods results are the only ones that post SHOW_PRIZE.
						mHandler.sendEmptyMessage(SHOW_PRIZE);

					} else if (type == TYPE_AD) {
						// 广告
						HashMap<String, String> params = AHttpParams.getInstance();
						params.put("id", id);
						path = UrlProduce.getUrl("http://api.shake-service.example:81/v33/Announce/AnnounceAd", params);
						// 不需要分享
						shareInfo = null;
						adOrGoodsTv.setText("广告也精彩：");

					} else if (type == TYPE_ACTIVITY) {
						// 活动
						HashMap<String, String> params = AHttpParams.getInstance();
						params.put("id", id);
						params.put("type", "1");
						params.put("userId", "" + mobileUser.id);
						params.put("mobile", mobileUser.mobile);
						path = UrlProduce.getUrl("http://api.shake-service.example:81/v33/Activity/DetailNew/", params);

						// 修改分享地址
						params = AHttpParams.getInstance();
						params.put("id", id);
						params.put("uid", "" + mobileUser.id);
						sharePath = UrlProduce.getUrl("http://api.shake-service.example:81/v33/Activity/DetailShare/", params);
						shareInfo.url = sharePath;

						adOrGoodsTv.setText("邀您参加活动：");
						// The id is also parsed to an int for the radio activity screen opened on
						// click.
						radioAcID = Integer.parseInt(id);
					} else if (type == TYPE_RECOMMEND) {
						// 主持人推荐
						path = url;
						// 不需要分享
						shareInfo = null;
						adOrGoodsTv.setText("精品推荐：");
					} else if (type == 5) {
						// 小知识
						HashMap<String, String> params = AHttpParams.getInstance();
						params.put("id", id);
						path = UrlProduce.getUrl("http://api.shake-service.example:81/v33/Announce/AnnounceAd", params);
						adOrGoodsTv.setText("小知识：");
						// 不需要分享
						shareInfo = null;
					}

					// 不是商品时继续摇
					if (type != 1 && mShakeListener != null) {
						// Goods results leave the listener stopped; the dialog from showPrize
						// restarts it on confirm.
						mShakeListener.start();
					}

					if (shareInfo != null) {
						shareInfo.type = ShareHelper.ShareType.SHARE_URL;
						// The share text is content followed directly by url, with no separator.
						shareInfo.shareStr = shareInfo.content + shareInfo.url;
					}

					resultTv.setText(content);

					AnimationSet animationSet = new AnimationSet(true);
					// Integer arithmetic gives -320 * 3 / 2 = -480, so the panel slides from 480
					// pixels above its place down into it over 500 ms.
					TranslateAnimation animation = new TranslateAnimation(0, 0, -320 * 3 / 2, 0);
					animation.setDuration(500);
					animationSet.addAnimation(animation);
					resultRl.startAnimation(animationSet);

					pb.setVisibility(View.GONE);
					// Made visible after the animation starts; onShake hides it again on the next
					// shake.
					resultRl.setVisibility(View.VISIBLE);
				} else {
					pb.setVisibility(View.GONE);
					if (mShakeListener != null) {
						mShakeListener.start();
					}
				}
			}
		};
	}

	/**
	 * 联网请求报错的监听事件
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(com.zm.telbefen.http.VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			// Any network error hides the overlay, shows a toast and resumes shake detection.
			pb.setVisibility(View.GONE);
			ToastFactory.toast(ShakeActivity.this, R.string.net_data_error, "error");
			if (mShakeListener != null) {
				mShakeListener.start();
			}
		}
	};

	/**
	 * 修改静音状态下的按钮背景
	 */
	private void setSoundIB() {
		if (isSilence) {
			soundIB.setBackgroundResource(R.drawable.shake_silence_selector);
		} else {
			soundIB.setBackgroundResource(R.drawable.shake_voice_selector);
		}
	}

	/**
	 * 加载声音
	 */
	private void loadSound() {
		// 初始化声音
		sndPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 5);

		// 为了不阻塞主线程，单开线程加载声音
		Thread t = new Thread() {
			@Override
			public void run() {
				// Keys 0 to 3 hold the shake, match and two congratulation sounds; an IOException
				// stops the remaining loads, and each playback checks containsKey, so missing keys
				// are skipped.
				try {
					// 播放摇动的音乐
					soundPoolMap.put(0, sndPool.load(getAssets().openFd("sound/shake_sound_male.mp3"), 1));
					soundPoolMap.put(1, sndPool.load(getAssets().openFd("sound/shake_match.mp3"), 1));
					soundPoolMap.put(2, sndPool.load(getAssets().openFd("sound/shake_congrats_m.mp3"), 1));
					soundPoolMap.put(3, sndPool.load(getAssets().openFd("sound/shake_congrats_w.mp3"), 1));

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		};

		t.start();

	}

	public void startAnim() {
		// 上半部分0-0.5秒内向上移动，0.5-1秒内移回原位；下半部分方向相反
		AnimationSet animup = new AnimationSet(true);
		// 相对于自身移动相对距离
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.7f);
		// Offsets are fractions of the view's own height, so 0.7 moves it by 70% of itself; the
		// 500 ms start offset on the second step makes it follow the first.
		mytranslateanimup0.setDuration(500);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.7f);
		mytranslateanimup1.setDuration(500);
		mytranslateanimup1.setStartOffset(500);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.7f);
		mytranslateanimdn0.setDuration(500);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.7f);
		mytranslateanimdn1.setDuration(500);
		mytranslateanimdn1.setStartOffset(500);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);

		mImgDn.startAnimation(animdn);

	}

	public void startVibrato() { // 定义震动
		// The pattern waits 500 ms, vibrates 200 ms, pauses 500 ms and vibrates 200 ms (1400 ms in
		// all); the cancel at the one-second mark in onShake falls during the pause, so only the
		// first pulse runs.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个参数是节奏数组，
																	// 第二个参数是重复的起始下标，-1为不重复
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mShakeListener != null)
			mShakeListener.stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves the mute flag on the back press, then still passes the event on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
