/*
 * Lets the user turn sound and vibration for push notifications on or off. Both toggles start from
 * stored preferences that default to on. Each change is saved to KV, and then a new default push
 * notification builder is made and installed through JPushInterface. When a different skin package
 * is active, backgrounds and text colors are looked up in that package by resource name.
 */
package com.fm1031.app.activity.setting;

import android.app.Notification;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.util.JpushUtil;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;

public class SetNotification extends MyActivity {
	
	public static final String TAG = "SetNotification";
	
	/**
	 * 是否声音
	 */
	ToggleButton voicetBtn;
	
	/**
	 * 是否震动
	 */
	ToggleButton vibrateBtn;
	
	View bodyV, topV;
	TextView voiceTv, shakeTv;
	
	private BasicPushNotificationBuilder builder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_news_notification_v);
	}
	
	@Override
	public void initUi() {
		super.initUi();
		
		bodyV = (View)findViewById(R.id.body_v);
		topV =  (View)findViewById(R.id.top_v);
		
		voiceTv = (TextView)findViewById(R.id.voice_row_tv);
		voicetBtn = (ToggleButton)findViewById(R.id.set_ntf_voice_tbtn); 
		shakeTv = (TextView)findViewById(R.id.shake_row_tv);
		vibrateBtn = (ToggleButton)findViewById(R.id.set_ntf_vibrate_tbtn); 
		
        // Skin colors apply only for a non-empty skin package other than this app's own; otherwise
        // the layout's colors stay.
        if(!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
        	bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg_two"));
        	topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
        	
        	int textColor = ReflectionUtil.color(this, skinPkgName, "v3_font_w_content");
        	voiceTv.setTextColor(textColor);
        	voiceTv.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_item_n"));
        	shakeTv.setTextColor(textColor);
        	shakeTv.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_item_n"));
        }
        
	}
	
	@Override
	public void initData() {
		super.initData();
		
		builder = new BasicPushNotificationBuilder(this);
		builder.statusBarDrawable = R.drawable.ic_launcher;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		
		navTitleTv.setText("新消息提醒");
		navRightBtn.setVisibility(View.GONE);
		// Missing keys read as true, so both options start on when nothing has been stored yet.
		vibrateBtn.setChecked(KV.getBoolean("notification_vibrate_on", true));
		voicetBtn.setChecked(KV.getBoolean("notification_voice_on", true));
	}
	
	@Override
	public void initListener() {
		super.initListener();
		vibrateBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(TAG, "是否震动" + isChecked);
				// Saved before the builder is recreated, so the new default builder is made after
				// the setting has changed.
				KV.put("notification_vibrate_on", isChecked);
				
				//更新默认通知
				JPushInterface.setDefaultPushNotificationBuilder(JpushUtil.createBuilder(SetNotification.this));
			}
		});
		
		voicetBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(TAG, "是否是否声音" + isChecked);
				// Same order as vibration: store the choice, then rebuild and install the default
				// builder.
				KV.put("notification_voice_on", isChecked);
				
				//更新默认通知
				JPushInterface.setDefaultPushNotificationBuilder(JpushUtil.createBuilder(SetNotification.this));
			}
		});
	}
	
}
