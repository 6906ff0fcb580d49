/*
 * Checks whether the WeChat app is installed, through an SDK API made without an app id.
 */
package com.fm1031.app.util.pay.wxpay;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付前的检查
 */
public class WXPayHelper {

	private final IWXAPI api;

	private WXPayHelper(Context context) {
		api = WXAPIFactory.createWXAPI(context, null);
	}

	public static WXPayHelper getInstance(Context context) {
		// Makes a new helper on every call; nothing is shared between calls.
		return new WXPayHelper(context);
	}

	/**
	 * 是否安装了微信客户端
	 */
	public boolean isWxInstall() {
		return api.isWXAppInstalled();
	}
}
