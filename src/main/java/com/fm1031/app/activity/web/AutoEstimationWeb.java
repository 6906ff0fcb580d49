/*
 * Opens the car insurance estimate page for the current user, building the URL from a fixed
 * endpoint, the shared parameters and the user id. The nav button and the back key step back
 * through page history before the screen exits.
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

import java.util.HashMap;

public class AutoEstimationWeb extends AWebActivity{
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
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		// The user id is added as a string, so id 7 puts userId=7 into the parameter map.
		urlParams.put("userId", "" + mobileUser.id);
		// The final mUrl depends only on the fixed endpoint and the parameters; the cur_url value
		// read above is replaced here.
		mUrl = UrlProduce.getUrl("http://api.service-host.example:81/v33/CarSecure/index/", urlParams);
		titleStr = "汽车保险估算";
	}
	
	@Override
    protected void leftBtnClick(View v)   {
        exitCurActivity();
    }
	
	/**
	 * Goes back one page when there is history; otherwise it exits this screen by TAG.
	 */
	public void exitCurActivity(){
        if(mWebView.canGoBack()) {
            mWebView.goBack();
            //返回上一页面
        }else{
            //结束Activity，返回到调用Activity
        	BaseApp.exitActivity(TAG);
        }
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the web view has history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            //返回上一页面
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
