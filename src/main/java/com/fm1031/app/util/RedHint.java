/*
 * Holds, in one shared instance, the flags and counts that decide where red dots show.
 * RedHintHelper fills them from the server and clears them when pages are read.
 */
package com.fm1031.app.util;

import com.obrinex.lib_eco_im.client.IM;

//app后台小红点
public class RedHint {

    private static RedHint redHint = new RedHint();

    private RedHint() {
    }

    public static RedHint getInstance() {
        return redHint;
    }

    @Deprecated
    public int lastBussinessId;

    public int message = 0;
    public int systemMessageCount = 0;
    public int lastActivityId;
    public int lastNoticeId;
    public int lastNewGoodId;
    public boolean isShakeGoodsShow = false;
    public boolean isActivityShow = false;
    public boolean isNoticeShow = false;
    public boolean isMyGoodShow = false;
    public boolean isUpdateShow = false;

    public boolean isBusinessShow = false;

    public int postMsgNum = 0;


    public boolean isFaqTabShow() {
        if (isNoticeShow || isActivityShow) {
            return true;
        }
        return false;
    }

    /**
     * True when an update is pending or any unread count is above zero.
     */
    public boolean isMyTagShow() {
        if (isUpdateShow || isHasNewImMsg() || postMsgNum > 0 || systemMessageCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isHasNewImMsg(){
        // Post and system message counts count here as well, besides the IM library's unread
        // total.
        if(IM.getInstance().getTotalUnreadCount() > 0 || postMsgNum > 0 || systemMessageCount > 0){
            return true;
        }

        return false;
    }

}
