/*
 * Shows an ad page with its URL, title and share data taken from the Intent, the share data coming
 * from the "cur_share" extra. The left button and the back key step back through page history.
 * When none remains they go to the main screen through BaseApp.back2Main instead of just closing
 * this one.
 */
package com.fm1031.app.activity.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.ShareModel;

public class SplashAdWeb extends AWebActivity {
	
	public static final String TAG  ="SplashAdWeb";
	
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
		shareModel = (ShareModel) getIntent().getSerializableExtra("cur_share");
	}
	
	@Override
	protected void leftBtnClick(View v) {
		if(mWebView.canGoBack()){
    		mWebView.goBack();
    	}else{
    		exitCurActivity();
    	}
	}
	
	/**
	 * Leaving returns to the main screen, so an ad opened at startup does not leave the user with
	 * nothing behind it.
	 */
	public void exitCurActivity() {
		BaseApp.back2Main(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the key-down action is handled; the event is still passed to the base class
    	// afterwards.
    	if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
    		if(mWebView.canGoBack()){
        		mWebView.goBack();
        	}else{
        		exitCurActivity();
        	}
    	}
        return super.onKeyDown(keyCode, event);
    }
}
