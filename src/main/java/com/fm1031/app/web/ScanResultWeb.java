/*
 * Shows the page opened after a QR code scan, with address and title taken from the Intent. Both
 * back paths step back through the page history and close the screen by TAG only from the first
 * page.
 */
package com.fm1031.app.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.bravalor.czfw.app.R;

/**
 * @ClassName: ScanResultWeb
 * @Description: 扫描二维码后的结果页面显示
 */
public class ScanResultWeb extends AWebActivity {
	public static final String TAG = "ScanResultWeb";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_web_usual_v);
	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		mUrl = getIntent().getStringExtra("cur_url");
		titleStr = getIntent().getStringExtra("cur_title");

	}
	
	@Override
	protected void leftBtnClick(View v) {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			BaseApp.exitActivity(TAG);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// On the first page, key down calls exitActivity and then still passes the key to
			// super.onKeyDown.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				BaseApp.exitActivity(TAG);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
