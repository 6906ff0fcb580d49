package com.fm1031.app.activity.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.model.ShareModel;

import java.util.HashMap;

public class RecommendDetailWeb extends AWebActivity {

	public static final String TAG  = RecommendDetailWeb.class.getSimpleName();
	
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
    	// The "cur_url" extra is required here, since contains is called on it directly; the
    	// wemart address is loaded exactly as passed in.
    	if(!mUrl.contains("www.wemart.cn")){
    		HashMap<String,String> urlParams = AHttpParams.getInstance();
        	mUrl = UrlProduce.getUrl(mUrl, urlParams);
    	}
    	titleStr = getIntent().getStringExtra("cur_title");
    	shareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");
	}
	
	@Override
	protected void rightBtnClick(View v) {
		if(shareModel!=null){
			// Title, content and share text all follow the title currently on screen: title "A"
			// with url "u" gives shareStr "Au".
			shareModel.title = navTitleTv.getText().toString();
			shareModel.content = shareModel.title;
			shareModel.shareStr = shareModel.content+shareModel.url;
		}
		super.rightBtnClick(v);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen outright, even when the page has history it could go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN){
    		clearWebView();
            finish();
            return true;
    	}
        return super.onKeyDown(keyCode, event);
    }
}
