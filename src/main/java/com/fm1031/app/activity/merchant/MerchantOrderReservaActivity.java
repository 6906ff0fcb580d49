/*
 * Shows one merchant order, fetched by the "id" extra, and lets the user cancel it. initData posts
 * the id to the order-detail endpoint. A reply with state 200 and data replaces orderDetail, and
 * initOrderDetail fills the views bound in initUi and reveals the hidden sections. Tapping the
 * header opens MerchantDetailsActivity for the order's businessId. Tapping the bottom bar calls
 * reservaNo, which posts a cancel request and, on success, reopens the order list screen and
 * closes this one. Both requests reuse the inherited getDataResponse field and the same tag.
 */
package com.fm1031.app.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RandomUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class MerchantOrderReservaActivity extends MyActivity implements View.OnClickListener{
	
	public final static String TAG = MerchantOrderReservaActivity.class.getSimpleName();
	private String id;
	private RelativeLayout headOrder,appraisalAbout;
	private TextView titleTv,adressTv;
	private LoadingDialog dialog;
	private ImageView merchantIv;
	private TextView item_merchant,time_merchant,orderno_merchant;
	private RatingBar md_detail_rb;
	private LinearLayout bottomLl;
	private ProgressBar loadingPb;
	/**
	 * Starts as an empty object so a header tap has something to read before the reply arrives;
	 * the server's data replaces it whole.
	 */
	protected OrderDetail orderDetail = new OrderDetail();
	private LinearLayout appraisalLl;
	private MobileUser mobileUser = MobileUser.getInstance();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_order_reserva);
    }
    @Override
    public void initUi() {
        super.initUi();
        navRightBtn.setVisibility(View.GONE);
        navTitleTv.setText("订单详情");
        merchantIv = (ImageView) findViewById(R.id.merchant_Iv);
        titleTv = (TextView) findViewById(R.id.title_merchant);
        adressTv = (TextView) findViewById(R.id.adress_merchant);
        md_detail_rb = (RatingBar) findViewById(R.id.md_detail_rb);
        item_merchant = (TextView) findViewById(R.id.item_merchant);
        time_merchant = (TextView) findViewById(R.id.time_merchant);
        orderno_merchant = (TextView) findViewById(R.id.orderno_merchant);
        headOrder = (RelativeLayout) findViewById(R.id.head_order);
        headOrder.setOnClickListener(this);
        appraisalAbout = (RelativeLayout) findViewById(R.id.appraisal_about);
        loadingPb = (ProgressBar) findViewById(R.id.pa_loading_pb);
        bottomLl = (LinearLayout) findViewById(R.id.bottom_ll);
        bottomLl.setOnClickListener(this);
		appraisalLl = (LinearLayout) findViewById(R.id.appraisal_ll);
		appraisalLl.setFocusable(true);
		appraisalLl.setFocusableInTouchMode(true);
		appraisalLl.requestFocus();
    }
	@Override
	public void initData() {
		super.initData();
		
		// A missing extra gives null, which the concatenation below sends as the text "null".
		id = this.getIntent().getStringExtra("id");
		
    	HashMap<String, String> params = AHttpParams.getInstance();
    	params.put("id", id + "");
    	
		Log.e(TAG,"-------------------------产品详情参数---------------"+ params);
		
    	getDataResponse = new NewGsonRequest<JsonHolder<OrderDetail>>(1,
    		"http://api.merchant-app.example:81/v33/BusinessOrder/OrderDetail",new TypeToken<JsonHolder<OrderDetail>>(){},
    		new Response.Listener<JsonHolder<OrderDetail>>() {
	            @Override
	            public void onResponse(JsonHolder<OrderDetail> result) {
	            	Log.i(TAG, "----onResponse---:" + result);
	            	// Any other reply (null, no data, or a state other than 200) is dropped
	            	// silently, so the loading bar stays up and the detail sections stay hidden.
	            	if(result!=null && result.data!=null && result.state==200){
                        orderDetail = result.data;
	            		initOrderDetail();
	            		return;
	            	}
	            }
	        },new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	ToastFactory.toast(MerchantOrderReservaActivity.this, "加载出错", "error");
	            }
	    },params);
    	getDataResponse.setTag(1001);
    	// Caching is off, so every visit fetches the current order rather than a stored response.
    	getDataResponse.setShouldCache(false);
    	AHttp.getRequestQueue().add(getDataResponse);
	}
	
	/**
	 * Runs only from the success callback and needs the views that initUi bound; the sections it
	 * makes visible stay hidden until then.
	 */
	private void initOrderDetail() {
		appraisalAbout.setVisibility(View.VISIBLE);
		loadingPb.setVisibility(View.GONE);
		bottomLl.setVisibility(View.VISIBLE);
		if (! StringUtil.empty(orderDetail.head))
			imageLoader.displayImage(ImageHelper.getCompereHeadThumb(orderDetail.head), merchantIv);
		titleTv.setText(orderDetail.businessName);
		adressTv.setText(orderDetail.businessAddress);
		//店家
		if(Integer.valueOf(orderDetail.drill) == 0){
			md_detail_rb.setNumStars(5);
			md_detail_rb.setRating(0); 
		}else{
			md_detail_rb.setStepSize(0.5f);
			md_detail_rb.setNumStars(5);
			md_detail_rb.setRating(Float.valueOf(orderDetail.drill)/2);
		}
		item_merchant.setText(orderDetail.content);
		time_merchant.setText(orderDetail.createTime);
		orderno_merchant.setText(orderDetail.cardNo);
	}
	/**
	 * Shows a dialog that cannot be dismissed by an outside touch, then posts userId, the order
	 * id, a random key from RandomUtils.getOutTradeNo(12) and a code built from that key to the
	 * cancel endpoint.
	 */
	private void reservaNo() {
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setLoadText("正在取消预约");
		dialog.show();
		String codeNo = RandomUtils.getOutTradeNo(12);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("id", id + "");
		params.put("key", codeNo + "");
		try {
			// The code comes from AESHelper, using the stored "password" value and the random key.
			// If it throws, the trace is only printed and the request is still sent, without a
			// code field.
			params.put("code", AESHelper.getEncryptStr(KV.getString("password", ""), codeNo));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.e(TAG,"-------------------------产品详情参数---------------"+ id);
		
    	getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
    		"http://api.merchant-app.example:81/v33/BusinessOrder/Cancel",new TypeToken<JsonHolder<String>>(){},
    		new Response.Listener<JsonHolder<String>>() {
	            @Override
	            public void onResponse(JsonHolder<String> result) {
	            	// Both callbacks dismiss the dialog first, so it never stays on screen after a
	            	// reply or an error.
	            	dialog.dismiss();
	            	Log.i(TAG, "----onResponse---:" + result);
	            	if(result.state==200 ){
						String msg;
						// The server's msg is preferred; a blank one falls back to the generic
						// success string.
						if (StringUtil.emptyAll(result.msg))
							msg = getString(R.string.qdh_pub_success);
						else
							msg = result.msg;
						ToastFactory.toast(MerchantOrderReservaActivity.this, msg, "success",false);
						// Closing the order list by its tag and then starting a new one makes it
						// reload with the cancelled order. An exception while closing is printed
						// and does not stop the restart.
						try {
							BaseApp.exitActivity(MerchantOrderActivity.TAG);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Intent intent = new Intent();
						intent.setClass(MerchantOrderReservaActivity.this, MerchantOrderActivity.class);
						MerchantOrderReservaActivity.this.startActivity(intent);
						// This screen is closed only after the new list has been launched.
						BaseApp.exitActivity(MerchantOrderReservaActivity.TAG);
	            	}else{
						String msg;
						// Same choice as on success: the server's msg, or the generic failure
						// string if it is blank.
						if (StringUtil.emptyAll(result.msg))
							msg = getString(R.string.qdh_pub_failed);
						else
							msg = result.msg;
						ToastFactory.toast(MerchantOrderReservaActivity.this, msg, "failed",false);
	            	}
	            }
	        },new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	dialog.dismiss();
	            	ToastFactory.toast(MerchantOrderReservaActivity.this, "加载出错", "error");
	            }
	    },params);
    	getDataResponse.setTag(1001);
    	getDataResponse.setShouldCache(false);
    	AHttp.getRequestQueue().add(getDataResponse);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_order:
			Intent intent = new Intent();
			// Before the detail reply arrives, this sends whatever businessId a new OrderDetail
			// holds.
			intent.putExtra("businessId",orderDetail.businessId);
			intent.setClass(this, MerchantDetailsActivity.class);
			startActivity(intent);
			break;
		case R.id.bottom_ll:
			reservaNo();
			break;
		}
	}
}
