package com.fm1031.app.activity.discover.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.Map;

public class ActivityWeb extends AWebActivity {
	public static final String TAG = "ActivityWeb";
	public static final int ACTIVITY_DETAILS = 5;
	public static final int USEDCAR_DETAILS = 6;
	private MobileUser user = MobileUser.getInstance();
	private boolean isVisibile = true;
	private boolean isFromPush = false;
	private int toDo;
	private String message;

	private String scriptUrl;
	/**
	 * The id most recently passed by the page through the bridge, sent as the id parameter.
	 */
	private int activityId;
	private String phoneNO;
	private String actMsg;
	private String postUrl;
	private LoadingDialog mProgressDialog;
	private final int PROGRESS_GONE = 1;
	private final int PROGRESS_SHOW = 2;
	private final int TO_WEB = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_web_usual_v);
	}
	
	  @Override
		protected void leftBtnClick(View v) {
			// Steps back through the web history first and leaves the activity only when there is
			// no page to go back to.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				BaseApp.exitActivity(TAG);
			}
		}
	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		Log.e(TAG, "-------toDo:"+toDo);
		switch (toDo) {
		case ACTIVITY_DETAILS://活动详情
			postUrl = "http://api.radioapp.example:81/v33/Activity/Enroll";
			message = "正在报名";
			 scriptUrl="javascript:android_click()";
			break;
 
			
		case USEDCAR_DETAILS://二手车购买
			postUrl = "http://api.radioapp.example:81/v33/SecondHandCar/Buy";
			message = "正在提交";
			 scriptUrl="javascript:android_second_hand_car_click()";
			break;
			
		default:
			break;
		}

		mProgressDialog = new LoadingDialog(this);

	}
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		titleStr = getIntent().getStringExtra("title");

		mUrl = getIntent().getStringExtra("cur_url");
		toDo = getIntent().getIntExtra("todo", 0);
		
		shareModel = (ShareModel) getIntent().getSerializableExtra("shareInfo");
		isFromPush = getIntent().getBooleanExtra("from_push", false);
	}

	@Override
	public void initData() {
		super.initData();
		if(toDo!=0){
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		}
	
	
		
	}

	/**确认联系手机号
	 */
	private void makeSureMobile() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.accident_phone_dialog_v, null);
		
		final EditText phoneEt = (EditText) textEntryView.findViewById(R.id.apdv_phone_et);
		phoneEt.setText(user.mobile);
		phoneEt.setHint("你的手机号");

		new AlertDialog.Builder(this).setTitle("联系方式").setIcon(android.R.drawable.ic_dialog_info).setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						phoneNO = phoneEt.getText().toString();
						// Invalid input shows an error toast and posts makeSureMobile again. The
						// dialog therefore reopens after this one closes, and keeps doing so until
						// a valid number is entered or the user cancels.
						if (StringUtil.isMobile(phoneNO)) {
							toApply();
						} else {
							ToastFactory.toast(ActivityWeb.this, "手机号有误，请重新填写", "error");
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									makeSureMobile();
								}
							});
							
						}

					}
				}).setNegativeButton("取消", null).show();

	}

	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Confirms every JavaScript alert at once and returns true, so the page carries on and
			// no alert is shown.
			result.confirm();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.d(TAG, "TITLE=" + title);
			navTitleTv.setText("ReceivedTitle:" + title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			proBar.setProgress(newProgress);

			// Progress 100 asks the handler to hide the bar, and values of 2 or less ask it to
			// show the bar, so the bar appears as a load begins.
			if (newProgress == 100) {
				handler.sendEmptyMessage(PROGRESS_GONE);
			} else if (newProgress <= 2) {
				handler.sendEmptyMessage(PROGRESS_SHOW);
			}

			super.onProgressChanged(view, newProgress);
		}
	}

    /**
     * 报名
     */
	 private void toApply() {
	 if (NetUtil.isConnected(ActivityWeb.this, null)) {
	 // Reloads the user through UserUtil.initUser and reads the MobileUser instance again before
	 // taking its id. The userId the page passed to the bridge is not used.
	 UserUtil.initUser();
	 user = MobileUser.getInstance();
	 Map<String, String> params = AHttpParams.getInstance();
	 params.put("id",  activityId + "");
	 params.put("userId", user.id + "");
	 params.put("mobile", phoneNO + "");
	 Log.d(TAG, " params is :" + params.toString());
	 Log.d(TAG, "---活动报名 is :" + postUrl);
	
	 mProgressDialog.setLoadText(message);
	 mProgressDialog.show();
	
	 // 1 = POST
	 getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, postUrl, new TypeToken<JsonHolder<String>>() {}, responseListener, errorListener,
	 params);
	 getDataResponse.setShouldCache(false);
	
	 AHttp.getRequestQueue().add(getDataResponse);
	 }
	 }
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			mProgressDialog.dismiss();
			ToastFactory.toast(ActivityWeb.this, R.string.net_busy, "error");
		}
	};

	private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {

		@Override
		public void onResponse(JsonHolder<String> response) {

			mProgressDialog.dismiss();
			// When the response or its data is null, nothing happens beyond hiding the dialog.
			// State 200 shows the server's text, or a default success text when that is empty, and
			// then runs scriptUrl in the page. State 300 shows the data as an error, and other
			// states show nothing.
			if (response != null && response.data != null) {
				if (response.state == 200) {
					if (!StringUtil.empty(response.data)) {
						actMsg = response.data;
					} else {
						actMsg = "报名成功";
					}
					ToastFactory.toast(ActivityWeb.this, actMsg, "success");
					mProgressDialog.dismiss();
					mWebView.loadUrl(scriptUrl);

				} else if (response.state == 300) {

					ToastFactory.toast(ActivityWeb.this, response.data, "error");

				}
			}

		}
	};

	final class DemoJavaScriptInterface {

		@JavascriptInterface
		public void clickOnAndroid(int id, int userId) {
			activityId = id;
			// The dialog is posted through handler rather than built on the JavaScript bridge
			// thread that calls this method.
			handler.post(new Runnable() {
				@Override
				public void run() {
					makeSureMobile();
				}
			});

		}
		@JavascriptInterface
		public void clickOnAndroid_msg() {
			
			ToastFactory.toast(ActivityWeb.this, "报名成功！", "success");

		}
		@JavascriptInterface
		public void clickOnAndroid_buy(int id) {
			activityId = id;
			handler.post(new Runnable() {
				@Override
				public void run() {
					makeSureMobile();
				}
			});

		}
		
	}
}
