/*
 * Ties the instant-messaging connection to the app's foreground and background state. When the app
 * goes to the background, the unread-count listener is removed and a disconnect is scheduled ten
 * minutes out on the UI-thread handler. The exceptions are when the last stopped activity is a
 * conversation or the screen is off. Coming back to the foreground cancels that pending
 * disconnect, restores the listener and reconnects with credentials built from the stored user.
 * onAppGoBackground and onAppGoForeground are expected to be called in pairs from the activity
 * lifecycle.
 */
package com.fm1031.app.util;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.client.callback.IMConnectCallback;
import com.obrinex.lib_eco_im.client.callback.IMSendMessageCallback;
import com.obrinex.lib_eco_im.client.callback.IMUnreadCountListener;
import com.obrinex.lib_eco_im.model.IMDBConversationModel;
import com.obrinex.lib_eco_im.model.IMUserInfo;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.EcoActivityManager;
import com.fm1031.app.activity.msg.ConversationActivity;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.widget.ToastFactory;

import java.util.concurrent.TimeUnit;

public final class IMUtils {

	private static final String TAG = "imdebug";

	/**
	 * Grace period before the background disconnect: 10 minutes, or 600000 ms.
	 */
	private static final long BACKGROUND_DISCONNECT_DELAY = TimeUnit.MINUTES.toMillis(10);

	/**
	 * Registered only while the app is in the foreground; it vibrates for 300 when the total
	 * unread count goes up, and stays silent when the count falls or stays the same.
	 */
	private static IMUnreadCountListener sUnreadCountListener = new IMUnreadCountListener() {
		@Override
		public void onUnreadChanged(IMDBConversationModel conversation, int oldTotalUnreadCount, int newTotalUnreadCount) {
			if (newTotalUnreadCount > oldTotalUnreadCount)
				VibratorUtil.Vibrate(300);
		}
	};

	private static Runnable sDisconnectRunnable = new Runnable() {
		@Override
		public void run() {
			// Clears any other copy of this runnable that is still queued, so one scheduled
			// disconnect cannot be followed by another.
			GlobalThreadManager.getUiThreadHandler().removeCallbacks(sDisconnectRunnable);

			// Checked again at fire time: if the app came back in the meantime, or the screen is
			// now off, the connection is kept.
			if (!EcoActivityManager.isApplicationForeground() && isScreenOn(BaseApp.mApp)) {
				Log.d(TAG, "IMUtils, disconnect after delay");
				IM.getInstance().disconnect();
			}
		}
	};

	public static void onAppGoBackground(Activity lastActivityOnStop) {
		boolean screenOff = !isScreenOn(lastActivityOnStop);

		Log.d(TAG, "IMUtils.onAppGoBackground(), last activity: " + lastActivityOnStop.getClass().getSimpleName() + ", screen_off: " + screenOff);

		IM.unregisterUnreadCountListener(sUnreadCountListener);

		// Both cases skip the delayed disconnect entirely, so the connection stays up while in the
		// background.
		if (lastActivityOnStop instanceof ConversationActivity || screenOff) {
			// 会话页或熄屏时保持连接
		} else {
			// Removing first restarts the ten-minute timer instead of queuing a second disconnect.
			GlobalThreadManager.getUiThreadHandler().removeCallbacks(sDisconnectRunnable);
			GlobalThreadManager.getUiThreadHandler().postDelayed(sDisconnectRunnable, BACKGROUND_DISCONNECT_DELAY);
		}
	}

	public static void onAppGoForeground(Activity firstActivityOnStart) {
		// Must run before connecting so that a disconnect still pending from the last background
		// trip does not drop the new connection.
		GlobalThreadManager.getUiThreadHandler().removeCallbacks(sDisconnectRunnable);
		IM.registerUnreadCountListener(sUnreadCountListener);

		ensureConnect(firstActivityOnStart.getApplication(), null);
	}

	public static void ensureConnect(Context context, IMConnectCallback callback) {
		IM.getInstance().connect(getIMUserInfo(context), callback);
	}

	public static IMUserInfo getIMUserInfo(Context context) {
		// Loads the stored user into MobileUser first; the builder then reads its fields.
		UserUtil.initUser();
		final MobileUser user = MobileUser.getInstance();
		return new IMUserInfo.Builder().setUserName(user.userName)
				.setPassword(UserUtil.decodePwd(context))
				.setId(user.id).setToken(BaseApp.mApp.getToken())
				.setShortToken(BaseApp.mApp.getShortDevNum())
				.setCityCode(130100).build();
	}

	public static void handleSendMessageError(final int error) {
		// The error can arrive on any thread, so the toast is posted to the UI thread.
		GlobalThreadManager.runInUiThread(new Runnable() {
			@Override
			public void run() {
				String message;
				switch (error) {
				case IMSendMessageCallback.ERR_SOCKET_NOT_CONNECTED:
					message = "发送失败,尚未连接服务器";
					break;
				case IMSendMessageCallback.ERR_TIMEOUT:
					message = "发送消息超时";
					break;
				case IMSendMessageCallback.ERR_ROOM_NOT_ENTERED:
					message = "发送失败,尚未连接路况服务";
					break;
				default:
					message = "发送失败";
					break;
				}

				// The raw code is appended to every text, for example the timeout text followed by
				// "(" + error + ")".
				message += "(" + error + ")";

				ToastFactory.toast(BaseApp.mApp, message, "info");
			}
		});
	}

	private static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}
}
