/*
 * Books a service with a merchant. The form is prefilled from the shared MobileUser, and the nav
 * right button runs doPost. doPost validates through filter, checks the network, then posts the
 * fields with the user and business ids. On success it closes any open MerchantOrderActivity,
 * opens a new one and closes itself; on failure it toasts the server message or a generic one.
 */
package com.fm1031.app.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.HashMap;

/**
 * 向商家预约服务: 联系人、电话、预约时间和说明; 成功后到我的订单
 */
public class MerchantReservaActivity extends APubActivity {
	public static final String TAG = MerchantReservaActivity.class.getSimpleName();

	private EditText nameEt, phoneEt, timeEt, contentEt;
	private String businessId;
	/**
	 * Read once at construction. Its userName and mobile prefill the form, and its id goes into
	 * the request.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_reserva_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		businessId = getIntent().getStringExtra("businessId");
	}

	@Override
	public void initUi() {
		super.initUi();
		nameEt = (EditText) findViewById(R.id.mr_name_et);
		phoneEt = (EditText) findViewById(R.id.mr_phone_et);
		timeEt = (EditText) findViewById(R.id.mr_time_et);
		contentEt = (EditText) findViewById(R.id.mr_content_et);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("预约");
		navRightBtn.setText("提交");
		// An empty profile value leaves the field as the layout defines it.
		if (!StringUtil.empty(mobileUser.userName)) {
			nameEt.setText(mobileUser.userName);
		}
		if (!StringUtil.empty(mobileUser.mobile)) {
			phoneEt.setText(mobileUser.mobile);
		}
	}

	@Override
	protected void rightBtnClick(View v) {
		doPost();
	}

	/**
	 * Checks in order and stops at the first failure with a single toast: the name is set, the
	 * trimmed phone has at least 11 characters, and the time is set. The content field is
	 * optional.
	 */
	@Override
	public boolean filter() {
		if (TextUtils.isEmpty(nameEt.getText())) {
			ToastFactory.toast(this, "请填写联系人", "info");
		} else if (phoneEt.getText().toString().trim().length() < 11) {
			ToastFactory.toast(this, R.string.om_toast_tel_error, "error");
		} else if (TextUtils.isEmpty(timeEt.getText())) {
			ToastFactory.toast(this, "请填写预约时间", "info");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void doPost() {
		// Both checks run before the progress dialog shows, so a rejected post never shows a
		// spinner.
		if (!filter() || !NetUtil.isConnected(this, navRightBtn)) {
			return;
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", "" + mobileUser.id);
		params.put("businessId", "" + businessId);
		params.put("name", nameEt.getText().toString().trim());
		params.put("mobile", phoneEt.getText().toString().trim());
		params.put("time", timeEt.getText().toString().trim());
		params.put("content", contentEt.getText().toString().trim());
		Log.d(TAG, "预约参数:" + params.toString());

		// The success listener dismisses it on any response that reaches it; the error path is
		// left to errorListener.
		postDataPgb.show();
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.merchant-service.example:81/v33/BusinessOrder/Appointment",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						postDataPgb.dismiss();
						if (response != null && response.state == 200) {
							String message = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_success) : response.msg;
							ToastFactory.toast(MerchantReservaActivity.this, message, "success", false);
							// Closing the old order list before starting a new one leaves only the
							// new instance.
							BaseApp.exitActivity(MerchantOrderActivity.TAG);
							startActivity(new Intent(MerchantReservaActivity.this, MerchantOrderActivity.class));
							BaseApp.exitActivity(TAG);
						} else {
							// A null response also gets the generic failure text.
							String message = response == null || StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed) : response.msg;
							ToastFactory.toast(MerchantReservaActivity.this, message, "failed", false);
						}
					}
				}, errorListener, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
}
