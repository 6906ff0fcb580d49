// Stand-in for Umeng social's share service: there are no share platforms here, so opening the share panel
// hands the text of the last content given on to the device's own share chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

    private final SocializeConfig mConfig = new SocializeConfig();
    private String mShareText;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String text) {
        mShareText = text;
    }

    public void setShareMedia(UMediaObject media) {
        // Only a non-null text is kept, and image and link are dropped; Umeng's service keeps the
        // whole media object to share.
        if (media instanceof BaseShareContent && ((BaseShareContent) media).getShareContent() != null) {
            mShareText = ((BaseShareContent) media).getShareContent();
        }
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, mShareText != null ? mShareText : "");
        activity.startActivity(Intent.createChooser(send, null));
    }
}
