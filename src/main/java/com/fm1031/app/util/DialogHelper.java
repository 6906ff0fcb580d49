/*
 * Starts live radio in two hops: a pool thread fetches the stream address, then the UI thread
 * checks it and hands it to FM. showWifiDialog puts that same path behind a confirmation.
 */
package com.fm1031.app.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.alletor.app.R;
import com.fm1031.app.util.data.FMProgramProvider;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.widget.ToastFactory;
import com.obrinex.lib_eco_fm.fm.FM;

/**
 * 发现里"电台直播"用到的对话框与操作
 */
public class DialogHelper {

	/**
	 * 收听电台直播: 先向服务器取直播地址(不在主线程), 再交给 FM 播放
	 */
	public static void getFm(final Activity activity) {
		ToastFactory.toast(activity, "正在打开电台直播", "info");
		GlobalThreadManager.runInThreadPool(new Runnable() {
			@Override
			public void run() {
				final String url = FMProgramProvider.getInstance().getLiveUrl();
				// Switches back to the UI thread for the toast and FM.play. The activity is
				// captured, so it must still be usable when the answer arrives.
				GlobalThreadManager.runInUiThread(new Runnable() {
					@Override
					public void run() {
						// An address that StringUtil.empty rejects shows the invalid-address
						// toast, so FM never receives it.
						if (StringUtil.empty(url)) {
							ToastFactory.toast(activity, activity.getString(R.string.toast_err_url_invalid), "error");
						} else {
							FM.getInstance().play(url);
						}
					}
				});
			}
		});
	}

	/**
	 * 非 WiFi 网络时提示会消耗流量, 确定后仍然收听
	 */
	public static void showWifiDialog(final Activity activity) {
		DialogFactory.getConfirmDialog(activity, "提示", "当前不是WiFi网络，收听直播会消耗较多流量，确定继续收听？",
				"继续收听", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This first listener only closes the dialog and starts nothing.
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only this second listener goes on to playback, by calling the same getFm
						// path used without the dialog.
						dialog.dismiss();
						getFm(activity);
					}
				}, true).show();
	}
}
