/*
 * Builds the service's foreground notification and receives the broadcasts from its play and close
 * buttons. The service registers this object as the receiver for both actions and drives it from
 * its state changes: showNotification when playback starts, refreshButton while playing or paused,
 * and cancelNotification in other states. One Notification is built lazily and then changed in
 * place, always posted under the icon resource ID.
 */
package com.obrinex.lib_eco_fm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obrinex.lib_eco_fm.R;
import com.obrinex.lib_eco_fm.fm.FM;
import com.obrinex.lib_eco_fm.util.FMLog;

/**
 * 通知管理类
 */
class FMNotificationHelper extends BroadcastReceiver {
	
	private FMPlayService mService;

	private Notification mNotification;
	private String mTitle;
	private int mIconId;
	private Class<?> mActivity;

	public FMNotificationHelper(FMPlayService service) {
		mService = service;
		// Title, icon and target activity are read once here, so later changes in FM do not reach
		// an already built notification.
		mTitle = FM.getNotificationTitle();
		mIconId = FM.getNotificationIconId();
		mActivity = FM.getNotificationActivity();
		FMLog.d("service, FMNotificationHelper construct, title=" + mTitle
				+ ", activity=" + mActivity);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// The play action toggles according to the service's state-based isPlaying, then redraws
		// the button image.
		if (action.equals("fm_play_intent_action_btn_play")) {
			boolean playing = mService.isPlaying();
			// 暂停或播放
			FMLog.d("service, notification play btn clicked, playing: "
					+ playing);
			if (playing) {
				mService.pause();
			} else {
				mService.play();
			}
			refreshButton();
		} else if (action.equals("fm_play_intent_action_btn_close")) {
			FMLog.d("service, notification close btn clicked");
			FM.getInstance().stop();
		}
	}

	public void showNotification() {
		if (mNotification == null) {
			mNotification = createNotification();
		}
		// 以图标资源ID作为通知ID
		mService.startForeground(mIconId, mNotification);
	}

	public void cancelNotification() {
		NotificationManager nm = (NotificationManager) mService
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(mIconId);
	}

	public void refreshButton() {
		// Does nothing until showNotification has built the notification; after that it swaps the
		// play/pause image and re-posts under the same ID so the shade redraws it.
		if (mNotification != null) {
			mNotification.contentView
					.setImageViewResource(
							R.id.notification_play_btn,
							mService.isPlaying() ? R.drawable.fm_noti_btn_pause
									: R.drawable.fm_noti_btn_play);
			NotificationManager nm = (NotificationManager) mService
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(mIconId, mNotification);
		}
	}

	@SuppressWarnings("deprecation")
	private Notification createNotification() {
		Notification n = new Notification();
		n.tickerText = mTitle;
		n.icon = mIconId;
		// FLAG_NO_CLEAR keeps the user from dismissing the notification.
		n.flags = Notification.FLAG_INSISTENT
				| Notification.FLAG_NO_CLEAR;

		if (mActivity != null) {
			Intent i = new Intent(mService, mActivity);
			n.contentIntent = PendingIntent.getActivity(mService, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		RemoteViews view = new RemoteViews(mService.getPackageName(),
				R.layout.fm_play_notification);
		view.setTextViewText(R.id.notification_title, mTitle);
		view.setImageViewResource(R.id.notification_icon, mIconId);
		// Starts with the pause image because the notification is first shown as playback begins.
		view.setImageViewResource(R.id.notification_play_btn,
				R.drawable.fm_noti_btn_pause);
		view.setImageViewResource(R.id.notification_close_btn,
				R.drawable.fm_noti_btn_close);
		
		n.contentView = view;

		Intent playIntent = new Intent("fm_play_intent_action_btn_play");
        // Both broadcasts use request code 0; their different actions keep the two PendingIntents
        // apart.
        PendingIntent piPlay = PendingIntent.getBroadcast(mService, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentView.setOnClickPendingIntent(R.id.notification_play_btn, piPlay);
		Intent closeIntent = new Intent("fm_play_intent_action_btn_close");
        PendingIntent piClose = PendingIntent.getBroadcast(mService, 0, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		n.contentView.setOnClickPendingIntent(R.id.notification_close_btn, piClose);

		return n;
	}
}
