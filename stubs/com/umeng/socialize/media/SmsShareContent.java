// Stand-in for Umeng social's SmsShareContent: what a share by text message says.
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
