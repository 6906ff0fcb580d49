/*
 * Shows a confirmed order from Intent extras and keeps two radio buttons mutually exclusive while
 * tracking payType as 1 or 2. mHandler takes a result string on messages 1 or 2, reduces it to a
 * JSON object and posts it with the order code, quantity and user id to the server's Finish
 * endpoint. responseListener then opens ConsumListActivity only when the server's message is
 * exactly "购买成功". getOrderDate must run before obtainView, because obtainView writes those fields
 * into the views.
 */
package com.fm1031.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.AFragment;
import com.fm1031.app.activity.merchant.ConsumListActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SuggestGoodModel;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.pay.alipay.Result;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmOrderFragment extends AFragment implements View.OnClickListener{

    public static final String TAG = "ConfirmOrderFragment";
    private Button go2PayBtn;
    private TextView goodNameTv,goodPriceTv,goodNumEt,goodCountTv;
    private MobileUser mobileUser = MobileUser.getInstance();
    private int payType = 1;
    private Context context;
    private SuggestGoodModel sgm;
    /**
     * All kept as the raw extra strings; num is shown directly and is also sent as the "number"
     * parameter.
     */
    private String orderTitle,orderCode,num,orderPrice,sum;
    private static final int RQF_PAY = 1,RQF_LOGIN = 2;
    private RadioButton zfbPayRb,wxPayRb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.v3_confirm_order_fv,container, false);
        getOrderDate();
        obtainView(view);
        return view;
    }

    public void getOrderDate(){
        Intent intent = getActivity().getIntent();
        orderCode = intent.getStringExtra("orderCode");
        orderTitle = intent.getStringExtra("orderTitle");
        num = intent.getStringExtra("num");
        orderPrice = intent.getStringExtra("orderPrice");
        sum = intent.getStringExtra("sum");
    }

    @Override
    public void obtainView(View v) {
        super.obtainView(v);
        this.go2PayBtn = (Button) v.findViewById(R.id.vco_commit_btn);
        this.goodNameTv = (TextView) v.findViewById(R.id.vco_name_tv);
        this.goodPriceTv = (TextView) v.findViewById(R.id.vco_unit_price_tv);
        this.goodNumEt = (TextView) v.findViewById(R.id.vco_num_et);
        this.goodCountTv = (TextView) v.findViewById(R.id.vco_total_price_tv);
        this.zfbPayRb = (RadioButton) v.findViewById(R.id.vco_zfb_rb);
        this.wxPayRb = (RadioButton) v.findViewById(R.id.vco_wx_icon_rb);
        goodNameTv.setText(orderTitle);
        goodPriceTv.setText(orderPrice + "元");
        goodNumEt.setText(num);
        goodCountTv.setText(sum + "元");
        // The two listeners keep the pair in step. Checking zfb calls wx.setChecked(false); wx's
        // listener then sets payType 1 and calls zfb.setChecked(true), which changes nothing and
        // fires no callback, so the net result is payType 1.
        zfbPayRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){//支付宝
                    payType = 1;
                    wxPayRb.setChecked(false);
                }else{//微信
                    payType = 2;
                    wxPayRb.setChecked(true);
                }
            }
        });
        wxPayRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){//微信
                    payType = 2;
                    zfbPayRb.setChecked(false);
                }else{//支付宝
                    payType = 1;
                    zfbPayRb.setChecked(true);
                }
            }
        });

        go2PayBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();

    }

    private String getSignType() {
        String getSignType = "sign_type=" + "\"" + "RSA" + "\"";
        return getSignType;
    }


    /**
     * Copies the user id, total and title into a new SuggestGoodModel, with type set to empty.
     */
    public void getDate() {
        sgm = new SuggestGoodModel();
        sgm.id = mobileUser.id;
        sgm.arg1 = sum;
        sgm.title = orderTitle;
        sgm.type = "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    /**
     * msg.obj must be a String holding at least three ';'-separated parts; with fewer, indexing
     * [2] throws.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            new Result((String) msg.obj);
            switch (msg.what){
                case 1:
                case 2:
                    String requestOrder = msg.obj + "";
                    // Takes the first part and strips letters, '|' (part of the character class),
                    // '=' and braces. For example "abc={12}" becomes "={12}", then "{12}", then
                    // "12"; the third part is kept unchanged as the result.
                    String statusStrOrder = requestOrder.split(";")[0].replaceAll("[a-z|A-Z]", "").replaceAll("=", "").replaceAll("[\\{\\}]", "");
                    String statusResult = requestOrder.split(";")[2];
                    Map<String,Object> map = new HashMap<String, Object>();
                    map.put("statusCode",statusStrOrder);
                    map.put("result",statusResult);
                    // Produces {"statusCode": ..., "result": ...}, which is sent as the "alipay"
                    // form parameter.
                    JSONObject alipayJson = new JSONObject(map);
                    Log.e(TAG,"------------------------支付宝返回信息---------------------" + requestOrder);

                    HashMap<String,String> params = AHttpParams.getInstance();
                    params.put("alipay", alipayJson + "");
                    params.put("number", num);
                    params.put("userId", mobileUser.id + "");
                    params.put("out_trade_no", orderCode + "");
                    Log.e(TAG, "------------------------- 获取回调列表参数:" + params.toString());
                    NewGsonRequest<JsonHolder<String>> getFirstDataResponse =
                            new NewGsonRequest<JsonHolder<String>>(1, "http://api.shop.example:81/v33/CarWelfare/Finish",
                                    new TypeToken<JsonHolder<String>>() {
                                    }, responseListener(), new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            ToastFactory.toast(getActivity(), "订单确认失败，请稍后重试", "error");
                                        }
                                    }, params);
                    // Caching is off so each result is posted to the server rather than served
                    // from the cache.
                    getFirstDataResponse.setShouldCache(false);
                    AHttp.getRequestQueue().add(getFirstDataResponse);
                    break;

            }
        }



    };

    /**
     * Only a non-null state 200 reply is acted on. An exact "购买成功" opens ConsumListActivity and
     * finishes the host; any other 200 message is still shown as a success toast. Null or non-200
     * replies are ignored silently.
     */
    private Response.Listener<JsonHolder<String>> responseListener(){
        return new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(JsonHolder<String> response) {
                if (response != null && response.state == 200) {
                    if("购买成功".equals(response.msg)){
                        ToastFactory.toast(getActivity(), StringUtil.getRealStr(response.msg, "购买成功"), "success");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ConsumListActivity.class);
                        startActivity(intent);
                    getActivity().finish();
                    }else{
                        ToastFactory.toast(getActivity(), StringUtil.getRealStr(response.msg, "购买成功"), "success");
                    }
                }
            }
        };
    }


}
