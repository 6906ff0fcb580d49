/*
 * Shows a web page whose address, title and share data come from the launching Intent.
 * doGetBundleData fills the inherited fields, initData supplies a default title, and both the
 * toolbar back button and the back key walk back through the page history before leaving the
 * screen.
 */
package com.fm1031.app.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.StringUtil;
import com.bravalor.czfw.app.R;

/**
 * @ClassName: AdWebDetail
 * @Description: 公告详情
 */
public class AdWebDetail extends AWebActivity {
	public static final String TAG = "AdWebDetail";
	
	public final static int DESIGNATE_DDRIVE = 0x3;
	public final static int MY_ILLEGAL = 0x4;
	
	private MobileUser user = MobileUser.getInstance();
	private final int PROGRESS_GONE = 1;
	private final int PROGRESS_SHOW = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v3_web_usual_v);
	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// Read after super.doGetBundleData(), so these extras win over anything set there.
		titleStr = getIntent().getStringExtra("title");
		mUrl = getIntent().getStringExtra("cur_url");
		shareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");
	}
	
	@Override
	public void initData() {
		super.initData();
		
		// A null or empty title extra makes the toolbar show the default notice title instead.
		if (StringUtil.empty(titleStr)) {
			navTitleTv.setText("公告");
		}
	}
	
	@Override
	protected void leftBtnClick(View v) {
		exitCurActivity();
	}
	
	/*退出Activity*/
	public void exitCurActivity(){
		// Only on the first page of history is the screen closed, by passing TAG to
		// BaseApp.exitActivity.
		if(mWebView.canGoBack()){
			mWebView.goBack();
		}else{
			BaseApp.exitActivity(TAG);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so only the page history moves.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
		    mWebView.goBack(); // goBack()表示返回WebView的上一页面
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Any msg.what other than the two progress codes leaves proBar unchanged.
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
		}
	};
}
