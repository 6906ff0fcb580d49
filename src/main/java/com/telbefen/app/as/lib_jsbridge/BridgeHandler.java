/*
 * Callback contract that handles one JavaScript command's data and replies through a
 * CallBackFunction.
 */
package com.telbefen.app.as.lib_jsbridge;

/**
 * Javascript 命令处理接口
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);

}
