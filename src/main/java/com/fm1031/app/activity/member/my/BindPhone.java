/*
 * Collects a phone number and, depending on the action extra, asks the server either to send a
 * registration code or to check the number for binding, then hands over to BindVcodeCheck.
 * doGetBundleData reads the action, initUi finds the views, and initData sets up the nav button
 * and a watcher that enables it only while the field has text. The right button runs validation
 * and the request; on state 200 BindVcodeCheck is started for a result, and a RESULT_OK coming
 * back is passed to this screen's caller and closes it.
 */
package com.fm1031.app.activity.member.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * 绑定/注册手机号码
 * 
 */
public class BindPhone extends MyActivity {
	public static final String TAG = "BindPhone";
	
	/**
	 * Also passed to BindVcodeCheck as its action extra and used as the request code for it.
	 */
	public static final int ACTION_REGIST = 0x01; // 注册
	public static final int ACTION_BIND = 0x02; // 绑定

	private int action;
	private MobileUser mobileUser = MobileUser.getInstance();
	private LoadingDialog loadingDialog;
	private EditText openTelNumEt;
	TextView hintTv;

	private boolean isVisible = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_mobile_input_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// A missing extra defaults to binding.
		action = getIntent().getIntExtra("action", ACTION_BIND);
	}

	@Override
	public void initUi() {
		super.initUi();
		openTelNumEt = (EditText) findViewById(R.id.cod_phone_et);
		hintTv=(TextView) findViewById(R.id.hint_tv);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("输入手机号");
		navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_nav_size));
		navRightBtn.setBackgroundResource(0);
		navRightBtn.setText("下一步");
		
		loadingDialog = new LoadingDialog(this);
		// Starts disabled because the field is empty; the watcher toggles it from then on.
		ViewUtils.setNavRightFontBtnUnable(navRightBtn);
		openTelNumEt.addTextChangedListener(watcher);
		ViewUtils.showKeyboard(openTelNumEt);
	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Enabled for any non-empty text; whether it is a valid mobile number is checked only
			// on click by phoneNumValidate.
			if ("".equals(openTelNumEt.getText().toString())) {
				ViewUtils.setNavRightFontBtnUnable(navRightBtn);
			} else {
				ViewUtils.setNavRightFontBtnAble(navRightBtn);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void rightBtnClick(View v) {
		doMoblicCheck();
	}

	/**
	 * 判断请求地址
	 */
	private void doMoblicCheck() {
		// Validation runs first, so an invalid number never reaches the network check.
		if (phoneNumValidate() && NetUtil.isConnected(this, null)) {
			String apiUrl = null;
			switch (action) {
			case ACTION_REGIST:
				apiUrl = "http://api.carservice.example:81/v33/User/SendCode";
				break;
			case ACTION_BIND:
			// Any action other than register, including an unknown value, uses the bind check.
			default:
				apiUrl = "http://api.carservice.example:81/v33/User/checkMobile";
				break;
			}

			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", ""+mobileUser.id);
			params.put("mobile", openTelNumEt.getText().toString());
			Log.i(TAG, params.toString());
			loadingDialog.setLoadText("正在核对手机号");
			loadingDialog.show();

			NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, apiUrl, new TypeToken<JsonHolder<String>>() {
			}, new Response.Listener<JsonHolder<String>>() {

				@Override
				public void onResponse(JsonHolder<String> response) {
					Log.i(TAG, String.valueOf(response));
					if (response != null && 200 == response.state) {
						Intent it = new Intent(BindPhone.this, BindVcodeCheck.class);
						it.putExtra("phone", "" + openTelNumEt.getText().toString());
						it.putExtra("action", action);
						// The action value doubles as the request code; onActivityResult does not
						// check it and reacts to any RESULT_OK.
						startActivityForResult(it, action);
						loadingDialog.dismiss();
					} else {
						ToastFactory.toast(BindPhone.this, StringUtil.getRealStr(response == null ? null : response.msg, "数据异常"), "error");
						loadingDialog.dismiss();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					loadingDialog.dismiss();
					ToastFactory.toast(BindPhone.this, "添加失败", "error");
				}
			}, params);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (android.app.Activity.RESULT_OK == resultCode) {
			// Forwards BindVcodeCheck's result data unchanged to whoever started this screen, then
			// closes it through BaseApp's registry and finish.
			setResult(android.app.Activity.RESULT_OK, data);
			BaseApp.exitActivity("BindPhone");
			finish();
		}
	}

	/**
	 * 验证手机号码
	 * 
	 * @return
	 */
	private boolean phoneNumValidate() {
		// Starts false so an empty number returns false; otherwise the result is
		// StringUtil.isMobile, e.g. a non-empty invalid string shows the error toast and returns
		// false.
		boolean isVaildPhoneStr = false;
		String phoneString = openTelNumEt.getText().toString();
		if (StringUtil.empty(phoneString)) {
			ToastFactory.toast(BindPhone.this, R.string.om_toast_tel_null, "info", false);
		} else {
			if (!StringUtil.isMobile(phoneString)) {
				ToastFactory.toast(BindPhone.this, R.string.om_toast_tel_error, "error", false);
			}
			isVaildPhoneStr = StringUtil.isMobile(phoneString);
		}
		return isVaildPhoneStr;
	}
}
