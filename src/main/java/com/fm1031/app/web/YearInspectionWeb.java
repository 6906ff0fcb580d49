/*
 * Shows the annual inspection detail page, always loading the fixed endpoint with the common
 * request params and taking only the title from the Intent. The back key finishes the screen at
 * once without stepping through the page history.
 */
package com.fm1031.app.web;

import android.os.Bundle;
import android.view.KeyEvent;

import com.fm1031.app.AWebActivity;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.http.UrlProduce;
import com.bravalor.czfw.app.R;

import java.util.HashMap;

/**
 * @ClassName: YearInspectionWeb
 * @Description: 年检信息页面
 */
public class YearInspectionWeb extends AWebActivity {
	public static final String TAG = "YearInspectionWeb";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_web_usual_v);
	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		mUrl = getIntent().getStringExtra("cur_url");
		mUrl = "http://api.carservice.example:81/v31/Driver/AnnualCheckDetail";
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		mUrl = UrlProduce.getUrl("http://api.carservice.example:81/v31/Driver/AnnualCheckDetail", urlParams);
		// A missing cur_title extra leaves titleStr null.
		titleStr = getIntent().getStringExtra("cur_title");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Returning true keeps the key from reaching the default handling after finish().
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
