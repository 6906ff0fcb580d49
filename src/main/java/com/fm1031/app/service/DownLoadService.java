/*
 * Downloads the file at a URL passed in the start intent through the system DownloadManager, then
 * opens the result as an Android package once the system reports that download as successful.
 * onCreate gets the manager, restores the last download id from the key-value store and registers
 * a completion receiver. onStartCommand stores the URL and enqueues the request on a worker
 * thread. The receiver accepts only a broadcast whose id matches the stored id. The url, fileName
 * and downloadId fields are shared between the enqueueing thread and the receiver, and the service
 * stops itself after starting the install screen.
 */
package com.fm1031.app.service;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.util.DownloadManagerPro;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.KV;

import java.io.File;

/**
 * 版本更新下载Service
 */
public class DownLoadService extends Service {

	private CompleteReceiver completeReceiver;

	private DownloadManager downloadManager;
	private DownloadManagerPro downloadManagerPro;
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		downloadManagerPro = new DownloadManagerPro(downloadManager);
		// The id is restored from storage, so a completion broadcast that arrives after the
		// service was recreated can still match; 0 is used when nothing was stored.
		downloadId = BaseApp.mApp.kv.getLong(KEY_NAME_DOWNLOAD_ID, 0);
		completeReceiver = new CompleteReceiver();
		/** register download success broadcast **/
		registerReceiver(completeReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent leaves url as it was from an earlier start.
		if(intent != null){
			url = intent.getStringExtra("url");
		}

		// Enqueueing runs off the main thread, and the null check runs inside it, so a start with
		// no URL enqueues nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (url != null) {
					downLoadNewApk();
				}
			}
		}).start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		/**注销下载广播*/
		unregisterReceiver(completeReceiver);
		super.onDestroy();
	}
	
	
	String url;
	File file = null;
	String fileName;

	/** The shared Download folder (DownloadManager accepts only the standard public folders on API 29+). */
	public final static String DOWNLOAD_FOLDER_NAME = Environment.DIRECTORY_DOWNLOADS;
	public final static String KEY_NAME_DOWNLOAD_ID = "downloadId";

	private long downloadId = 0;

	@SuppressLint("NewApi")
	public void downLoadNewApk() {

		// Kept in a field because the receiver rebuilds the file path from it; a later start
		// overwrites it, so the path always follows the most recent request.
		this.fileName = FileUtil.getFileName(url);
		
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,
				fileName);

		// The skin flag is checked first; the update flag is used only when the skin flag is
		// unset, and the third text applies when neither is set.
		if (BaseApp.mApp.kv.getBoolean("isUpLoadingSkin", false)) {
			request.setTitle(getString(R.string.settin_down_skin_notification_tag));
			request.setDescription(getString(R.string.settin_down_skin_notification_tag));
		} else if (BaseApp.mApp.kv.getBoolean("update_isUpLoading", false)) {
			request.setTitle(getString(R.string.roat_down_newApk_notification_tag));
			request.setDescription(getString((R.string.roat_down_newApk_notification_tag)));
		}else {
			request.setTitle(getString(R.string.roat_down_fm_notification_tag));
			request.setDescription(getString(R.string.roat_down_fm_notification_tag));
		}
		
		// 下载中及完成后在通知栏中显示
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		
		request.setVisibleInDownloadsUi(false);
		// 获取MimeTypeMap单例对象
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// 根据文件的扩展名获取MIME类型
		String mimeString = mimeTypeMap
				.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		request.setMimeType(mimeString);

		// The new id replaces any earlier one and is committed at once, so only the latest
		// enqueued download can trigger the install.
		downloadId = downloadManager.enqueue(request);
		BaseApp.mApp.kv.put(KEY_NAME_DOWNLOAD_ID, downloadId);
		BaseApp.mApp.kv.commit();

	}

	class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			// The download must both match the stored id and report STATUS_SUCCESSFUL; a failed or
			// unrelated download is ignored and the service keeps running.
			if (completeDownloadId == downloadId
					&& DownloadManager.STATUS_SUCCESSFUL == downloadManagerPro
							.getStatusById(downloadId)) {
					// All three progress flags are cleared, whichever kind of download this was.
					BaseApp.mApp.kv.put("isUpLoading", false);
					BaseApp.mApp.kv.commit();

					BaseApp.mApp.kv.put("update_isUpLoading", false);
					BaseApp.mApp.kv.commit();
					
					BaseApp.mApp.kv.put("isUpLoadingSkin", false);
					BaseApp.mApp.kv.commit();
					
					// Mirrors the destination set in downLoadNewApk; for fileName "a.apk" the
					// result is the external storage root followed by "/Download/a.apk".
					String apkFilePath = new StringBuilder(Environment
							.getExternalStorageDirectory().getAbsolutePath())
							.append(File.separator)
							.append(DOWNLOAD_FOLDER_NAME).append(File.separator)
							.append(fileName).toString();
					Intent i = new Intent(Intent.ACTION_VIEW);
					// 做根据文件路径判断文件是否存在处理
					File file = new File(apkFilePath);
					// A missing or empty file returns before stopSelf, so the service stays alive
					// and the receiver stays registered.
					if (file == null || !(file.length() > 0 && file.exists() && file.isFile())) {
						return;
					}
					i.setDataAndType(Uri.parse("file://" + apkFilePath),
							"application/vnd.android.package-archive");
					// Needed because the activity is started from a service context, which has no
					// task of its own.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					// Stopping leads to onDestroy, which unregisters the receiver.
					stopSelf();
			}
		}
	}

}
