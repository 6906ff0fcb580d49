/*
 * Routes a tapped discovery entry to the screen it names. doDiscoverAction first queues a click
 * record for the entry's id. When the entry's type is TYPE_PROGRAM, it switches on the entry's url
 * string against the ACTION_ constants and calls one private helper. That helper builds an Intent,
 * usually carrying the entry's name as nav_title_str, and starts it from the given Activity. Any
 * other type opens the entry's url in WebWithPay once a share token arrives, and several helpers
 * stop early when a login check fails. The class keeps no state, and every member is static.
 */
package com.fm1031.app.activity.dynamic;

import android.app.Activity;
import android.content.Intent;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.AppConfig;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.PublicFragmentActivity;
import com.fm1031.app.activity.card.MyTradeLogList;
import com.fm1031.app.activity.branch.BranchListMapActivity;
import com.fm1031.app.activity.discover.DiscoverDiscloseActivity;
import com.fm1031.app.activity.discover.chasers.CharserActivity;
import com.fm1031.app.activity.discover.cityfreecar.CityFreeCarMain;
import com.fm1031.app.activity.discover.cityfreecar.ClaimActivity;
import com.fm1031.app.activity.discover.infomation.InfoMain;
import com.fm1031.app.activity.discover.lost.LostMain;
import com.fm1031.app.activity.discover.lucklamp.LuckyLampActivity;
import com.fm1031.app.activity.discover.shake.ShakeActivity;
import com.fm1031.app.activity.faq.CarFriend;
import com.fm1031.app.activity.member.my.GoodsList;
import com.fm1031.app.activity.member.my.MyIllegalInfo;
import com.fm1031.app.activity.merchant.MerchantMoreList;
import com.fm1031.app.activity.merchant.MerchantWash;
import com.fm1031.app.activity.msg.ConversationListActivity;
import com.fm1031.app.activity.pay.CardRechargeActivity;
import com.fm1031.app.activity.pay.MyCouponList;
import com.fm1031.app.activity.shop.WemartHome;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.activity.web.AutoEstimationWeb;
import com.fm1031.app.activity.web.BreakRulesWeb;
import com.fm1031.app.activity.web.WebWithPay;
import com.fm1031.app.activity.web.YearInspectionWeb;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.DialogHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.ShareTokenPool;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.HashMap;

public class DiscoverActionHelper {
    /**
     * These strings are compared with DiscoverModel.url in the switch of doDiscoverAction, so each
     * must match the value in the entry exactly, including case, as in MyFriend or lostMoney.
     */
    public static final String ACTION_MORE = "more";
    public static final String ACTION_JTZX = "announce";
    public static final String ACTION_GSLK = "freeway";
    public static final String ACTION_XCMR = "car_wash";
    public static final String ACTION_ZDL = "lost_property";
    public static final String ACTION_SFC = "hitch_hike";
    public static final String ACTION_XYX = "ascendent";
    public static final String ACTION_WDJP = "myPrize";
    public static final String ACTION_RZSH = "business";
    public static final String ACTION_NJDB = "maintenance";
    public static final String ACTION_WZDF = "multiple_violation";
    public static final String ACTION_CXGM = "auto_insurance";
    public static final String ACTION_YYY = "shake";
    public static final String ACTION_DTZB = "broadcast";
    public static final String ACTION_ABM = "help";
    public static final String ACTION_XYSDD = "flash_head_light";
    public static final String ACTION_DTHD = "activity";
    public static final String ACTION_XFJL = "consume";
    public static final String ACTION_WM = "wemart";
    public static final String ACTION_ZADJ = "designated_drive";
    public static final String ACTION_WZCX = "peccancy";
    public static final String ACTION_ZMNZXD = "woodpecker";
    public static final String ACTION_WDYE = "lostMoney";
    public static final String ACTION_WDCY = "MyFriend";
    public static final String ACTION_XX = "myMessage";
    public static final String ACTION_WDXFQ = "coupon";

    /**
     * Only TYPE_PROGRAM is tested in doDiscoverAction; TYPE_WEB and any other value, for example 0
     * or 3, take the web branch.
     */
    public static final int TYPE_WEB = 0x01;//web类型
    public static final int TYPE_PROGRAM = 0x02;//程序类型

    /**
     * 发现，跳转
     *
     * @param discoverModel
     */
    public static void doDiscoverAction(Activity activity, DiscoverModel discoverModel) {
        // The click record is queued before routing, so it is sent even when the chosen helper
        // later returns early on a failed login check or the url matches no case.
        markModelRead(discoverModel.id);
        if (discoverModel.type == TYPE_PROGRAM) {
            // A url matching none of the cases falls out of the switch and opens nothing, though
            // the click record has already been queued.
            switch (discoverModel.url) {
                case ACTION_MORE:
                    goMoreActivity(activity, discoverModel);
                    break;
                case ACTION_JTZX:
                    goNoticeActivity(activity, discoverModel);
                    break;
                case ACTION_GSLK:
                    goGslkActivity(activity, discoverModel);
                    break;
                case ACTION_XCMR:
                    goCarWashAndBeautyActivity(activity, discoverModel);
                    break;
                case ACTION_ZDL:
                    geLostInfoActivity(activity, discoverModel);
                    break;
                case ACTION_SFC:
                    goFreeCarActivity(activity, discoverModel);
                    break;
                case ACTION_RZSH:
                    goConfirmShop(activity, discoverModel);
                    break;
                case ACTION_NJDB:
                    goYearCheckActivity(activity, discoverModel);
                    break;
                case ACTION_WZDF:
                    goIllegalOffenActivity(activity, discoverModel);
                    break;
                case ACTION_CXGM:
                    gooCarInsurance(activity, discoverModel);
                    break;
                case ACTION_YYY:
                    getShakeActivity(activity, discoverModel);
                    break;
                case ACTION_DTZB:
                    goFmAliveActivity(activity, discoverModel);
                    break;
                case ACTION_ABM:
                    goInfoHelpActivity(activity, discoverModel);
                    break;
                case ACTION_XYSDD:
                    goLuckyLampActivity(activity, discoverModel);
                    break;
                case ACTION_DTHD:
                    goActivityActivity(activity, discoverModel);
                    break;
                case ACTION_XFJL:
                    goConsumeListActivity(activity, discoverModel);
                    break;
                case ACTION_WM:
                    goWemartHomeActivity(activity, discoverModel);
                    break;
                case ACTION_ZADJ:
                    goCharserActivity(activity, discoverModel);
                    break;
                case ACTION_WZCX:
                    goIllegalActivity(activity, discoverModel);
                    break;
                case ACTION_ZMNZXD:
                    goWoodPecker(activity, discoverModel);
                    break;
                case ACTION_WDYE:
                    goMyBalanceActivity(activity, discoverModel);
                    break;
                case ACTION_WDCY:
                    goMyFriendActivity(activity, discoverModel);
                    break;
                case ACTION_XX:
                    goImMsgListActivity(activity, discoverModel);
                    break;
                // Shares its target with ACTION_XYSDD, so both values open LuckyLampActivity.
                case ACTION_XYX:
                    goLuckyLampActivity(activity, discoverModel);
                    break;
                case ACTION_WDXFQ:
                    goMyCouponActivity(activity, discoverModel);
                    break;
                case ACTION_WDJP:
                    goGoodListActivity(activity, discoverModel);
                    break;
            }
        } else {
            // Any non-program type, TYPE_WEB included, treats the entry's url as a web address
            // rather than an action key.
            goPulbicWebActivity(activity, discoverModel);
        }
    }

    /**
     * 通用WEB页面跳转
     *
     * @param activity
     * @param discoverModel
     */
    private static void goPulbicWebActivity(final Activity activity, final DiscoverModel discoverModel) {
        // Nothing opens and no share token is requested unless the login check passes.
        if (!UserUtil.isUserLogin(activity)) {
            return;
        }

        // The token arrives through a callback, so the page opens only after ShareTokenPool
        // answers; activity and discoverModel are final so the callback can capture them.
        ShareTokenPool.getShareToken(new ShareTokenPool.ShareTokenCallback() {
            @Override
            public void onGetShareToken(String token) {
                // When no token comes back, a toast is shown on the application context instead of
                // opening the page.
                if (token != null) {
                    Intent intentWeb = new Intent(activity, WebWithPay.class);
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("userId", "" + UserUtil.getUserId());
                    param.put("token", token);
                    // UrlProduce.getUrl combines the entry's url with the userId and token params,
                    // and the result is what WebWithPay receives as cur_url.
                    intentWeb.putExtra("cur_url", UrlProduce.getUrl(discoverModel.url, param));
                    intentWeb.putExtra("nav_title_str", discoverModel.name);
                    activity.startActivity(intentWeb);
                } else {
                    ToastFactory.toast(BaseApp.mApp, "请求失败", "error");

                }
            }
        });

    }

    /**
     * 我的优惠券界面
     *
     * @param activity
     * @param discoverModel
     */
    private static void goMyCouponActivity(Activity activity, DiscoverModel discoverModel) {
        // The member screens in this group (coupons, friends, balance, messages, goods, mall,
        // shake) all use this same early return on a failed login check.
        if (!UserUtil.isUserLogin(activity)) {
            return;
        }
        Intent intentTop = new Intent(activity, MyCouponList.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 我的车友界面
     */
    private static void goMyFriendActivity(Activity activity, DiscoverModel discoverModel) {
        if (!UserUtil.isUserLogin(activity)) {
            return;
        }
        Intent intentTop = new Intent(activity, CarFriend.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 我的余额界面
     */
    private static void goMyBalanceActivity(Activity activity, DiscoverModel discoverModel) {
        if (!UserUtil.isUserLogin(activity)) {
            return;
        }
        Intent intentTop = new Intent(activity, CardRechargeActivity.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 我的消息界面
     */
    private static void goImMsgListActivity(Activity activity, DiscoverModel discoverModel) {
        if (!UserUtil.isUserLogin(activity)) {
            return;
        }
        Intent intentTop = new Intent(activity, ConversationListActivity.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 我的商品列表
     */
    private static void goGoodListActivity(Activity activity, DiscoverModel discoverModel) {
        if (!UserUtil.isUserLogin(activity)) {
            return;
        }
        Intent intentTop = new Intent(activity, GoodsList.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }


    /**
     * 消费记录
     */
    private static void goConsumeListActivity(Activity activity, DiscoverModel discoverModel) {
        // No login check is made before opening the consume log, unlike the member screens around
        // it.
        Intent intentTop = new Intent(activity, MyTradeLogList.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 商城首页
     */
    private static void goWemartHomeActivity(Activity activity, DiscoverModel discoverModel) {
        if (!UserUtil.isUserLogin(activity)) {
            return;
        }
        Intent intentTop = new Intent(activity, WemartHome.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 代驾(指定代驾)
     */
    private static void goCharserActivity(Activity activity, DiscoverModel discoverModel) {
        Intent intentTop = new Intent(activity, CharserActivity.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 啄木鸟
     */
    private static void goWoodPecker(Activity activity, DiscoverModel discoverModel) {
        Intent intentTop = new Intent(activity, DiscoverDiscloseActivity.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 幸运灯
     */
    private static void goLuckyLampActivity(Activity activity, DiscoverModel discoverModel) {
        Intent intentTop = new Intent(activity, LuckyLampActivity.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 爱帮贴（车生活帮帖）
     */
    private static void goInfoHelpActivity(Activity activity, DiscoverModel discoverModel) {
        Intent intentTop = new Intent(activity, InfoMain.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 车险购买
     */
    private static void gooCarInsurance(Activity activity, DiscoverModel discoverModel) {
        // The page address passed as cur_url is a fixed constant; neither discoverModel.url nor
        // any user param is used for it.
        Intent intentTop = new Intent(activity, AutoEstimationWeb.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        intentTop.putExtra("cur_url", "http://api.carservice.example:81/v33/Driver/AnnualCheckDetail");
        activity.startActivity(intentTop);
    }

    /**
     * 多次违规累计车管所处罚
     */
    private static void goIllegalOffenActivity(Activity activity, DiscoverModel discoverModel) {
        Intent intentTop = new Intent(activity, BranchListMapActivity.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 年检年审
     */
    private static void goYearCheckActivity(Activity activity, DiscoverModel discoverModel) {
        Intent intentTop = new Intent(activity, YearInspectionWeb.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        // Params start from AHttpParams.getInstance(), then get id fixed at "0" and uid set to the
        // user's id, or "0" when not logged in.
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("id", "0");
        // This no-argument login check only chooses the uid value; the screen opens either way.
        if (UserUtil.isUserLogin()) {
            params.put("uid", "" + MobileUser.getInstance().id);
        } else {
            params.put("uid", "0");
        }
        String url = UrlProduce.getUrl("http://api.carservice.example:81/v33/Driver/AnnualCheckDetail", params);
        intentTop.putExtra("cur_url", url);
        // The page receives two titles: nav_title_str from the entry's name and cur_title from a
        // string resource.
        intentTop.putExtra("cur_title", activity.getString(R.string.year_inspection_title));
        activity.startActivity(intentTop);
    }

    /**
     * 确认商家
     */
    private static void goConfirmShop(Activity activity, DiscoverModel discoverModel) {
        Intent intentTop = new Intent(activity, MerchantMoreList.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 城市顺风车
     */
    private static void goFreeCarActivity(Activity activity, DiscoverModel discoverModel) {
        // No stored flag means the terms were never accepted, so the claim page shows first;
        // ClaimActivity stores true on confirm.
        boolean isClaimed = BaseApp.mApp.kv.getBoolean(
                "is_free_car_claimed", false);

        Intent intentTop;
        // A false or absent flag sends the user to ClaimActivity; once the flag is true,
        // CityFreeCarMain opens directly. Both targets get the same nav_title_str.
        if (!isClaimed) {

            intentTop = new Intent(activity,
                    ClaimActivity.class);


        } else {
            intentTop = new Intent(activity,
                    CityFreeCarMain.class);
        }
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 车辆钥匙及证件丢失
     */
    private static void geLostInfoActivity(Activity activity, DiscoverModel discoverModel) {
        Intent intentTop = new Intent(activity, LostMain.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 车辆美容与清洗
     */
    private static void goCarWashAndBeautyActivity(Activity activity, DiscoverModel discoverModel) {
        Intent intentTop = new Intent(activity, MerchantWash.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 高速路况
     */
    private static void goGslkActivity(Activity activity, DiscoverModel discoverModel) {
        Intent intentTop = new Intent(activity, AdWebDetail.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        // The ShareModel travels to AdWebDetail as the shareModel extra and describes what gets
        // shared, separate from the page that is shown.
        ShareModel mShareModel = new ShareModel();
        mShareModel.dialogTitle = activity.getString(R.string.dialogTitle);
        mShareModel.content = activity.getString(R.string.high_speed_rout_state_content);
        HashMap<String, String> params = AHttpParams.getInstance();
        // The share address carries id "0" and uid, the logged-in user's id or "0" for a guest.
        params.put("id", "0");
        if (UserUtil.isUserLogin()) {
            params.put("uid", "" + MobileUser.getInstance().id);
        } else {
            params.put("uid", "0");
        }
        String url2 = UrlProduce.getUrl("http://api.carservice.example:81/v33/Freeway/conditionShare", params);
        mShareModel.url = url2;
        // shareStr is the content text followed directly by the share address, with no separator,
        // e.g. content "abc" and address "u" give "abcu".
        mShareModel.shareStr = mShareModel.content + url2;
        mShareModel.title = activity.getString(R.string.high_speed_rout_state_title);
        mShareModel.type = ShareHelper.ShareType.SHARE_URL;
        intentTop.putExtra("shareModel", mShareModel);
        // cur_url is the page actually loaded; it comes from a different endpoint than the share
        // address in shareModel.
        String url = UrlProduce.getUrl("http://api.carservice.example:81/v33/Freeway/condition", AHttpParams.getInstance());
        intentTop.putExtra("cur_url", url);
        // A fixed title is passed as the title extra alongside nav_title_str from the entry.
        intentTop.putExtra("title", "高速路况");
        activity.startActivity(intentTop);
    }

    /**
     * 电台直播
     */
    private static void goFmAliveActivity(Activity activity, DiscoverModel discoverModel) {
        // With Wi-Fi active the live radio is reached through DialogHelper.getFm; otherwise a
        // Wi-Fi dialog is shown. No Intent is started in either case.
        if (NetUtil.checkIsWifiActive(activity)) {
            DialogHelper.getFm(activity);
        } else {
            DialogHelper.showWifiDialog(activity);
        }
    }

    /**
     * 摇一摇
     */
    private static void getShakeActivity(Activity activity, DiscoverModel discoverModel) {
        if (!UserUtil.isUserLogin(activity)) {
            return;
        }
        Intent intentTop = new Intent(activity, ShakeActivity.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 活动列表
     */
    private static void goActivityActivity(Activity activity, DiscoverModel discoverModel) {
        Intent pfaIntent = new Intent(activity, PublicFragmentActivity.class);
        pfaIntent.putExtra("title", discoverModel.name);
        // PublicFragmentActivity receives its title under the key title and picks its content from
        // the fragment_name int: 1 here, 2 in goNoticeActivity.
        pfaIntent.putExtra("fragment_name", 1);
        activity.startActivity(pfaIntent);
    }

    /**
     * 交通咨询
     */
    private static void goNoticeActivity(Activity activity, DiscoverModel discoverModel) {
        Intent activityIntent = new Intent(activity, PublicFragmentActivity.class);
        activityIntent.putExtra("title", discoverModel.name);
        activityIntent.putExtra("fragment_name", 2);
        activity.startActivity(activityIntent);
    }

    /**
     * 更多
     */
    private static void goMoreActivity(Activity activity, DiscoverModel discoverModel) {
        // DiscoverMoreInternet lists further entries, and a tap there calls back into
        // doDiscoverAction, so routing is shared with this screen.
        Intent intentTop = new Intent(activity, DiscoverMoreInternet.class);
        intentTop.putExtra("nav_title_str", discoverModel.name);
        activity.startActivity(intentTop);
    }

    /**
     * 违章查询
     */
    private static void goIllegalActivity(Activity activity, DiscoverModel discoverModel) {
        // The four cities listed open MyIllegalInfo behind the userLimitVertify check. Every other
        // city opens BreakRulesWeb with from set to 4, with no login check.
        if (BaseApp.city == AppConfig.CityName.LIN_YI || BaseApp.city == AppConfig.CityName.JI_NAN || BaseApp.city == AppConfig.CityName.WEI_FAN || BaseApp.city == AppConfig.CityName.YAN_TAI) {
            // A failed userLimitVertify check ends the call without opening anything.
            if (!UserUtil.userLimitVertify(activity)) {
                return;
            }
            Intent intentTop = new Intent(activity, MyIllegalInfo.class);
            intentTop.putExtra("nav_title_str", discoverModel.name);
            activity.startActivity(intentTop);
        } else {
            Intent intentTop = new Intent(activity, BreakRulesWeb.class);
            intentTop.putExtra("from", 4);
            intentTop.putExtra("nav_title_str", discoverModel.name);
            activity.startActivity(intentTop);

        }
    }

    /**
     * 同步点击记录
     */
    private static void markModelRead(String mid) {
        // The record sends userId from MobileUser and appId from the entry's id.
        HashMap<String, String> param = AHttpParams.getInstance();
        param.put("userId", "" + MobileUser.getInstance().id);
        param.put("appId", mid);

        NewGsonRequest<?> loginGsonRequest = new NewGsonRequest<JsonHolder>(1, "http://api.carservice.example:81/v33/Discovery/Record",
                new TypeToken<JsonHolder>() {
                }, new Response.Listener<JsonHolder>() {
            @Override
            public void onResponse(JsonHolder response) {
                // The response is only logged, so navigation never waits for this request.
                Log.e("onResponse", "--response:" + response);
            }
        }, null, param);
        // Caching is turned off so that each tap reaches the server instead of being answered from
        // a cached response.
        loginGsonRequest.setShouldCache(false);
        // Adding the request to the shared queue returns at once; the request runs later and the
        // listener above is called with its response.
        AHttp.getRequestQueue().add(loginGsonRequest);
    }
}
