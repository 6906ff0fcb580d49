/*
 * Lets the user edit an existing review of a merchant order: it fetches the saved review and
 * merchant details, shows them, checks the new input and posts the change. The base activity's
 * hooks drive the flow: doGetBundleData takes businessId and the order number from the Intent, and
 * initData then calls loadAppraisal. Its response fills orderAppraisal, and initOrderAppraisal
 * shows it. The submit button runs getDate, then post, and the submit response closes the order
 * screens and reopens the order list. isRepair, putComment, commentUrl and exitSelf are protected
 * hooks that change what is shown, what is sent and where it goes.
 */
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
import com.fm1031.app.model.OrderAppraisalModle;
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
 * 商家评论
 */
public class MerchantAppraisalRepair extends MyActivity implements View.OnClickListener {
    public static final String TAG = MerchantAppraisalRepair.class.getSimpleName();
    private EditText infoEt;
    protected String infoStr;
    private Button postinfoBt;
    private RelativeLayout appraisalAbout;
    private TextView merchantNameTv;
    private TextView merchantAddressTv;
    private RatingBar drillRb;
    private ImageView merchantIv;
    private RatingBar serverDrillRb;
    private RatingBar specialtyDrillRb;
    private ProgressBar loadingPb;
    protected String serverNum;
    protected String specialtyNum;
    private String businessId;
    private String orderno;
    /**
     * Created in initData and shown by post; it is dismissed at the start of the submit response
     * listener for both success and failure.
     */
    LoadingDialog postDataPgb;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    MobileUser mobileUser = MobileUser.getInstance();
    /**
     * Starts as an empty model until a state-200 load response replaces it; initOrderAppraisal
     * reads its display fields and putComment sends its commentId.
     */
    OrderAppraisalModle orderAppraisal=new OrderAppraisalModle();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_appraisal);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        Intent intent = getIntent();
        businessId = intent.getStringExtra("businessId");
        // The order number travels under the extra key "cardNo" and is sent to the server as
        // orderId.
        orderno = intent.getStringExtra("cardNo");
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
        // loadAppraisal sends businessId and orderno, so doGetBundleData must already have set
        // them when initData runs.
        loadAppraisal();
    }

    /** 取我对这个订单的评价与商家 */
    protected void loadAppraisal() {
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", mobileUser.id + "");
        params.put("businessId", businessId + "");
        params.put("orderId", orderno + "");
        Log.d(TAG, "请求参数:" + params.toString());
        // 1 = POST
        getDataResponse = new NewGsonRequest<JsonHolder<OrderAppraisalModle>>(1,
                "http://api.merchant-service.example:81/v33/BusinessOrder/CommentPage", new TypeToken<JsonHolder<OrderAppraisalModle>>() {
        }, responseListenerOrderInit(), errorListener, params);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<OrderAppraisalModle>> responseListenerOrderInit() {
        return new Response.Listener<JsonHolder<OrderAppraisalModle>>() {
            @Override
            public void onResponse(JsonHolder<OrderAppraisalModle> response) {
                // Only state 200 fills the screen; on any other state the loading bar stays
                // visible and the content layout stays hidden, since only initOrderAppraisal
                // switches them.
                if (response.state == 200) {
                    orderAppraisal=response.data;
                    initOrderAppraisal();
                } else {
                    // Uses the server's message when it has text, otherwise the generic failure
                    // string.
                    String message = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed) : response.msg;
                    ToastFactory.toast(MerchantAppraisalRepair.this, message, "failed", false);
                }
            }
        };
    }

    protected void initOrderAppraisal(){
        // Reveals the content and hides the spinner before filling the fields, so these two
        // switches happen even if a score fails to parse below.
        appraisalAbout.setVisibility(View.VISIBLE);
        loadingPb.setVisibility(View.GONE);
        merchantNameTv.setText(orderAppraisal.businessName);
        merchantAddressTv.setText(orderAppraisal.businessAddress);
        try {
            // The merchant score arrives as a string integer on a 0–10 scale and is halved onto
            // five stars in half steps, e.g. 7 gives 3.5 stars; 0 shows an empty bar.
            int dringInt = Integer.valueOf(orderAppraisal.businessDrill);
            if (Integer.valueOf(dringInt) == 0) {
                drillRb.setNumStars(5);
                drillRb.setRating(0);
            } else {
                drillRb.setStepSize(0.5f);
                drillRb.setNumStars(5);
                drillRb.setRating(Float.valueOf(dringInt) / 2);
            }
            // The service and professional scores share the try block with the merchant score, so
            // a non-numeric businessDrill throws before they are set and both bars stay at their
            // layout defaults.
            if (isRepair()) {
                int serverInt = Integer.valueOf(orderAppraisal.commentServiceScore);
                    serverDrillRb.setNumStars(5);
                    serverDrillRb.setRating(serverInt);
                int specialtyInt = Integer.valueOf(orderAppraisal.commentProScore);
                specialtyDrillRb.setNumStars(5);
                specialtyDrillRb.setRating(specialtyInt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The logo is loaded only when businessHead has text; the comment text below is set
        // outside the try, so it still appears after a parse failure.
        if (!StringUtil.empty(orderAppraisal.businessHead)) {
            imageLoader.displayImage(ImageHelper.getCompereHeadThumb(orderAppraisal.businessHead), merchantIv);
        }
        if (isRepair()) {
            infoEt.setText(orderAppraisal.commentContent);
        }
    }

    /** 修改已有的评价(从已完成的订单进来): 显示原来的打分与内容, 提交后也关闭那个订单 */
    protected boolean isRepair() {
        // Because this is protected, an override returning false skips pre-filling the old scores
        // and text and leaves MerchantOrderCompleteActivity open after a successful submit.
        return true;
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
        // Collects the three inputs into fields that putComment reads later, then checks them in
        // order: service, professional, text; only the first failing check shows a toast.
        infoStr = infoEt.getText().toString().trim();
        serverNum = serverDrillRb.getRating() + "";
        specialtyNum = specialtyDrillRb.getRating() + "";
        // getRating returns a float, so an untouched bar becomes "0.0" and three stars becomes
        // "3.0"; the string "0.0" is how a missing score is detected.
        if (StringUtil.emptyAll(serverNum) || serverNum.equals("0.0")) {
            ToastFactory.toast(MerchantAppraisalRepair.this, "请对服务态度打分", "failed", false);
        } else if (StringUtil.emptyAll(specialtyNum) || specialtyNum.equals("0.0")) {
            ToastFactory.toast(MerchantAppraisalRepair.this, "请对专业水平打分", "failed", false);
        } else if (StringUtil.emptyAll(infoStr)) {
            ToastFactory.toast(MerchantAppraisalRepair.this, "请说说你的消费体验", "failed", false);
        } else {
            post();
        }

    }
    public void post() {

        // The dialog is shown before the request is queued.
        postDataPgb.show();

        // A fresh 12-character value from RandomUtils is sent as "key" and also handed to
        // AESHelper together with the stored "password" entry to build "code".
        String codeNo = RandomUtils.getOutTradeNo(12);
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", mobileUser.id + "");
        putComment(params);
        params.put("key", codeNo + "");
        // If encryption throws, "code" is left out and the request is still sent without it.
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
                commentUrl(), new TypeToken<JsonHolder<String>>() {
        }, responseListenerOrder(), errorListener, params);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /**
     * Adds the review body: the trimmed text, both scores as the float strings from getDate, and
     * the id of the comment being edited, taken from the loaded orderAppraisal.
     */
    protected void putComment(HashMap<String, String> params) {
        params.put("content", infoStr);
        params.put("service_score", serverNum + "");
        params.put("professional_score", specialtyNum + "");
        params.put("id", orderAppraisal.commentId + "");
    }

    /**
     * Overriding this together with putComment sends a different comment action to a different
     * endpoint while reusing post and its listener.
     */
    protected String commentUrl() {
        return "http://api.merchant-service.example:81/v33/BusinessOrder/AlterComment";
    }

    /**
     * Closes this screen through BaseApp by its TAG instead of calling finish.
     */
    protected void exitSelf() {
        BaseApp.exitActivity(TAG);
    }

    private Response.Listener<JsonHolder<String>> responseListenerOrder() {
        return new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(JsonHolder<String> response) {
                postDataPgb.dismiss();
                if (response.state == 200) {
                    String message = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_success) : response.msg;
                    ToastFactory.toast(MerchantAppraisalRepair.this, message, "success", false);

                    // 关闭订单页面后重新打开订单列表
                    try {
                        // The old order screens are closed before the new order list starts, and
                        // the completed-orders screen is closed only in repair mode; a failure
                        // here is caught so the list still opens.
                        BaseApp.exitActivity(MerchantOrderActivity.TAG);
                        if (isRepair()) {
                            BaseApp.exitActivity(MerchantOrderCompleteActivity.TAG);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.setClass(MerchantAppraisalRepair.this,MerchantOrderActivity.class);

                    startActivity(intent);

                    // Closing this screen last returns the user to the freshly started order list.
                    exitSelf();
                } else {
                    String message = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed) : response.msg;
                    ToastFactory.toast(MerchantAppraisalRepair.this, message, "failed", false);
                }

            }
        };
    }
}
