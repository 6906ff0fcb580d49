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
import com.fm1031.app.activity.setting.ReSetPwd;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * 忘记密码第二步: 输入短信验证码, 校验通过后进入重置密码
 */
public class VerificationCodeCheck extends APubActivity {

	public static final String TAG = "VerificationCodeCheck";

	TextView bottomHintTv, topHintTv;// 提示文字
	EditText codeEditText; // 验证码编辑框

	private MobileUser mobileUser = MobileUser.getInstance();
	private String phoneString, codeString;//绑定手机号, 验证码
	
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

		navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_nav_size));
		navRightBtn.setBackgroundResource(0);
		navRightBtn.setText("下一步");

		phoneString = getIntent().getStringExtra("phone");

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
		params.put("userId", "" + mobileUser.id);
		params.put("code", codeString);
		params.put("mobile", phoneString);
		Log.i(TAG, params.toString());
		registCheck(params);
	}

	private void registCheck(HashMap<String, String> params) {
		postDataPgb.setLoadText(R.string.ec_code_load_text);
		postDataPgb.show();
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.service.example:81/v33/ForgetPass/CheckCode",
				new TypeToken<JsonHolder<String>>() {},
				new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						postDataPgb.dismiss();

						if (response != null && response.state == 200) {
							Intent intent = new Intent(VerificationCodeCheck.this, ReSetPwd.class);
							intent.putExtra("mobile", phoneString);
							startActivity(intent);

							BaseApp.exitActivity(TAG);
						} else {
							String msgStr = response == null || StringUtil.empty(response.data) ? "数据异常"
									: response.data;
							ToastFactory.toast(VerificationCodeCheck.this, msgStr, "error");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastFactory.toast(VerificationCodeCheck.this, R.string.net_busy, "error");
						postDataPgb.dismiss();
					}
				}, params);
		getDataResponse.setTag(1001);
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
