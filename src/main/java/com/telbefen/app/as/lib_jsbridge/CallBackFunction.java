/*
 * Single-method callback that receives the string result of a JavaScript call.
 */
package com.telbefen.app.as.lib_jsbridge;

/**
 * js 方法回调的接口
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
