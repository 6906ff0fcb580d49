/*
 * Shows a web page whose title, URL and share data come from the intent, using fields inherited
 * from AWebActivity. Both the nav back button and the back key step back through page history
 * before leaving the screen.
 */
package com.fm1031.app.activity.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.StringUtil;

public class AdWebDetail extends AWebActivity{
	public static final String TAG = "AdWebDetail";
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
	public void doGetBundleData() {
		super.doGetBundleData();
		// 文章标题
		titleStr = getIntent().getStringExtra("title");
		// cur_url and shareModel come straight from the intent; a missing extra leaves the field
		// null.
		mUrl = getIntent().getStringExtra("cur_url");
		shareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");
	}
	
	@Override
	public void initData() {
		super.initData();
		// With no title, the nav title is set to empty text.
		if (StringUtil.empty(titleStr)) {
			navTitleTv.setText("");
		}
	}
	
	@Override
    protected void leftBtnClick(View v)   {
        exitCurActivity();
    }
	
	/**
	 * Goes back one page when there is history; otherwise it exits through BaseApp.exitActivity
	 * with this class's TAG. The nav back button therefore never leaves while page history
	 * remains.
	 */
	public void exitCurActivity(){
        if(mWebView.canGoBack()) {
            mWebView.goBack();
            //返回上一页面
        }else{
            //结束Activity，返回到调用Activity
        	BaseApp.exitActivity(TAG);
        }
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when there is history to go back to; otherwise the base class
        // decides.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            //返回上一页面
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

	/**
	 * Switches proBar visibility for the two progress codes and skips the message when the thread
	 * is interrupted.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
		        switch (msg.what)
		        {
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
}
