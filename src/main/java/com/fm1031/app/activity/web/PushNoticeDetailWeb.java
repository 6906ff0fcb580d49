/*
 * Shows the announcement detail page for the notice_id extra. Before leaving, it makes sure the
 * main screen exists: it starts MainActivity when the app manager does not list it, then exits.
 */
package com.fm1031.app.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.MainActivity;

import java.util.HashMap;

public class PushNoticeDetailWeb extends AWebActivity{
	public static final String TAG = "PushNoticeDetailWeb";
	private int noticeId;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);            
        setContentView(R.layout.v3_web_usual_v); 
    }
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		
		// A missing notice_id defaults to 0, which still produces a URL with id=0.
		noticeId = getIntent().getIntExtra("notice_id", 0); 
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		urlParams.put("id", noticeId + "");
		// URL built from the fixed detail endpoint plus the shared parameters and the notice id.
		mUrl = UrlProduce.getUrl("http://api.service-host.example:81/v33/Announce/detail", urlParams);
		titleStr = getString(R.string.notice_title);
	}
	
	@Override
    protected void leftBtnClick(View v)   {
        exit();
    }
	
	@Override
	public void initData() {
		super.initData();	
	}
	
	/**
	 * Starts MainActivity when the app manager has no entry under its TAG, then exits this screen
	 * by TAG. Leaving here never steps through page history.
	 */
	private void exit() {
		if (!BaseApp.mApp.getAppManager().containsName(MainActivity.TAG)) {
			Intent it = new Intent(PushNoticeDetailWeb.this, MainActivity.class); 
			startActivity(it);
		} 
		
		BaseApp.exitActivity(TAG);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down calls exit and still passes the key on to the base class.
        if (( keyCode==KeyEvent.KEYCODE_BACK ) && (event.getAction() == KeyEvent.ACTION_DOWN) ) {
        	exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
