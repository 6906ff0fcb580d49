/*
 * Shows one notice whose id arrives as an Intent extra, loading it from the announcement detail
 * endpoint. Leaving ignores web history: the toolbar button and the back key both go through exit,
 * which first makes sure a MainActivity is present in the app manager.
 */
package com.fm1031.app.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.http.UrlProduce;
import com.fm1031.app.ui.MainActivity;
import com.bravalor.czfw.app.R;

import java.util.HashMap;

/**
 * @ClassName: PushNoticeDetailWeb
 * @Description: 推送过来的公告内容
 */
public class PushNoticeDetailWeb extends AWebActivity {
	public static final String TAG = "PushNoticeDetailWeb";
	private int noticeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v3_web_usual_v);
	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// A missing extra yields id 0, which is still sent as "0".
		noticeId = getIntent().getIntExtra("notice_id", 0);
		
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		urlParams.put("id", noticeId+"");
		mUrl = UrlProduce.getUrl("http://api.carservice.example:81/v31/Announce/detail", urlParams);
		titleStr = getString(R.string.notice_title);
	}
	
	@Override
	protected void leftBtnClick(View v) {
		exit();
	}
	
	@Override
	public void initData() {
		super.initData();
	}
	
	private void exit() {
		// Starts MainActivity only when the app manager holds no entry by that name, then closes
		// this screen by TAG.
		if (!BaseApp.mApp.getAppManager().containsName("MainActivity")) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}
		
		BaseApp.exitActivity(TAG);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
			exit();
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
