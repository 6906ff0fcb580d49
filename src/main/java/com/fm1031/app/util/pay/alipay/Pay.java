/*
 * Starts a payment with the Alipay or WeChat SDK. Alipay is one step: PayTask pays the order text
 * on a pool thread and the answer is posted to the caller's handler. WeChat is two steps:
 * getWXchatKey fetches signed settings from the server into the static wxPayConfig and signals the
 * handler, whose second getPay call builds a PayReq from those settings and hands it to the WeChat
 * app.
 */
package com.fm1031.app.util.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.fm1031.app.config.Api;
import com.fm1031.app.config.CityConstant;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.PayModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.request.ParamBuilder;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.google.gson.reflect.TypeToken;
import com.telbefen.app.http.NewGsonRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order (PayModel) with Alipay (type 1) or WeChat Pay (type 2).
 * <ul>
 * <li>Alipay: PayTask runs off the main thread; its answer goes to the handler as message
 * {@link #RQF_PAY} with the answer text in obj (read it with {@link Result}).</li>
 * <li>WeChat: the payment settings come from the server first (getWXchatKey, which then sends
 * message {@link #MSG_WX_KEY_READY} so the screen calls getPay again); the payment itself returns
 * through WeChat's callback screen.</li>
 * </ul>
 */
public class Pay {

    private static final String TAG = "Pay";

    public static final int TYPE_ALIPAY = 1;
    public static final int TYPE_WXPAY = 2;

    /** message.what of the Alipay answer. */
    public static final int RQF_PAY = 1;
    /** message.what sent once the WeChat Pay settings are in. */
    public static final int MSG_WX_KEY_READY = 101;

    /** WeChat Pay settings of the order from the server: appid, partnerid, prepayid, noncestr, timestamp, package, sign. */
    private static Map<String, String> wxPayConfig;

    public static void getPay(Context context, int payType, PayModel payModel, Handler handler) {
        getPay(context, payType, payModel, null, handler);
    }

    /**
     * @param orderInfo an Alipay order text already signed by the server; when empty it is made
     *                  from the PayModel
     */
    public static void getPay(Context context, int payType, PayModel payModel, String orderInfo, Handler handler) {
        // For WeChat the PayModel, order text and handler go unused; everything comes from
        // wxPayConfig.
        if (payType == TYPE_WXPAY) {
            payWithWeChat(context);
        } else {
            // Example: when StringUtil.empty reports orderInfo empty, the text is built from
            // orderCode, orderTitle and sum by buildAlipayOrder.
            payWithAlipay(context, StringUtil.empty(orderInfo) ? buildAlipayOrder(payModel) : orderInfo, handler);
        }
    }

    /**
     * Fetches the WeChat Pay settings of the order; when they arrive CityConstant.PARTNER_ID is
     * set and MSG_WX_KEY_READY is sent to the handler.
     */
    public static void getWXchatKey(Context context, int payType, PayModel payModel, String orderInfo,
                                    final Handler handler) {
        // Sends the login token, user id, order code, sum and title; put leaves a null sum or
        // title out of the request.
        Map<String, String> params = ParamBuilder.newInstance()
                .putToken()
                .putUserId()
                .put("orderCode", payModel.orderCode)
                .put("sum", payModel.sum)
                .put("title", payModel.orderTitle)
                .build();
        NewGsonRequest<JsonHolder<HashMap<String, String>>> request = new NewGsonRequest<JsonHolder<HashMap<String, String>>>(
                1, Api.WECHATKEY, new TypeToken<JsonHolder<HashMap<String, String>>>() {
        }, new Response.Listener<JsonHolder<HashMap<String, String>>>() {
            @Override
            public void onResponse(JsonHolder<HashMap<String, String>> response) {
                // Anything but state 200 with data, like a failed request below, is only logged:
                // no message is sent, so the caller's second getPay never happens.
                if (response != null && response.state == 200 && response.data != null) {
                    // Kept statically for payWithWeChat; a later fetch replaces the settings of an
                    // earlier order.
                    wxPayConfig = response.data;
                    CityConstant.PARTNER_ID = StringUtil.getRealStr(response.data.get("partnerid"), "");
                    handler.sendEmptyMessage(MSG_WX_KEY_READY);
                } else {
                    Log.e(TAG, "wechat pay settings not returned: " + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "wechat pay settings request fail", error);
            }
        }, params);
        // Not cached, so each order fetches its own settings.
        request.setShouldCache(false);
        request.setTag(TAG);
        AHttp.getRequestQueue().add(request);
    }

    /**
     * The Alipay order text of the PayModel (total in yuan).
     */
    static String buildAlipayOrder(PayModel pm) {
        return "out_trade_no=\"" + pm.orderCode + "\""
                + "&subject=\"" + pm.orderTitle + "\""
                + "&body=\"" + pm.orderTitle + "\""
                + "&total_fee=\"" + pm.sum + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }

    private static void payWithAlipay(final Context context, final String orderInfo, final Handler handler) {
        GlobalThreadManager.runInThreadPool(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay screen returns, hence the pool thread; the
                // context must be an Activity or the cast fails on that thread.
                String result = new PayTask((Activity) context).pay(orderInfo);
                // obtainMessage puts the answer text in obj, and the message is handled on the
                // handler's own thread.
                Message msg = handler.obtainMessage(RQF_PAY, result);
                handler.sendMessage(msg);
            }
        });
    }

    private static void payWithWeChat(Context context) {
        // Read once into a local so every field below comes from the same settings even if a fetch
        // replaces them meanwhile.
        Map<String, String> cfg = wxPayConfig;
        if (cfg == null) {
            Log.e(TAG, "wechat pay settings missing");
            return;
        }
        // The app id from the server serves both as the API's id and as the request's appId;
        // sendReq opens WeChat, and its result arrives outside this class.
        IWXAPI api = WXAPIFactory.createWXAPI(context, cfg.get("appid"));
        api.registerApp(cfg.get("appid"));
        PayReq req = new PayReq();
        req.appId = cfg.get("appid");
        req.partnerId = cfg.get("partnerid");
        req.prepayId = cfg.get("prepayid");
        req.nonceStr = cfg.get("noncestr");
        req.timeStamp = cfg.get("timestamp");
        req.packageValue = cfg.get("package");
        req.sign = cfg.get("sign");
        api.sendReq(req);
    }
}
