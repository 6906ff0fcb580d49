/*
 * Fetches nearby frequent-violation places from a server and plots them as markers on an AMap map,
 * around a circle and icon for the user's own location. initData draws the user's position and
 * requests places near it; the shared response listener keeps at most 30 of them and redraws the
 * map. A long press centres the map on the pressed point and requests places near it; that
 * response is appended to the list and the map is redrawn with a marker at the pressed point. The
 * markers map links each drawn marker back to its model, so tapping a marker fills the info panel,
 * and tapping the panel opens the detail screen. isLongClick chooses which response branch runs,
 * and isVisible, toggled by onResume and onPause, keeps the dialog and toast calls off a paused
 * screen.
 */
package com.fm1031.app.activity.branch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.discover.illegal.often.AddIllegalOffenPlace;
import com.fm1031.app.activity.discover.illegal.often.IllegalInfoDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 违章多发点地图
 */
public class BranchListMapActivity extends MyActivity implements View.OnClickListener,
		AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnMapLongClickListener {
	public static final String TAG = BranchListMapActivity.class.getSimpleName();

	public AMap aMap;
	private MapView mapView;
	
	private BitmapDescriptor oftenMapIcon;
	/**
	 * Links each drawn place marker to its model so onMarkerClick can find it; markers missing
	 * from this map, such as the own-location icon and the long-press marker, give null there and
	 * are ignored.
	 */
	private HashMap<Marker, OftenIllegalModel> markers = new HashMap<Marker, OftenIllegalModel>();
	/**
	 * Replaced by an ArrayList in doBeforSetUI and later by the response list or its first 30
	 * entries, so its concrete type varies.
	 */
	private List<OftenIllegalModel> places = new LinkedList<OftenIllegalModel>();
	
	private LoadingDialog loadingDialog;
	
	/**
	 * The own-location marker and circle options are kept in fields so
	 * addLongClickNearUserOverItem can redraw them after aMap.clear() without moving the camera.
	 */
	private MarkerOptions mLoctionIcon;
	private Circle mLocationCircle;
	private LatLng mLoction;
	public CameraPosition mPostionCamera;
	
	private LatLng curLongClickPoint;
	private CircleOptions mLoctionCircleOptions;
	private Marker mLocationIconMark;
	private Vibrator vibrator;
	
	/**
	 * Set just before a long-press request and reset in the response, so the shared listener knows
	 * whether to replace or append to places.
	 */
	private boolean isLongClick = false;
	/**
	 * True between onResume and onPause; guards dialog dismissal on error, the empty-result toast
	 * and the long-press redraw.
	 */
	private boolean isVisible = true;
	/**
	 * Static, so the field is shared by every instance of this activity and is reassigned each
	 * time initUi runs.
	 */
	public static LinearLayout placeInfoHolderLl;

	private View topV;

	private ImageButton locationBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.illegal_often_place_v);
		
		// mapView must already be assigned by initMap here, or initListen fails on a null map
		// view.
		initListen(savedInstanceState);
	}
	
	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		/**
		 * 实例化一些对象
		 */
		oftenMapIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_place_icon);
		// Fresh collections replace the field initialisers before any data arrives.
		markers = new HashMap<Marker, OftenIllegalModel>();
		places = new ArrayList<OftenIllegalModel>();
		
		initMap();
	}
	
	@Override
	public void initUi() {
		super.initUi();
		topV = this.findViewById(R.id.top_v);
		locationBtn = (ImageButton) this.findViewById(R.id.mqc_location_btn);
		if (StringUtil.empty(navTitleStr)) {
			navTitleTv.setText("违章多发");
		}
		navRightBtn.setText(getString(R.string.ic_plus));
		placeInfoHolderLl = (LinearLayout) this.findViewById(R.id.io_pop_holder_ll);
		if (BaseApp.mApp.isOtherTheme){
			topV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
		}
		locationBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		isVisible = true;
		mapView.onResume();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void initData() {
		super.initData();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadText("正在加载");
		// The own position is drawn before the request so the map is centred while places load.
		refreshMyPosition();
		getPlaceData();
	}

	private void initMap() {
		// Guard makes initMap a no-op on later calls, keeping the listeners registered once.
		if (aMap == null) {
			mapView = (MapView) findViewById(R.id.mqc_comment_map);
			aMap = mapView.getMap();
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
		}
	}
	
	private void setUpMap() {
		Log.e(TAG, "----------初始化地图-------");
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnMapClickListener(this);
		aMap.setOnMapLongClickListener(this);
	}

	private void refreshMapRoadIcon() {
		if (AMapUtil.checkReady(this, aMap)) {
			// Clearing the map also removes the own-location circle and icon, hence the
			// refreshMyPosition call right after, which also re-centres the camera.
			aMap.clear();
			markers.clear();
			
			//恢复我的位置
			refreshMyPosition();
			
			MarkerOptions options;
			Marker curMarker;
			LatLng point;
			for (OftenIllegalModel road : places) {
				// Coordinates arrive as strings; entries with a missing one are skipped,
				// Float.valueOf throws NumberFormatException on non-numeric values, and float keeps
				// only about 7 significant digits, roughly metre precision.
				if (StringUtil.empty(road.latitude) || StringUtil.empty(road.longitude)) {
					continue;
				}
				point = new LatLng(Float.valueOf(road.latitude),Float.valueOf(road.longitude));
				options = new MarkerOptions();
				options.position(point);
				options.icon(oftenMapIcon);
				curMarker = aMap.addMarker(options);
				markers.put(curMarker, road);
			}
		}
	}
	
	private void getPlaceData() {
		// With no connection no request is sent and no loading dialog is shown, so the map keeps
		// whatever markers it had.
		if (NetUtil.isConnected(this, null)){
			Map<String, String> params = AHttpParams.getInstance();
			params.put("longitude", ""+LocationUtil.getLongitude(this));
			params.put("latitude",""+ LocationUtil.getLatitude(this));
			initPlaces(params);
		}
	}

	@Override
	protected void onPause() {
		isVisible = false;
		mapView.onPause();
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	private void refreshMyPosition() {
		// Each call adds a new circle and icon to the map; callers clear the map first when
		// redrawing.
		mLoction = new LatLng(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
		mPostionCamera = new CameraPosition.Builder().target(mLoction) // 设置地图中心点
                .zoom(AMapUtil.getMapZoom(this, R.string.default_map_zoom)) // 设置地图缩放比例
                .bearing(0).tilt(0).build();

		mLoctionCircleOptions = new CircleOptions()
				.center(mLoction)
				.radius(1000)//默认半径1公里
												.strokeColor(Color.rgb(109, 155, 220))
												.fillColor(Color.argb(50, 109, 155, 220)).strokeWidth(0.2f);
		mLoctionIcon = new MarkerOptions().anchor(0.5f, 0.5f).position(mLoction).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my));
		
		mLocationCircle = aMap.addCircle(mLoctionCircleOptions);
		mLocationIconMark = aMap.addMarker(mLoctionIcon);
		// 设定当前屏幕的显示中心
		if (AMapUtil.checkReady(this, aMap)) {
			changeCamera(CameraUpdateFactory.newCameraPosition(mPostionCamera));
		}
	}

	private void changeCamera(CameraUpdate update) {
		changeCamera(update, null);
	}

	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Every camera change in this class goes through here with a 1000 ms animation; a null
		// callback means nothing runs when it ends.
		aMap.animateCamera(update, 1000, callback);
	}
	
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// Opens the add-place screen only for a logged-in user.
		if (UserUtil.isUserLogin(this, true)){
			Intent it = new Intent(this, AddIllegalOffenPlace.class);
			startActivity(it);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == locationBtn){
			if (AMapUtil.checkReady(this, aMap)) {
				// Emptying places before the request is harmless because a non-long-press response
				// replaces the list rather than appending to it.
				places.clear();
				mLoction = new LatLng(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
				getPlaceData();
			}
		}
	}

	public void initListen(Bundle savedInstanceState) {
		mapView.onCreate(savedInstanceState);// 此方法必须重写
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only markers created from places resolve to a model; the own-location icon and the
		// long-press marker map to null and skip the panel.
		final OftenIllegalModel curOftenIllegalPoint =  markers.get(marker);
		if (curOftenIllegalPoint != null){
			ViewUtils.setGone(false, placeInfoHolderLl);
			
			TextView placeNameTv = (TextView) placeInfoHolderLl.findViewById(R.id.io_pop_content_ll);
			placeNameTv.setText(""+curOftenIllegalPoint.content);
			
			TextView addressTv = (TextView) placeInfoHolderLl.findViewById(R.id.io_pop_name_ll);
			addressTv.setText("上报者："+curOftenIllegalPoint.userName);
			
			TextView timeTv = (TextView) placeInfoHolderLl.findViewById(R.id.io_pop_time_ll);
			timeTv.setText(StringUtil.getRealStr(curOftenIllegalPoint.date, "未知"));
			
			final ImageView stateIconBtn = (ImageView) placeInfoHolderLl.findViewById(R.id.io_phone_btn);
			stateIconBtn.setImageResource(getOftenIllegalStateIcon(curOftenIllegalPoint.type));
			// The click listener is replaced on every marker tap, so the panel always opens the
			// detail screen for the most recently tapped place.
			placeInfoHolderLl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(BranchListMapActivity.this, IllegalInfoDetail.class);
					it.putExtra("uid", curOftenIllegalPoint.userId);
					it.putExtra("id", curOftenIllegalPoint.id);
					it.putExtra("content", curOftenIllegalPoint.content);
					startActivity(it);
				}
			});
		}
		// Returning false leaves the event unconsumed, so the map's default marker handling still
		// runs after the panel is filled.
		return false;
	}
	
	@Override
	public void onMapLongClick(LatLng point) {
		CameraPosition longCenterPostionCamera = new CameraPosition.Builder().target(point) // 设置地图中心点
                .zoom(AMapUtil.getMapZoom(this, R.string.default_map_zoom)) // 设置地图缩放比例
                .bearing(0).tilt(0).build();
		// A 500 ms animation, half the length of the one used by changeCamera.
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(longCenterPostionCamera), 500, null); // 动画移动
		//地图长按事件
		curLongClickPoint = point;
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE); 
		vibrator.vibrate(50);
		MarkerOptions options = new MarkerOptions();
		options.position(point);
		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.long_press_center_annotation));
		// This marker is wiped by aMap.clear() in addLongClickNearUserOverItem, which redraws it
		// from curLongClickPoint.
		aMap.addMarker(options);
		
		initLongClickNearUserData(""+point.latitude, ""+point.longitude);
	}

	private void initPlaces(Map<String, String> params) {
		loadingDialog.show();
		// errorListener and getDataResponse are fields, so each call overwrites the previous
		// request's references.
		errorListener = new com.zm.telbefen.http.Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	if (isVisible) {
					loadingDialog.dismiss();
				}
	        }
	    };
	    
	    getDataResponse = new NewGsonRequest<JsonHolder<List<OftenIllegalModel>>>(1, 
	    		"http://api.service.example:81/v33/Weizhang/peccancyLists", 
				new TypeToken<JsonHolder<List<OftenIllegalModel>>>() {},
				responseListener(), errorListener, params);
	    // Tag 1001 marks every request this screen sends, both the initial load and long-press
	    // loads.
	    getDataResponse.setTag(1001);
	    getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<List<OftenIllegalModel>>> responseListener() {
		return new Response.Listener<JsonHolder<List<OftenIllegalModel>>>() {

			@Override
			public void onResponse(JsonHolder<List<OftenIllegalModel>> response) {
				ALog.i(TAG, String.valueOf(response));
				// The dialog is dismissed before the null check, so it also closes when the server
				// returns no data.
				loadingDialog.dismiss();
				if (response != null && response.data != null) {
					if (false == isLongClick) {
						// With 45 entries, subList(0, 30) keeps indices 0 to 29; the result is a
						// view backed by response.data, not a copy.
						if (response.data.size() <= 30) {
							places = response.data;
						}else{
							places = response.data.subList(0, 30);
						}
						refreshMapRoadIcon();
					}else {
						isLongClick = false;
						// Long-press results are appended without the 30-entry cap, so places
						// grows with each long press until the next normal load replaces it.
						places.addAll(response.data);
						addLongClickNearUserOverItem();
					}
				} else {
					if (isVisible) {
						ToastFactory.toast(BranchListMapActivity.this, "该区域暂无违章多发点", "info");
					}
				}
			}
		};
	}
	
	private void initLongClickNearUserData(String lat,String lon) {
		Map<String, String> params = AHttpParams.getInstance();
		params.put("longitude", ""+lon);
		params.put("latitude",""+lat);
		// Must be set before initPlaces so the response lands in the append branch.
		isLongClick = true;
		initPlaces(params);
	}
	
	private void addLongClickNearUserOverItem() {
		if (isVisible) {
			if (AMapUtil.checkReady(this, aMap)) {
				Log.e(TAG, "-----------long press--------");
				// The map is rebuilt in order: pressed-point marker, own circle and icon from
				// stored options, then every accumulated place.
				aMap.clear();
				markers.clear();
				
				MarkerOptions longClickOptions = new MarkerOptions();
				longClickOptions.position(curLongClickPoint);
				longClickOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.long_press_center_annotation));
				aMap.addMarker(longClickOptions);
				mLocationCircle = aMap.addCircle(mLoctionCircleOptions);
				mLocationIconMark = aMap.addMarker(mLoctionIcon);
				
				MarkerOptions options;
				Marker curMarker;
				LatLng point;
				for (OftenIllegalModel road : places) {
					if (StringUtil.empty(road.latitude) || StringUtil.empty(road.longitude)) {
						continue;
					}
					// Coordinates are parsed the same way as in refreshMapRoadIcon, with the same
					// skip on missing values.
					point = new LatLng(Float.valueOf(road.latitude),Float.valueOf(road.longitude));
					options = new MarkerOptions();
					options.position(point);
					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_place_icon));
					curMarker = aMap.addMarker(options);
					markers.put(curMarker, road);
				}
			}
		}
	}
	
	/**
	 * Type codes 1 to 10 each map to a drawable; any other value, including 0, negatives and codes
	 * above 10, falls back to the no-parking icon, the same as code 1.
	 */
	public int getOftenIllegalStateIcon(int index){
		int rescoureIcon = R.drawable.no_parking_icon;
		if (1 == index) {
			rescoureIcon = R.drawable.no_parking_icon;
		}else if (2 == index) {
			rescoureIcon = R.drawable.no_height_speed_icon;
		}else if (3 == index) {
			rescoureIcon = R.drawable.no_red_drive_icon;
		}else if (4 == index) {
			rescoureIcon = R.drawable.no_direct_road_icon;
		}else if (5 == index) {
			rescoureIcon = R.drawable.no_tie_icon;
		}else if (6 == index) {
			rescoureIcon = R.drawable.no_auto_road_icon;
		}else if (7 == index) {
			rescoureIcon = R.drawable.no_wrong_road_icon;
		}else if (8 == index) {
			rescoureIcon = R.drawable.no_backwrad_icon;
		}else if (9 == index) {
			rescoureIcon = R.drawable.no_mobile_icon;
		}else if (10 == index) {
			rescoureIcon = R.drawable.no_other_icon;
		}
		return rescoureIcon;
	}
	
	@Override
	public void onMapClick(LatLng point) {
		// 隐藏气泡显示
		ViewUtils.setGone(true, placeInfoHolderLl);
	}
	
	@Override
	protected void onDestroy() {
		// Forwarding onDestroy, like onResume, onPause and onSaveInstanceState, keeps the MapView
		// in step with the activity lifecycle.
		mapView.onDestroy();// 清除资源
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down back event triggers exitActivity; the event still reaches super, so
		// default back handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * Model filled by Gson from the server response; the string coordinates are parsed only when
	 * markers are drawn, and id, userId and content are passed to the detail screen.
	 */
	class OftenIllegalModel {
		@Expose
		public String content;
		/**
		 * Selects the state icon through getOftenIllegalStateIcon.
		 */
		@Expose
		public int type;

		/**
		 * 多发地址
		 */
		@Expose
		public String address;
		/**
		 * 创建日期
		 */
		@Expose
		public String date;
		/**
		 * 多发经度
		 */
		@Expose
		public String longitude;
		/**
		 * 多发纬度
		 */
		@Expose
		public String latitude;
		/**
		 * 	多发地id
		 */
		@Expose
		public int id;
		/**
		 * 	用户id
		 */
		@Expose
		public int userId;
		/**
		 * 用户名
		 */
		@Expose
		public String userName;
	}
	
}
