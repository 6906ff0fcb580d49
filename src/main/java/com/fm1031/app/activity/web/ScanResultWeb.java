/*
 * Shows a scan result page whose URL and title come straight from the Intent, with no extra
 * parameters added. The left button and the back key step back through page history, and close the
 * screen through BaseApp.exitActivity once none remains.
 */
package com.fm1031.app.activity.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.abase.BaseApp;

public class ScanResultWeb extends AWebActivity {
	
	public static final String TAG  ="ScanResultWeb";
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_web_usual_v);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		mUrl = getIntent().getStringExtra("cur_url");
    	titleStr = getIntent().getStringExtra("cur_title");
	}
	
	@Override
	protected void leftBtnClick(View v) {
		if(mWebView.canGoBack()){
    		mWebView.goBack();
    	}else{
    		BaseApp.exitActivity(TAG);
    	}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the key-down action is handled, so one press acts once. The event is still passed
    	// to the base class afterwards.
    	if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
    		if(mWebView.canGoBack()){
        		mWebView.goBack();
        	}else{
        		BaseApp.exitActivity(TAG);
        	}
    	}
        return super.onKeyDown(keyCode, event);
    }
}
