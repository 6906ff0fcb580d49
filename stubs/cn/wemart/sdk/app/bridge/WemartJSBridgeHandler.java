// Stand-in for the Wemart SDK's WemartJSBridgeHandler: handles one named event sent by the shop page.
package cn.wemart.sdk.app.bridge;

public interface WemartJSBridgeHandler {

    void handler(String data, WemartJSBridgeCallBack callback);
}
