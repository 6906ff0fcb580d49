/*
 * Manages the user's two plate slots, using the shared MobileUser. showCars draws each slot from
 * carNo1 or carNo2 and default1. A tap on an empty slot opens AddCarNum, a tap on a filled
 * non-default slot calls setDefaultCar, and the edit buttons open EditCarNum, each passing the
 * slot number as car_index. setDefaultCar posts the slot to the server; a good reply updates and
 * saves the user, redraws both slots and removes the MyIllegalInfo activity.
 */
package com.fm1031.app.activity.member.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SwitchCarInfo;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * 车牌管理: 两个车牌位, 点击车牌设为默认车牌, 空位添加车牌, 已有车牌可修改
 */
public class SwitchCarNum extends MyActivity implements View.OnClickListener {

	public static final String TAG = "SwitchCarNum";

	private TextView carOneTv, carTwoTv;
	private TextView carOneDefaultTv, carTwoDefaultTv;
	private TextView carOneEditBtn, carTwoEditBtn;
	private View carOneV, carTwoV;

	/**
	 * The MobileUser singleton taken when the activity is built. showCars and the click handlers
	 * read plates and default1 from it, and a successful switch updates this same object.
	 */
	private MobileUser user = MobileUser.getInstance();
	private LoadingDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_car_num_v);
		// Registered with the app manager under TAG, the same manager through which MyIllegalInfo
		// is later removed by name.
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
	}

	@Override
	public void initUi() {
		super.initUi();
		carOneV = findViewById(R.id.scn_car_one_rl);
		carTwoV = findViewById(R.id.scn_car_two_rl);
		carOneTv = (TextView) findViewById(R.id.scn_car_one_tv);
		carTwoTv = (TextView) findViewById(R.id.scn_car_two_tv);
		carOneDefaultTv = (TextView) findViewById(R.id.scn_car_one_default_tv);
		carTwoDefaultTv = (TextView) findViewById(R.id.scn_car_two_default_tv);
		carOneEditBtn = (TextView) findViewById(R.id.scn_car_one_edit_btn);
		carTwoEditBtn = (TextView) findViewById(R.id.scn_car_two_edit_btn);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("车牌管理");
		navRightBtn.setVisibility(View.GONE);
		mProgressDialog = new LoadingDialog(this);
		showCars();
	}

	@Override
	public void initListener() {
		super.initListener();
		carOneV.setOnClickListener(this);
		carTwoV.setOnClickListener(this);
		carOneEditBtn.setOnClickListener(this);
		carTwoEditBtn.setOnClickListener(this);
	}

	private void showCars() {
		// Slots are identified by the strings "1" and "2", the same values compared with default1
		// and sent as car_index and ssid.
		showCar("1", user.carNo1, carOneTv, carOneDefaultTv, carOneEditBtn);
		showCar("2", user.carNo2, carTwoTv, carTwoDefaultTv, carTwoEditBtn);
	}

	private void showCar(String index, String carNo, TextView carTv, TextView defaultTv, TextView editBtn) {
		// An empty slot shows the add prompt and hides both the default mark and the edit button,
		// so the only action left for it is adding.
		if (StringUtil.empty(carNo)) {
			carTv.setText("添加车牌");
			defaultTv.setVisibility(View.GONE);
			editBtn.setVisibility(View.GONE);
		} else {
			carTv.setText(carNo);
			// The default mark shows only when default1 equals this slot's number; for example,
			// default1 "2" marks the second slot.
			defaultTv.setVisibility(index.equals(user.default1) ? View.VISIBLE : View.GONE);
			editBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == carOneV) {
			carClick("1", user.carNo1);
		} else if (v == carTwoV) {
			carClick("2", user.carNo2);
		} else if (v == carOneEditBtn) {
			startCarActivity(EditCarNum.class, "1");
		} else if (v == carTwoEditBtn) {
			startCarActivity(EditCarNum.class, "2");
		}
	}

	private void carClick(String index, String carNo) {
		// An empty slot opens the add screen, a filled slot that is not the default is switched
		// to, and the slot that is already the default does nothing and sends no request.
		if (StringUtil.empty(carNo)) {
			startCarActivity(AddCarNum.class, index);
		} else if (!index.equals(user.default1)) {
			setDefaultCar(index);
		}
	}

	private void startCarActivity(Class<?> cls, String index) {
		Intent it = new Intent(this, cls);
		it.putExtra("car_index", index);
		startActivity(it);
		// The add screen and the edit screen both slide in with the same animation.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 设为默认车牌
	 */
	private void setDefaultCar(String index) {
		// Without a connection the switch stops here, before any dialog or request.
		if (!NetUtil.isConnected(this, null)) {
			return;
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", "" + user.id);
		// ssid carries the slot number, "1" or "2".
		params.put("ssid", index);
		Log.d(TAG, " 设置默认车牌参数:" + params.toString());

		mProgressDialog.setLoadText("正在切换");
		mProgressDialog.show();
		getDataResponse = new NewGsonRequest<JsonHolder<SwitchCarInfo>>(1,
				"http://api.service.example:81/v33/Car/defaultcar",
				new TypeToken<JsonHolder<SwitchCarInfo>>() {
				}, new Response.Listener<JsonHolder<SwitchCarInfo>>() {
					@Override
					public void onResponse(JsonHolder<SwitchCarInfo> response) {
						mProgressDialog.dismiss();
						// Success needs state 200 and non-null data; anything else, including a
						// null reply, goes to the error toast.
						if (response != null && response.state == 200 && response.data != null) {
							// The user object is updated from the reply and saved, and showCars
							// then redraws both slots from it.
							user.updateCarNum(response.data);
							UserUtil.saveUserSerializableStr(user);
							ToastFactory.toast(SwitchCarNum.this, "默认车牌已切换", "success");
							showCars();
							// 违章查询按新的默认车牌重新打开
							BaseApp.mApp.getAppManager().removeActivity("MyIllegalInfo");
						} else {
							// The server's message is preferred; an empty or missing one falls
							// back to the generic network error text.
							String s = response != null && !StringUtil.empty(response.msg) ? response.msg
									: getString(R.string.net_data_error);
							ToastFactory.toast(SwitchCarNum.this, s, "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The dialog is dismissed on the error path as well, so a failed request
						// does not leave it showing.
						mProgressDialog.dismiss();
						ToastFactory.toast(SwitchCarNum.this, R.string.net_data_error, "error");
					}
				}, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
}
