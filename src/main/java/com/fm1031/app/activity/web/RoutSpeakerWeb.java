/*
 * Opens a page whose address comes from the "cur_url" extra, with the common request parameters
 * and the current user's id appended. The title starts empty and share data comes from the
 * "shareModel" extra. Before sharing, the share fields are rebuilt from the title on screen. The
 * left button and the back key step back through page history. When no history is left, the left
 * button closes the screen and the back key passes to the base class.
 */
package com.fm1031.app.activity.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;

import java.util.HashMap;

public class RoutSpeakerWeb extends AWebActivity {
	public static final String TAG = "RoutSpeakerWeb";
	private MobileUser mobileUser = MobileUser.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_web_usual_v);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		String urls = getIntent().getStringExtra("cur_url");
		HashMap<String,String> urlParams = AHttpParams.getInstance();
		// The id is turned into text by concatenation, so an id of 42 is sent as userId=42.
		urlParams.put("userId", mobileUser.id+"");
		mUrl = UrlProduce.getUrl(urls, urlParams);
    	titleStr = "";
    	
    	shareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");
	}
	
	@Override
	protected void leftBtnClick(View v) {
		exitCurActivity();
	}
	
	@Override
	protected void rightBtnClick(View v) {
		if(shareModel!=null){
			// Share text is the shown title followed by the URL: title "A" with url "u" gives
			// "Au".
			shareModel.title = navTitleTv.getText().toString();
			shareModel.content = shareModel.title;
			shareModel.shareStr = shareModel.content+shareModel.url;
		}
		super.rightBtnClick(v);
	}
	
	public void exitCurActivity() {
		// Closing happens only when the web view has no page left to go back to.
		if(mWebView.canGoBack()){
    		mWebView.goBack();
    	}else{
    		BaseApp.exitActivity(TAG);
    	}
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
    		mWebView.goBack();
            return true;
    	}
        return super.onKeyDown(keyCode, event);
    }
	
}
