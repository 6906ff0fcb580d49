// Stand-in for the Wemart SDK's WemartJSBridgeWebView: a WebView that keeps the bridge script's address and
// the handlers registered for the shop page's events (the shop's bridge script itself is not served here).
package cn.wemart.sdk.app.bridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class WemartJSBridgeWebView extends WebView {

    private final Map<String, WemartJSBridgeHandler> mHandlers = new HashMap<String, WemartJSBridgeHandler>();
    private String mBridgeScriptUrl;

    public WemartJSBridgeWebView(Context context) {
        super(context);
    }

    public WemartJSBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initContext(String bridgeScriptUrl) {
        mBridgeScriptUrl = bridgeScriptUrl;
        getSettings().setJavaScriptEnabled(true);
    }

    public void registerEvent(String event, WemartJSBridgeHandler handler) {
        mHandlers.put(event, handler);
    }
}
