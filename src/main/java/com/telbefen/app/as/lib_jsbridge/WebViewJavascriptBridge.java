package com.telbefen.app.as.lib_jsbridge;

/**
 * 发送命令接口
 */
public interface WebViewJavascriptBridge {

    // 发送命令
    void send(String data);

    // 发送命令，结果通过 CallBackFunction onCallBack(String data) 回调
    void send(String data, CallBackFunction responseCallback);

}
