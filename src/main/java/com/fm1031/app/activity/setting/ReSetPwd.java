/*
 * Second step of password recovery: takes the new password twice, checks it and posts it together
 * with the mobile number from the intent extra "mobile". The nav bar's right button, relabeled as
 * a done button in initData, runs validate and, only if that passes, doResetPwd. On a 200 state
 * the encrypted password is stored locally, the login screen opens and this screen is closed; any
 * other reply or a network error shows an error toast.
 */
package com.fm1031.app.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Request;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * 忘记密码第二步，重置密码
 */
public class ReSetPwd extends APubActivity {

	public static final String TAG = "ReSetPwd";

	@ViewInject(id = R.id.set_my_new_pwd_et)
	EditText newPwdEt;

	@ViewInject(id = R.id.set_mypsw_confirm_et)
	EditText confirmPwdEt;

	private String mobile;

	private String pwdConfirmStr, pwdStr;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_my_pwd_v);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("重置密码");
		navRightBtn.setBackgroundResource(0);
		// The background is cleared and the text size is set in pixels from a dimension, so the
		// button reads as plain text.
		navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_nav_size));
		navRightBtn.setText("完成");
		mobile = getIntent().getStringExtra("mobile");
	}

	@Override
	protected void rightBtnClick(View v) {
		resetPwdBtnListener();
	}


	private void resetPwdBtnListener() {
		if(validate()) {
			doResetPwd();
		}
	}

	/**
	 * 重设密码
	 */
	private void doResetPwd() {
		// Without a connection nothing is sent and no message is shown here.
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("mobile", mobile);
			// Appending an empty string turns the Editable into its current text.
			params.put("password", newPwdEt.getText() + "");
			Log.e(TAG,"重设密码参数：" + mobile);

			postDataPgb.show();
			// The progress dialog shown above is dismissed in both the success and the error
			// listener.
			getDataResponse = new NewGsonRequest<JsonHolder<String>>(Request.Method.POST, "http://api.service.example:81/v33/ForgetPass/ModifyPass",
																															new TypeToken<JsonHolder<String>>() {}, new Response.Listener<JsonHolder<String>>() {

				@Override
				public void onResponse(JsonHolder<String> response) {
					postDataPgb.dismiss();

					if (null != response && response.state == 200) {
						// The field is read again when the response arrives, and the value is
						// stored in encrypted form through UserUtil.
						String pwd = UserUtil.encryptPwd(newPwdEt.getText().toString());
						KV.put("password", pwd);
						ToastFactory.toast(ReSetPwd.this, "修改成功", "success");
						Intent it = new Intent(ReSetPwd.this, Login.class);
						startActivity(it);
						BaseApp.exitActivity("ReSetPwd");
					} else {
						ToastFactory.toast(ReSetPwd.this, "修改失败", "error");
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					postDataPgb.dismiss();
					ToastFactory.toast(ReSetPwd.this, R.string.net_busy, "error");
				}
			}, params);
			// Caching is off so every submit reaches the server; tag 1001 marks the request in the
			// queue.
			getDataResponse.setShouldCache(false);
			getDataResponse.setTag(1001);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	/**
	 * 判断密码输入
	 */
	private boolean validate() {
		boolean result = false;

		// Empty fields are checked first and a mismatch is reported before length, so "abc"
		// entered twice fails on length while "abc123" and "abc124" fail on mismatch.
		if(!TextUtils.isEmpty(confirmPwdEt.getText()) && !TextUtils.isEmpty(newPwdEt.getText())) {
			pwdStr = newPwdEt.getText().toString();
			pwdConfirmStr = confirmPwdEt.getText().toString();

			int pwdLen = StringUtil.strLength(pwdStr);

			if(!pwdStr.equals(pwdConfirmStr)) {
				ToastFactory.toast(this, R.string.rsp_pwd_error, "error");
			} else  {
				// Accepted lengths are 6 to 16 inclusive, as counted by strLength.
				if(pwdLen < 6 || pwdLen > 16) {
					ToastFactory.toast(this, R.string.reg_pwd_length_tag, "error");
				} else {
					result = true;
				}
			}
		} else {
			ToastFactory.toast(this, "密码不能为空", "error");
		}

		return result;
	}
	
	@Override
	public void doPost() {
		
	}
	
	@Override
	public boolean filter() {
		return false;
	}
}
