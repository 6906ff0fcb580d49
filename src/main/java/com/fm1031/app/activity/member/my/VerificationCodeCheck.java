/*
 * Reuses the parent's code check with action fixed to 1. Once the code passes, it opens ReSetPwd
 * with the phone number and closes itself by TAG.
 */
package com.fm1031.app.activity.member.my;

import android.content.Intent;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.setting.ReSetPwd;

/**
 * 忘记密码第二步: 输入短信验证码, 校验通过后进入重置密码
 */
public class VerificationCodeCheck extends BindVcodeCheck {

	public static final String TAG = "VerificationCodeCheck";

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		action = 1;//只做注册校验
	}

	@Override
	protected void onRegistChecked() {
		Intent intent = new Intent(VerificationCodeCheck.this, ReSetPwd.class);
		intent.putExtra("mobile", phoneString);
		startActivity(intent);

		BaseApp.exitActivity(TAG);
	}

}
