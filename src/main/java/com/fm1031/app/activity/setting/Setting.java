/*
 * Hosts the settings screen. onClick compares the clicked view with each held widget and either
 * opens another screen, shows a confirmation dialog or starts work off the main thread. The
 * privacy and password entries open only when UserUtil reports a login, and initUi sets the bottom
 * button to act as logout or login from that same state. On each onResume a new thread measures
 * the cache size and hands it to the main thread through handler, which writes it into
 * cacheSizeTv. A stored flag blocks a second skin download while one is marked in progress.
 */
package com.fm1031.app.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletor.app.R;
import com.obrinex.lib_eco_im.client.IM;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.service.DownLoadService;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.thread.MyThreadPool;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.ThreadPoolExecutor;

public class Setting extends MyActivity implements View.OnClickListener {

	public static final String TAG = "Setting";

	private TextView setNotificationBtn, setPrivateBtn, resetPwdBtn,
			resetSkin, aboutBtn, updateTv, cleanCacheTag, cacheSizeTv,
			updateBtnTagTv, offlineMapTv;

	private RelativeLayout cleanCacheBtn, updateBtn;

	private MobileUser user;

	protected ImageLoader imageLoader;

	private ThreadPoolExecutor myThreadPool;

	private boolean isVisibile;

	private LoadingDialog mProgressDialog;

	/**
	 * Written by the onResume worker thread and read by handler on the main thread; this initial
	 * text shows until the first measurement arrives.
	 */
	private String fileSize = "0.0M";

	/**
	 * Message code the onResume worker sends to handler.
	 */
	private final int GET_CACHE_SUCCESS = 1;

	private Button exitBtn;
	private RedHint redHint;

	public Setting() {

		user = MobileUser.getInstance();
		imageLoader = ImageLoader.getInstance();
		// Pool that cleanCache uses to clear the image disc cache.
		myThreadPool = MyThreadPool.createThreadPool();
		isVisibile = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_v);

	}

	@Override
	public void initUi() {

		super.initUi();

		setNotificationBtn = (TextView) findViewById(R.id.set_notification_ll);

		setPrivateBtn = (TextView) findViewById(R.id.set_privacy_ll);

		cleanCacheBtn = (RelativeLayout) findViewById(R.id.set_clear_cache_rl);

		cleanCacheTag = (TextView) findViewById(R.id.set_cache_tag_tv);

		cacheSizeTv = (TextView) findViewById(R.id.set_cache_size_tv);

		resetPwdBtn = (TextView) findViewById(R.id.set_reset_pwd_tv);

		resetSkin = (TextView) findViewById(R.id.set_reset_skin_tv);

		updateBtn = (RelativeLayout) findViewById(R.id.set_udpate_rl);

		offlineMapTv = (TextView) findViewById(R.id.set_offline_map_tv);

		updateTv = (TextView) findViewById(R.id.set_udpate_tv);

		updateBtnTagTv = (TextView) findViewById(R.id.set_udpate_tag_rl);

		aboutBtn = (TextView) findViewById(R.id.set_about_tv);

		exitBtn = (Button) findViewById(R.id.set_exit_btn);

		setNotificationBtn.setOnClickListener(this);
		setPrivateBtn.setOnClickListener(this);
		cleanCacheBtn.setOnClickListener(this);
		resetPwdBtn.setOnClickListener(this);
		resetSkin.setOnClickListener(this);
		updateBtn.setOnClickListener(this);
		offlineMapTv.setOnClickListener(this);
		aboutBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);

		// The button's look is set once here from the login state; after a logout this screen is
		// finished rather than restyled.
		if (UserUtil.isUserLogin()) {

			exitBtn.setBackgroundResource(R.drawable.red_btn_selector);

			exitBtn.setText("退出");
		} else {

			exitBtn.setBackgroundResource(R.drawable.green_btn_selector);

			exitBtn.setText("登录");
		}
	}

	public void onClick(View v) {

		if (v == setNotificationBtn) {

			Intent intent = new Intent(Setting.this, SetNotification.class);

			startActivity(intent);

		} else if (v == setPrivateBtn) {

			if (UserUtil.isUserLogin(this, false)) {

				Intent intent = new Intent(Setting.this, SetPrivate.class);

				startActivity(intent);
			}

		} else if (v == cleanCacheBtn) {

			this.cleanCache();

		} else if (v == resetPwdBtn) {

			if (UserUtil.isUserLogin(this)) {

				Intent intent = new Intent(Setting.this, SetResetPwd.class);

				startActivity(intent);
			}

		} else if (v == aboutBtn) {

			Intent intent = new Intent(Setting.this, About.class);

			startActivity(intent);

		} else if (v == updateBtn) {

			Intent intent = new Intent(Setting.this, Update.class);

			startActivity(intent);

		} else if (v == resetSkin) {

			getSkin();

		} else if (v == exitBtn) {

			// When logged in, logout goes through a confirmation dialog; otherwise the login
			// screen is started and this one is closed.
			if (UserUtil.isUserLogin()) {

				exitDialog();

			} else {
				Intent intent = new Intent();
				intent.setClass(this, Login.class);
				startActivity(intent);

				BaseApp.exitActivity("Setting");
			}

		} else if (v == offlineMapTv) {

			Intent intent = new Intent(Setting.this, OfflineMapSetting.class);

			startActivity(intent);

		}
	}

	/**
	 * 退出当前账号对话框
	 **/
	private void exitDialog() {

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定要退出?")
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								exitCurrentUser();
							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						}).create();

		dialog.show();
		// Set after show so the back key cannot close the dialog; the user has to choose one of
		// the two buttons.
		dialog.setCancelable(false);
	}

	/**
	 * 退出当前账号
	 **/
	private void exitCurrentUser() {

		// mProgressDialog is created in initData, so this needs initData to have run.
		mProgressDialog.setLoadText("正在注销");
		mProgressDialog.show();

		RedHint redHint = RedHint.getInstance();

		// Red-hint state is reset at once, before the delayed cleanup.
		redHint.isMyGoodShow = false;
		redHint.message = 0;

		Handler handler = new Handler();

		// The loading dialog stays up for 1000 ms. Only then do user.clean and
		// UserUtil.newClearUserCache run and this screen finish, all on the main thread.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				mProgressDialog.dismiss();

				user.clean();
				UserUtil.newClearUserCache();
				IM.getInstance().disconnect(true);
				BaseApp.exitActivity("Setting");

			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisibile = true;
		redHint = RedHint.getInstance();
		MobclickAgent.onResume(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a fresh thread each resume; the result crosses to the main thread via
				// handler, since views may only be touched there.
				fileSize = FileUtil.getCacheNum();
				handler.sendEmptyMessage(GET_CACHE_SUCCESS);
			}
		}).start();

		// Needs redHint, assigned just above, to be non-null.
		markUpdateRedHint();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisibile = false;
		super.onPause();
	}

	private void markUpdateRedHint() {

		if (redHint.isUpdateShow) {

			updateBtnTagTv.setVisibility(View.VISIBLE);

		} else {
			updateBtnTagTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Created when the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_CACHE_SUCCESS:

				cacheSizeTv.setText(fileSize);

				break;

			}
		}
	};

	@Override
	public void initData() {

		super.initData();
		navTitleTv.setText("设置");
		navRightBtn.setVisibility(View.GONE);

		mProgressDialog = new LoadingDialog(this);
	}

	/**
	 * 更换皮肤
	 **/
	private void getSkin() {

		KV kv = BaseApp.mApp.kv;

		// This flag is set to true by showSkinDialog when a download starts; while it is true the
		// dialog is not offered again.
		if (KV.getBoolean("isUpLoadingSkin", false)) {

			ToastFactory.toast(this, R.string.setting_down_skin_tag, "info");
		} else {

			// GINGERBREAD_MR1 is API 10, so only API 11 and above get the dialog.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				showSkinDialog();
			} else {
				ToastFactory.toast(this, "手机版本太低，暂不支持该功能", "info");
			}
		}
	}

	private void showSkinDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.setting_change_skin_dialog_message);
		builder.setTitle("提示");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Log.i(TAG, "onClick" + which);

				KV kv = BaseApp.mApp.kv;
				// The flag is committed before DownLoadService starts, so a second tap sees the
				// download as already in progress.
				KV.put("isUpLoadingSkin", true);
				KV.commit();

				Intent service = new Intent(Setting.this, DownLoadService.class);
				service.putExtra("url", "http://203.0.113.19/f/app/skin.apk");
				startService(service);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false).create().show();
	}

	/**
	 * 调用系统分享
	 **/
	public static void showShareMore(Activity mActivity, String msg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The subject is a fixed prefix plus msg and the body is msg alone; the chooser lets the
		// user pick the target app.
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + msg);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		mActivity.startActivity(Intent.createChooser(intent, "分享方式"));
	}

	/**
	 * 清除缓存
	 **/
	private void cleanCache() {

		AlertDialog dialog = new AlertDialog.Builder(Setting.this)
				.setTitle("提示")
				.setMessage(R.string.setting_clear_cache_dialog_message)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
									int which) {

								// Only the image loader's disc cache is cleared on the pool;
								// FileUtil.deleteCacheFile below runs on the main thread.
								myThreadPool.execute(new Thread() {

									@Override
									public void run() {
										super.run();
										imageLoader.clearDiscCache();
									}
								});

								FileUtil.deleteCacheFile();

								// The label is set to zero at once, without waiting for the pool
								// task to finish; the next onResume measures the size again.
								cacheSizeTv.setText("0.00M");
								dialog.dismiss();

								ToastFactory.toast(Setting.this,
										R.string.setting_clear_cache_success,
										"success", false);
							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();

		dialog.show();
		dialog.setCancelable(false);
	}
}
