/*
 * Shows a completed payment and lets the user rate the merchant. doGetBundleData reads the
 * ConsumeModel from the "consume_data" extra, and initData shows its merchant name and amount.
 * Pressing the submit button runs filter, which copies both rating bars into serverNum and
 * specialtyNum and rejects a zero rating. Only then does doPost send the order id and both ratings
 * to the comment endpoint. On state 200 the screen closes and the trade-log list opens.
 */
package com.fm1031.app.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.card.MyTradeLogList;
import com.fm1031.app.model.ConsumeModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.HashMap;

public class PaySuccessActivity extends APubActivity implements View.OnClickListener{

    public static final String TAG = PaySuccessActivity.class.getSimpleName();

    private TextView merchantNameTv;
    private TextView priceTv;
    private RatingBar serverDrillRb;
    private RatingBar specialtyDrillRb;
    private Button postinfoBt;

    /**
     * Set by filter from the rating bar as a float string such as "3.5", and sent unchanged by
     * doPost.
     */
    private String serverNum; // 服务态度分
    private String specialtyNum;// 专业水平分
    protected ConsumeModel mPriceModel;//支付订单模型

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_shop_pay_success);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        mPriceModel = (ConsumeModel) getIntent().getSerializableExtra("consume_data");
        // showPriceModel and doPost read fields of mPriceModel, so both depend on this extra being
        // present.
        if (null == mPriceModel) return;

    }

    //- 初始化UI显示数据
    @Override
    public void initUi() {
        super.initUi();
        postinfoBt = (Button) findViewById(R.id.postinfo_bt);
        merchantNameTv = (TextView) findViewById(R.id.merchant_name);
        priceTv = (TextView) findViewById(R.id.price_tv);
        serverDrillRb = (RatingBar) findViewById(R.id.server_rb);
        specialtyDrillRb = (RatingBar) findViewById(R.id.specialty_rb);
    }

    //- 给UI控件设置事件监听
    @Override
    public void initListener() {
        super.initListener();
        postinfoBt.setOnClickListener(this);
    }

    //- 初始化访问数据
    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("支付成功");
        navRightBtn.setVisibility(View.GONE);
        // Needs the views from initUi and mPriceModel from doGetBundleData to be set first.
        showPriceModel();
    }

    protected void showPriceModel() {
        merchantNameTv.setText(mPriceModel.name);  // 商家名字
        // For example, a money of 25 is shown as "25元".
        priceTv.setText(mPriceModel.money + "元");  // 支付金额
    }


    //- 提交对商家的评价
    @Override
    public void doPost() {
        // The progress dialog stays up until responseListenerOrder dismisses it.
        postDataPgb.setLoadText(R.string.aheady_pbg_post_save);
        postDataPgb.show();
        HashMap<String, String> params = AHttpParams.getInstance();
        // The ratings come from filter, so doPost must run after it.
        params.put("id", mPriceModel.id + "");
        params.put("attitude", serverNum + "");
        params.put("level", specialtyNum + "");
        Log.d(TAG, "请求参数:" + params.toString());
        // 1 = POST
        getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.service.example:81/v33/Charge/Comment",
                new TypeToken<JsonHolder<String>>() {
                },
                responseListenerOrder(), errorListener, params);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    protected void exitSelf() {
        // Closing is delegated to BaseApp, keyed by this screen's TAG.
        BaseApp.exitActivity(TAG);
    }

    //评价商家后回调
    private Response.Listener<JsonHolder<String>> responseListenerOrder() {
        return new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(JsonHolder<String> json) {
                postDataPgb.dismiss();
                // A state other than 200 only shows a failure toast and keeps the screen open, so
                // the user can submit again.
                if (json.state == 200) {
                    ToastFactory.httpSuccessResponseToast(PaySuccessActivity.this, json.msg, R.string.qdh_pub_success);
                    exitSelf(); // 关闭当前Activity

                    // 到交易记录
                    Intent it = new Intent(PaySuccessActivity.this, MyTradeLogList.class);
                    startActivity(it);

                } else {
                    ToastFactory.httpFailedResponseToast(PaySuccessActivity.this, json.msg, R.string.qdh_pub_failed);
                }
            }
        };
    }


    @Override
    public boolean filter() {
        boolean isOk = true;

        // getRating returns a float, so concatenation yields strings such as "0.0" or "4.5". An
        // untouched bar reads "0.0" and is rejected below.
        serverNum = serverDrillRb.getRating() + "";
        specialtyNum = specialtyDrillRb.getRating() + "";

        // The service rating is checked first, so only one missing rating is reported per tap.
        if (StringUtil.emptyAll(serverNum) || serverNum.equals("0.0")) {
            ToastFactory.toast(PaySuccessActivity.this, "请对服务态度打分", "failed",false);
            isOk = false;
        }else  if (StringUtil.emptyAll(specialtyNum) || specialtyNum.equals("0.0")) {
            ToastFactory.toast(PaySuccessActivity.this, "请对专业水平打分", "failed",false);
            isOk = false;
        }
        return isOk;
    }

    @Override
    public void onClick(View view) {
        // The submit button is the only view wired to this listener in initListener.
        switch (view.getId()) {
            case R.id.postinfo_bt:
                if (filter()) {
                    doPost();
                }
                break;
        }
    }

}
