/*
 * Wraps a WebView with a two-way message bridge to page scripts. Native callers that pass a
 * callback get an id "native_N" kept in responseCallbacks until the page answers through respond;
 * page callbacks use ids "js_N", so the two never clash. Calls from the page arrive on a WebView
 * thread through JsInterface and are posted to the main thread, so the handler maps are touched
 * only there. homeHost is taken from the first ordinary URL loaded into this view and is never
 * changed. deepth counts link clicks that this view loads itself.
 */
package com.telbefen.app.as.lib_jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 带 JS 桥的 WebView.
 * 页面一侧: 页面加载完成后注入 window.WebViewJavascriptBridge, 有 callHandler(name, data, callback) 与
 * registerHandler(name, handler(data, responseCallback)); 页面调用的命令交给 registerHandler 注册的 BridgeHandler,
 * 原生 callHandler 的命令交给页面注册的处理函数, 结果经回调返回.
 * 两侧通过 addJavascriptInterface 注入的对象 "AndroidBridge" 与 loadUrl("javascript:...") 传递消息;
 * 页面的命令只在首个打开的页面所在主机的页面上执行.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    /** 页面跳转深度的监听: num 为当前是第几个页面(首个页面为1) */
    public static class WebClickDeepth {
        /**
         * Does nothing by default; callers override it to follow the depth that link clicks reach.
         */
        public void onClick(int num) {
        }
    }

    // Names shared with BRIDGE_JS; changing either one must keep the script and the Java side in
    // step.
    static final String JS_INTERFACE_NAME = "AndroidBridge";
    static final String JS_BRIDGE_NAME = "WebViewJavascriptBridge";
    /** 页面没有指定处理名称时 send() 使用的名称 */
    static final String DEFAULT_HANDLER_NAME = "_default";

    /** 注入页面的 JS 桥 */
    static final String BRIDGE_JS = "javascript:(function(){"
            + "if(window." + JS_BRIDGE_NAME + "){return;}"
            + "var handlers={},callbacks={},seq=0;"
            + "function callHandler(name,data,cb){var id='';if(cb){id='js_'+(++seq);callbacks[id]=cb;}"
            + "window." + JS_INTERFACE_NAME + ".callNative(name,typeof data==='string'?data:JSON.stringify(data),id);}"
            + "window." + JS_BRIDGE_NAME + "={"
            + "callHandler:callHandler,"
            + "send:function(data,cb){callHandler('" + DEFAULT_HANDLER_NAME + "',data,cb);},"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "_fromNative:function(msg){var h=handlers[msg.handlerName];if(!h){return;}"
            + "h(msg.data,function(resp){if(msg.callbackId){window." + JS_INTERFACE_NAME
            + ".respond(msg.callbackId,typeof resp==='string'?resp:JSON.stringify(resp));}});},"
            + "_response:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}"
            + "};"
            + "var ev=document.createEvent('Events');ev.initEvent('WebViewJavascriptBridgeReady',false,false);document.dispatchEvent(ev);"
            + "})();";

    // Keyed by handler name; registering the same name again replaces the earlier handler.
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Only grows, so each native callback id is distinct for the life of this view.
    private long callbackSeq = 0;

    private WebClickDeepth webClickDeepth;
    /** 当前页面深度 */
    private int deepth = 1;
    /** 首个打开的页面的主机 */
    private String homeHost;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // JavaScript must be enabled, or neither the injected bridge script nor the page handlers
        // can run.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient());
    }

    @Override
    public void loadUrl(String url) {
        // Bridge messages are also sent through loadUrl as javascript: URLs, so they are skipped.
        // Only the first ordinary URL fixes homeHost.
        if (homeHost == null && url != null && !url.startsWith("javascript:")) {
            // A URL without a host leaves homeHost null, so a later ordinary load can still set
            // it.
            homeHost = Uri.parse(url).getHost();
        }
        super.loadUrl(url);
    }

    public void setWebClickDeepth(WebClickDeepth webClickDeepth) {
        this.webClickDeepth = webClickDeepth;
    }

    /**
     * 注册页面可调用的命令
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored and leaves any existing registration in place.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * 调用页面注册的处理函数, 页面的返回经 callBack 回调
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        dispatchToPage(handlerName, data, callBack);
    }

    @Override
    public void send(String data) {
        // Without a callback the message carries no callbackId, and the page script then sends no
        // reply.
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        dispatchToPage(DEFAULT_HANDLER_NAME, data, responseCallback);
    }

    private void dispatchToPage(String handlerName, String data, CallBackFunction callBack) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("handlerName", handlerName);
            // null data is sent as an empty string, so the page handler always receives a string.
            msg.put("data", data == null ? "" : data);
            if (callBack != null) {
                String callbackId = "native_" + (++callbackSeq);
                // Registered before the message is sent, because the page's reply arrives later
                // through respond.
                responseCallbacks.put(callbackId, callBack);
                msg.put("callbackId", callbackId);
            }
            // javascript: 地址会被解码一次, 消息里的 % 先编码
            loadUrl("javascript:window." + JS_BRIDGE_NAME + "&&window." + JS_BRIDGE_NAME
                    + "._fromNative(" + msg.toString().replace("%", "%25") + ");");
        } catch (Exception e) {
            // A failure is only printed; the caller is not told, and a callback registered above
            // stays in the map.
            e.printStackTrace();
        }
    }

    /**
     * 页面调用命令: 交给注册的处理者, 结果按 callbackId 回给页面
     */
    void handleFromPage(String handlerName, String data, final String callbackId) {
        // A command with no registered handler is dropped, and the page callback is never called.
        BridgeHandler handler = messageHandlers.get(handlerName);
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                // The page passes '' as the id when it gave no callback, so there is nothing to
                // answer.
                if (callbackId == null || callbackId.length() == 0) {
                    return;
                }
                // Both values are quoted as JavaScript string literals, and the data has its %
                // encoded for the same reason as in dispatchToPage.
                loadUrl("javascript:window." + JS_BRIDGE_NAME + "._response("
                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(responseData == null ? "" : responseData).replace("%", "%25") + ");");
            }
        });
    }

    /**
     * 页面对原生 callHandler 的返回
     */
    void handleResponse(String callbackId, String data) {
        // Removing the entry means each callback runs at most once; an unknown or repeated id is
        // ignored.
        CallBackFunction callBack = responseCallbacks.remove(callbackId);
        if (callBack != null) {
            callBack.onCallBack(data);
        }
    }

    /** 页面线程调用, 转到主线程处理 */
    class JsInterface {
        @JavascriptInterface
        public void callNative(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 链接打开的其他站点的页面不能调用原生命令
                    if (homeHost != null && homeHost.equals(Uri.parse(String.valueOf(getUrl())).getHost())) {
                        handleFromPage(handlerName, data, callbackId);
                    }
                }
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleResponse(callbackId, data);
                }
            });
        }
    }

    class BridgeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 点击页面链接进入下一层
            deepth++;
            if (webClickDeepth != null) {
                webClickDeepth.onClick(deepth);
            }
            // Loading the URL here and returning true keeps the navigation inside this view.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Injected after each page load; the script returns early if the page already has the
            // bridge.
            view.loadUrl(BRIDGE_JS);
        }
    }
}
