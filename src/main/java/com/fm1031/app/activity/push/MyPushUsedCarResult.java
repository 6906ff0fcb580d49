/*
 * Shows a web page for a pushed used-car result. The URL is built from the uid extra before the
 * parent loads it. Both back paths start MainActivity when the app manager holds none, then close
 * this screen.
 */
package com.fm1031.app.activity.push;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.MainActivity;

import java.util.HashMap;

/**
 * 推送: 二手车处理结果(我发布的卖车信息), 传入信息 id (uid)
 */
public class MyPushUsedCarResult extends AWebActivity {
	public static final String TAG = "MyPushUsedCarResult";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_web_usual_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// A missing extra gives id 0, which is still sent.
		int id = getIntent().getIntExtra("uid", 0);
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		urlParams.put("id", id + "");
		mUrl = UrlProduce.getUrl("http://api.service-host.example:81/v33/SecondHandCar/SecondCarOnSell", urlParams);
		titleStr = "二手车处理结果";
	}

	@Override
	protected void leftBtnClick(View v) {
		exit();
	}

	private void exit() {
		// Starts MainActivity only when none is open, so going back from here lands on the main
		// screen instead of leaving the app.
		if (!BaseApp.mApp.getAppManager().containsName(MainActivity.TAG)) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}
		BaseApp.exitActivity(TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// exit runs first, and the key then still goes to the parent's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}
}
