/*
 * Shows a web page whose URL comes from the server rather than from the intent. initWebView sets
 * up the view, the clients and the JS bridge, then requests the URL and loads it if the reply is
 * usable. The title comes from the cur_title extra, with a fallback in initData. Back navigation
 * steps through page history before leaving.
 */
package com.fm1031.app.activity.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class BreakRulesWeb extends AWebActivity {
	/**
	 * Used as the key when exiting through BaseApp.exitActivity.
	 */
	public static final String TAG = BreakRulesWeb.class.getSimpleName();
	public static final int DESIGNATE_DDRIVE = 0X0003;
	public static final int MY_ILLEGAL = 0X0004;

	private MobileUser user = MobileUser.getInstance();

	/**
	 * Message codes for handler: one hides the progress bar, the other shows it.
	 */
	private final int PROGRESS_GONE = 0X0001;
	private final int PROGRESS_SHOW = 0X0002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_web_usual_v);

	}

	@Override
	public void initData() {
		super.initData();
		// Fallback title used when cur_title is missing or empty.
		if (StringUtil.empty(titleStr)) {
			navTitleTv.setText("公告");
		}

	}

	@Override
	protected void leftBtnClick(View v) {
		exitCurActivity();
	}

	/**
	 * Goes back one page when there is history; otherwise it exits this screen by TAG.
	 */
	public void exitCurActivity() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			// 返回上一页面
		} else {
			// 结束Activity，返回到调用Activity
			BaseApp.exitActivity(TAG);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when there is history; otherwise the base class handles it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			// 返回上一页面
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	 /**
	  * Overrides the base setup. JavaScript is enabled here, and the page URL is fetched only
	  * after the view and its clients are ready.
	  */
	 @Override
	public void initWebView() {
		 WebSettings webSettings = mWebView.getSettings();
		 webSettings.setJavaScriptEnabled(true);
			//设置是否支持JavaScript访问弹出Javascript窗口
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			//不允许WebView缩放大小
			webSettings.setSupportZoom(false);
			//在加载页面的时候，设置WebView自适应屏幕大小
			webSettings.setUseWideViewPort(true);
			//设置是否允许WebView使用缩放和总览模式加载页面
			webSettings.setLoadWithOverviewMode(true);

			//设置滚动条样式，不显示垂直滚动条
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			mWebView.setVerticalScrollBarEnabled(false);
			//初始化JS接交调用互类
			initJSConversation(mWebView);

			// A client already set in myWebViewClient or myWebChromeViewClient takes priority over
			// the default one.
			if (myWebViewClient != null) {
				mWebView.setWebViewClient(myWebViewClient);
			} else {
				mWebView.setWebViewClient(new DefaultWebViewClient());
			}

			if (myWebChromeViewClient != null) {
				mWebView.setWebChromeClient(myWebChromeViewClient);
			} else {
				mWebView.setWebChromeClient(new DefaultWebChromeClient());
			}

		// Requests the page URL with the shared parameters and caching off; the web view stays
		// blank until a good reply arrives.
		HashMap<String, String> params = AHttpParams.getInstance();
		NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(1,"http://api.service-host.example:81/v33/RoadCondition/Url",new TypeToken<JsonHolder<String>>(){}, new Response.Listener<JsonHolder<String>>(){
			@Override
			public void onResponse(JsonHolder<String> response) {
				Log.d(TAG, " http response :" + response);
				// The page loads only on state 200 with non-empty data. For example, state 200
				// with data "" is logged and ignored without any message.
				if (response != null && response.state == 200 && !StringUtil.empty(response.data)) {
					mUrl = response.data;
					loadurl(mWebView,mUrl);
				}
			}
			
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only network or parse errors show a toast; the page then stays empty.
				ToastFactory.toast(BreakRulesWeb.this, R.string.com_del_failed, "error");
			}
		},params);
		ugr.setShouldCache(false);
		AHttp.getRequestQueue().add(ugr);
	}

	/**
	 * Switches proBar visibility for the two progress codes and skips the message when the thread
	 * is interrupted.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case PROGRESS_GONE:
					proBar.setVisibility(View.GONE);
					break;
				case PROGRESS_SHOW:
					proBar.setVisibility(View.VISIBLE);
					break;
				}
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// Title read from the intent; initData fills in a fallback when it is empty.
		titleStr = getIntent().getStringExtra("cur_title");

	}
}
