/*
 * Shows one announcement as a web page with a comment box under it. doGetBundleData reads the page
 * address, title, id and an optional share model from the intent. initUi binds the views and calls
 * initWebView, which sets up the WebView, installs the default clients unless the public client
 * fields were set, and loads the address through loadurl. The isLoaded flag keeps the first
 * address in this screen and sends every later one to AdWebDetail. A comment goes through filter
 * and then doPost, which posts it with the announcement id and reloads the page on success.
 */
package com.fm1031.app.activity.faq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.model.Answer;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 说明:公告详情WEB页面
 */
public class InfoDetail extends MyActivity {

	/**
	 * Shown when loadurl starts a load and hidden once progress reaches 100; both changes go
	 * through handler.
	 */
	protected ProgressBar proBar;
	public String titleStr;
	public String mUrl;
	private WebView mWebView;
	/**
	 * Message codes for handler: PROGRESS_GONE hides proBar and PROGRESS_SHOW shows it; any other
	 * code is ignored.
	 */
	protected final int PROGRESS_GONE = 1, PROGRESS_SHOW = 2;
	// toggles the page progress bar
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// The Handler is created while the activity is constructed, so messages run on the
			// main thread, where changing proBar is allowed.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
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
	public LoadingDialog postDataPgb;
	public static final String TAG = InfoDetail.class.getSimpleName();

	public ShareModel shareModel;

	/**
	 * Null unless set before initUi runs; initWebView falls back to DefaultWebViewClient when it
	 * is still null.
	 */
	public WebViewClient myWebViewClient;// MyWebViewClient
	public WebChromeClient myWebChromeViewClient;// MyWebChromeViewClient

	/**
	 * Its id is sent with each comment, and its name, avatar and sex fill the local Answer after a
	 * successful post.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private EditText sendEt;

	private TextView sendTv;

	private static final int PAGE_SIZE = 15;

	/**
	 * The newest comment goes at index 0; doPost adds the sent comment here on success.
	 */
	private List<Answer> answers = new LinkedList<Answer>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(2);

	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);
	
	/**
	 * False until loadurl has handled its first address; nothing shown resets it.
	 */
	private boolean isLoaded=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_detail_v);
	}

	// title, url, share model and id from the intent
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		titleStr = getIntent().getStringExtra("title");
		mUrl = getIntent().getStringExtra("cur_url");
		shareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");
		// Defaults to 0 when the extra is missing; doPost sends it as announceId.
		id = getIntent().getIntExtra("id", 0);
	}

	@Override
	public void initUi() {
		super.initUi();
		// The share button appears only when the intent carried a share model; rightBtnClick
		// checks the same condition.
		if (shareModel!=null) {
			navRightBtn.setText(getString(R.string.ic_share));
		} else {
			navRightBtn.setVisibility(View.GONE);
		}
		sendEt = (EditText) findViewById(R.id.send_et);
		sendTv = (TextView) findViewById(R.id.send_tv);
		postDataPgb = new LoadingDialog(this);
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb.setLoadText(R.string.aheady_pbg_post_save);

		proBar = (ProgressBar) findViewById(R.id.telbefen_webview_pb);
		mWebView = (WebView) findViewById(R.id.webview);
		// Runs after mWebView and proBar are bound, because it starts the first load, which uses
		// both.
		initWebView();
	}

	@Override
	protected void rightBtnClick(View v) {
		if (shareModel!=null) {
			ShareHelper.begin(this, shareModel);
		}
	}

	@Override
	public void initListener() {
		super.initListener();
		sendTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// filter blocks a logged-out user and an empty box, so doPost only runs with text
				// to send.
				if (filter()) {
					doPost();
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		// Wide viewport plus overview mode lay the page out at its declared width and then scale
		// it to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Nothing is downloaded here; the address is handed to whichever app handles
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		});
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		initJSConversation(mWebView);
		if (myWebViewClient != null)
			mWebView.setWebViewClient(myWebViewClient);
		else
			mWebView.setWebViewClient(new DefaultWebViewClient());

		if (myWebChromeViewClient != null)
			mWebView.setWebChromeClient(myWebChromeViewClient);
		else
			mWebView.setWebChromeClient(new DefaultWebChromeClient());

		// First call to loadurl, with isLoaded still false, so mUrl loads in this WebView.
		loadurl(mWebView, mUrl);

	}

	protected void clearWebView() {
		// Drops session cookies, clears the cache and destroys the WebView; mWebView cannot be
		// used after this.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		mWebView.clearCache(true);
		mWebView.removeAllViews();
		mWebView.destroy();
	}

	public void initJSConversation(WebView mWebView) {

	}

	public class DefaultWebViewClient extends WebViewClient {

		/**
		 * Set by the first onPageFinished and never cleared, so shouldOverrideUrlLoading changes
		 * behaviour only once.
		 */
		private boolean firstPageDone = false;

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			firstPageDone = true;
		}

		/**
		 * Until the first page has finished, http and https navigations stay in this WebView.
		 * After that it returns true, so the WebView never navigates on its own. A tel link opens
		 * the dialer, http and https go through loadurl, and any other scheme is dropped.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

              if (url.startsWith("tel:")) {
            	  Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				  startActivity(intent);
            	
            }else if (url.startsWith("http:") || url.startsWith("https:") ) {
				// Returning false lets the WebView follow links and redirects itself while the
				// first page is still loading.
				if (!firstPageDone) {
					return false;
				}
				// isLoaded is already true by now, so loadurl opens the link in AdWebDetail rather
				// than in this view.
				loadurl(view,url);
            }
			return true;
		}
	}

	public class DefaultWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress runs from 0 to 100; the bar is hidden only at exactly 100.
			proBar.setProgress(newProgress);
			if (newProgress == 100) {
				handler.sendEmptyMessage(PROGRESS_GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.d(TAG, "TITLE=" + title);
            // An empty title leaves the current navigation title in place.
            if(!StringUtil.emptyAll(title)){
            	navTitleTv.setText(title);
            }
		}
	}

	// the first url loads here, later ones open in a new web page
	protected boolean loadurl(WebView view, String url) {
		Log.i(TAG, "url:" + url);
		
		if (isLoaded) {
			Intent it=new Intent(this, AdWebDetail.class);
			it.putExtra("cur_url", url);
			startActivity(it);
		}else {
			
			// When offline, the bundled error page loads instead, and isLoaded still becomes true,
			// so any later link opens a new screen.
			if (NetUtil.isConnected(this)) {
				handler.sendEmptyMessage(PROGRESS_SHOW);
				view.loadUrl(url);
			} else {
				view.loadUrl("file:///android_asset/error_page/error.htm");
			}
			isLoaded=true;
		}
		// The result is ignored by both callers shown.
		return false;
	}

	private int id;

	private void doPost() {
		postDataPgb.show();

		// announceId, userId and content are all sent as strings.
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("announceId", "" + id);
		params.put("userId", "" + mobileUser.id);
		params.put("content", "" + sendEt.getText().toString());
		com.fm1031.app.util.Log
				.d(TAG,
						"评论资讯参数:"
								+ params.toString() );

		NewGsonRequest<?> sendComment = new NewGsonRequest<>(
				1, "http://api.backend.example:81/v33/Announce/CommentAdd",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {

					@Override
					public void onResponse(JsonHolder<String> response) {
						postDataPgb.dismiss();
						String msg;
						// Without a server message a fixed failure text is used; otherwise the
						// server's message is shown.
						if (response == null || response.msg == null || response.msg.isEmpty()) {
							msg = "评论失败";
						} else {
							msg = response.msg;
						}

						String msgType = "error";
						// Only state 200 counts as success; then a local Answer is built from the
						// current user and the sent text, stamped in month-day hour:minute form.
						if (response != null && response.state == 200) {
							if (response.msg == null || response.msg.isEmpty()) {
								msg = "评论成功";
							}
							msgType = "success";
							Answer mAnswer = new Answer();
							mAnswer.userId = mobileUser.id;
							mAnswer.userName = mobileUser.userName;
							mAnswer.avatar = mobileUser.avatar;
							mAnswer.sex = Integer.parseInt(mobileUser.sex);
							mAnswer.content = sendEt.getText().toString();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"MM-dd HH:mm");
							mAnswer.createtime = sdf.format(new Date());
							answers.add(0, mAnswer);
							// Reloads the page so it shows the new comment; the box is cleared
							// only after its text was copied into mAnswer.
							mWebView.reload();
							sendEt.setText("");

						}
						// The toast type follows the result, success or error, with msg chosen
						// above.
						ToastFactory.toast(InfoDetail.this, msg, msgType);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any request error dismisses the dialog and shows a generic failure
						// toast; the typed text is kept.
						postDataPgb.dismiss();
						ToastFactory.toast(InfoDetail.this,
								"发送失败，请稍后再试！", "error");
					}
				}, params);
		sendComment.setShouldCache(false);
		sendComment.setTag(1001);
		AHttp.getRequestQueue().add(sendComment);
	}

	private boolean filter() {
		// A logged-out user gets false with no toast from this method.
		if (!UserUtil.isUserLogin(this)) {
			return false;
		}
		if (TextUtils.isEmpty(sendEt.getText())) {
			ToastFactory.toast(this, "评论内容不能为空!", "info");
			return false;
		}

		return true;
	}
}
