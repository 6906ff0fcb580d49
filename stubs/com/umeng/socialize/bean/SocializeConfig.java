// Stand-in for Umeng social's SocializeConfig: the share panel is the device's chooser, so the platforms set
// for it are not kept.
package com.umeng.socialize.bean;

public class SocializeConfig {

    public void setPlatforms(SHARE_MEDIA... platforms) {
    }
}
