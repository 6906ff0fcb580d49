/*
 * Checks a verification code typed by the user against the server, either for a registration or
 * password check or for binding a phone number to the current user. A text watcher greys or lights
 * the next button as the field empties or fills. A click on that button runs validate, which
 * stores the code in codeString, then doCheck, which picks registCheck or bindCheck from action.
 * On success the phone number goes back to the caller as a RESULT_OK result and the screen closes.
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
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class BindVcodeCheck extends APubActivity {

	public static final String TAG = "BindVcodeCheck";

	TextView bottomHintTv, topHintTv;// 提示文字
	EditText codeEditText; // 验证码编辑框

	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * phoneString comes from the "phone" extra in initData. codeString is refreshed by validate
	 * right before doCheck sends it, so doCheck must only run after a successful validate.
	 */
	protected String phoneString, codeString;//绑定手机号, 验证码
	
	protected int action;//1:注册校验, 其他:绑定校验
	/**
	 * Reads the whole field rather than the changed slice s, so the button state always matches
	 * the current text; enabling it only allows the click, and validate still checks the length.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if ("".equals(codeEditText.getText().toString())) {
				ViewUtils.setNavRightFontBtnUnable(navRightBtn);//下一步变灰
			} else {
				ViewUtils.setNavRightFontBtnAble(navRightBtn);//下一步变亮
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_enter_captcha_v);

	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// When the caller passes no "action" extra the value is 2, so such callers always get the
		// binding check.
		action = getIntent().getIntExtra("action",2);
	}

	@Override
	public void initUi() {
		super.initUi();
		codeEditText = (EditText) findViewById(R.id.vec_code_et);
		topHintTv = (TextView) findViewById(R.id.top_hint_tv);
		bottomHintTv = (TextView) findViewById(R.id.bottom_hint_tv);
	}

	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText("输入验证码");

		// getDimension returns pixels, so the size is set in px units to match.
		navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_nav_size));
		navRightBtn.setBackgroundResource(0);
		navRightBtn.setText("下一步");

		phoneString = getIntent().getStringExtra("phone");

		// Starts greyed because the field starts empty and the watcher only fires on a later
		// change.
		ViewUtils.setNavRightFontBtnUnable(navRightBtn);// 下一步变灰
		codeEditText.addTextChangedListener(watcher);// 给验证码监听

	}

	@Override
	public void doPost() {
	}

	@Override
	public boolean filter() {
		return false;
	}

	// /////////////////////////////////////////////////////////////////////////
	// ********** Action监听 *********//
	// /////////////////////////////////////////////////////////////////////////

	@Override
	protected void rightBtnClick(View v) {
		if (validate()) {
			doCheck();
		}
	}

	private boolean validate() {
		boolean flag = false;
		codeString = codeEditText.getText().toString();
		if (StringUtil.empty(codeString)) {
			ToastFactory.toast(this, R.string.ec_code_toast_code_null, "info", false);
		} else {

			Log.d(TAG, "长度：" + codeString.length());
			// Any non-empty code of 4 or more characters passes with no upper bound, e.g. "123" is
			// rejected and "12345" is accepted.
			if (codeString.length() < 4) {
				ToastFactory.toast(this, R.string.ec_code_toast_code_error, "error", false);
			} else {
				flag = true;
				Log.d(TAG, "验证码格式正确");
			}
		}
		return flag;
	}

	private void doCheck() {
		HashMap<String, String> params = AHttpParams.getInstance();
		// The user id comes from the shared MobileUser instance and is turned into text, e.g. id 0
		// is sent as "0".
		params.put("userId", "" + mobileUser.id);
		params.put("code", codeString);
		params.put("mobile", phoneString);
		Log.i(TAG, params.toString());
		switch (action) {
		case 1:
			registCheck(params);
			break;
		default:
			bindCheck(params);
			break;
		}
	}

	private void registCheck(HashMap<String, String> params) {
		// The progress dialog is shown before sending; both listeners dismiss it, so every outcome
		// closes it.
		postDataPgb.setLoadText(R.string.ec_code_load_text);
		postDataPgb.show();
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.service.example:81/v33/ForgetPass/CheckCode",
				new TypeToken<JsonHolder<String>>() {},
				new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						postDataPgb.dismiss();

						// Only state 200 counts as success; otherwise the server's data text is
						// shown, or a fixed fallback when the response is null or its data is
						// empty.
						if (response != null && response.state == 200) {
							onRegistChecked();
						} else {
							String msgStr = response == null || StringUtil.empty(response.data) ? "数据异常"
									: response.data;
							ToastFactory.toast(BindVcodeCheck.this, msgStr, "error");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastFactory.toast(BindVcodeCheck.this, R.string.net_busy, "error");
						postDataPgb.dismiss();
					}
				}, params);
		getDataResponse.setTag(1001);
		// Caching is off so every check reaches the server instead of reusing an earlier reply.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);// 发送请求
	}

	/**
	 * Protected so a subclass can change what happens after a successful registration check; the
	 * default returns the phone to the caller and leaves through BaseApp.exitActivity before
	 * finish.
	 */
	protected void onRegistChecked() {
		Intent intent = new Intent();
		intent.putExtra("phone", phoneString);
		setResult(RESULT_OK, intent);
		
		BaseApp.exitActivity(TAG);

		finish();
	}
	
	private void bindCheck(HashMap<String, String> params) {
		NewGsonRequest<JsonHolder<HashMap<String, String>>> getDataResponse = new NewGsonRequest<JsonHolder<HashMap<String, String>>>(
				1, "http://api.service.example:81/v33/User/bindMobile",
				new TypeToken<JsonHolder<HashMap<String, String>>>() {
				},
				new Response.Listener<JsonHolder<HashMap<String, String>>>() {
					@Override
					public void onResponse(JsonHolder<HashMap<String, String>> response) {

						if (response != null && response.state == 200) {

							ToastFactory.toast(BindVcodeCheck.this, "绑定成功", "success");

							// Updates the shared user with the bound number and the server's
							// vipState, then saves it, so later reads of MobileUser see the
							// binding.
							mobileUser.mobile = phoneString;
							
							mobileUser.vipState = Integer.valueOf(response.data.get("vipState"));

							UserUtil.saveUserSerializableStr(mobileUser);
							//BindPhone出栈
							BaseApp.mApp.getAppManager().removeActivity("BindPhone");

							Intent intent = new Intent();
							intent.putExtra("phone", phoneString);
							setResult(RESULT_OK, intent);
							
							BaseApp.exitActivity(TAG);

							finish();
						} else {
							// Unlike registCheck, this path reads the error text from msg, with
							// the same fallback when it is null or empty.
							ToastFactory.toast(BindVcodeCheck.this,
									response == null ? "数据异常" : StringUtil.getRealStr(response.msg, "数据异常"),
									"error");
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastFactory.toast(BindVcodeCheck.this, "数据异常", "error");
					}
				}, params);

		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);// 发送请求
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisible = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isVisible = true;
	}

	private boolean isVisible = true;

}
