/*
 * Configures the JPush SDK for the app and builds the default notification style from the user's
 * sound and vibration settings. initJpush starts the SDK, limits the tray to the latest
 * notification, stores the device UDID on the application and registers it as the alias. It then
 * installs the builder from createBuilder, so settings changed later need a fresh builder to take
 * effect.
 */
package com.fm1031.app.util;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;

import java.util.Set;

public class JpushUtil {

	public final static String TAG = JpushUtil.class.getSimpleName();

	public static BasicPushNotificationBuilder createBuilder(Context context) {

		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
		builder.statusBarDrawable = R.drawable.ic_launcher;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为点击后自动消失

		// Both settings default to on when nothing has been stored.
		boolean isVoiceOn = KV.getBoolean("notification_voice_on", true);
		boolean isVibrateOn = KV.getBoolean("notification_vibrate_on", true);

		if (!isVibrateOn && !isVoiceOn) { // 铃声和震动都不开
			Log.e(TAG, "-------- no vibrate and  no voice-------");
			// Clears only the sound and vibrate bits and keeps any other default bits the builder
			// started with; the three later branches replace the field outright.
			builder.notificationDefaults &= ~Notification.DEFAULT_VIBRATE;
			builder.notificationDefaults &= ~Notification.DEFAULT_SOUND;
		}
		if (isVoiceOn && isVibrateOn) { // voice and vibrate
			Log.e(TAG, "-------- vibrate and  voice-------");
			builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE; // 设置为震动,设置为铃声（需要包含相应的权限）
		}
		if (isVibrateOn && !isVoiceOn) { // 只开振动
			Log.e(TAG, "--------vibrate-------");
			builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
		}

		if (isVoiceOn && !isVibrateOn) { // 只有声音
			Log.e(TAG, "--------voice-------");
			builder.notificationDefaults = Notification.DEFAULT_SOUND;
		}
		return builder;
	}

	public static void initJpush() {
		if (BaseApp.DEBUG) {
			JPushInterface.setDebugMode(true);
		} else {
			JPushInterface.setDebugMode(false);
		}
		JPushInterface.init(BaseApp.mApp);
		// Keeps a single notification, so each new push replaces the previous one.
		JPushInterface.setLatestNotifactionNumber(BaseApp.mApp, 1);
		BaseApp.mApp.udid = JPushInterface.getUdid(BaseApp.mApp);
		// The UDID is used as the alias and no tags are set.
		JPushInterface.setAliasAndTags(BaseApp.mApp, BaseApp.mApp.udid, null, new TagAliasCallback() {
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				// 设置超时时重新初始化
				if (arg0 == -994) {
					// Each retry repeats the whole setup, including a new alias request, for as
					// long as that result code comes back.
					initJpush();
				}
			}
		});
		JPushInterface.setDefaultPushNotificationBuilder(JpushUtil.createBuilder(BaseApp.mApp));
		Log.e(TAG, "BaseApp uuid: " + JPushInterface.getUdid(BaseApp.mApp));
	}
}
