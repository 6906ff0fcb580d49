/*
 * Generic web page screen. Subclasses set mUrl, titleStr and, if wanted, shareModel and custom
 * clients before the screen is built. initUi finds the WebView and progress bar and sets the title
 * and share button. doAfterSetView then calls initWebView, which configures settings, installs the
 * custom or default clients and loads mUrl. The progress bar is shown through handler messages
 * when a network load starts and hidden when the default chrome client reports 100%. The back key
 * walks the page history before leaving the screen.
 */
package com.fm1031.app.abase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.alletor.app.R;

public class AWebActivity extends MyActivity {
    public static final String TAG = "AWebActivity";
    public String mUrl, titleStr;
    protected WebView mWebView;
    public WebChromeClient myWebChromeViewClient;
    public WebViewClient myWebViewClient;
    protected ProgressBar proBar;
    protected final int PROGRESS_GONE = 1;
    protected final int PROGRESS_SHOW = 2;
    /**
     * Runs progress bar visibility changes on the thread that created the activity. PROGRESS_SHOW
     * comes from loadurl when a network load starts; PROGRESS_GONE comes when progress reaches
     * 100.
     */
    protected Handler handler = new Handler() {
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
        }
    };
    public ShareModel shareModel;
    View topV;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
    }
    
    @Override
    public void doAfterSetView() {
        super.doAfterSetView();
        initWebView();
    }

    @Override
    public void initUi() {
        super.initUi();
        topV = findViewById(R.id.top_v);
        if (topV != null) {
            // The nav background is taken from the skin package only when a skin other than this
            // app's own package is selected.
            if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName))
                topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
        }
        mWebView = (WebView) findViewById(R.id.telbefen_webview);
        proBar = (ProgressBar) findViewById(R.id.telbefen_webview_pb);
        // shareModel must be set before initUi runs; otherwise the right button is hidden even if
        // a model is assigned later.
        if (shareModel != null) {
        	navRightBtn.setText(getString(R.string.ic_share));
        } else {
        	navRightBtn.setVisibility(View.GONE);
        }
        if (!StringUtil.empty(titleStr)) {
            navTitleTv.setText(titleStr);
        } else {
            navTitleTv.setText(R.string.detail);
        }
    }
    
    @Override
    protected void rightBtnClick(View v) {
    	if (shareModel != null) {
    	    ShareHelper.begin(this, shareModel);
    	}
    }
    
    /**
     * Needs mWebView from initUi, so initUi must have run first. JavaScript, DOM storage and
     * script-opened windows are enabled, and wide viewport with overview mode fits the page to the
     * screen width. A replacement chrome client set in myWebChromeViewClient no longer drives the
     * progress bar.
     */
    public void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);// 禁止缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        // Runs before any URL is loaded, so whatever a subclass adds here is in place for the
        // first page.
        initJSConversation(mWebView);
        if (myWebViewClient != null) {
            mWebView.setWebViewClient(myWebViewClient);
        } else {
            mWebView.setWebViewClient((new DefaultWebViewClient()));
        }
        if (myWebChromeViewClient != null) {
            mWebView.setWebChromeClient(myWebChromeViewClient);
        } else {
            mWebView.setWebChromeClient(new DefaultWebChromeClient());
        }
        loadurl(mWebView, mUrl);
    }    

    /**
     * 由initWebView自动调用
     * @param view
     */
    public void initJSConversation(WebView view) {
    }
    
    /**
     * Takes the WebView out of the layout and frees it; call only when the screen is closing.
     */
    protected void clearWebView() {
        // Detached from its parent first, so the view tree no longer holds the WebView when
        // destroy is called.
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.clearCache(true);
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    protected boolean loadurl(final WebView view, final String url) {
        Log.i(TAG, "url:"+url);
        // Without a connection the bundled error page is loaded and the progress bar is not shown.
        // The return value is always false.
        if (NetUtil.isConnected(this)) {
            // 初始化ProgressBar
            handler.sendEmptyMessage(PROGRESS_SHOW);
            view.loadUrl(url);
        } else {
            view.loadUrl("file:///android_asset/error_page/error.htm");
        }
        return false;
    }

    public final class DefaultWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL is claimed by returning true. tel: links open the dialer. http and https
            // go through loadurl, so the connection check and progress bar apply. Any other scheme
            // is dropped.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                loadurl(view, url);
            }
            return true;
        }
    };

    public final class DefaultWebChromeClient extends WebChromeClient {
        // 获得网页的加载进度并显示
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            proBar.setProgress(newProgress);
            // Only exactly 100 hides the bar; lower values just update its progress.
            if (newProgress == 100) {
                handler.sendEmptyMessage(PROGRESS_GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        // 动态更改标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.d(TAG, "TITLE=" + title);
            // Titles rejected by emptyAll are skipped, so the title set in initUi stays in place.
            if (!StringUtil.emptyAll(title)) {
                navTitleTv.setText(title);
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back steps through page history while there is any; only at the first page does the key
        // reach the activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
