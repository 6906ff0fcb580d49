// Stand-in for the Wemart SDK's WemartJSBridgeCallBack: the answer to the page's call.
package cn.wemart.sdk.app.bridge;

public interface WemartJSBridgeCallBack {

    void onCallBack(String data);
}
