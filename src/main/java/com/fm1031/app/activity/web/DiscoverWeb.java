/*
 * Opens the URL passed as cur_url with the shared parameters and the current user's id added, and
 * starts with an empty title. Back handling is left entirely to AWebActivity.
 */
package com.fm1031.app.activity.web;

import android.os.Bundle;
import android.view.KeyEvent;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.model.MobileUser;

import java.util.HashMap;

public class DiscoverWeb extends AWebActivity{
	public static final String TAG = "DiscoverWeb";
	
    private MobileUser mobileUser = MobileUser.getInstance();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);            
        setContentView(R.layout.v3_web_usual_v); 
    }
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		
		//直接获取url
		String urls = getIntent().getStringExtra("cur_url");
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		urlParams.put("userId", "" + mobileUser.id);
		// UrlProduce.getActionUrl merges cur_url with the parameter map; for user 7 the map holds
		// userId=7 alongside the shared entries.
		mUrl = UrlProduce.getActionUrl(urls, urlParams);
		titleStr = "";
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the base class, so back-key behaviour is whatever AWebActivity does.
        return super.onKeyDown(keyCode, event);
    }
}
