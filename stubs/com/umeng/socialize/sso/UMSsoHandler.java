// Stand-in for Umeng social's UMSsoHandler: one platform's share channel; the share panel is the device's
// chooser, so its title, link and adding are not kept.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {

    public void setTitle(String title) {
    }

    public void setTargetUrl(String url) {
    }

    public void addToSocialSDK() {
    }
}
