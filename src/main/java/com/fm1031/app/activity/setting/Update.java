/*
 * Shows the version screen and, when redHint reports an update, fetches a download address and
 * offers to install it. onResume refreshes redHint and the new-version marker, and onClick then
 * reads redHint.isUpdateShow, so a click depends on onResume having run. getNewApk asks the server
 * for the address, stores it in apkPath and opens showDialog. That dialog's confirm button sets
 * the "update_isUpLoading" flag and starts DownLoadService with the address.
 */
package com.fm1031.app.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.service.DownLoadService;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;

import java.util.HashMap;

public class Update extends MyActivity implements View.OnClickListener {

	public static final String TAG = "Update";

	Button versionBtn;

	Button updateCheckBtn;

	Button introduceBtn;

	Button supportBtn;

	View topV;

	/**
	 * Marked for injection with ViewInject instead of being looked up in initUi; markUpdateRedHint
	 * needs it set.
	 */
	@ViewInject(id = R.id.update_new_tv)
	TextView newTv;

	Intent service;

	private RedHint redHint;

	/**
	 * Set from the server reply in getNewApk and read when the update dialog is confirmed.
	 */
	String apkPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.update_v);

	}

	@Override
	public void initUi() {
		super.initUi();

		topV = findViewById(R.id.top_v);

		versionBtn = (Button) findViewById(R.id.ud_version_code_btn);

		updateCheckBtn = (Button) findViewById(R.id.ud_check_update_btn);

		introduceBtn = (Button) findViewById(R.id.ud_version_introduce_btn);

		supportBtn = (Button) findViewById(R.id.ud_support_us_btn);

		if (!StringUtil.empty(skinPkgName)
				&& !this.getPackageName().equals(skinPkgName)) {
			topV.setBackgroundColor(ReflectionUtil.color(this,
					skinPkgName, "v3_nav_bg"));
		}

		// Only the check and introduction buttons get click handling; versionBtn and supportBtn
		// are looked up but get no listeners.
		updateCheckBtn.setOnClickListener(this);
		introduceBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == updateCheckBtn) {

			if (redHint.isUpdateShow) {

				KV kv = BaseApp.mApp.kv;

				// A true flag means a download was already started from showDialog, so another one
				// is not begun.
				if (KV.getBoolean("update_isUpLoading",
						false) == true) {

					ToastFactory.toast(this, R.string.roat_down_fm_tag, "info");

				} else {

					// API 11 and above fetch the package; older devices get only a toast.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {

						getNewApk();

					} else {

						ToastFactory.toast(this, "手机版本过低，请到官网下载更新",
								"success", false);
					}
				}

			} else {

				ToastFactory.toast(this, "当前已是最新版本", "success", false);
			}

		} else if (v == introduceBtn) {

			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.update_dialog_title)
					.setMessage(R.string.fd_version_intro)
					.setNegativeButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							}).create();

			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume so that the marker and later clicks read the current
		// isUpdateShow.
		redHint = RedHint.getInstance();
		markUpdateRedHint();
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("版本升级");
		navRightBtn.setVisibility(View.GONE);
	}

	private void markUpdateRedHint() {

		if (redHint.isUpdateShow) {
			newTv.setVisibility(View.VISIBLE);
		} else {
			newTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 从服务器获取最新安装包地址
	 **/
	public void getNewApk() {

		HashMap<String, String> params = AHttpParams.getInstance();

		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.service.example:81/v33/RedHint/Download",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {

					@Override
					public void onResponse(JsonHolder<String> response) {

						// Only a reply with non-null data opens the dialog; otherwise nothing is
						// shown.
						if (response != null && response.data != null) {

							apkPath = response.data;

							showDialog();
						}
					}
				}, null, params);

		getDataResponse.setTag(1001);

		// No caching, so each check asks the server again.
		getDataResponse.setShouldCache(false);

		AHttp.getRequestQueue().add(getDataResponse);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 版本升级
	private void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(Update.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.dialog_new_apk_tag);
		builder.setTitle("提示");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				Log.i(TAG, "onClick" + which);

				KV kv = BaseApp.mApp.kv;
				// Committed before the service starts, so a repeat tap in onClick is turned away.
				KV.put("update_isUpLoading", true);
				KV.commit();

				service = new Intent(Update.this, DownLoadService.class);

				// When apkPath is null the service is started without a "url" extra.
				if (apkPath != null) {
					service.putExtra("url", apkPath);
				}

				startService(service);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		// Not cancelable, so the user must pick update or cancel.
		builder.setCancelable(false).create().show();
	}
}
