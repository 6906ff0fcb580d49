/*
 * Lets the user change the plate and engine number of one of two saved cars and sends them to the
 * server for checking and saving. The "car_index" extra picks the car, and the fields are
 * pre-filled from MobileUser with the plate's first character removed; that character is always
 * added back as "鲁" on submit. A text watcher enables the confirm button only when both fields are
 * long enough and differ from the original values. On confirm, addCarNumValidate runs, the
 * keyboard is hidden and doAuthenticate posts the data. On success the stored user is updated and
 * saved and the car list screen is restarted; otherwise the server's code chooses a dialog or
 * toast.
 */
package com.fm1031.app.activity.member.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.MyCarInfo;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * 修改车牌信息activity
 */
@SuppressLint("DefaultLocale")
public class EditCarNum extends MyActivity {

	public static final String TAG = "EditCarNum";

	EditText curCarNumEt,curCarEngineEt;//当前车牌号、发动机号EditView
	View topV;
	private MobileUser user = MobileUser.getInstance();
	/**
	 * Values shown at start, the plate without its first character; the watcher compares the
	 * fields with them to tell whether anything changed.
	 */
	private String orginalCarNo,orginalCarEngineNum; //原始车牌号、发动机号
	private LoadingDialog mProgressDialog;
	/**
	 * Raw "car_index" extra: "2" selects car 2, and any other value, including null, selects car
	 * 1. It is also sent as ssid and stored as the car's index.
	 */
	private String editWhickCar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_car_num_v);
	}

	@Override
	public void initUi() {
		super.initUi();

		topV =  findViewById(R.id.top_v);
		curCarNumEt = (EditText) findViewById(R.id.cdn_car_num_tv);
		curCarEngineEt= (EditText) findViewById(R.id.cdn_car_engine_et);

		//启用换肤了
		if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
			// When a skin package other than the app's own is active, the top bar colour is looked
			// up in it by the name "v3_nav_bg".
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
		}

	}

	/**
	 * 获取上一个Activy发送过来的数据
	 */
	@Override
	public void doGetBundleData() {
		editWhickCar = getIntent().getStringExtra("car_index");
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText("修改车牌");
		// 确定 不可点击
		ViewUtils.setNavRightBtnUnable(navRightBtn);
		mProgressDialog = new LoadingDialog(this);

		// The originals are assigned below before setText runs, and that order matters because
		// setText fires this watcher, which reads them. Since the pre-filled text equals the
		// originals, the button stays disabled.
		curCarEngineEt.addTextChangedListener(infoCheckWatcher);// 给输入框监听
		curCarNumEt.addTextChangedListener(infoCheckWatcher);
		
		//初始化
		if ("2".equals(editWhickCar)) {
			//车牌号 去掉鲁字
			orginalCarNo = user.carNo2.substring(1);
			orginalCarEngineNum = user.carEengine2;
		} else {
			orginalCarNo = user.carNo1.substring(1);
			orginalCarEngineNum = user.carEengine1;
		}
		
		//给当前车牌号和发动机号设值
		curCarEngineEt.setText(orginalCarEngineNum);
		curCarNumEt.setText(orginalCarNo);
		
		//移动光标到发动机最后
		curCarEngineEt.setSelection(orginalCarEngineNum.length());
		curCarEngineEt.clearFocus();
		
		//移动光标到车牌号最后，弹出输入键盘
		ViewUtils.putCursorAfterLastSymbol(curCarNumEt);
		curCarNumEt.requestFocus();

	}

	/**
	 * 根据车牌信息填写是否完整切换提交按钮状态
	 */
	private TextWatcher infoCheckWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Plates need more than 5 characters and engine numbers more than 3, e.g. "A1234"
			// keeps the button grey and "A12345" enables it.
			if (!TextUtils.isEmpty(curCarEngineEt.getText()) 
					&& !TextUtils.isEmpty(curCarNumEt.getText()) 
					&& curCarNumEt.getText().length() > 5 
					&& curCarEngineEt.getText().length() > 3) {
				// 提交按钮可用
				ViewUtils.setNavRightBtnAble(navRightBtn);
			} else {
				// 提交按钮置灰
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			}

			// 判断用户输入信息是否有变化
			if (orginalCarNo.equals(curCarNumEt.getText().toString()) 
					&& orginalCarEngineNum.equals(curCarEngineEt.getText().toString())) {
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 验证各信息填写是否全面，并对错误作出提示
	 *
	 * @return
	 */
	private boolean addCarNumValidate() {
		boolean flag = false;
		String originCarNum;
		// Checked in order: empty plate, plate equal to the stored one, empty engine number,
		// engine number shorter than 4. Only the first failure is shown. The plate comparison uses
		// the typed text before upper-casing, so "a12345" does not match a stored "鲁A12345".
		if ("2".equals(editWhickCar)) {
			originCarNum = user.carNo2;
		} else {
			originCarNum = user.carNo1;
		}

		if (TextUtils.isEmpty(curCarNumEt.getText().toString())) {
			ToastFactory.toast(this, "车牌号不能为空", "info");
		} else if (originCarNum.equals("鲁" + curCarNumEt.getText().toString())) {
			ToastFactory.toast(this, "你设置的车牌号与当前车牌号相同，无需修改", "info");
		} else if (TextUtils.isEmpty(curCarEngineEt.getText())) {
			ToastFactory.toast(this, "发动机号不能为空", "error");
		} else if (curCarEngineEt.getText().toString().length() < 4) {
			ToastFactory.toast(this, "车主,为了核实你的车主身份保证隐私安全,请输入你爱车的发动机号后四位", "error");
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * 验证失败，提示操作
	 *
	 * @param result
	 */
	private void authenticateFailAction(String result) {
		// Maps the server's code: "1" shows the cannot-verify dialog, "2" the mismatch dialog, "4"
		// a timeout toast, and any other code a generic data-error toast.
		if ("1".equals(result)) { 
			// 车牌号尚未入库
			Log.d(TAG, "该车牌尚未入库，无法验证此车牌信息");
			showDialogCannotVerify();
		} else if ("2".equals(result)) {
			// 验证失败，车牌号与发动机号不匹配
			Log.d(TAG, "验证失败，车牌号与发动机号不匹配");
			showDialogVerifyFailed();
		} else if ("4".equals(result)) { 
			// 验证成功、数据保存失败（当做错误处理）
			Log.d(TAG, "验证成功，数据保存失败（当做错误处理）");
			ToastFactory.toast(this, R.string.request_out_time, "error", false);
		} else {
			ToastFactory.toast(this, R.string.net_data_error, "error", false);
		}
	}

	/**
	 * 车牌号码及发动机号码无法验证对话框提示
	 */
	private void showDialogCannotVerify() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage("很抱歉，你提供的车牌号码与发动机号暂时未能验证成功！请在2个工作日后，再次验证。")
				.setTitle(R.string.au_dialog_two_title_txt)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.om_bind_dialog, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("tel:400-000-0000");
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);
					}
				});

		Dialog dialog = alertDialog.create();
		// Not cancelable, so the back key cannot close it and one of the buttons must be used;
		// showDialogVerifyFailed does the same.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 验证失败对话框提示
	 */
	private void showDialogVerifyFailed() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(R.string.au_dialog_content_txt).setTitle(R.string.au_dialog_title_txt)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = alertDialog.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void rightBtnClick(View v) {
		if (addCarNumValidate()) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the clicked button's window token before the loading
			// dialog appears.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			doAuthenticate();
		}
	}



	/**
	 * 开始认证
	 */
	private void doAuthenticate() {
		// When NetUtil reports no connection, nothing is sent and no dialog or toast appears.
		if (NetUtil.isConnected(this, null)) {
			mProgressDialog.setLoadText("正在保存");
			mProgressDialog.show();
			// 添加参数列表
			HashMap<String, String> params = AHttpParams.getInstance();
			// Upper-cases the input and adds the prefix, e.g. "a12345" is sent as "鲁A12345". It is
			// final so the response listener can store the exact value sent.
			final String carNoStr = "鲁" + curCarNumEt.getText().toString().toUpperCase();
			params.put("userId", "" + user.id);
			params.put("carNo", carNoStr);
			params.put("carEengine", "" + curCarEngineEt.getText());
			params.put("ssid", editWhickCar);

			Log.d(TAG, " 编辑车牌请求参数:" + params.toString());
			NewGsonRequest<JsonHolder<MyCarInfo>> getDataResponse = new NewGsonRequest<JsonHolder<MyCarInfo>>(
					1, "http://api.service.example:81/v33/Car/changeCarNo",
					new TypeToken<JsonHolder<MyCarInfo>>() {},
					new Response.Listener<JsonHolder<MyCarInfo>>() {
						@Override
						public void onResponse(JsonHolder<MyCarInfo> response) {
							mProgressDialog.dismiss();
							Log.d(TAG, " 编辑车牌:" + response.toString());
							// Two levels decide the outcome: state 200 with data present, then
							// data.code 0 for success. A non-zero code goes to
							// authenticateFailAction as a string.
							if (response.state == 200 && response.data != null) {
								if (response.data.code == 0) {// 成功提交
									// 添加数据
									response.data.index = editWhickCar;
									response.data.carNo= carNoStr;
									response.data.carEengine= curCarEngineEt.getText().toString();
									MobileUser mobileUser = MobileUser.getInstance();
									mobileUser.updateEditCar(response.data);
									UserUtil.saveUserSerializableStr(mobileUser);
									
									ToastFactory.toast(EditCarNum.this,"车牌设置成功","success");
									
									//删除车牌管理、车辆违章查询
									if(BaseApp.mApp.getAppManager().containsName(SwitchCarNum.class.getSimpleName())){
										BaseApp.mApp.getAppManager().removeActivity(SwitchCarNum.class.getSimpleName());
									}
									if(BaseApp.mApp.getAppManager().containsName("MyIllegalInfo")){
										BaseApp.mApp.getAppManager().removeActivity("MyIllegalInfo");
									}
									
									Intent it = null;
									it = new Intent(EditCarNum.this, SwitchCarNum.class);
									startActivity(it);
									//启动车辆管理之后关闭本页面
									BaseApp.exitActivity(TAG);
									
								} else {
									authenticateFailAction("" + response.data.code);
								}
							} else {
								// Falls back to the generic data-error text when the server
								// message is empty.
								String emsg = StringUtil.emptyAll(response.msg) ? getString(R.string.net_data_error)
										: response.msg;
								ToastFactory.toast(EditCarNum.this, emsg, "error", false);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mProgressDialog.dismiss();
							ToastFactory.toast(EditCarNum.this, R.string.net_data_error, "error", false);
						}
					}, params);
			getDataResponse.setShouldCache(false);
			getDataResponse.setTag(1001);
			AHttp.getRequestQueue().add(getDataResponse);// 发送请求

		}

	}
	
	

}
