/*
 * Adds nothing of its own and inherits all WeChat callback handling from Umeng's base activity.
 */
package com.bravalor.czfw.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
