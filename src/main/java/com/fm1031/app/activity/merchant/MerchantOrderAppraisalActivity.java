package com.fm1031.app.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.OrderDetail;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RandomUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.HashMap;

/**
 * 评价待评价的订单: 服务态度、专业水平打分和评价内容
 */
public class MerchantOrderAppraisalActivity extends MyActivity implements View.OnClickListener {
    public static final String TAG = MerchantOrderAppraisalActivity.class.getSimpleName();
    private EditText infoEt;
    private String infoStr;
    private Button postinfoBt;
    private RelativeLayout appraisalAbout;
    private TextView merchantNameTv;
    private TextView merchantAddressTv;
    private RatingBar drillRb;
    private ImageView merchantIv;
    private RatingBar serverDrillRb;
    private RatingBar specialtyDrillRb;
    private ProgressBar loadingPb;
    private String serverNum;
    private String specialtyNum;
    /** 订单id */
    private String id;
    LoadingDialog postDataPgb;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    MobileUser mobileUser = MobileUser.getInstance();
    OrderDetail orderDetail = new OrderDetail();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_appraisal);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
    }

    @Override
    public void initUi() {
        super.initUi();
        navRightBtn.setVisibility(View.GONE);
        navTitleTv.setText("评价");

        postinfoBt = (Button) findViewById(R.id.postinfo_bt);
        postinfoBt.setOnClickListener(this);

        merchantNameTv= (TextView) findViewById(R.id.merchant_name);
        merchantAddressTv= (TextView) findViewById(R.id.merchant_address);
        drillRb = (RatingBar) findViewById(R.id.drill_rb);
        merchantIv = (ImageView) findViewById(R.id.car_Iv);
        serverDrillRb= (RatingBar) findViewById(R.id.server_rb);
        specialtyDrillRb= (RatingBar) findViewById(R.id.specialty_rb);
        infoEt = (EditText) findViewById(R.id.info_et);
        appraisalAbout= (RelativeLayout) findViewById(R.id.appraisal_about);
        loadingPb= (ProgressBar) findViewById(R.id.pa_loading_pb);
    }

    @Override
    public void initData() {
        super.initData();
        postDataPgb = new LoadingDialog(this);
        postDataPgb.setCanceledOnTouchOutside(false);
        postDataPgb.setLoadText(R.string.aheady_pbg_post_save);

        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("id", id + "");
        Log.d(TAG, "请求参数:" + params.toString());
        // 1 = POST
        getDataResponse = new NewGsonRequest<JsonHolder<OrderDetail>>(1,
                "http://api.merchant-service.example:81/v33/BusinessOrder/OrderDetail", new TypeToken<JsonHolder<OrderDetail>>() {
        }, responseListenerOrderInit(), errorListener, params);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<OrderDetail>> responseListenerOrderInit() {
        return new Response.Listener<JsonHolder<OrderDetail>>() {
            @Override
            public void onResponse(JsonHolder<OrderDetail> response) {
                if (response.state == 200 && response.data != null) {
                    orderDetail = response.data;
                    initOrderAppraisal();
                } else {
                    String message = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed) : response.msg;
                    ToastFactory.toast(MerchantOrderAppraisalActivity.this, message, "failed", false);
                }
            }
        };
    }

    private void initOrderAppraisal(){
        appraisalAbout.setVisibility(View.VISIBLE);
        loadingPb.setVisibility(View.GONE);
        merchantNameTv.setText(orderDetail.businessName);
        merchantAddressTv.setText(orderDetail.businessAddress);
        try {
            int dringInt = Integer.valueOf(orderDetail.drill);
            if (dringInt == 0) {
                drillRb.setNumStars(5);
                drillRb.setRating(0);
            } else {
                drillRb.setStepSize(0.5f);
                drillRb.setNumStars(5);
                drillRb.setRating(Float.valueOf(dringInt) / 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        serverDrillRb.setNumStars(5);
        specialtyDrillRb.setNumStars(5);
        if (!StringUtil.empty(orderDetail.head)) {
            imageLoader.displayImage(ImageHelper.getCompereHeadThumb(orderDetail.head), merchantIv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.postinfo_bt:
                getDate();
                break;
        }
    }

    private void getDate() {
        infoStr = infoEt.getText().toString().trim();
        serverNum = serverDrillRb.getRating() + "";
        specialtyNum = specialtyDrillRb.getRating() + "";
        if (StringUtil.emptyAll(serverNum) || serverNum.equals("0.0")) {
            ToastFactory.toast(MerchantOrderAppraisalActivity.this, "请对服务态度打分", "failed", false);
        } else if (StringUtil.emptyAll(specialtyNum) || specialtyNum.equals("0.0")) {
            ToastFactory.toast(MerchantOrderAppraisalActivity.this, "请对专业水平打分", "failed", false);
        } else if (StringUtil.emptyAll(infoStr)) {
            ToastFactory.toast(MerchantOrderAppraisalActivity.this, "请说说你的消费体验", "failed", false);
        } else {
            post();
        }

    }
    public void post() {

        postDataPgb.show();

        String codeNo = RandomUtils.getOutTradeNo(12);
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", mobileUser.id + "");
        // 参数名见接口说明: OrderComment 订单ID, Comment 评论内容, ServiceStar 服务星级, TechLevel 技术水平
        params.put("OrderComment", id + "");
        params.put("Comment", infoStr);
        params.put("ServiceStar", serverNum + "");
        params.put("TechLevel", specialtyNum + "");
        params.put("key", codeNo + "");
        try {
            params.put("code", AESHelper.getEncryptStr(BaseApp.mApp.kv.getString("password", ""), codeNo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 日志中不输出加密后的密码
        HashMap<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("code");
        Log.d(TAG, "请求参数:" + logParams.toString());
        // 1 = POST
        getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
                "http://api.merchant-service.example:81/v33/BusinessOrder/Comment", new TypeToken<JsonHolder<String>>() {
        }, responseListenerOrder(), errorListener, params);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<String>> responseListenerOrder() {
        return new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(JsonHolder<String> response) {
                postDataPgb.dismiss();
                if (response.state == 200) {
                    String message = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_success) : response.msg;
                    ToastFactory.toast(MerchantOrderAppraisalActivity.this, message, "success", false);

                    // 关闭订单页面后重新打开订单列表
                    try {
                        BaseApp.exitActivity(MerchantOrderActivity.TAG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.setClass(MerchantOrderAppraisalActivity.this,MerchantOrderActivity.class);

                    startActivity(intent);

                    BaseApp.exitActivity(TAG);
                } else {
                    String message = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed) : response.msg;
                    ToastFactory.toast(MerchantOrderAppraisalActivity.this, message, "failed", false);
                }

            }
        };
    }
}
