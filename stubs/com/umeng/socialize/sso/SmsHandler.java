// Stand-in for Umeng social's SmsHandler: the text-message share channel.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
