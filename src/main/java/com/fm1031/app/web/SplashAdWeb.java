/*
 * Shows the launch-screen advert page with address, title and share data from the Intent. Back
 * actions step through the page history first; from the first page exitCurActivity hands off to
 * BaseApp.back2Main instead of closing by TAG.
 */
package com.fm1031.app.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.ShareModel;
import com.bravalor.czfw.app.R;

/**
 * @ClassName: SplashAdWeb
 * @Description: 启动页广告
 */
public class SplashAdWeb extends AWebActivity {
	public static final String TAG = "SplashAdWeb";
	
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
		// Share data comes under the "cur_share" key here.
		shareModel = (ShareModel) getIntent().getSerializableExtra("cur_share");
	}
	
	@Override
	protected void leftBtnClick(View v) {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			exitCurActivity();
		}
	}
	
	/*退出Activity*/
	public void exitCurActivity(){
		BaseApp.back2Main(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first page, key down runs back2Main and then still passes the key to
		// super.onKeyDown.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getAction()==KeyEvent.ACTION_DOWN) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				exitCurActivity();
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
