/*
 * Shows a goods page whose URL and title come from the Intent, with share data from the
 * "shareInfo" extra. The page's scripts get an object named "android" with two calls. seckill
 * opens the shake screen and closes this one. findPlace opens the shop navigation screen with the
 * place name, address and coordinates it was given. The left button steps back through page
 * history and closes the screen once none remains.
 */
package com.fm1031.app.activity.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.discover.shake.ShakeActivity;
import com.fm1031.app.activity.shop.ShopNav;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;

public class ShakeGoodDetail extends AWebActivity {
	
	public static final String TAG  ="ShakeGoodDetail";
	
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
    	shareModel = (ShareModel) getIntent().getSerializableExtra("shareInfo");
	}
	
	@SuppressLint("JavascriptInterface")
	@Override
	public void initJSConversation(final WebView mWebView){
		// Replaces the base JavaScript setup, since super is not called; page scripts reach the
		// methods below as android.seckill() and android.findPlace(...).
		mWebView.addJavascriptInterface(new StartShakeJsInterface(), "android");
	}
	
	@Override
	protected void leftBtnClick(View v) {
		if(mWebView.canGoBack()){
    		mWebView.goBack();
    	}else{
    		BaseApp.exitActivity(TAG);
    	}
	}
	
	final class StartShakeJsInterface {	
        @JavascriptInterface  
        public void seckill() {  
        	// The shake screen is started before this one is closed, so the user lands on it.
        	Intent it = new Intent(ShakeGoodDetail.this,ShakeActivity.class);
        	startActivity(it);
        	BaseApp.exitActivity(TAG);
        }
        @JavascriptInterface  
        public void findPlace(String lat,String lon,String name,String address) {  
        	// Coordinates arrive from the page as strings, and the place's name and address are
        	// passed on unchanged.
        	Log.i(TAG, "lat:"+lat+",lon:"+lon);
        	Intent intent = new Intent(ShakeGoodDetail.this,ShopNav.class);
    		intent.putExtra("business_name", name);
    		intent.putExtra("business_address", address);
    		// Concatenation keeps the coordinates as String extras; a null argument becomes the
    		// text "null".
    		intent.putExtra("business_lat", ""+lat);
    		intent.putExtra("business_lon", ""+lon);
    		startActivity(intent);
        }
    }
}
