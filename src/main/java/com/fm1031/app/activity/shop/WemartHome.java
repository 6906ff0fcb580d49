/*
 * Hosts a shop page in a bridge-enabled web view and passes payment requests from that page to a
 * native pay SDK. At start, initWebView loads the shop at once when WeiMaoHelper already holds an
 * app id. Otherwise it first requests the shop config, stores the app id, private key and shop id
 * in WeiMaoHelper, and posts INIT_WEB so that loadUrl runs from the handler. loadUrl registers the
 * nativePay bridge event. pay runs the SDK call on a worker thread and returns the status to the
 * page through mHandler. Leaving by the nav back button, or by the back key when there is no page
 * history, tears the web view down with clearWebView.
 */
package com.fm1031.app.activity.shop;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.wemart.sdk.app.Logger;
import cn.wemart.sdk.app.bridge.WemartJSBridgeCallBack;
import cn.wemart.sdk.app.bridge.WemartJSBridgeHandler;
import cn.wemart.sdk.app.bridge.WemartJSBridgeWebView;
import cn.wemart.sdk.app.pay.PayResult;
import cn.wemart.sdk.app.pay.PayUtils;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alipay.sdk.app.PayTask;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.WeiMaoHelper;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.Serializable;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;

import org.apache.mina.util.Base64;

/**
 * 微猫商城渲染页面
 *
 */
public class WemartHome extends MyActivity implements View.OnClickListener{

	private final String TAG = WemartHome.class.getSimpleName();
	
	/**
	 * Severity string passed to ToastFactory; every error path sets it to "failed" before showing
	 * a toast.
	 */
	private String msgType;
	/**
	 * Server text from the last config reply, or a fixed fallback text; the response and error
	 * listeners share it to build their toasts.
	 */
	private String msg;
	
	/**
	 * Message codes for handler: INIT_OVER hides the page progress bar, and INIT_WEB starts
	 * loadUrl once the config is stored.
	 */
	protected final int INIT_OVER = 1;
	protected final int INIT_WEB = 2;
	
	// 启动参数
	private String name;

	/**
	 * Bridge web view taken from the layout in initUi; every other method here dereferences it
	 * without a null check.
	 */
	private WemartJSBridgeWebView webView;

	/**
	 * Startup spinner, which loadUrl hides once loading begins.
	 */
	protected ProgressBar loadPb;

	/**
	 * Page load bar, filled by DefaultWebChromeClient and hidden through INIT_OVER.
	 */
	protected ProgressBar proBar;

	protected RelativeLayout webParent;
	
	public WebViewClient myWebViewClient;

	public WebChromeClient myWebChromeViewClient;
	
	/**
	 * Config from the last successful reply; its fields are copied into WeiMaoHelper only when all
	 * three are non-empty.
	 */
	private WemarData mWemarData;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.shop_wemart_v);
        initWebView();
        
        Logger.setLogLevel(2);
    }
    
    public void doGetBundleData() {
		super.doGetBundleData();
		// Optional title from the intent. initUi shows it only when it is not empty, and
		// onReceivedTitle later replaces it with any non-empty page title.
		name = getIntent().getStringExtra("name");
	};
	
	@Override
	protected void leftBtnClick(View v) {
		super.leftBtnClick(v);
		// Tears the web view down before finishing, so its session cookies and cache go with the
		// screen.
		clearWebView();
		// Removes this screen from the app's activity list by simple class name before finish.
		BaseApp.mApp.getAppManager().removeActivity(getClass().getSimpleName());
		finish();
	}

	/**
	 * Detaches the view from its parent, drops session cookies, clears the cache including disk
	 * files, and then destroys the view; after this call the web view must not be used again.
	 */
	private void clearWebView() {
		webParent.removeView(webView);
		
		CookieSyncManager.createInstance(this);  
		//Creates a new CookieSyncManager instance
		CookieSyncManager.getInstance().startSync();  
		CookieManager cookieManager = CookieManager.getInstance();  
		cookieManager.removeSessionCookie();  
		//Removes all session cookie
		webView.clearCache(true);
		webView.removeAllViews();
		webView.destroy();
	}
    
    /**
     * Signs content with SHA1withRSA. The key string is Base64 of a PKCS#8 RSA private key, the
     * content is encoded as UTF-8, and the signature comes back Base64-encoded. Any failure, such
     * as a malformed key, prints the stack trace and returns null, so callers must check for null.
     */
    public static String sign(String content, String privateKey) {
        String charset = "UTF-8";
        try 
        {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec( Base64.decodeBase64(privateKey.getBytes()) );
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(priKey);
            signature.update( content.getBytes(charset) );
            byte[] signed = signature.sign(); 
            return new String((Base64.encodeBase64(signed)));
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
	@Override
	public void initUi() {
		super.initUi();
		navRightBtn.setText(getString(R.string.ic_share));
		// The share label is set, but the button stays hidden on this screen.
		navRightBtn.setVisibility(View.GONE);
		loadPb = (ProgressBar) findViewById(R.id.load_pb);
		proBar = (ProgressBar) findViewById(R.id.telbefen_webview_pb);
		webParent = (RelativeLayout) findViewById(R.id.web_parent_rl);
		webView = (WemartJSBridgeWebView) findViewById(R.id.webView);
		
		if (!StringUtil.empty(name)) {
			navTitleTv.setText(name);}
	}
	
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		// 初始化用户信息
		UserUtil.initUser();
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Points the bridge at its script before any page loads, so that registerEvent in loadUrl
		// has a bridge to attach to.
		webView.initContext("https://www.wemart.cn/v2/sdk/WemartJSBridge.js");
		webView.setWebChromeClient(new DefaultWebChromeClient());
		
		// An app id already held in WeiMaoHelper from an earlier fetch skips the network round
		// trip; otherwise the page loads only after a good config reply.
		if (!StringUtil.emptyAll(WeiMaoHelper.APP_ID)) {
			loadUrl();
		} else {
			HashMap<String, String> params = AHttpParams.getInstance();
			// Sends the config request with the shared parameter map and parses the body into
			// JsonHolder<WemarData>.
			getDataResponse = new NewGsonRequest<JsonHolder<WemarData>>(
					1,
					"http://api.service-host.example:81/v33/CarWelfare/WeiMallConfig",
					new TypeToken<JsonHolder<WemarData>>() {
					}, new Response.Listener<JsonHolder<WemarData>>() {
						public void onResponse(JsonHolder<WemarData> response) {
							
							// msg keeps the server's text even when the state is not 200, so the
							// failure toast can show it.
							if (response != null) {
								msg = response.msg;	
							}
							// State 200 alone is not enough: if any of the three fields is empty,
							// a toast is shown and the shop never loads.
							if (response != null && response.state == 200) {
								mWemarData = response.data;
								if (mWemarData == null || StringUtil.emptyAll(mWemarData.appId)
										|| StringUtil.emptyAll(mWemarData.privateKey)
										|| StringUtil.emptyAll(mWemarData.shopId)) {
									msgType = "failed";
									ToastFactory.toast(WemartHome.this, "获取参数失败", msgType);
								} else {
									WeiMaoHelper.APP_ID = mWemarData.appId;
									WeiMaoHelper.PRIVATE_KEY = mWemarData.privateKey;
									WeiMaoHelper.SHOP_ID = mWemarData.shopId;
									// Hands off through the handler, so loadUrl runs from
									// handleMessage rather than directly inside the listener.
									handler.sendEmptyMessage(INIT_WEB);
								}
							} else {
								msgType = "failed";
								// Example: a reply with state 500 and an empty msg shows the fixed
								// fallback text, while the same reply with msg "x" shows "x".
								if (StringUtil.empty(msg)) {
									msg = "获取参数失败";
								}
								ToastFactory.toast(WemartHome.this, msg, msgType);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
								// A network or parse error always shows the fixed request-failed
								// text and leaves the page unloaded.
								msgType = "failed";
								msg = "请求失败";
								ToastFactory.toast(WemartHome.this, msg, msgType);
						}
					}, params);
			
			// 设置不缓存
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}
	
	/**
	 * Config payload; the Gson annotations map the JSON keys APP_ID, PRIVATE_KEY and SHOP_ID onto
	 * these fields.
	 */
	class WemarData implements Serializable {
		@Expose
		@SerializedName("APP_ID")
		public String appId;	
		@Expose
		@SerializedName("PRIVATE_KEY")
		public String privateKey;
		@Expose
		@SerializedName("SHOP_ID")
		public String shopId;
		@Override
		public String toString() {
			return "WemarData [appId=" + appId + ", privateKey=" + privateKey + ", shopId=" + shopId + "]";
		}
		
	}
	
	/**
	 * 跳转地址
	 */
	private void loadUrl() {
		Log.i(TAG, "----loadUrl---");
		// Swaps the startup spinner for the page progress bar.
		proBar.setVisibility(View.VISIBLE);
		loadPb.setVisibility(View.GONE);

		MobileUser mMobileUser = MobileUser.getInstance();
		String ua = webView.getSettings().getUserAgentString();
		// Appends a marker and the app id to the default user agent; for app id 42 the result is
		// "<default ua>; WemartApp/1.0; app=42".
		webView.getSettings().setUserAgentString(ua + "; WemartApp/1.0; app=" + WeiMaoHelper.APP_ID);
		// The shop path is built from the current user's id as a string, for example "15" for id
		// 15.
		webView.loadUrl(WeiMaoHelper.getShopPath("" + mMobileUser.id));
		// Each nativePay event from the page reaches pay with the page's order data and the
		// callback that receives the result.
		webView.registerEvent("nativePay", new WemartJSBridgeHandler() {
			@Override
			public void handler(String data, WemartJSBridgeCallBack callback) {
				Log.i(TAG, "handler = nativePay, 来自网页的数据 " + data);
				pay(data, callback);
			}
		});
		
	}
	
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case INIT_WEB:
					loadUrl();
					break;
				case INIT_OVER:
					proBar.setVisibility(View.GONE);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Copies load progress into proBar and sends INIT_OVER at 100 to hide it. Any non-empty page
	 * title replaces the nav title.
	 */
	public class DefaultWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			proBar.setProgress(newProgress);
			if (newProgress == 100) {
				handler.sendEmptyMessage(INIT_OVER);
			}
			super.onProgressChanged(view, newProgress);
		};

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.d(TAG, "TITLE=" + title);
			if (!StringUtil.emptyAll(title)) {
				navTitleTv.setText(title);
			}
		}
	}

	/**
	 * The only code mHandler handles; it has the same value 1 as INIT_OVER, but the two codes go
	 * to different handlers.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Returns the pay status to the page. arg1 holds the status as an int, obj holds the bridge
	 * callback, and the status is sent back as its decimal string.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				WemartJSBridgeCallBack callback = (WemartJSBridgeCallBack)msg.obj;
				// Example: a status of "123", parsed to 123 in pay, comes back to the page as
				// "123".
				String resultStatus = String.valueOf(msg.arg1);  
                callback.onCallBack(resultStatus);
				break;
			}
			}
		};
	};

	/**
	 * PayUtils turns the page's order data into the pay string. The PayTask call runs on a new
	 * thread, and its status is posted to mHandler, so the bridge callback is invoked from the
	 * handler and not from the worker thread.
	 */
	public void pay(final String orderInfo, final WemartJSBridgeCallBack callback) {
		String payInfo = PayUtils.getPayInfo(orderInfo);
		final String payInfo2 = payInfo;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(WemartHome.this);
				String result = alipay.pay(payInfo2);

				PayResult payResult = new PayResult(result);
				String resultStatus = payResult.getResultStatus();
				
				Message msg = new Message();
				// parseInt throws when the status is null or not numeric; the worker thread then
				// ends with that exception and the callback is never called.
				msg.arg1 = Integer.parseInt(resultStatus);
				msg.what = SDK_PAY_FLAG;
				msg.obj = callback;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	public void onClick(View v) {
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history first clears the cache, then goes back one page and consumes the key.
		// Back with no history tears the web view down and lets the base class handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.clearCache(true);
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearWebView();
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
