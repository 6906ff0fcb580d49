/*
 * Shows a recommended activity page from an Intent-supplied address, title and share model. The
 * address gets the common request params, the back key finishes the screen at once, and sharing
 * rewrites the share texts from the title shown before the base share runs.
 */
package com.fm1031.app.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fm1031.app.AWebActivity;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.http.UrlProduce;
import com.fm1031.app.model.ShareModel;
import com.bravalor.czfw.app.R;

import java.util.HashMap;

/**
 * @类名：RecommendDetailWeb.java
 * @功能描述：处理推荐活动详细信息的显示
 */
public class RecommendDetailWeb extends AWebActivity {

	public static final String TAG = "RecommendDetailWeb";
	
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
		mUrl = UrlProduce.getUrl(mUrl, urlParams);
		
		titleStr = getIntent().getStringExtra("cur_title");
		shareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back never steps through the page history here.
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void rightBtnClick(View v) {
		if (!(shareModel==null)) {
			// Example: title "Sale" and url "u" give content "Sale" and shareStr "Saleu"; a null
			// shareModel skips straight to the base share.
			shareModel.title = navTitleTv.getText().toString();
			shareModel.content = shareModel.title;
			shareModel.shareStr = shareModel.content+shareModel.url;
		}
		
		super.rightBtnClick(v);
	}
}
