// Stand-in for Umeng social's UMSsoHandler: one platform's share channel, added to the share panel.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {

    private String mTitle;
    private String mTargetUrl;
    private boolean mAdded;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    public void addToSocialSDK() {
        mAdded = true;
    }
}
