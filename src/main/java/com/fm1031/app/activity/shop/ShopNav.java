/*
 * Shows a map with a driving route from the device's current location to a business. It also shows
 * the business address, an optional call button and a button that hands the destination to an
 * external map app. onCreate runs a fixed chain: it binds views, reads intent extras into fields,
 * sets up the map and route searcher, fills the UI, then sends an asynchronous drive route query.
 * The answer arrives in onDriveRouteSearched, which replaces everything on the map with the first
 * returned path. Destination coordinates come in two shapes depending on the from_map extra, and
 * later steps branch on that flag.
 */
package com.fm1031.app.activity.shop;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.widget.ToastFactory;

/**
 * Acts as its own listener for route results, map and marker events and button clicks; the bus,
 * walk, map-click and info-window callbacks have empty bodies.
 */
public class ShopNav extends FragmentActivity implements RouteSearch.OnRouteSearchListener, AMap.OnMarkerClickListener,
		AMap.OnMapClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, View.OnClickListener {

	private static final String TAG = "ShopNav";
	/** 路径查询成功 */
	public static final int ROUTE_SEARCH_RESULT = 0x7D2;
	/** 路径查询失败 */
	public static final int ROUTE_SEARCH_ERROR = 0x7D4;
	public AMap aMap;
	private TextView backBtn;
	private TextView rightNavBtn;
	private TextView titleTv;
	private Button startBtn;
	private Button phoneBtn;
	private TextView addressTv;
	private TextView distanceTv;

	// 我的postion
	private LatLonPoint startPoint;
	private CircleOptions mLoctionCircleOptions;//我的位置周围的圆圈选项
	private MarkerOptions mLoctionIcon;//我的位置图标选项
	private Marker mLoctionIconMark;		//我的位置标记
	private Circle mLoctionCircle;			//我的位置圆圈
	public CameraPosition mPostionCamera;	//地图相机位置
	private LatLng mLocation;
	private DriveRouteResult driveRouteResult;	//路径规划结果类
	private RouteSearch routeSearch;
	/**
	 * Passed as the drive mode of every route query; nothing in this class changes it from 0.
	 */
	private int drivingMode = 0;
	private String businessName;
	private String businessAdress;
	private String businessTel = "";
	private String businessLon;//到目的地的经度
	private String businessLat;//到目的地的纬度
	/**
	 * Holds the launching intent at first, then is replaced by the geo view intent when navigation
	 * starts.
	 */
	private Intent intent;

	private LatLonPoint endPoint;

	/**
	 * Set once from the from_map extra; selects which coordinate and contact fields are filled and
	 * used.
	 */
	private boolean dataFromMap = false;
	/**
	 * Degrees times 1000000, e.g. 30123456 means 30.123456; zero when the extra is absent.
	 */
	private int poiBusinessLon;//地图标点之后传来的经度
	private int poiBusinessLat;//地图标点之后传来的纬度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_nav_v);
		// Order matters: initData reads fields set by initBase, writes into views bound here, and
		// calls searchRouteResult, which needs the routeSearch and startPoint created in initUI.
		boundView();
		initBase();
		initUI();
		initData();
		initListen();

	}

	/**
	 * 绑定控件
	 */
	private void boundView() {
		backBtn = (TextView) findViewById(R.id.nav_left_btn);
		backBtn.setOnClickListener(this);
		rightNavBtn = (TextView) findViewById(R.id.nav_right_btn);
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		startBtn = (Button) findViewById(R.id.spn_start_btn);
		startBtn.setOnClickListener(this);
		phoneBtn = (Button) findViewById(R.id.spn_phone_btn);
		phoneBtn.setOnClickListener(this);
		addressTv = (TextView) findViewById(R.id.spn_address_tv);
		distanceTv = (TextView) findViewById(R.id.spn_distance_tv);
	}

	/**
	 * 初始化基本数据
	 */
	private void initBase() {
		// Registers this screen under TAG so BaseApp.exitActivity(TAG) can close it from the back
		// button and the back key.
		BaseApp.mApp.getAppManager().putActivity(TAG, ShopNav.this);
		intent = getIntent();
		dataFromMap = intent.getBooleanExtra("from_map", false);

		//经纬度的传法不同：地图传来的是乘以1000000的整数，另一种是原始经纬度字符串
		if(dataFromMap) {//从地图标点过来的
			businessName = intent.getStringExtra("Business_name");
			// A missing address falls back to a placeholder; a missing phone falls back to a
			// placeholder that initListen later checks to disable the call button.
			if (StringUtil.empty(intent.getStringExtra("Business_dress"))) {
				businessAdress = "暂无";
			} else {
				businessAdress = intent.getStringExtra("Business_dress");
			}

			if (StringUtil.empty(intent.getStringExtra("Business_tel"))) {
				businessTel = "暂无电话";
			} else {
				businessTel = intent.getStringExtra("Business_tel");
				// Only the first of several semicolon-separated numbers is kept, e.g. "123;456"
				// becomes "123".
				if (businessTel.contains(";")) {
					businessTel = businessTel.substring(0, businessTel.indexOf(";"));
                    Log.d(TAG, "含有分号不只一个电话号码" + businessTel.indexOf(";") + "----------" + businessTel);
                }

			}

			poiBusinessLat = intent.getIntExtra("Business_lat", 0);
			poiBusinessLon = intent.getIntExtra("Business_lon", 0);
		}
		else {
			// These keys are lower-case and the coordinates stay as strings; businessTel keeps its
			// empty default, and initData hides the phone button on this path.
			businessName = intent.getStringExtra("business_name");
			businessAdress = intent.getStringExtra("business_address");
			businessLon = intent.getStringExtra("business_lon");
			businessLat = intent.getStringExtra("business_lat");

		}

        Log.d(TAG, "得到的参数：" + businessName + "-------" + businessAdress + "----" + businessTel + "------" + poiBusinessLat + "----" + poiBusinessLon);

	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		// The null check keeps the map and route searcher from being created twice.
		if (aMap == null) {
            Log.e(TAG, "----------111--------");
			aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.spn_nav_map)).getMap();
			// setUpMap, which sets startPoint, runs only if AMapUtil.checkReady accepts the map;
			// the route searcher is created either way.
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
		}
	}

	/**
	 * 初始化地图（设置标点）
	 */
	private void setUpMap() {
        Log.e(TAG, "----------初始化地图-------");
		aMap.getUiSettings().setZoomControlsEnabled(false); //不显示放大缩小按钮
		aMap.getUiSettings().setRotateGesturesEnabled(false); //不可旋转

		// 得到当前用户位置
        Log.e(TAG, "|| ===" + LocationUtil.getLatitude(this) + " ||" + LocationUtil.getLongitude(this));
		// The same current coordinates feed both the route origin (services type) and the on-map
		// position (maps type).
		startPoint = new LatLonPoint(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
		mLocation = new LatLng(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
		refreshMyPostion();
	}

	/**
	 * 刷新当前并标点
     */
	private void refreshMyPostion() {
		// 当前地图相机
		mPostionCamera = new CameraPosition.Builder().target(mLocation).zoom(AMapUtil.getMapZoom(this, R.string.default_map_zoom))
				.bearing(0).tilt(0).build();
		// 地图设置
		mLoctionCircleOptions = new CircleOptions().center(mLocation).radius(500 * 1.0)
				.strokeColor(Color.rgb(109, 155, 220)).fillColor(Color.argb(50, 109, 155, 220)).strokeWidth(0.2f);
		// The icon is anchored at its centre so it sits exactly on the location, inside the 500
		// metre circle built above with a translucent fill of the stroke colour.
		mLoctionIcon = new MarkerOptions().anchor(0.5f, 0.5f).position(mLocation)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my));
		// 刷新我的postion
		if (AMapUtil.checkReady(this, aMap)) {
			// The camera moves over 1000 ms to the current location with no bearing or tilt.
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(mPostionCamera), 1000, null);
            //如果当前有位置圆圈或者位置标记则清除
			if (mLoctionCircle != null && mLoctionCircle.isVisible())
				mLoctionCircle.remove();
			// The previous circle and marker are removed before new ones are added, so repeated
			// refreshes leave one of each on the map.
			if (mLoctionIconMark != null && mLoctionIconMark.isVisible())
				mLoctionIconMark.remove();
			mLoctionCircle = aMap.addCircle(mLoctionCircleOptions);
			mLoctionIconMark = aMap.addMarker(mLoctionIcon);
		}
	}

	/**
	 * 初始化数据
     */
	private void initData() {
		titleTv.setText(businessName);
		rightNavBtn.setVisibility(View.GONE);
		// The layout's text serves as a format template, and its placeholder receives the business
		// address.
		String address = addressTv.getText().toString();
		address = String.format(address, businessAdress);
		addressTv.setText(address);
		phoneBtn.setText(businessTel);

		// The call button is shown only for map data, the only path that reads a phone number.
		if(dataFromMap) {
			phoneBtn.setVisibility(View.VISIBLE);
		}
		else {
			phoneBtn.setVisibility(View.GONE);
		}
        try {
            // Map data sets endPoint from the integer coordinates. Otherwise endPoint is set only when
            // both strings are non-empty. A bad number throws
            // NumberFormatException, which also skips the search.
            if (dataFromMap) {
                // Scaled integers are divided back to degrees, e.g. 30123456 becomes 30.123456.
                endPoint = new LatLonPoint(poiBusinessLat / 1000000.0, poiBusinessLon / 1000000.0);
            } else if (!StringUtil.emptyAll(businessLat) && !StringUtil.emptyAll(businessLon)) {
                //拿到当前经纬度，以及终点（目的地）的经纬度
                endPoint = new LatLonPoint(Double.parseDouble(businessLat), Double.parseDouble(businessLon));
            }
            searchRouteResult(startPoint, endPoint);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
	}

	/**
	 * 开始搜索路径规划方案
     */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// Queries a route from start to end with no waypoints, avoid areas or avoid roads; the
		// result is delivered later to onDriveRouteSearched.
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,
					null, ""); // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询

	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// A code of 0 is handled as success; any other code shows the network error toast.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
				driveRouteResult = result;
				// Only the first path is drawn, even when several are returned.
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				// Clearing also removes the location circle and marker from refreshMyPostion; the
				// overlay then draws the route between the result's start and target positions.
				aMap.clear();
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath,
						driveRouteResult.getStartPos(), driveRouteResult.getTargetPos());
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				// Moves the camera so the whole route fits on screen.
				drivingRouteOverlay.zoomToSpan();
			} else {
				ToastFactory.toast(this, "对不起，没有搜索到相关数据！", "error");
			}
		} else {
			ToastFactory.toast(this, R.string.net_error, "error");
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

	}

	private void initListen() {
		// The placeholder set in initBase marks a missing number and makes the button unclickable;
		// an empty businessTel is also stopped in onClick.
		if ("暂无电话".equals(businessTel)) {
            Log.d(TAG, "没有电话号码");
			phoneBtn.setClickable(false);
		} else {
			phoneBtn.setClickable(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			// Closes through the app's activity manager using the key registered in initBase.
			BaseApp.exitActivity(TAG);
		} else if (v == startBtn) {//跳转到第三方导航应用
            Log.d(TAG, "跳转到导航页面-------");

            try {
				String geo = null;

				// Builds a geo URI, e.g. lat 30.123456, lon 120.654321 and name Shop give
				// geo:0,0?q=30.123456,120.654321(Shop), which asks an installed map app to show
				// that point with the name as label.
				if(dataFromMap) {
                    //地图传来的经纬度是乘以1000000的整数，除以1000000还原为度
					String latitude = poiBusinessLat / 1000000.0 + "";
					String longitude = poiBusinessLon / 1000000.0 + "";
					geo = "geo:0,0?q=" + latitude + "," + longitude + "(" + businessName + ")";
				}
				else {
					geo = "geo:0,0?q=" + businessLat + "," + businessLon + "(" + businessName + ")";
				}
				intent = new Intent(Intent.ACTION_VIEW);
                Log.d(TAG, "geo is :" + geo);
				Uri uri = Uri.parse(geo);
				intent.setData(uri);
				startActivity(intent);
			} catch(ActivityNotFoundException e) {
				// Thrown by startActivity when no installed app handles the geo URI.
				ToastFactory.toast(this, "你没有安装地图类软件（百度地图，谷歌地图...)", "info", false);
			}

		} else if (v == phoneBtn) {
            if (StringUtil.empty(businessTel)) {
                return;
            }
            // Opens a dialer intent built by IntentFactory with the single kept number.
            Intent it = IntentFactory.getDialIntent(businessTel + "");
            startActivity(it);
        }

	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onInfoWindowClick(Marker mark) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Toggles the marker's info window on each click.
		if(marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
		else {
			marker.showInfoWindow();
		}
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key press goes through the same exit path as the back button before normal key
		// handling continues.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

}
