/*
 * Shows an order read from the host activity's Intent, lets the user pick ZFB_PAY or WX_PAY, and
 * on commit asks the server to check the order before handing off to Pay. Control runs onClick →
 * getDate → initGetDate → response callback → Pay.getPay or Pay.getWXchatKey. Outcomes come back
 * through mHandler or, for WX_PAY, through the EventBus method onEventMainThread. payType,
 * paymodel and the Intent-derived fields are shared state that must be set before a commit. Both
 * success paths open ConsumListActivity and close "TradeActivity" and "ProductDetailsActivity"
 * through BaseApp.exitActivity.
 */
package com.fm1031.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.AFragment;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.merchant.ConsumListActivity;
import com.fm1031.app.config.CityConstant;
import com.fm1031.app.event.WxPayResultEvent;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.PayModel;
import com.fm1031.app.model.RequestModel;
import com.fm1031.app.model.WechatKey;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.pay.alipay.Pay;
import com.fm1031.app.util.pay.alipay.Result;
import com.telbefen.app.im.util.MD5;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.HashMap;

public class CommitOrderFragment extends AFragment implements View.OnClickListener {

    public static final String TAG = "CommitOrderFragment";
    private Button commitOrderBtn;
    private TextView goodNameTv, goodPriceTv, goodCountTv;
    private EditText goodNumEt;
    private MobileUser mobileUser = MobileUser.getInstance();
    private static final int RQF_PAY = 1, RQF_LOGIN = 2;
    public LoadingDialog postDataPgb;
    /**
     * getIntentDateFm fills orderid, orderTitle, orderPrice and outTradeNo from Intent extras, and
     * getDate copies them into paymodel; outTradeNo becomes paymodel.orderCode on both payment
     * paths.
     */
    private String orderid, orderTitle, orderPrice,userId, orderCode,orderCodeWX,outTradeNo;
    /**
     * Total price parsed from the "sum" extra; it is shown as is and is multiplied by 100 into an
     * integer string for WX_PAY.
     */
    private float sum;
    private int num = 1;
    /**
     * Defaults to ZFB_PAY until the WX row is tapped; referring to the later constant is legal
     * because it is a compile-time static final.
     */
    private int payType = ZFB_PAY;
    private static final int ZFB_PAY = 1;
    private static final int WX_PAY = 2;
    private RelativeLayout zfbRL, wxRL;
    private TextView zfbPayRb, wxPayRb;
    private Context context;
    private WechatKey wechatKey;
    private IWXAPI api;
    private PayModel paymodel;
    private String alipayStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.v3_commit_order_fv, container, false);
        // The Activity is kept so the network and handler callbacks can pass it to Pay after
        // onCreateView returns.
        this.context = getActivity();
        obtainView(view);
        // Must run after obtainView, because it writes into the views that obtainView looks up.
        getIntentDateFm();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void obtainView(View v) {
        super.obtainView(v);
        this.commitOrderBtn = (Button) v.findViewById(R.id.vco_commit_btn);
        this.goodNameTv = (TextView) v.findViewById(R.id.vco_name_tv);
        this.goodPriceTv = (TextView) v.findViewById(R.id.vco_unit_price_tv);
        this.goodNumEt = (EditText) v.findViewById(R.id.vco_num_et);
        this.goodCountTv = (TextView) v.findViewById(R.id.vco_total_price_tv);
        this.commitOrderBtn.setOnClickListener(this);
        zfbRL = (RelativeLayout) v.findViewById(R.id.vco_zfb_rl);
        wxRL = (RelativeLayout) v.findViewById(R.id.vco_wx_rl);
        zfbPayRb = (TextView) v.findViewById(R.id.vco_zfb_rb);
        wxPayRb = (TextView) v.findViewById(R.id.vco_wx_icon_rb);
        // Each row sets payType and swaps the two backgrounds, so only the chosen row shows the
        // "yes" drawable.
        zfbRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = ZFB_PAY;
                wxPayRb.setBackgroundResource(R.drawable.vco_zf_norb_bg);
                zfbPayRb.setBackgroundResource(R.drawable.vco_zf_yesrb_bg);
            }
        });
        wxRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = WX_PAY;
                wxPayRb.setBackgroundResource(R.drawable.vco_zf_yesrb_bg);
                zfbPayRb.setBackgroundResource(R.drawable.vco_zf_norb_bg);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        postDataPgb = new LoadingDialog(getActivity());
        // Touching outside does not close the dialog; only the response and error callbacks in
        // initGetDate dismiss it.
        postDataPgb.setCanceledOnTouchOutside(false);
        postDataPgb.setLoadText(R.string.aheady_pbg_post_save);

    }

    public void getIntentDateFm() {
        Intent intent = getActivity().getIntent();
        // A missing or non-numeric "num" or "sum" extra throws here and is only printed; fields
        // assigned before the failure keep their values, num stays 1 and the views remain
        // unfilled.
        try {
            orderid = intent.getStringExtra("orderid");
            orderTitle = intent.getStringExtra("orderTitle");
            orderPrice = intent.getStringExtra("orderPrice");
            num = Integer.valueOf(intent.getStringExtra("num"));
            sum = Float.valueOf(intent.getStringExtra("sum"));
            outTradeNo = intent.getStringExtra("outTradeNo");
            goodNameTv.setText(orderTitle);
            goodPriceTv.setText(orderPrice + "元");
            goodCountTv.setText(sum + "元");
            goodNumEt.setText(num + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vco_commit_btn:// 提交
                postDataPgb.show();
                // Blocks repeat commits for 5 seconds, then re-enables the button whether or not
                // the request has finished.
                commitOrderBtn.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commitOrderBtn.setClickable(true);
                    }
                }, 5000);
                getDate(payType);
                break;
        }
    }

    /**
     * Reads paymodel.orderCode, so getDate must have built paymodel first; type decides which
     * payment call follows a state 200 reply.
     */
    public void initGetDate(final int type) {
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", mobileUser.id + "");
        params.put("out_trade_no", paymodel.orderCode + "");
        Log.e(TAG, "-------------------------参数---------------" + params);
        getDataResponse = new NewGsonRequest<JsonHolder<RequestModel>>(1,
                "http://api.shop.example:81/v33/CarWelfare/CheckOrder", new TypeToken<JsonHolder<RequestModel>>() {
        },

                new Response.Listener<JsonHolder<RequestModel>>() {
                    @Override
                    public void onResponse(JsonHolder<RequestModel> response) {
                        Log.i(TAG, "----onResponse---:" + response);
                        postDataPgb.dismiss();
                        // For WX_PAY, an empty CityConstant.PARTNER_ID routes through
                        // Pay.getWXchatKey; otherwise both types go straight to Pay.getPay.
                        if (response != null && response.state == 200) {
                            if (type == ZFB_PAY) {
                                Pay.getPay(context, payType, paymodel, alipayStr, mHandler);
                            } else if (type == WX_PAY) {
                                if (StringUtil.emptyAll(CityConstant.PARTNER_ID)) {
                                    Pay.getWXchatKey(context, payType, paymodel, alipayStr, mHandler);
                                } else {
                                    Pay.getPay(context, payType, paymodel, alipayStr, mHandler);
                                }
                            }
                        } else {
                            // A null reply or an empty msg falls back to the "订单已过期" toast;
                            // otherwise the server's msg is shown.
                            String s = (response == null || StringUtil.empty(response.msg)) ? "订单已过期" : response.msg;
                            ToastFactory.toast(getActivity(), s, "error");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                postDataPgb.dismiss();
                ToastFactory.toast(getActivity(), "网络错误", "error");
            }
        }, params);
        // The tag lets the queue cancel this request by tag, and disabling the cache makes every
        // commit reach the server.
        getDataResponse.setTag(1001);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /**
     * Builds a fresh PayModel on every commit; UserUtil.initUser runs before mobileUser.id is
     * read.
     */
    public void getDate(int type) {
        this.paymodel = new PayModel();
        UserUtil.initUser();
        paymodel.userId = mobileUser.id;
        paymodel.orderTitle = orderTitle;
        paymodel.orderPrice = orderPrice;
        paymodel.num = num;
        paymodel.orderid = orderid;
        if (type == ZFB_PAY) {
            paymodel.sum = sum + "";
            paymodel.orderCode = outTradeNo;
            initGetDate(ZFB_PAY);
        } else if (type == WX_PAY) {
            // EventBus registration happens only on the WX_PAY path and at most once; onDestroy
            // undoes it.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            BigDecimal orderPriceAdd = new BigDecimal(sum);
            BigDecimal orderNumAdd = new BigDecimal(100);
            // Converts the total to an integer string by multiplying by 100 and truncating with
            // the int cast, e.g. sum 12.5 → 1250 → "1250".
            paymodel.sum = (int) orderPriceAdd.multiply(orderNumAdd).floatValue() + "";// 微信支付总价
            MD5.getMessageDigest(String.valueOf(outTradeNo).getBytes());
            paymodel.orderCode = outTradeNo;
            initGetDate(WX_PAY);
        }

    }

    /**
     * Receives Pay outcomes on the main thread; msg.obj is cast to String and parsed into a Result
     * before the switch, for every what value.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Result resultObj = new Result((String) msg.obj);
            String resultCode = resultObj.resultStatus;
            switch (msg.what) {
                case ZFB_PAY:
                    // Only a resultStatus equal to "9000" counts as success; any other value,
                    // including null, shows resultObj.memo or the "购买失败" fallback.
                    if (resultCode != null && resultCode.equals("9000")) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ConsumListActivity.class);
                        startActivity(intent);
                        BaseApp.exitActivity("TradeActivity");
                        BaseApp.exitActivity("ProductDetailsActivity");
                    } else {
                        ToastFactory.toast(getActivity(), StringUtil.getRealStr(resultObj.memo, "购买失败"), "error");
                    }
                    break;
                case 101:
                    // A what of 101 starts Pay.getPay again with the current payType, paymodel and
                    // alipayStr.
                    Pay.getPay(context, payType, paymodel, alipayStr, mHandler);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main thread for events posted while registered; any non-null event carrying
     * response data is treated as success and navigates like the ZFB_PAY path.
     */
    public void onEventMainThread(WxPayResultEvent event) {
        if (null != event && null != event.getResponseData()) {
            Intent intent = new Intent(getActivity(), ConsumListActivity.class);
            startActivity(intent);
            BaseApp.exitActivity("TradeActivity");
            BaseApp.exitActivity("ProductDetailsActivity");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered guard is needed because registration only happened if WX_PAY was
        // committed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
