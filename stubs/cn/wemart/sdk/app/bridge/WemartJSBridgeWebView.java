// Stand-in for the Wemart SDK's WemartJSBridgeWebView: a WebView that keeps the handlers registered for the
// shop page's events (the shop's bridge script is not served here, so its address is not kept).
package cn.wemart.sdk.app.bridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class WemartJSBridgeWebView extends WebView {

    private final Map<String, WemartJSBridgeHandler> mHandlers = new HashMap<String, WemartJSBridgeHandler>();

    public WemartJSBridgeWebView(Context context) {
        super(context);
    }

    public WemartJSBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initContext(String bridgeScriptUrl) {
        getSettings().setJavaScriptEnabled(true);
    }

    public void registerEvent(String event, WemartJSBridgeHandler handler) {
        // Handlers are only stored; nothing in this stub calls them, whereas the SDK runs one when
        // the page sends its event.
        mHandlers.put(event, handler);
    }
}
