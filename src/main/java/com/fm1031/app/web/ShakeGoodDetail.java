/*
 * Shows a shake goods detail page and lets its scripts drive native screens. initJSConversation
 * exposes StartShakeJsInterface to the page, whose methods open the shake screen or a shop
 * navigation screen; the toolbar back button walks the page history before closing.
 */
package com.fm1031.app.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.shop.ShopNav;
import com.fm1031.app.util.Log;
import com.fm1031.app.v3.discover.shake.ShakeActivity;
import com.bravalor.czfw.app.R;

/**
 * @ClassName: ShakeGoodDetail
 * @Description: 摇一摇商品详情
 */
public class ShakeGoodDetail extends AWebActivity {
	public static final String TAG = "ShakeGoodDetail";
	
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
		// Share data uses the "shareInfo" key here, unlike the sibling screens.
		shareModel = (ShareModel) getIntent().getSerializableExtra("shareInfo");
	}
	
	@Override
	public void initJSConversation(WebView mWebView) {
		// Registered under the name "android", so page scripts call android.seckill() and
		// android.findPlace(...).
		mWebView.addJavascriptInterface(new StartShakeJsInterface(), "android");
	}
	
	@Override
	protected void leftBtnClick(View v) {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			BaseApp.exitActivity(TAG);
		}
	}
	
	final class StartShakeJsInterface {
		/*开始尝试摇一摇事件*/
		@JavascriptInterface
		public void seckill() {
			Intent it = new Intent(ShakeGoodDetail.this, ShakeActivity.class);
			startActivity(it);
			// Starts ShakeActivity, then closes this screen through BaseApp.exitActivity with TAG.
			BaseApp.exitActivity(TAG);
		}
		
		/*查找位置*/
		@JavascriptInterface
		public void findPlace(String lat, String lon, String name, String address) {
			Log.i(TAG, "lat:"+lat+",lon:"+lon);
			
			Intent intent = new Intent(ShakeGoodDetail.this, ShopNav.class);
			intent.putExtra("business_name", name);
			intent.putExtra("business_address", address);
			// The arguments are already strings; concatenating with "" turns a null coordinate
			// into the text "null".
			intent.putExtra("business_lat", lat+"");
			intent.putExtra("business_lon", lon+"");
			startActivity(intent);
		}
	}
}
