// Stand-in for Umeng social's UMWXHandler: the WeChat share channel (whether to Moments is not kept).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Context context, String appId) {
    }

    public void setToCircle(boolean toCircle) {
    }
}
