/*
 * First step of password recovery: the user enters a phone number, and the nav right button sends
 * it to the send-code endpoint. The request goes out only when phoneNumValidate passes and the
 * device is online. A 200 response opens VerificationCodeCheck with the phone and closes this
 * screen. Otherwise, a message in data is shown in a dialog that offers a call, and anything else
 * gets a generic toast. doPost does nothing and filter returns false, so the flow runs only
 * through rightBtnClick.
 */
package com.fm1031.app.member;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.v3.my.VerificationCodeCheck;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.bravalor.czfw.app.R;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.GsonRequest;

import java.util.HashMap;

/**
 * 找回密码
 */
public class FindPwdRight extends APubActivity {
	public static final String TAG = "FindPwdRight";

	@ViewInject(id = R.id.fpw_user_name_telephoneNumber_right_et)
	EditText telephoneNumberEt;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_right_v);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("找回密码");
		navRightBtn.setText("下一步");

		// The dialog is created here, and doMoblicChecktheUser uses it without a null check, so
		// initData must run before the right button is pressed.
		loadingDialog = new LoadingDialog(this);

		ViewUtils.showKeyboard(telephoneNumberEt);
	}

	@Override
	protected void leftBtnClick(View v) {

		// Back opens a new Login screen and exits this one, instead of just finishing.
		Intent it = new Intent(this, Login.class);
		startActivity(it);
		BaseApp.exitActivity(TAG);
	}

	@Override
	protected void rightBtnClick(View v) {
		doMoblicChecktheUser();
	}

	private void doMoblicChecktheUser() {
		// Validation runs first and shows its own toasts. The connectivity check runs only for a
		// valid number, and no message is shown here when offline.
		if (phoneNumValidate() && NetUtil.isConnected(FindPwdRight.this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();

			// The trimmed number is sent, but the untrimmed field text is what goes into the phone
			// extra below.
			params.put("mobile", telephoneNumberEt.getText().toString().trim());

			loadingDialog.setLoadText("正在核对手机号");
			loadingDialog.show();
			getDataResponse = new GsonRequest<JsonHolder<String>>(
					1,
					"http://api.service.example:81/v31/ForgetPass/SendCode",
					new TypeToken<JsonHolder<String>>() {
					}, new Response.Listener<JsonHolder<String>>() {
						@Override
						public void onResponse(JsonHolder<String> response) {
							loadingDialog.dismiss();
							if (response != null && response.state == 200) {

								Intent it = new Intent(FindPwdRight.this,
										VerificationCodeCheck.class);
								it.putExtra("phone", telephoneNumberEt.getText()
										.toString());
								startActivity(it);
								BaseApp.exitActivity(TAG);
							} else if (response != null
									&& !StringUtil.empty(response.data)) {
								tagDialog(response.data);
							} else {
								ToastFactory.toast(FindPwdRight.this, "数据异常",
										"error");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							loadingDialog.dismiss();
							ToastFactory.toast(FindPwdRight.this,
									R.string.net_busy, "error");
						};
					}, params);
			getDataResponse.setTag(1001);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	@Override
	public void doPost() {

	}

	/**
	 * The check needs only a non-empty string of at least 11 characters, counted before trimming,
	 * with no upper bound or digit check. "0123456789" (10) fails, while "0123456789 " (11 with
	 * the space) passes.
	 */
	private boolean phoneNumValidate() {
		boolean valid = false;
		String phoneString = telephoneNumberEt.getText().toString();
		if (StringUtil.empty(phoneString)) {
			ToastFactory.toast(FindPwdRight.this, R.string.om_toast_tel_null,
					"info", false);
		} else {
			Log.d(TAG, "长度：" + phoneString.length());
			if (phoneString.length() < 11) 
			{
				ToastFactory.toast(FindPwdRight.this, R.string.om_toast_tel_error, "error", false);
			}
			else {
				Log.d(TAG, "电话号码正确");
				valid = true;
			}
		}
		return valid;
	}

	@Override
	public boolean filter() {
		return false;
	}

	/**
	 * 提示框
	 * 
	 * @param tagStr
	 */
	private void tagDialog(String tagStr) {
		// One listener only dismisses the dialog. The other starts a dial intent for the fixed
		// number and does not dismiss.
		DialogFactory.getConfirmDialog(this, "提示", tagStr, "拨打客服", "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				},
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {
						Intent it = IntentFactory.getDialIntent("400-00-00000");
						FindPwdRight.this.startActivity(it);
					}

				}, true).show();
	}

}
