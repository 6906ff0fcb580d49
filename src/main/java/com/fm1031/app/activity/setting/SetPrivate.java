/*
 * Privacy screen with three switches: showing the user's location on the map, the user's
 * visibility state and whether the user's picture is shown, plus a link to the black list.
 * Location and visibility are stored as booleans in the app KV store; picture display is stored on
 * the MobileUser singleton as hover_type and saved through UserUtil. Each switch change is saved
 * locally first, then the new state is posted with the user id to its own endpoint through
 * setPrivate. The codes differ by switch: for location and visibility, on sends 0 and off sends 1,
 * while for pictures, on sends 1 and off sends 0.
 */
package com.fm1031.app.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Request;
import com.zm.telbefen.http.Response;

import java.util.HashMap;

/**
 * 隐私设置
 */
public class SetPrivate extends MyActivity {
	public static final String TAG = "SetPrivate";

	/**
	 * Values of hover_type and curImgShowState: 1 shows the picture, 0 hides it.
	 */
	public static final int SHOW_IMG_CODE = 1;
	public static final int UNSHOW_IMG_CODE = 0;

	ToggleButton setShowLocationBtn;
	ToggleButton setVisibileBtn;
	ToggleButton setMyPicShowBtn;
	TextView blackListTv;
	View bodyV, topV;
	TextView setShowLocationTv, setVisibileTv, setShowPicTv;

	private MobileUser user = MobileUser.getInstance();

	/**
	 * Visibility code sent to the server: 0 when user_hidden_on is true and 1 when it is false.
	 */
	private int curHiddenState;
	// 地图显示我的位置 0：显示 1：屏蔽
	private int curShowMyPostition;
	// 是否显示图片
	private int curImgShowState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_private_v);
	}

	@Override
	public void initUi() {
		super.initUi();

		bodyV = (View) findViewById(R.id.body_v);
		topV = (View) findViewById(R.id.top_v);

		setShowLocationTv = (TextView) findViewById(R.id.set_show_location_tv);
		setShowLocationBtn = (ToggleButton) findViewById(R.id.set_visible_location_tbtn);
		setVisibileTv = (TextView) findViewById(R.id.set_visible_tv);
		setVisibileBtn = (ToggleButton) findViewById(R.id.set_visible_other_tbtn);
		setShowPicTv = (TextView) findViewById(R.id.set_show_pic_tv);
		setMyPicShowBtn = (ToggleButton) findViewById(R.id.set_car_pic_visible_tbtn);
		blackListTv = (TextView) findViewById(R.id.black_list_tv);
		
        // Skin colors apply only for a non-empty skin package other than this app's own; each row
        // gets the skin's item background and content text color.
        if(!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
        	bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg_two"));
        	topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
        	
        	int textColor = ReflectionUtil.color(this, skinPkgName, "v3_font_w_content");
        	
        	setShowLocationTv.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_item_n"));
        	setShowLocationTv.setTextColor(textColor);
        	
        	setVisibileTv.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_item_n"));
        	setVisibileTv.setTextColor(textColor);
        	
        	setShowPicTv.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_item_n"));
        	setShowPicTv.setTextColor(textColor);
        	
        	// The black list row gets a drawable selector from the skin rather than a flat color.
        	blackListTv.setBackgroundDrawable(ReflectionUtil.drawable(this, skinPkgName, "row_item_one_selector"));
        	blackListTv.setTextColor(textColor);
        }
		
		//黑名单-----------
		blackListTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetPrivate.this, BlackList.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		// The picture switch is set again from curImgShowState, which mirrors user.hover_type, on
		// every resume.
		if(SetPrivate.SHOW_IMG_CODE == curImgShowState) {
			setMyPicShowBtn.setChecked(true);
		} else {
			setMyPicShowBtn.setChecked(false);
		}
		
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void initData() {
		super.initData();
		// Codes come from the same KV keys that set the switches below, and missing keys read as
		// true, so with nothing stored both switches start on with code 0.
		curHiddenState = BaseApp.mApp.kv.getBoolean("user_hidden_on", true) ? 0 : 1;
		curShowMyPostition = BaseApp.mApp.kv.getBoolean("location_is_open", true) ? 0 : 1;
		
		navTitleTv.setText("隐私");
		navRightBtn.setVisibility(View.GONE);
		setShowLocationBtn.setChecked(BaseApp.mApp.kv.getBoolean("location_is_open", true));
		setVisibileBtn.setChecked(BaseApp.mApp.kv.getBoolean("user_hidden_on", true));
		curImgShowState = user.hover_type;
	}

	@Override
	public void initListener() {
		super.initListener();

		setShowLocationBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(TAG, "是否公开位置" + isChecked);
				// Committed, then read back to derive the code, so the posted type matches what
				// was saved; for example, switching on sends type 0.
				BaseApp.mApp.kv.put("location_is_open", isChecked);
				BaseApp.mApp.kv.commit();

				curShowMyPostition = BaseApp.mApp.kv.getBoolean("location_is_open", true) ? 0 : 1;
				changeShowMyPosition();
			}
		});
		
		setVisibileBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(TAG, "是否公开位置" + isChecked);
				// Same pattern as location: switching on stores true and posts type 0, switching
				// off posts type 1.
				BaseApp.mApp.kv.put("user_hidden_on", isChecked);
				BaseApp.mApp.kv.commit();

				curHiddenState = BaseApp.mApp.kv.getBoolean("user_hidden_on", true) ? 0 : 1;
				changeHiddenState();
			}
		});

		setMyPicShowBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(TAG, "是否显示图片" + isChecked);
				if(isChecked) {
					curImgShowState = 1;
				} else {
					curImgShowState = 0;
				}
				// The user object is updated and saved before the request, so the local choice
				// stays even if the post fails or is skipped.
				user.hover_type = curImgShowState;
				UserUtil.saveUserSerializableStr(user);
				changePicShowState();
			}
		});
	}

	/**
	 * 修改显示我的位置
	 */
	private void changeShowMyPosition() {
		// When offline the change stays saved locally, and no request is sent or queued.
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", "" + user.id);
			params.put("type", curShowMyPostition + "");
			setPrivate(this, "http://api.service.example:81/v33/User/ModifyAddress",params);
		}
	}

	/**
	 * 修改隐身状态
	 */
	private void changeHiddenState() {
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", "" + user.id);
			params.put("type", curHiddenState + "");
			Log.e(TAG, "--params--" + params);
			setPrivate(this, "http://api.service.example:81/v33/User/setHide", params);
		}
	}

	/**
	 * 修改图片显示状态
	 */
	private void changePicShowState() {
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", "" + user.id);
			params.put("type", curImgShowState + "");
			Log.e(TAG, "--params--" + params);
			setPrivate(this, "http://api.service.example:81/v33/User/setHover", params);
		}
	}

	/**
	 * Shared POST helper for the three settings: the reply is only logged on state 200, no error
	 * listener is given, and caching is off so each toggle reaches the server.
	 */
	private void setPrivate(Context context, String url, HashMap<String, String> params) {
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(Request.Method.POST,
																																url, new TypeToken<JsonHolder<String>>() {
		}, new Response.Listener<JsonHolder<String>>() {
			public void onResponse(JsonHolder<String> response) {
				if (null != response && 200 == response.state) {
					Log.e(TAG, "---------hide  response---------:" + response);
				}
			}
		}, null, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
}
