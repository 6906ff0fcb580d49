/*
 * Handles broadcasts from the JPush SDK and, when the user taps a push notification, opens the
 * screen that matches the notification's type. Every broadcast first parses the JSON extra into
 * the shared `hold` field. `onReceive` then branches on the intent action. Registration,
 * unregistration, custom-message and notification-arrival actions are only logged. The tapped
 * action hands `hold` to `startActivity`, which chooses between opening a detail screen directly,
 * when MainActivity is registered as running, and routing through Splash with the whole payload
 * otherwise.
 */
package com.fm1031.app.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.MainActivity;
import com.fm1031.app.activity.Splash;
import com.fm1031.app.activity.discover.activity.RadioActivityDetail;
import com.fm1031.app.activity.msg.ConversationListActivity;
import com.fm1031.app.activity.push.MyPushIllegalInfo;
import com.fm1031.app.activity.push.MyPushUsedCarResult;
import com.fm1031.app.activity.shop.ShopDetail;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.activity.web.PushNoticeDetailWeb;
import com.fm1031.app.model.PushDataModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.net.GsonUtil;

public class MyReceiver extends BroadcastReceiver {

	public static final String TAG = "MyReceiver";

	private NotificationManager nm;

	/**
	 * Parsed payload of the most recent broadcast, shared between onReceive and startActivity; it
	 * is replaced on every broadcast, including ones that are only logged.
	 */
	private PushDataModel hold;

	/**
	 * Values compared against hold.type in startActivity; any other value, such as 10 or 11,
	 * reaches the default branch and opens nothing.
	 */
	public static final int PUSH_NOTICE = 1;
	public static final int PUSH_FAQ = 2;
	public static final int PUSH_ILLEGAL = 3;
	public static final int PUSH_USED_CAR = 4;
	public static final int BIND_CAR_SUCCESS = 5;
	public static final int PUSH_RADIO_ACT = 6;
	public static final int PUSH_RADIO_ACT_RES = 7;
	public static final int PUSH_SHOP = 8;
	public static final int PUSH_SYSTEM_INFO = 9;
	public static final int PUSH_URL = 12;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// 初始化消息体,用来存放数据
		initPushData(bundle);

		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// Only the notification-opened action below leads to navigation; every other recognised
		// action just logs a value from the bundle.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(
					TAG,
					"接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			
			// Navigation is skipped when the extra produced no model, so a tap without a usable
			// payload does nothing.
			if(hold != null){
				// 处理跳转
				startActivity(context);			
			}

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Every Intent gets FLAG_ACTIVITY_NEW_TASK because the receiver's Context is not an Activity,
	 * which Android requires for starting one from here. The usual pattern is this: while the app
	 * is alive, open the target screen with one id-style extra; otherwise start Splash with the
	 * full `hold` under "push_data" so it can route after launch.
	 */
	private void startActivity(Context context) {
		Intent it = null;

		switch (hold.type) {
		// 推送公告
		case PUSH_NOTICE:
			Log.d(TAG, "推送公告");
			if (isAppAlive()) {
				Log.d(TAG, "推送通知-->应用打开");
				// An id of 0 is treated as missing; with the app alive and id 0, no screen is
				// started at all.
				if (hold.id != 0) {
					it = new Intent(context, PushNoticeDetailWeb.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("notice_id", hold.id);
					context.startActivity(it);
				}

			} else {
				Log.d(TAG, "推送通知-->应用关闭");
				it = new Intent(context, Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("push_data", hold);
				context.startActivity(it);
			}
			break;
		case PUSH_FAQ: // 推送新回复
			Log.d(TAG, "推送新回复");
			if (isAppAlive()) {
				Log.d(TAG, "推送通知-->应用打开");
				it = new Intent(context, ConversationListActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Drops any ConversationListActivity entry the app manager holds before a new
				// instance is started.
				BaseApp.mApp.getAppManager().removeActivity(
						ConversationListActivity.TAG);
				context.startActivity(it);
			} else {
				Log.d(TAG, "推送通知-->应用关闭");
				it = new Intent(context, Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("push_data", hold);
				context.startActivity(it);
			}
			break;
		case PUSH_ILLEGAL: // 推送违章
			Log.d(TAG, "推送违章");
			// A missing car also sends the tap through Splash even when the app is alive, so the
			// "closed" log line can appear for a running app.
			if (isAppAlive() && hold.car != null) {
				Log.d(TAG, "推送通知-->应用打开");
				it = new Intent(context, MyPushIllegalInfo.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("car_data", hold.car);
				context.startActivity(it);
			} else {
				Log.d(TAG, "推送通知-->应用关闭");
				it = new Intent(context, Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("push_data", hold);
				context.startActivity(it);
			}
			break;
		case PUSH_USED_CAR: // 推送新二手车处理结果
			Log.d(TAG, "推送新二手车处理结果");
			// Here, unlike PUSH_NOTICE, an id of 0 falls back to the Splash route instead of doing
			// nothing.
			if (isAppAlive() && hold.id != 0) {
				Log.d(TAG, "推送通知-->应用打开");
				it = new Intent(context, MyPushUsedCarResult.class);
				// The target screen reads the id under the key "uid", not "id".
				it.putExtra("uid", hold.id);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			} else {
				Log.d(TAG, "推送通知-->应用关闭");
				it = new Intent(context, Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("push_data", hold);
				context.startActivity(it);
			}
			break;
		case BIND_CAR_SUCCESS: // 推送绑定车牌
			Log.d(TAG, "推送绑定车牌");
			// The only case that ignores whether the app is alive and attaches no payload.
			it = new Intent(context, Splash.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
			break;
		case PUSH_RADIO_ACT: // 推送电台活动
			Log.d(TAG, "推送电台活动");

			if (isAppAlive()) {
				Log.d(TAG, "推送电台活动-->应用打开");
				if (hold.id != 0) {
					// PUSH_RADIO_ACT and PUSH_RADIO_ACT_RES open the same screen with the same
					// "id" extra.
					it = new Intent(context, RadioActivityDetail.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("id", hold.id);
					context.startActivity(it);
				}
			} else {
				Log.d(TAG, "推送通知-->应用关闭");
				it = new Intent(context, Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("push_data", hold);
				context.startActivity(it);
			}

			break;
		case PUSH_RADIO_ACT_RES: // 推送参与电台活动并获得资格
			Log.d(TAG, "推送参与电台活动并获得资格");

			if (isAppAlive()) {
				Log.d(TAG, "推送参与电台活动并获得资格-->应用打开");
				if (hold.id != 0) {
					it = new Intent(context, RadioActivityDetail.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("id", hold.id);
					context.startActivity(it);
				}
			} else {
				Log.d(TAG, "推送通知-->应用关闭");
				it = new Intent(context, Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("push_data", hold);
				context.startActivity(it);
			}

			break;

		case PUSH_SHOP: // 推送新特约商户
			Log.d(TAG, "推送新特约商户");
			if (isAppAlive()) {
				Log.d(TAG, "推送新特约商户-->应用打开");
				if (hold.id != 0) {
					it = new Intent(context, ShopDetail.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("id", hold.id);
					context.startActivity(it);
				}
			} else {
				Log.d(TAG, "推送通知-->应用关闭");
				it = new Intent(context, Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("push_data", hold);
				context.startActivity(it);
			}
			break;

		case PUSH_SYSTEM_INFO: // 推送系统通知
			Log.d(TAG, "推送系统通知");
			if (isAppAlive()) {
				Log.d(TAG, "推送系统通知-->应用打开");
				// The id only gates the launch; it is not passed to ConversationListActivity.
				if (hold.id != 0) {
					it = new Intent(context, ConversationListActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				}
			} else {
				Log.d(TAG, "推送通知-->应用关闭");
				it = new Intent(context, Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("push_data", hold);
				context.startActivity(it);
			}
			break;
		case PUSH_URL: // 推送url
			Log.d(TAG, "推送url");
			Log.e(TAG, "----hold:" + hold);
			if (isAppAlive()) {

				Log.d(TAG, "推送通知-->应用打开");
				// No id check applies here; hold.data is passed as the page address under
				// "cur_url".
				it = new Intent(context, AdWebDetail.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("cur_url", hold.data);
				context.startActivity(it);

			} else {
				Log.d(TAG, "推送通知-->应用关闭");
				it = new Intent(context, Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("push_data", hold);
				context.startActivity(it);
			}
			break;
		default:
			break;
		}

	}

	// 判断程序app是否存活
	private boolean isAppAlive() {
		// The app counts as alive when the app manager has an entry under MainActivity.TAG. For
		// example, if only a detail activity remains registered, this returns false and taps go
		// through Splash.
		return BaseApp.mApp.getAppManager().containsName(MainActivity.TAG);
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {

		String extra = bundle.getString("cn.jpush.android.EXTRA");
		PushDataModel jsonHold = (PushDataModel) GsonUtil.json2Object(extra,
				PushDataModel.class);
		Log.e(TAG, "jsonHold is :" + extra);

		StringBuilder sb = new StringBuilder();

		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt; every other key
			// is read as a String.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return null;
	}
	
	// 初始化消息体
	private void initPushData(Bundle bundle){
		// JPush delivers the custom fields as one JSON string under this key, which Gson maps onto
		// PushDataModel, giving type, id, car and data.
		String extra = bundle.getString("cn.jpush.android.EXTRA");
		hold = (PushDataModel) GsonUtil.json2Object(extra,
				PushDataModel.class);
	}
}
