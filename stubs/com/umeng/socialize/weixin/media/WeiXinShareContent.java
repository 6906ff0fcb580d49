// Stand-in for Umeng social's WeiXinShareContent: what a share to a WeChat friend says.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
