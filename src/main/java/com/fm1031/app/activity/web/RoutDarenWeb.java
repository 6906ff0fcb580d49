/*
 * Shows a fixed ranking page whose screen title is set in initData. initWebView turns on
 * JavaScript and the wide viewport, uses any supplied web clients or falls back to defaults, then
 * loads a fixed API address with the common request parameters appended. The left nav button steps
 * back through web history and closes the screen once none remains. The back key also steps back,
 * but hands the event to the base class when there is no history. A handler hides or shows the
 * progress bar on message codes 1 and 2.
 */
package com.fm1031.app.activity.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.MobileUser;

import java.util.HashMap;

public class RoutDarenWeb extends AWebActivity {
	
	public static final String TAG  = RoutDarenWeb.class.getSimpleName();
	
	private MobileUser user = MobileUser.getInstance();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_web_usual_v);
	}
	
	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("路况达人榜");
	}
	
	@Override
	protected void leftBtnClick(View v) {
		exitCurActivity();
	}
	
	public void exitCurActivity() {
		// Goes back one page while history exists; only then is the screen closed through
		// BaseApp.exitActivity under this class's TAG.
		if(mWebView.canGoBack()){
    		mWebView.goBack();
    	}else{
    		BaseApp.exitActivity(TAG);
    	}
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no page history the key falls through to the base class, which decides how the
        // screen is left.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
    		mWebView.goBack();
            return true;
    	}
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void initWebView() {
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS自动弹出窗口
		setting.setSupportZoom(false);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		mWebView.setVerticalScrollBarEnabled(false);//右侧滚动条
		initJSConversation(mWebView);
		// Client fields set before this call take precedence; a null field gets a default client
		// instead.
		if(myWebViewClient!=null){
			mWebView.setWebViewClient(myWebViewClient);
		}else{
			mWebView.setWebViewClient(new DefaultWebViewClient());
		}
		if(myWebChromeViewClient!=null){
			mWebView.setWebChromeClient(myWebChromeViewClient);
		}else{
			mWebView.setWebChromeClient(new DefaultWebChromeClient());
		}
		
		HashMap<String,String> params = AHttpParams.getInstance();
		// The address is built and loaded here, so this screen reads no URL from its Intent.
		String tmpUrl = UrlProduce.getUrl("http://api.roadapp.example:81/v33/RoadCondition/master", params);
		loadurl(mWebView, tmpUrl);
	}
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Messages are only acted on while the handler's thread is not interrupted.
			if(!Thread.currentThread().isInterrupted()){
				switch(msg.what){
	            case PROGRESS_GONE:
	            	proBar.setVisibility(View.GONE);
	                break;
	            case PROGRESS_SHOW:
	            	proBar.setVisibility(View.VISIBLE);
	                break;
	            default:
	                break;
				}
        	}
        	super.handleMessage(msg);
		}
	};
	
	/**
	 * These are constant values, so the switch above can use them as case labels even though they
	 * are declared after the handler.
	 */
	final private int PROGRESS_GONE = 1;
	final private int PROGRESS_SHOW = 2;
}
