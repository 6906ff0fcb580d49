/*
 * Hosts a bridge-enabled WebView that lets a page request an in-app payment and then reports the
 * outcome back to the page. A page call to one of the two registered bridge handlers parses its
 * JSON into jsPayModel and tags the method. getShareToken then fetches a token asynchronously, and
 * doPay builds a PayModel and starts the payment through the shared handler. Completion comes back
 * either as an RQF_PAY message on handler or as a WxPayResultEvent from EventBus, and both end in
 * sendPaySuccessSign, which pushes the stored model to the page. jsPayModel is the one piece of
 * state shared along this whole path.
 */
package com.fm1031.app.activity.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.as.lib_jsbridge.BridgeHandler;
import com.telbefen.app.as.lib_jsbridge.BridgeWebView;
import com.telbefen.app.as.lib_jsbridge.CallBackFunction;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.config.CityConstant;
import com.fm1031.app.event.WxPayResultEvent;
import com.fm1031.app.model.PayModel;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ShareTokenPool;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.util.pay.alipay.Pay;
import com.fm1031.app.util.pay.alipay.Result;
import com.fm1031.app.util.pay.wxpay.WXPayHelper;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.annotations.Expose;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

public class WebWithPay extends MyActivity {
    /**
     * INIT START
     **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_jsbridge_one);
        // The guard avoids a second registration if onCreate runs again; registration is what lets
        // onEventMainThread receive WxPayResultEvent until onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    public String mUrl;
    public String titleStr;
    public ShareModel shareModel;

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        // These extras are used later: mUrl by initWebView, shareModel by initUi to decide whether
        // the share button is shown.
        mUrl = getIntent().getStringExtra("cur_url");
        titleStr = getIntent().getStringExtra("cur_title");
        shareModel = (ShareModel) getIntent().getSerializableExtra("cur_share");
    }

    public View topV; //上方区域
    private TextView navCloseBtn;
    protected RelativeLayout webParent; //webview的上层容器
    protected BridgeWebView mWebView; //加载html使用的

    protected ProgressBar proBar;

    @Override
    public void initUi() {
        super.initUi();
        topV = findViewById(R.id.top_v);
        navCloseBtn = (TextView) findViewById(R.id.nav_left_two_btn);
        webParent = (RelativeLayout) findViewById(R.id.web_parent_rl);
        mWebView = (BridgeWebView) findViewById(R.id.bwv_webview);
        proBar = (ProgressBar) findViewById(R.id.telbefen_webview_pb);

        if (shareModel != null) {
            navRightBtn.setText(getString(R.string.ic_share));
        } else {
            navRightBtn.setVisibility(View.GONE);
        }

        // initWebView must run after the findViewById calls above, because it and its callbacks
        // use mWebView, navCloseBtn and proBar.
        initWebView();
    }

    private LoadingDialog loadingDialog;
    /**
     * INIT END
     **/

    /**
     * ACTION START
     **/

    @Override
    public void initListener() {
        super.initListener();
        navCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitCurActivity();
            }
        });
    }

    public void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Downloads are not handled inside the WebView; the URL is handed to whatever activity
        // resolves ACTION_VIEW for it.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebChromeClient(new DefaultWebChromeClient());
        // Both handlers are registered before loadurl so the page can call them by these names as
        // soon as it loads.
        mWebView.registerHandler(PAY_BY_WX, wxHander);
        mWebView.registerHandler(PAY_BY_ZFB, zfbHandler);
        // num is the click depth reported by BridgeWebView; the close button appears from depth 2
        // up, so depth 1 leaves it hidden.
        mWebView.setWebClickDeepth(new BridgeWebView.WebClickDeepth() {
            @Override
            public void onClick(int num) {
                Log.e(TAG, "----" + num);
                if (num >= 2)
                    navCloseBtn.setVisibility(View.VISIBLE);
            }
        });
        loadurl(mWebView, mUrl);
    }

    protected boolean loadurl(WebView view, String url) {
        Log.i(TAG, "url:" + url);
        // Offline, the bundled error page is loaded and the progress bar is not shown; the method
        // always returns false.
        if (NetUtil.isConnected(this)) {
            handler.sendEmptyMessage(PROGRESS_SHOW);
            view.loadUrl(url);
        } else {
            view.loadUrl("file:///android_asset/error_page/error.htm");
        }
        return false;
    }


    public static final String TAG = WebWithPay.class.getSimpleName();
    /**
     * These are msg.what codes for handler; RQF_PAY shares the value 1 with
     * FILECHOOSER_RESULTCODE, but the two are read on separate channels.
     */
    protected final int RQF_PAY = 1; //支付完成
    protected final int PROGRESS_GONE = 2; //进度条隐藏
    protected final int PROGRESS_SHOW = 3; //进度条显示

    //支付 & 支付成功 调用web函数
    public static final String PAY_BY_WX = "WeiXinPayRequest";
    public static final String PAY_BY_ZFB = "AliPayRequest";
    /**
     * Name of the page-side handler that receives the serialized jsPayModel after a successful
     * payment.
     */
    public static final String PAY_RESULT_PROTOCOL = "AppPayResult";

    /**
     * Holds only the latest request; a new page call replaces it, so a result arriving later is
     * reported with the newer orderNo and token.
     */
    private JsPayModel jsPayModel;

    //支付宝
    private BridgeHandler zfbHandler = new BridgeHandler() {

        @Override
        public void handler(String data, CallBackFunction function) {
            Log.e(TAG, "handler = submitFromWeb, data from web = " + data);
            // When parsing yields null nothing happens; the CallBackFunction is never invoked by
            // either handler, so the page gets no direct reply.
            jsPayModel = (JsPayModel) GsonUtil.json2Object(data, JsPayModel.class);
            if (jsPayModel != null) {
                // type picks the branch in doPay: 1 here, 2 in wxHander.
                jsPayModel.type = 1;
                Log.e(TAG, "---:" + jsPayModel.toString());
                getShareToken();
            }
        }

    };
    //微信
    private BridgeHandler wxHander = new BridgeHandler() {

        @Override
        public void handler(String data, final CallBackFunction function) {
            Log.e(TAG, "handler = submitFromWeb, data from web = " + data);
            jsPayModel = (JsPayModel) GsonUtil.json2Object(data, JsPayModel.class);
            if (jsPayModel != null) {
                jsPayModel.type = 2;
                Log.e(TAG, "---:" + jsPayModel.toString());
                getShareToken();
            }
        }

    };

    private void sendPaySuccessSign() {
        // The token is only set after getShareToken succeeds, so a result for a request without a
        // token or order number is not sent to the page.
        if (jsPayModel != null && !StringUtil.emptyAll(jsPayModel.orderNo) && !StringUtil.emptyAll(jsPayModel.token)) {
            // The page's reply is only logged.
            mWebView.callHandler(PAY_RESULT_PROTOCOL, GsonUtil.objectToJson(jsPayModel), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Log.e(TAG, "----: " + data);
                }
            });
        }
    }

    //支付 存储以及 返回界面使用的元素
    class JsPayModel {
        @Expose
        public String orderNo;//订单号
        @Expose
        public String title;//名称
        @Expose
        public String fee;//金额 微信：分
        public int type;  //支付方式 1支付宝 2微信
        @Expose
        public String token;//服务列表里使用的 用户获取验证通过后的通行证

        @Override
        public String toString() {
            // type and token are left out, so the handler logs never print the token.
            return "JsPayModel{" +
                    "orderNo='" + orderNo + '\'' +
                    ", title='" + title + '\'' +
                    ", fee='" + fee + '\'' +
                    '}';
        }
    }

    /**
     * On success, the token is stored on the current jsPayModel before doPay runs. On null, only a
     * toast is shown and no payment starts.
     */
    public void getShareToken() { //支付前需要token值
        ShareTokenPool.getShareToken(new ShareTokenPool.ShareTokenCallback() {
            @Override
            public void onGetShareToken(String token) { //成功拿到token则去支付，否则提示请求失败
                if (token != null) { //success
                    jsPayModel.token = token;
                    doPay();
                } else {
                    ToastFactory.toast(BaseApp.mApp, "请求失败", "error");
                }
            }
        });
    }

    public void doPay() {
        PayModel paymodel = new PayModel();
        paymodel.userId = UserUtil.getUserId();
        paymodel.orderTitle = jsPayModel.title;
        paymodel.orderPrice = jsPayModel.fee;
        // Every page request is paid as a single unit of the given fee.
        paymodel.num = 1;
        paymodel.orderid = jsPayModel.orderNo;
        if (jsPayModel.type == 1) {
            // fee arrives in fen; for type 1 it is divided by 100, e.g. "1250" becomes 12.5 and
            // sum "12.5". Dividing by 100 always terminates, but a null fee throws
            // NullPointerException and a non-numeric one NumberFormatException.
            BigDecimal totalPriceBig = new BigDecimal(jsPayModel.fee);
            BigDecimal hundred = new BigDecimal(100);
            paymodel.sum = totalPriceBig.divide(hundred).floatValue() + "";//总额
            paymodel.orderCode = jsPayModel.orderNo;
            Pay.getPay(this, jsPayModel.type, paymodel, handler);
        } else if (jsPayModel.type == 2) {
            //If user has weixin app installed.
            if (WXPayHelper.getInstance(this).isWxInstall()) {
                // For type 2 the fee is passed through unchanged in fen, e.g. "1250" stays "1250".
                paymodel.sum = jsPayModel.fee;//总额
                paymodel.orderCode = jsPayModel.orderNo;
                // With an empty CityConstant.PARTNER_ID, getWXchatKey is called with an empty
                // string instead of getPay.
                if (StringUtil.emptyAll(CityConstant.PARTNER_ID)) {
                    Pay.getWXchatKey(this, jsPayModel.type, paymodel, "", handler);
                } else
                    Pay.getPay(this, jsPayModel.type, paymodel, handler);
            } else {
                // The page is not told that the payment did not start.
                ToastFactory.toast(this, "你还没有安装微信客户端", "info");
            }
        }
    }

    /**
     * @param event 微信支付完成后通知网页
     */
    public void onEventMainThread(WxPayResultEvent event) {
        // Any event with non-null response data is taken as success; its content is not inspected
        // before the page is notified.
        if (event != null && event.getResponseData() != null) {
            sendPaySuccessSign();
        }
    }

    // jsbridge 默认的client。
    public class DefaultWebChromeClient extends WebChromeClient {
        /*
         * 加载进度
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            proBar.setProgress(newProgress);
            if (newProgress == 100) {
                // Hiding goes through handler, matching PROGRESS_SHOW in loadurl.
                handler.sendEmptyMessage(PROGRESS_GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * 获取标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.d(TAG, "TITLE=" + title);
            // An empty title keeps whatever the nav title already shows.
            if (!StringUtil.emptyAll(title))
                navTitleTv.setText(title);

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            // Only one chooser can be pending; while mUploadMessage is held, later requests return
            // at once and their callbacks are never answered.
            if (mUploadMessage != null)
                return;
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // Request code 1 matches FILECHOOSER_RESULTCODE, which onActivityResult checks.
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

    }

    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            // A cancelled pick or missing data delivers null; clearing mUploadMessage afterwards
            // lets the next chooser open.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    protected void clearWebView() {
        // The view is detached and session cookies and cache are cleared before destroy; after
        // this, mWebView must not be used again.
        webParent.removeView(mWebView);
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        mWebView.clearCache(true);
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    protected void leftBtnClick(View v) {
        // The nav left button walks web history first and only exits once there is none left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            exitCurActivity();
        }
    }

    public void exitCurActivity() {
        // This is shared by the close button, the left button and the back key, so every exit
        // destroys the WebView before finishing.
        clearWebView();
        BaseApp.mApp.getAppManager().removeActivity(getClass().getSimpleName());
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * ACTION END
     **/

    /***** handler ********/
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, whether handled or not, still goes to super.handleMessage.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    // Message 101 reruns doPay with the current jsPayModel.
                    case 101:
                        doPay();
                        break;
                    case RQF_PAY: {
                        // msg.obj must be the payment result String; the status is then read from
                        // Result's static field, not from resultObj.
                        Result resultObj = new Result((String) msg.obj);
                        String resultStatus = Result.resultStatus;

                        // 判断resultStatus 为“9000”则代表支付成功
                        if (resultStatus != null && resultStatus.equals("9000")) {
                            sendPaySuccessSign();
                        } else {
                            // Failure shows Result.memo, or the fallback text when
                            // StringUtil.getRealStr rejects memo, and the page is not notified.
                            ToastFactory.toast(WebWithPay.this, StringUtil.getRealStr(Result.memo, "支付失败"), "error");
                        }
                        break;
                    }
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

/* ---------------------------------------KeyBack start -------------------------------------------------- */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        // Back with history is consumed here: the cache is cleared, then the page goes back.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.clearCache(true);
            mWebView.goBack();
        } else {
            // Back without history exits the activity and is still passed to super, whose result
            // is returned.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exitCurActivity();
            }
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

/* ---------------------------------------KeyBack end-------------------------------------------------- */
}
