/*
 * Bound service that owns an AMap location manager and routes each result to one registered
 * listener. Clients bind, receive MyLocationBinder, set a listener and ask for a location tagged
 * with a request code. onLocationChanged stores the coordinates in the app's key-value store,
 * keeps lastLocation and passes the pending code to the listener, or DEFAULT_LOCATION when nothing
 * is pending. A failed fix sends LOCATION_FAILED, but only for a tagged request. Each request
 * tears down and rebuilds the manager, and onCreate starts one at once.
 */
package com.fm1031.app.activity.rout;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.util.Log;

public class MyLocationService extends Service implements
		AMapLocationListener {
	public final static String TAG = "MyLocationService";
	public final static int DEFAULT_LOCATION = 200; // 默认
	public final static int REQUEST_LOCATION = 201; // 请求位置
	public final static int REQUEST_ADDROAD = 202;
	public static final int LOCATION_FAILED = 203;
	public static final int OPEN_GPS = 205;

	private MyLocationBinder binder = new MyLocationBinder();
	private LocationManagerProxy aMapLocManager;
	private AMapLocation lastLocation;
	private Handler handler;
	/**
	 * Consumed by the next location callback and then reset to DEFAULT_LOCATION, so a tagged
	 * request is answered only once.
	 */
	private int lastRequestSrc = DEFAULT_LOCATION; // 记录上一次location请求的模块
	private boolean isAutoReport = false; // 是否为自动上报
	public MyLocationListener mLocationListener;
	private byte sat = 0;
	private String provider = "lbs";

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The service itself calls only the int overload.
	 */
	public interface MyLocationListener {
		public void sendLocationMsg(int requestSrc);

		public void sendLocationMsg(Message msg);
	}

	/**
	 * 添加监听器
	 * 
	 * @param listener
	 */
	public void setLocationListener(MyLocationListener listener) {
		this.mLocationListener = listener;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		requestOneLocation();
	}

	private void requestOneLocation() {
		// The old manager is removed and destroyed first, so this service is never registered
		// twice.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
			aMapLocManager = null;
		}

		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.setGpsEnable(true);
		aMapLocManager.requestLocationData("lbs",
				-1, 50, this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class MyLocationBinder extends Binder {
		public void binderStopLocation() {
			stopLocation();
		}

		public AMapLocation getLastLocation() {
			return lastLocation;
		}

		public void binderQuickRequestLocation(int requestSrc) {
			// The code is stored before the request starts so the callback can route the answer to
			// it.
			lastRequestSrc = requestSrc;
			requestOneLocation();
		}
		
		public byte getStarCount(){
			return sat;
		}
		/**
		 * 设置监听
		 * 
		 * @param listener
		 */
		public void binderSetLocationListener(MyLocationListener listener) {
			setLocationListener(listener);
		}

		public void binderRemoveLocationListener() {
			mLocationListener = null;
		}

		/**
		 * 设置自动上报标志位
		 * 
		 * @param isAutoReport
		 */
		public void setAutoReport(boolean isAutoReport) {
			// Changing the flag also stops location, which clears lastLocation and the pending
			// request code.
			MyLocationService.this.isAutoReport = isAutoReport;
			stopLocation();
		}
	}

	/**
	 * Plain Android fixes are ignored; AMap results arrive through the AMapLocation overload
	 * below.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int statusCode, Bundle extras) {
		switch (statusCode) {
		case LocationProvider.OUT_OF_SERVICE:
			Log.i(TAG, "当前GPS状态为服务区外状态");
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			Log.i(TAG, "当前GPS状态为暂停服务状态");
			break;
		case LocationProvider.AVAILABLE:
			Log.i(TAG, "当前GPS状态为可见状态");
			break;
		}
	}

	@Override
	public void onProviderEnabled(String s) {
		Log.i(TAG, "---onProviderEnabled---");
	}

	@Override
	public void onProviderDisabled(String s) {
		Log.i(TAG, "---onProviderDisabled---");
		// 自动上报时定位源被关闭, 则提醒用户去打开GPS
		if (isAutoReport && mLocationListener != null) {
			mLocationListener.sendLocationMsg(OPEN_GPS);
		}
	}

	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
			// The pending code is reset only when a manager existed, while lastLocation is always
			// cleared, so getLastLocation returns null until the next fix.
			lastRequestSrc = DEFAULT_LOCATION;
		}
		aMapLocManager = null;
		lastLocation = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) { 
		// An error code of 0 means a successful fix; anything else goes to the failure branch.
		if(amapLocation != null&&amapLocation.getAMapException().getErrorCode() == 0){
			float geoLat=(float) amapLocation.getLatitude();
			float geoLng=(float) amapLocation.getLongitude();
			Log.i("MyLocationService", "--------location-------("+geoLat+","+geoLng+")");
			// Coordinates are narrowed to float before being stored under "lon" and "lat" and
			// committed.
			BaseApp.mApp.kv.put("lon", geoLng);
			BaseApp.mApp.kv.put("lat",geoLat);
			BaseApp.mApp.kv.commit();	
			
		
			this.lastLocation = amapLocation;
			// A tagged request gets its own code once. Later fixes with no pending request are
			// sent as DEFAULT_LOCATION.
			if (lastRequestSrc != DEFAULT_LOCATION
					&& mLocationListener != null) {
				mLocationListener.sendLocationMsg(lastRequestSrc);
				lastRequestSrc = DEFAULT_LOCATION;
			} else if (lastRequestSrc == DEFAULT_LOCATION
					&& mLocationListener != null) {
				mLocationListener.sendLocationMsg(DEFAULT_LOCATION);
				Log.i(TAG, "---isAutoReport:" + isAutoReport);
			}
		}else if (lastRequestSrc != DEFAULT_LOCATION && (amapLocation == null || amapLocation.getAMapException().getErrorCode() != 0)
				&& mLocationListener != null) {
			mLocationListener.sendLocationMsg(LOCATION_FAILED);
			lastRequestSrc = DEFAULT_LOCATION;
		}
	}

}
