/*
 * Lazily created singleton that wraps AMap's OfflineMapManager and acts as its download listener.
 * Each progress callback is packed into a MapLoadData and sent to the Handler set by
 * setLoadHandler as a MAP_ONLOAD message. destory pauses any active downloads and drops both the
 * manager and the instance, so the next getInstance builds a new manager.
 */
package com.fm1031.app.activity.rout;

import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.fm1031.app.abase.BaseApp;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflineMapHelper implements OfflineMapManager.OfflineMapDownloadListener{
	public final static int MAP_ONLOAD = 102;
	/**
	 * Carries one onDownload callback: status, completeCode as progress, and the name passed in.
	 */
	public class MapLoadData implements Serializable{
		public int status;//状态
		public int progress;//进度
		public String cityName;
		public MapLoadData(int status,int progress,String cityName) {
			this.status=status;
			this.progress=progress;
			this.cityName=cityName;
		}
	}
	
	private static OfflineMapHelper mOfflineMapHelper = null;
	/**
	 * Built with the application context when the helper is constructed, and registers this helper
	 * as the download listener.
	 */
	private OfflineMapManager offlineMapManager = new OfflineMapManager(BaseApp.mApp, this);
	private Handler loadHandler;
	
	private OfflineMapHelper() {
		
	}
	
	public static OfflineMapHelper getInstance() {
		if (null == mOfflineMapHelper) {
			mOfflineMapHelper = new OfflineMapHelper();
		}
		return mOfflineMapHelper;
	}
	
	public void setLoadHandler(Handler l) {
		this.loadHandler = l;
	}

	@Override
	public void onDownload(int status, int completeCode, String downName) {
		// Callbacks that arrive while no handler is set are dropped.
		if (loadHandler != null) {
			MapLoadData mMapLoadData =new MapLoadData(status, completeCode, downName);
			Message msg = new Message();
			msg.what = MAP_ONLOAD;
			msg.obj = mMapLoadData;
			loadHandler.sendMessage(msg);
		}
	}
	
	public OfflineMapManager getOfflineMapManager() { 
		return offlineMapManager;
	}
	
	public void destory() {
		if (offlineMapManager != null) {
			ArrayList<OfflineMapCity> cityList = offlineMapManager.getDownloadingCityList();
			// The pause is issued only while at least one city is downloading.
			if (cityList != null && cityList.size() > 0) {
				offlineMapManager.pause();
			}
			offlineMapManager = null;
		}
		// Clearing the static reference makes the next getInstance create a new helper and
		// manager.
		mOfflineMapHelper = null;
	}
	
}
