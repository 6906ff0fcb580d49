/*
 * Fills the parent review form for an order that has no review yet. It reads the order id from the
 * intent and loads the order detail, copying only the merchant fields into orderAppraisal. It then
 * supplies the parent with the new-review parameters and endpoint through putComment and
 * commentUrl, and closes by its own TAG after submitting.
 */
package com.fm1031.app.activity.merchant;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.OrderDetail;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.HashMap;

/**
 * 评价待评价的订单: 服务态度、专业水平打分和评价内容; 页面同修改评价, 取的是订单详情, 提交的是新评价
 */
public class MerchantOrderAppraisalActivity extends MerchantAppraisalRepair {
    public static final String TAG = MerchantOrderAppraisalActivity.class.getSimpleName();
    /** 订单id */
    private String id;

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void loadAppraisal() {
        HashMap<String, String> params = AHttpParams.getInstance();
        // Concatenation sends the text "null" if the intent carried no id.
        params.put("id", id + "");
        Log.d(TAG, "请求参数:" + params.toString());
        // 1 = POST
        getDataResponse = new NewGsonRequest<JsonHolder<OrderDetail>>(1,
                "http://api.merchant-service.example:81/v33/BusinessOrder/OrderDetail", new TypeToken<JsonHolder<OrderDetail>>() {
        }, new Response.Listener<JsonHolder<OrderDetail>>() {
            @Override
            public void onResponse(JsonHolder<OrderDetail> response) {
                // A non-200 state or empty data both fall to the toast, which uses the server msg
                // when it is not blank and the generic failure text otherwise.
                if (response.state == 200 && response.data != null) {
                    // 评价页只显示订单的商家
                    orderAppraisal.businessName = response.data.businessName;
                    orderAppraisal.businessAddress = response.data.businessAddress;
                    orderAppraisal.businessDrill = response.data.drill;
                    orderAppraisal.businessHead = response.data.head;
                    // Called only after the four merchant fields are copied, so the form renders
                    // with them.
                    initOrderAppraisal();
                } else {
                    String message = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed) : response.msg;
                    ToastFactory.toast(MerchantOrderAppraisalActivity.this, message, "failed", false);
                }
            }
        }, errorListener, params);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /** 还没有评价: 打分与内容由用户填 */
    @Override
    protected boolean isRepair() {
        return false;
    }

    // 参数名见接口说明: OrderComment 订单ID, Comment 评论内容, ServiceStar 服务星级, TechLevel 技术水平
    @Override
    protected void putComment(HashMap<String, String> params) {
        // infoStr, serverNum and specialtyNum are the parent's form state, so the parent must have
        // filled them before it calls this.
        params.put("OrderComment", id + "");
        params.put("Comment", infoStr);
        params.put("ServiceStar", serverNum + "");
        params.put("TechLevel", specialtyNum + "");
    }

    @Override
    protected String commentUrl() {
        return "http://api.merchant-service.example:81/v33/BusinessOrder/Comment";
    }

    @Override
    protected void exitSelf() {
        // Closes by this class's TAG, not the parent's.
        BaseApp.exitActivity(TAG);
    }
}
