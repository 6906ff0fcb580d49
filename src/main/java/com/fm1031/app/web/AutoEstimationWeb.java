/*
 * Shows the car insurance estimate page for the current user, building its address from a fixed
 * endpoint plus the user id. The toolbar button and the back key both step back through the page
 * history first, and close the screen only from the first page.
 */
package com.fm1031.app.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.http.UrlProduce;
import com.fm1031.app.model.MobileUser;
import com.bravalor.czfw.app.R;

import java.util.HashMap;

/**
 * @ClassName: AutoEstimationWeb
 * @Description: 汽车保险估算界面
 */
public class AutoEstimationWeb extends AWebActivity {
	
	public static final String TAG = "AutoEstimationWeb";
	private MobileUser mobileUser = MobileUser.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_web_usual_v);
	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		mUrl = getIntent().getStringExtra("cur_url");
		HashMap<String, String> params = AHttpParams.getInstance();
		// mobileUser.id is appended to an empty string to form the userId value that goes with the
		// params into UrlProduce.getUrl.
		params.put("userId", mobileUser.id+"");
		mUrl = UrlProduce.getUrl("http://api.carservice.example:81/v31/CarSecure/index/", params);
		titleStr = "汽车保险估算";
	}
	
	@Override
	protected void leftBtnClick(View v) {
		exitCurActivity();
	}
	
	/*退出Activity*/
	public void exitCurActivity(){
		if(mWebView.canGoBack()){
			mWebView.goBack();
		}else{
			BaseApp.exitActivity(TAG);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, the key is consumed and the page goes back; otherwise the default back
		// handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
		    mWebView.goBack(); // goBack()表示返回WebView的上一页面
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
