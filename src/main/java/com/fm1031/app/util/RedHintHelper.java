/*
 * Fetches red-dot data from the server, turns it into flags on the shared RedHint, and posts
 * RefreshRedPointEvent so views redraw. For activities, notices and new prizes the server sends a
 * latest id, and a dot shows when that id is above the one stored under the matching key. Each
 * mark method stores the remembered id under that key and clears the flag. markMyGoodRead also
 * asks the server to drop its prize hint.
 */
package com.fm1031.app.util;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.event.RefreshRedPointEvent;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.RedHintData;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class RedHintHelper {
    public static final String TAG = "RedHintHelper";

    /**
     * isAnonymous decides whether userId is sent, and whether the per-user prize and message
     * fields of the reply are applied.
     */
    public static void getRedHintInfo(boolean isAnonymous) {
        Log.e(TAG, "开始获取小红点数据");
        HashMap<String, String> params = AHttpParams.getInstance();
        String path = "http://api.app.example:81/v33/RedHint/Index";
        if (!isAnonymous) {
            MobileUser mobileUser = MobileUser.getInstance();
            params.put("userId", "" + mobileUser.id);
            Log.e(TAG, "登录用户获取小红点信息");
        }
        NewGsonRequest<JsonHolder<RedHintData>> getDataResponse = new NewGsonRequest<JsonHolder<RedHintData>>(1, path, new TypeToken<JsonHolder<RedHintData>>() {
        }, new Response.Listener<JsonHolder<RedHintData>>() {
            @Override
            public void onResponse(JsonHolder<RedHintData> response) {
                Log.e(TAG, "小红点数据" + response.toString());
                // Flags are only ever set to true here; a reply never clears a dot, and the mark
                // methods below do that.
                if (response.data != null) {
                    RedHint redHint = RedHint.getInstance();
                    int lastActId = BaseApp.mApp.kv.getInt("new_activity_id", 0);
                    // Example: a stored new_activity_id of 5 and a reply of 7 show the dot and
                    // remember 7; once markActivityRead stores 7, a later reply of 7 no longer
                    // shows it.
                    if (lastActId < response.data.activity) {
                        Log.e(TAG, "写入最新活动id" + lastActId);
                        redHint.lastActivityId = response.data.activity;
                        redHint.isActivityShow = true;
                    }

                    int lastNoticeId = BaseApp.mApp.kv.getInt("new_notice_id", 0);
                    if (lastNoticeId < response.data.announce) {
                        Log.e(TAG, "写入最新公告id" + lastNoticeId);
                        redHint.lastNoticeId = response.data.announce;
                        redHint.isNoticeShow = true;
                    }
                    int lastGoodId = BaseApp.mApp.kv.getInt("new_good_id", 0);
                    if (lastGoodId < response.data.new_prize) {
                        Log.e(TAG, "写入最新奖品id" + lastGoodId);
                        redHint.lastNewGoodId = response.data.new_prize;
                        redHint.isShakeGoodsShow = true;
                    }
                    // The prize dot also shows from the locally stored new_has_good flag, even
                    // when the server reports no prize.
                    if (!isAnonymous) {
                        boolean isLocalGoods = BaseApp.mApp.kv.getBoolean(
                                "new_has_good", false);
                        if (response.data.my_prize > 0 || isLocalGoods) {
                            Log.e(TAG, "写入我的奖品信息" + lastActId);
                            redHint.isMyGoodShow = true;
                        }
                        // A zero count leaves the previous value in place, so the count is reset
                        // by markNewFaqMsgRead rather than by a reply.
                        if (response.data.message > 0) {
                            redHint.message = response.data.message;
                        }
                    }

                    // When getVersionCode returns 0 the comparison is skipped and no update dot is
                    // set.
                    int newVersionCode = PackageManagerUitl.getVersionCode();
                    if (newVersionCode != 0 && response.data.androidVersion > newVersionCode) {
                        redHint.isUpdateShow = true;
                    }

                    // Posted only when the reply has data.
                    EventBus.getDefault().post(new RefreshRedPointEvent(true));
                }


            }
        }, null, params);

        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    //标记Faq未读消息已读
    public static void markNewFaqMsgRead() {
        RedHint.getInstance().message = 0;
        EventBus.getDefault().post(new RefreshRedPointEvent(true));
    }

    //点击公告页面后清除小红点
    public static void markNoticeRead() {
        RedHint redHint = RedHint.getInstance();
        // A zero id means no newer notice was seen, so nothing is stored; the flag is still
        // cleared either way.
        if (redHint.lastNoticeId != 0) {
            BaseApp.mApp.kv.put("new_notice_id", redHint.lastNoticeId);
            BaseApp.mApp.kv.commit();
        }
        redHint.isNoticeShow = false;
        EventBus.getDefault().post(new RefreshRedPointEvent(true));
    }

    //清除新奖品小红点
    public static void markNewGoodRead() {
        RedHint redHint = RedHint.getInstance();
        if (redHint.lastNewGoodId != 0) {
            BaseApp.mApp.kv.put("new_good_id", redHint.lastNewGoodId);
            BaseApp.mApp.kv.commit();
        }
        redHint.isShakeGoodsShow = false;
        EventBus.getDefault().post(new RefreshRedPointEvent(true));
    }

    //点击活动页面后清除小红点
    public static void markActivityRead() {
        RedHint redHint = RedHint.getInstance();
        if (redHint.lastActivityId != 0) {
            BaseApp.mApp.kv.put("new_activity_id", redHint.lastActivityId);
            BaseApp.mApp.kv.commit();
        }
        redHint.isActivityShow = false;
        EventBus.getDefault().post(new RefreshRedPointEvent(true));
    }

    //清除商家小红点
    public static void markBusinessRead() {
        RedHint redHint = RedHint.getInstance();
        // The id is saved under last_bussiness_id only when some caller has set a nonzero
        // lastBussinessId.
        if (redHint.lastBussinessId != 0) {
            BaseApp.mApp.kv.put("last_bussiness_id", redHint.lastBussinessId);
            BaseApp.mApp.kv.commit();
        }
        redHint.isBusinessShow = false;
        EventBus.getDefault().post(new RefreshRedPointEvent(true));
    }

    //我的奖品已读
    public static void markMyGoodRead() {
        //消除用户未领取奖品的小红点
        markPrizeManual();
        // markPrizeManual only queues the server request; the local flag and new_has_good are
        // cleared at once, without waiting for its reply.
        RedHint redHint = RedHint.getInstance();
        BaseApp.mApp.kv.put("new_has_good", false);
        BaseApp.mApp.kv.commit();
        redHint.isMyGoodShow = false;
        EventBus.getDefault().post(new RefreshRedPointEvent(true));
    }

    //删除未领取奖品的小红点
    private static void markPrizeManual() {
        HashMap<String, String> params = AHttpParams.getInstance();
        String path = "http://api.app.example:81/v33/RedHint/DelPrizeHint";

        MobileUser mobileUser = MobileUser.getInstance();
        params.put("userId", "" + mobileUser.id);
        // The reply content is not used, because markMyGoodRead has already cleared the local
        // state.
        NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, path, new TypeToken<JsonHolder<String>>() {
        }, new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(JsonHolder<String> response) {
                Log.e(TAG, "-----我的奖品已阅读----");
            }
        }, null, params);

        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }
}
