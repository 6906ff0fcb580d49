/*
 * Changes the user's sex. The radio group is preset from MobileUser.sex, and every change of the
 * checked button sends an update at once; there is no confirm step, since the nav right button is
 * hidden. The choice is stored in selectIndex, and updateUserInfo posts it with the user's other
 * profile fields through ModifyUserInfoHelper. mHandler then toasts the result and closes the
 * screen on success.
 */
package com.fm1031.app.member;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.bravalor.czfw.app.R;
import com.zm.telbefen.annotation.view.ViewInject;

import java.util.HashMap;

/**
 * 修改性别
 */
public class ResetUserInfo extends APubActivity {

	LinearLayout bodyV;
	View headV;

	LinearLayout sexV;
	RadioButton malRb, femalRb;
	@ViewInject(id = R.id.rusv_sex_rg)
	RadioGroup sexRadioGroup;

	private MobileUser mobileUser = MobileUser.getInstance();
	private int selectIndex;
	public static final String TAG = "ResetUserInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_user_sex_v);
	}

	@Override
	public void initUi() {
		super.initUi();

		bodyV = (LinearLayout) findViewById(R.id.body_v);
		headV = findViewById(R.id.head_v);
		sexV = (LinearLayout) findViewById(R.id.rusv_sex_v);
		malRb = (RadioButton) findViewById(R.id.rusv_male_rb);
		femalRb = (RadioButton) findViewById(R.id.rusv_femal_rb);

		if (BaseApp.isOtherTheme) {
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg"));
			headV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
			sexV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_item_n"));
			ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_l_content", skinPkgName, malRb, femalRb);
		}
		navTitleTv.setText("性别");
		navRightBtn.setVisibility(View.GONE);

		try {
			// Stored values "0" and "2" check the femal button, and "1" or any other number checks
			// the male one. A non-numeric or null sex throws NumberFormatException, which is
			// caught, leaving nothing checked.
			switch (Integer.valueOf(mobileUser.sex)) {
			case 0:
			case 2:
				sexRadioGroup.check(R.id.rusv_femal_rb);
				break;
			case 1:
				sexRadioGroup.check(R.id.rusv_male_rb);
				break;
			default:
				sexRadioGroup.check(R.id.rusv_male_rb);
				break;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initListener() {
		super.initListener();
		sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {// 当checkedId改变时调用
				// The male button maps to 1, the femal button to 2, and any other id to 1.
				switch (checkedId) {
				case R.id.rusv_male_rb:
					selectIndex = 1;
					break;
				case R.id.rusv_femal_rb:
					selectIndex = 2;
					break;
				default:
					selectIndex = 1;
					break;
				}
				Log.i(TAG, "setOnCheckedChangeListener=" + selectIndex);

				// An update goes out only when the picked value differs from the stored one. For
				// example, with stored "0" and femal picked, selectIndex is 2, which is not "2",
				// so the request is sent with sex 2.
				if (selectIndex == 1 && !("" + selectIndex).equals(mobileUser.sex)) {
					updateUserInfo();
					Log.i(TAG, "selectIndex1" + mobileUser.sex);
				}
				if ((selectIndex == 0 || selectIndex == 2) && ((!("" + selectIndex).equals(mobileUser.sex) || !"2".equals(mobileUser.sex)))) {
					updateUserInfo();
					Log.i(TAG, "selectIndex0" + mobileUser.sex);
				}
			}
		});
	}

	private void updateUserInfo() {
		postDataPgb.show();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("userName", mobileUser.userName + "");
		// A selectIndex of 0 would be sent as 2; the listener above only ever sets 1 or 2.
		int i = selectIndex == 0 ? 2 : selectIndex;
		params.put("sex", i + "");
		params.put("avatar", mobileUser.avatar + "");
		params.put("signature", mobileUser.signature + "");
		params.put("audio", GsonUtil.objectToJson(mobileUser.audio) + "");
		Log.i(TAG, params.toString());
		ModifyUserInfoHelper.changeUserInfo(this, params, mHandler);

	}

	// 发请求数据后的回调
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Every failure shows a fixed message; msg.obj is not read here.
			case 0:
				postDataPgb.dismiss();
				ToastFactory.toast(ResetUserInfo.this, "修改失败", "error");
				break;
			case 1: // 修改成功
				postDataPgb.dismiss();
				ToastFactory.toast(ResetUserInfo.this, "修改成功", "success");
				// 退出该Activity
				BaseApp.exitActivity("ResetUserInfo");
				break;
			}
		}

	};

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	public void doPost() {

	}

}
