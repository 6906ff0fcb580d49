/*
 * Shows a road-condition map: it locates the user, marks their position with a marker and an
 * accuracy circle, and plots road reports fetched over HTTP as typed markers. Location answers
 * arrive through the app-wide location request as handler messages 200, 201 or 203. Message 201
 * re-centres the map, clears any search, loads nearby reports once after each resume and starts
 * reverse geocoding. When the camera stops, a zoom and distance test decides whether to fetch
 * reports for the visible rectangle; off-screen markers are dropped and new ones added, with the
 * markers map tying each drawn marker to its report for the click popup. A POI keyword search and
 * a promo banner fetched at creation complete the screen.
 */
package com.fm1031.app.activity.rout;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.telbefen.app.image.ImageHelper;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.road.Crossroad;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.activity.web.RoutDarenWeb;
import com.fm1031.app.activity.web.RoutSpeakerWeb;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.RoadModel;
import com.fm1031.app.model.RoutInfo;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 路况android
 * 
 */
public class Rout extends Activity implements AMap.OnMarkerClickListener,
		AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener,
		LocationSource, View.OnClickListener,PoiSearch.OnPoiSearchListener {

	public static final String TAG = "Rout";
	/**
	 * Tags the visible-area requests so getAreaRoadData can cancel any pending one before queuing
	 * the next; TAG tags the nearby-reports request.
	 */
	public static final String AREATAG = "areaRout";
	// ----控件
	/* 地图相关 */
	public AMap aMap;
	private MapView mapView;

	/* 上方控件 */
	private EditText searchEt;
	private TextView navRightTv;
	private ImageButton resetLoctionBtn;
	private ImageView RankingIv;

	/* Marker 气泡弹出信息相关 */
	private RelativeLayout uploaderInfoContainerRl;
	private TextView uploaderNameTv;
	private TextView uploaderTimeTv;
	private ImageView uploaderFaceIv;

	/* 底部菜单 */
	private Button voiceNavBtn;

	/* 底部气泡 */
	public static LinearLayout roadMsgHolderLl;
	private TextView rvPopNameTv;

	// 运营的气泡
	private LinearLayout infoLl;
	private ImageView deleteSpeaker;

	/**
	 * 右上搜索框
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private PoiResult poiResult; // poi返回的结果
	private PoiOverlay poiOverlay;// poi图层

	// -------变量

	/* API */
	private GeocodeSearch geocoderSearch; // 地理编码搜索接口

	/* 定位相关 */
	private Marker locationMarker; // 选择的点
	private Circle locationCircle;

	private LocationSource.OnLocationChangedListener mListener;

	/**
	 * Last own position placed by refreshMyLocation; onCameraChangeFinish compares the camera
	 * target against it to decide whether to show the re-locate button.
	 */
	private LatLng mLoction;

	/* 路况标签 */
	public static LinkedList<RoadModel> roads = new LinkedList<RoadModel>();
	/**
	 * Holds whichever of the two report requests was queued last; both requests reuse this field.
	 */
	private NewGsonRequest<JsonHolder<LinkedList<RoadModel>>> getDataResponse;
	/* 将当前路况以语音播放评论存储 */
	private RoadModel cRoadModel;

	/**
	 * Filled on a background thread by initMapIconRes and read by getRoadStateResIconId when
	 * markers are created.
	 */
	private BitmapDescriptor croResIcon, slowResIcon, goodResIcon,
			exposeResIcon;

	public Projection projection;
	public CameraPosition mPostionCamera;
	private CameraPosition lastCameraPosition;

	private LoadingDialog progressDialog;

	/* 标注点容器 */
	private HashMap<Marker, RoadModel> markers = new HashMap<Marker, RoadModel>();

	/* 上报位置相关 */
	private boolean isUploadLocation = false;
	/**
	 * Reset to true on every resume so that only the first 201 location message after it loads
	 * nearby reports.
	 */
	private boolean isFirstLocation = true;
	/**
	 * Set by the re-locate button and cleared after a successful reverse geocode.
	 */
	private boolean isManualLocationRequest = true;
	/* 当前页面是否处于激活/可见状态 */
	private boolean isVisible = true;

	/**
	 * Screen pixel corners, e.g. a 1080x1920 screen gives lbPoint (0,1920) and rtPoint (1080,0);
	 * initDoubleLocation turns them into map coordinates.
	 */
	private Point lbPoint, rtPoint; // 左下-右上坐标系
	private LatLng lbLocation, rtLocation; // 左下-右上经纬度坐标

	/**
	 * Handler message codes; the location codes 200, 201 and 203 are used as bare literals.
	 */
	public static final int INIT_PLAY_DATA = 100;

	public static final int ROUT_INFO = 400;

	/*
	 * 广告牌
	 */
	private String routInfo_id;

	/**
	 * Filled by the banner response; its id is compared with the id stored when the user dismissed
	 * or opened the banner.
	 */
	private RoutInfo routInfo = new RoutInfo();

	public NewGsonRequest<?> getDataResponses;

	// ========= 监听类实例化
	/* 图片异步加载相关 */
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
			.getInstance(1);
	private MobileUser mobileUser = MobileUser.getInstance();

	// 语音播放新HTTP 获取评论信息
	private NewGsonRequest<JsonHolder<LinkedList<RoadModel>>> getVoiceRoadDataResponse;

	/**
	 * Replaces the contents of roads in place rather than the reference when the list exists, then
	 * redraws through handler.post so the map is touched on the main thread; redraw errors are
	 * only printed.
	 */
	private Response.Listener<JsonHolder<LinkedList<RoadModel>>> refreshCurRoadSuccessListener = new Response.Listener<JsonHolder<LinkedList<RoadModel>>>() {
		@Override
		public void onResponse(JsonHolder<LinkedList<RoadModel>> response) {
			if (response.data != null && response.state == 200
					&& response.data != null && isVisible) {
				if (roads == null) {
					roads = response.data;
				} else {
					roads.clear();
					roads.addAll(response.data);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							refreshMapRoadIcon();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	};
	/**
	 * Acts only on a non-empty response: off-screen markers are removed first, using the corners
	 * computed when the request was sent, so markers still on screen stay and only new reports are
	 * added.
	 */
	private Response.Listener<JsonHolder<LinkedList<RoadModel>>> getAreaRoadSuccessListener = new Response.Listener<JsonHolder<LinkedList<RoadModel>>>() {
		@Override
		public void onResponse(JsonHolder<LinkedList<RoadModel>> response) {
			if (response.data != null && response.state == 200
					&& response.data != null && isVisible) {
				if (response.data.size() > 0) {
					removeOutPoint();
					addPoint(response.data);
					Log.i(TAG, response.data.get(0).content);
				}
			}
		}
	};

	/**
	 * Created during field initialisation, so it runs on the thread that built the activity;
	 * location results and the banner title reach the UI through it.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_PLAY_DATA:
				setPlayData();
				break;
			// Sent by startLoction from initBase and activate; the map is re-centred only while
			// the search box is empty, so search results stay in view.
			case 200:
				// 请求开启定位，直接启动定位
				Log.i(TAG, "定位成功 刷新------------位置");
				if(TextUtils.isEmpty(searchEt.getText())) {
					// 如果当前有搜索则不显示
					refreshMyLocation();
				}
				break;
			// Sent for onResume and the re-locate button; dismisses the locating dialog and drops
			// search results before re-centring.
			case 201:
				// 不请求定位，手动刷新方式，关闭提示，位置更新
				Log.i(TAG, "定位成功 刷新------------位置");
				if (progressDialog != null)
					progressDialog.dismiss();
				removeSearchContent();
				refreshMyLocation();
				if (isFirstLocation) {
					refreshCurRoadData();
					isFirstLocation = false;
				}
				startGeocode();
				break;
			// The failure toast appears only when the locating dialog is showing, i.e. for a
			// request the user started.
			case 203:
				// 定位失败
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					ToastFactory.toast(Rout.this, "定位失败", "error");
				}
				break;
			// Posted by the banner response so the title is set on the main thread; a blank title
			// leaves the text as it was.
			case ROUT_INFO:

				if (!StringUtil.emptyAll(routInfo.title)) {
					rvPopNameTv.setText(routInfo.title);
				}
				break;
			default:
				break;
			}
		}
	}; // handler to deal with some location and dataLoad

	/**
	 * setContentView must precede initUI and initBase, since both look up views; initListen calls
	 * mapView.onCreate, so initMap inside initBase must have found the map view first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configMap();
		setContentView(R.layout.rout_v);
		initUI(); // 初始化UI
		initBase();
		initListen(savedInstanceState); // 初始化监听
		initData(); // 初始化基本数据
		// Analytics debug mode and the update check run only in non-debug builds.
		if (!BaseApp.DEBUG) {
			MobclickAgent.setDebugMode(false);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this.getParent());
		}
	}

	public void configMap() {

	}

	/**
	 * 注册Activity、加载图标资源、启动定位并初始化地图
	 */
	private void initBase() {
		// Registers this activity with the app manager under its simple class name.
		BaseApp.mApp.getAppManager().putActivity(
				this.getClass().getSimpleName(), this);
		initMapIconRes();
		startLoction();
		initMap(); // 初始化地图显示
	}

	private void initUI() {
		searchEt = (EditText) findViewById(R.id.search_et);
		navRightTv = (TextView) findViewById(R.id.nav_right_tv);
		navRightTv.setOnClickListener(this);

		// 重新定位
		resetLoctionBtn = (ImageButton) findViewById(R.id.rout_reset_location_btn);
		resetLoctionBtn.setOnClickListener(this);

		uploaderInfoContainerRl = (RelativeLayout) findViewById(R.id.rv_media_tag_ll);
		uploaderInfoContainerRl.setOnClickListener(this);
		uploaderNameTv = (TextView) findViewById(R.id.rv_media_name_etv);
		uploaderTimeTv = (TextView) findViewById(R.id.rv_media_time_tv);
		uploaderFaceIv = (ImageView) findViewById(R.id.rv_media_face_iv);

		// 语音导航
		voiceNavBtn = (Button) findViewById(R.id.voice_nav_btn);
		voiceNavBtn.setOnClickListener(this);

		// 底部气泡相关
		roadMsgHolderLl = (LinearLayout) findViewById(R.id.rv_pop_holder_ll);
		rvPopNameTv = (TextView) findViewById(R.id.rv_pop_name_tv);
		infoLl = (LinearLayout) findViewById(R.id.info_ll);
		infoLl.setOnClickListener(this);
		
		deleteSpeaker = (ImageView) findViewById(R.id.delete_rout);
		deleteSpeaker.setOnClickListener(this);

		// 排行榜
		RankingIv = (ImageView) findViewById(R.id.rout_ranking_iv);
		RankingIv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		isFirstLocation = true;
		MobclickAgent.onResume(this); // umeng
		/* 地图相关 */
		mapView.onResume();

		// Redraws the own-position marker at once unless a search is showing, then asks for a
		// fresh location answered with code 201.
		if(TextUtils.isEmpty(searchEt.getText())) {
			// 如果当前有搜索则不显示
			refreshMyLocation();
		}
		BaseApp.mApp.quickRequestLocation(handler,
				201); // 定位

	}

	/**
	 * 初始化信息
	 */
	private void initData() {

		progressDialog = new LoadingDialog(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initDoublePoint();
		loadMap();
		initInfo();
	}

	/**
	 * Starts a background offline-map download for the configured city only on Wi-Fi, only if the
	 * user has not deleted the default map, and only when that city is neither downloaded nor
	 * downloading; AMap errors are printed and ignored.
	 */
	private void loadMap() {
		Log.e(TAG, "---loadMap--");
		boolean defaultMapDeleted = BaseApp.mApp.kv.getBoolean(
				"defaultMapDeleted", false);
		// 如果缺省地图被删除，则不下载
		if (!defaultMapDeleted && NetUtil.isConnected(this)) {
			if (NetUtil.checkIsWifiActive(this)) {
				// 启动后台下载任务
				OfflineMapManager manger = OfflineMapHelper.getInstance()
						.getOfflineMapManager();
				try {
					final String cityName = getString(R.string.city_name);
					List<OfflineMapCity> childs = manger
							.getDownloadOfflineMapCityList();
					List<OfflineMapCity> loadingCitys = manger
							.getDownloadingCityList();
					boolean isLoaded = false;

					for (OfflineMapCity offlineMapCity : childs) {
						if (offlineMapCity.getCity().equals(cityName)) {
							isLoaded = true;
							break;
						}
					}
					Log.e(TAG, "---isLoaded-aaa-:" + isLoaded);
					if (!isLoaded) {
						for (OfflineMapCity offlineMapCity : loadingCitys) {
							if (offlineMapCity.getCity().equals(cityName)) {
								isLoaded = true;
								break;
							}
						}
					}

					Log.e(TAG, "---isLoaded-bbb-:" + isLoaded);
					if (!isLoaded) {
						manger.downloadByCityName(getString(R.string.city_name));
					}
				} catch (AMapException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 初始化左下、右上屏幕坐标 用于可视区域计算
	 */
	private void initDoublePoint() {
		int x = ScreenUtil.getScreenWidth(this);
		int y = ScreenUtil.getScreenHeight(this);
		// Bottom-left and top-right corners; with rotation gestures off and bearing 0 these map to
		// the south-west and north-east corners of the visible area.
		lbPoint = new Point(0, y);
		rtPoint = new Point(x, 0);
	}

	/**
	 * 重新显示地图路况覆盖物
	 * 
	 * @throws Exception
	 */
	private void refreshMapRoadIcon() throws Exception {

		// Full redraw: all markers are removed and one is added per report; an empty list or an
		// unready map leaves the existing markers untouched.
		if (roads.size() > 0 && AMapUtil.checkReady(this, aMap)) {
			for (Marker marker : markers.keySet()) {
				marker.remove();
			}
			markers.clear();
			for (RoadModel road : roads) {
				try {
					// Coordinates are parsed as Float, keeping about seven significant digits; a
					// report whose coordinates fail to parse is skipped without stopping the loop.
					LatLng point = new LatLng(Float.valueOf(road.latitude),
							Float.valueOf(road.longitude));
					MarkerOptions options = new MarkerOptions();
					options.position(point);

					options.icon(getRoadStateResIconId(road.type));
					Marker curMarker = aMap.addMarker(options);
					markers.put(curMarker, road);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 初始化地图图标资源
	 */
	private void initMapIconRes() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				croResIcon = BitmapDescriptorFactory
						.fromResource(R.drawable.road_crowd);
				slowResIcon = BitmapDescriptorFactory
						.fromResource(R.drawable.rout_slow);
				goodResIcon = BitmapDescriptorFactory
						.fromResource(R.drawable.rout_ok);
				exposeResIcon = BitmapDescriptorFactory
						.fromResource(R.drawable.road_expose);
			}
		}).start();
	}

	/**
	 * Report type 1 maps to the crowded icon, 2 to slow, 3 to clear and 4 to exposure; any other
	 * value falls back to the crowded icon.
	 */
	private BitmapDescriptor getRoadStateResIconId(int type) {
		BitmapDescriptor iconResourceId;
		switch (type) {
		case 1:
			iconResourceId = croResIcon;
			break;
		case 2:
			iconResourceId = slowResIcon;
			break;
		case 3:
			iconResourceId = goodResIcon;
			break;
		case 4:
			iconResourceId = exposeResIcon;
			break;
		default:
			iconResourceId = croResIcon;
			break;
		}
		return iconResourceId;
	}

	/**
	 * 重新加载并显示本地路况信息
	 */
	private void refreshCurRoadData() {

		// Sends the current position as longitude and latitude with method code 1 and no caching;
		// no error listener is given, so failures are silent.
		if (NetUtil.isConnected(this, null)) {

			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("longitude", "" + LocationUtil.getLongitude(this));
			params.put("latitude", "" + LocationUtil.getLatitude(this));

			Log.e(TAG, "获取路况参数: " + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<LinkedList<RoadModel>>>(
					1,
					"http://api.roadapp.example:81/v33/RoadCondition/lists",
					new TypeToken<JsonHolder<LinkedList<RoadModel>>>() {
					}, refreshCurRoadSuccessListener, null, params);
			getDataResponse.setTag(TAG);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	/**
	 * 初始化可缩放两点坐标，用来判断上下左右边界
	 */
	private void initDoubleLocation() {
		// Converts the screen corners to map coordinates through the projection set in setUpMap,
		// so this needs the map to be set up first.
		lbLocation = projection.fromScreenLocation(lbPoint);
		rtLocation = projection.fromScreenLocation(rtPoint);
	}

	/**
	 * 获取当前屏幕范围内数据
	 */
	private void getAreaRoadData() {

		// Sends the two visible corners; cancelAll(AREATAG) before add makes only the latest area
		// query deliver a response.
		Log.i(TAG, "-----getAreaRoadData------");
		if (lbPoint == null || rtPoint == null) {
			initDoublePoint();
		}
		initDoubleLocation();
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("longitude1", "" + lbLocation.longitude);
			params.put("latitude1", "" + lbLocation.latitude);
			params.put("longitude2", "" + rtLocation.longitude);
			params.put("latitude2", "" + rtLocation.latitude);

			Log.e(TAG, "获取路况参数: " + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<LinkedList<RoadModel>>>(
					1,
					"http://api.roadapp.example:81/v33/RoadCondition/listsSquare",
					new TypeToken<JsonHolder<LinkedList<RoadModel>>>() {
					}, getAreaRoadSuccessListener, null, params);
			getDataResponse.setTag(AREATAG);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().cancelAll(AREATAG);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	/**
	 * 移除超出当前屏幕范围
	 */
	private void removeOutPoint() {
		Log.i(TAG, "------removeOutPoint------");
		Set<Marker> keys = markers.keySet();
		List<Marker> delMarkers = new ArrayList<Marker>();
		Iterator<Marker> iterMark = keys.iterator();
		while (iterMark.hasNext()) {
			Marker marker = iterMark.next();
			RoadModel rm = markers.get(marker);
			try {
				// A report is kept only strictly inside the visible rectangle; one lying exactly
				// on an edge is removed, as is any report whose coordinates fail to parse.
				if (Double.parseDouble(rm.latitude) <= lbLocation.latitude
						|| Double.parseDouble(rm.latitude) >= rtLocation.latitude
						|| Double.parseDouble(rm.longitude) <= lbLocation.longitude
						|| Double.parseDouble(rm.longitude) >= rtLocation.longitude) {
					delMarkers.add(marker);
				}
			} catch (Exception e) {
				// 捕获异常 则都去除路况点
				Log.e(TAG, "-----------catch-----------");
				delMarkers.add(marker);
			}
		}
		// Removal is done after the scan so the key set is not changed while it is being iterated.
		for (Marker delM : delMarkers) {
			markers.remove(delM);
			delM.remove();
		}
		delMarkers.clear();
	}

	/**
	 * 添加路况点
	 * 
	 * @param data
	 *            待添加数据
	 */
	private void addPoint(LinkedList<RoadModel> data) {
		Log.i(TAG, "------addPoint------");
		Iterator<RoadModel> iterdata = data.iterator();
		while (iterdata.hasNext()) {
			RoadModel road = iterdata.next();
			// containsValue scans the whole map for each report, so the cost grows with drawn
			// markers times new reports.
			if (!markers.containsValue(road)) {
				try {
					LatLng point = new LatLng(Float
							.valueOf(road.latitude).floatValue(),
							Float.valueOf(road.longitude).floatValue());
					MarkerOptions options = new MarkerOptions();
					options.position(point);
					options.icon(getRoadStateResIconId(road.type));
					Marker curMarker = aMap.addMarker(options);
					markers.put(curMarker, road);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Marks the screen invisible so late report responses are ignored, and stops location updates
	 * before pausing the map.
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
		Log.e(TAG, " road ------------------------- pause");
		isVisible = false;
		// 移除位置更新
		BaseApp.mApp.parseLocation(); // 关闭定位
		mapView.onPause();
	}



	/**
	 * 刷新地图位置
	 */
	private void refreshMyLocation() {
		// Recomputes the visible corners, then moves the own-position marker and circle to the
		// stored location.
		initDoubleLocation();
		mLoction = new LatLng(LocationUtil.getLatitude(this),
				LocationUtil.getLongitude(this));
		Log.i(TAG, "位置出了屏幕");
		Location amapLocation = BaseApp.mApp.getLastLocation();
		// First call creates the marker and a 50 m circle; later calls move them and set the
		// radius to the last fix's accuracy in metres, or 50 when none is known.
		if (locationMarker == null) {
			MarkerOptions options = new MarkerOptions();
			options.position(mLoction);
			options.anchor(0.5f, 0.5f);
			options.setFlat(true);
			options.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_my));
			locationMarker = aMap.addMarker(options);

			CircleOptions cOptions = new CircleOptions();
			cOptions.center(mLoction);
			cOptions.fillColor(0x550090ff);
			cOptions.radius(50);
			cOptions.strokeColor(0xff0090ff); // 设置间隔线的颜色
			cOptions.strokeWidth(2);

			locationCircle = aMap.addCircle(cOptions);
		} else {
			locationMarker.setPosition(mLoction);
			locationCircle.setCenter(mLoction);
			if (amapLocation != null && amapLocation.hasAccuracy()) {
				locationCircle.setRadius(amapLocation.getAccuracy());
			} else {
				locationCircle.setRadius(50);
			}
		}

		// Animates to the user at the configured default zoom with bearing and tilt 0, keeping the
		// corner-to-direction mapping used by removeOutPoint.
		mPostionCamera = new CameraPosition.Builder()
				.target(mLoction)
				.zoom(AMapUtil.getMapZoom(this,
						R.string.default_map_zoom))
				.bearing(0).tilt(0).build();
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(mPostionCamera), new AMap.CancelableCallback() {

			@Override
			public void onFinish() {
			}


			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		// Runs once; listeners, initial zoom and projection are set only if AMapUtil reports the
		// map ready.
		if (aMap == null) {
			mapView = (MapView) findViewById(R.id.mqc_comment_map);
			aMap = mapView.getMap();
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
		}
	}

	/**
	 * 设置地图
	 */
	private void setUpMap() {
		Log.e(TAG, "----------初始化地图-------");
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setLocationSource(this);
		// Starts at zoom 15, above the level 13 below which area reports are not loaded.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		projection = aMap.getProjection();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by comparing the clicked view against each stored view.
		if (v == uploaderInfoContainerRl) {
			uploaderInfoContainerRl.setVisibility(View.GONE);
		} else if (v == resetLoctionBtn) {
			Log.d(TAG, "------------手动重新定位开始-----------------");
			// Shows the locating dialog, which the 201 or 203 handler case dismisses, then
			// requests a location answered with code 201.
			isManualLocationRequest = true;
			requestLocationWithDialog();
			BaseApp.mApp.quickRequestLocation(handler,
					201);
		} else if (v == voiceNavBtn) {
			// Navigation needs a logged-in user and GPS: with the stored nodialog flag it opens
			// RoadConditionActivity directly, otherwise RoutGuide; with GPS off it shows a toast
			// and opens the location settings.
			if (UserUtil.isUserLogin(this)) {
				// 首先判断GPS是否开启
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					// 如果没有开启导航无弹框则跳转到携带默认行为参数的RoutGuide
					boolean noDialog = BaseApp.mApp.kv.getBoolean("nodialog",
							false);
					if (noDialog) {
						toRoutNavigation();
					} else {
						Intent intent = new Intent(this, RoutGuide.class);
						startActivity(intent);
					}
				} else {
					ToastFactory.toast(getApplicationContext(), "请开启GPS导航",
							"info"); // 未打开位置开关，可能导致定位失败或定位不准，请前往设置
					Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
					startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面
				}
			}
		} else if (v == navRightTv) {
			// The same button adds a report when the search box is empty and runs a POI search
			// otherwise; the text watcher in initListen switches its label.
			if (TextUtils.isEmpty(searchEt.getText())) {
				Intent intent = new Intent(this, AddRoad.class);
				startActivity(intent);
			} else {
				search(searchEt.getText().toString());
			}
		} else if (v == infoLl) {
			// Stores the banner id as seen, so initInfo keeps the banner hidden while the server
			// returns the same id, then opens the banner page with share data.
			BaseApp.mApp.kv.put("routInfo_id", routInfo.id);
			BaseApp.mApp.kv.commit();
			infoLl.setVisibility(View.GONE);
			Intent intent = new Intent(this, RoutSpeakerWeb.class);
			intent.putExtra("cur_url", "" + routInfo.url);

			// 分享图片
			ShareModel shareInfo = new ShareModel();
			shareInfo.dialogTitle = getString(R.string.dialogTitle);
			if (routInfo != null) {
				// 文本分享内容
				shareInfo.content = routInfo.title;

				// The share link is the banner URL with the banner id and the user id appended,
				// using uid 0 when no user is logged in.
				HashMap<String, String> shareParams = AHttpParams.getInstance();
				shareParams.put("id", "" + routInfo.id);
				UserUtil.initUser();
				if (UserUtil.isUserLogin())
					shareParams.put("uid", "" + mobileUser.id);
				else
					shareParams.put("uid", "0");
				// 分享连接
				shareInfo.url = UrlProduce.getUrl(routInfo.url, shareParams);
				// 纯文本分享
				shareInfo.shareStr = shareInfo.content + shareInfo.url;
				// 连接分享
				shareInfo.title = routInfo.title;
				// 分享图片url
				shareInfo.imgUrl = "http://media.roadapp.example/get.php?id="
						+ routInfo.pic;
				shareInfo.type = ShareHelper.ShareType.SHARE_URL;
				intent.putExtra("shareModel", shareInfo);
			}
			startActivity(intent);
		} else if (v == deleteSpeaker) {
			// Dismisses the banner the same way as opening it, without leaving the screen.
			BaseApp.mApp.kv.put("routInfo_id", routInfo.id);
			BaseApp.mApp.kv.commit();
			infoLl.setVisibility(View.GONE);

		} else if (v == RankingIv) {
			Intent intent = new Intent();
			intent.setClass(this, RoutDarenWeb.class);
			startActivity(intent);
		}
	}
    protected void toRoutNavigation() {
        Intent intent = new Intent(this, RoadConditionActivity.class);
        startActivity(intent);
    }




	/**
	 * 带弹窗的请求定位
	 */
	public void requestLocationWithDialog() {
		progressDialog.setLoadText("正在定位");
		progressDialog.show();
	}

	/**
	 * 懒加载 初始化监听
	 * 
	 * @param savedInstanceState
	 */
	public void initListen(Bundle savedInstanceState) {
		Log.e(TAG, "--------initListen--------");
		/* 地图初始化 */
		mapView.onCreate(savedInstanceState);
		/* 地理编码初始化 */
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		// Only afterTextChanged acts: an empty box shows the plus label, any text shows the search
		// label.
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtil.empty(s.toString())) {
					navRightTv.setText(R.string.ic_plus);
				} else {
					navRightTv.setText(R.string.ic_search);
				}
			}
		});
	}

	/**
	 * 设置上传者信息，开启头像点击监听
	 */
	private void setPlayData() {
		// 设置当前评论创建者信息
		uploaderNameTv.setText("" + cRoadModel.userName);
		uploaderTimeTv.setText("" + cRoadModel.time);
		// Sex "1" selects the male drawable; any other value, including null, selects the female
		// one.
		if ("1".equals(cRoadModel.sex))
			uploaderNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.comment_male, 0);
		else
			uploaderNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.comment_femal, 0);
		// 设置当前评论创建者头像
		if (!StringUtil.empty(cRoadModel.avatar)) {
			imageLoader.displayImage(
					ImageHelper.getThumbImageUrl(cRoadModel.avatar),
					uploaderFaceIv, carLogoOptions, animateFirstListener);
		} else {
			uploaderFaceIv.setImageResource(R.drawable.default_car);
		}
		// The avatar opens the uploader's profile only when add_user is not blank; a non-numeric
		// add_user makes Integer.valueOf throw.
		uploaderFaceIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtil.emptyAll(cRoadModel.add_user)) {
					Intent it = new Intent(Rout.this, CarFriendDetail.class);
					it.putExtra("car_friend_id",
							Integer.valueOf(cRoadModel.add_user));
					startActivity(it);
				}
			}
		});
	}

	/**
	 * 引导打开GPS设置
	 */
	private void setGps() {
		// Falls back to the general settings screen when the location settings activity is not
		// found; a second failure is ignored.
		Intent intent = new Intent();
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			intent.setAction("android.settings.SETTINGS");
			try {
				startActivity(intent);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 判断GPS是否打开
	 * 
	 * @return
	 */
	private boolean checkGPS() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		}
		return false;
	}

	/*
	 * 监听Marker 方法实现
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only report markers are keys in the markers map, so clicks on the own-position marker or
		// POI markers fill no popup.
		RoadModel curRoad = markers.get(marker);
		if (curRoad != null) {
			uploaderInfoContainerRl.setVisibility(View.GONE);

			ViewUtils.setGone(false, roadMsgHolderLl);
			final EmotionTextView msgContent = (EmotionTextView) roadMsgHolderLl
					.findViewById(R.id.rv_pop_content_ll);
			msgContent.setText("" + curRoad.content);
			TextView nameTv = (TextView) roadMsgHolderLl
					.findViewById(R.id.rv_pop_name_ll);
			nameTv.setText("上报者：" + curRoad.userName);
			TextView timeTv = (TextView) roadMsgHolderLl
					.findViewById(R.id.rv_pop_time_ll);
			timeTv.setText("" + curRoad.time);
			LinearLayout sayBtn = (LinearLayout) roadMsgHolderLl
					.findViewById(R.id.rv_say_cv_ll);
			ImageView sayIconIv = (ImageView) roadMsgHolderLl
					.findViewById(R.id.rv_say_icon_iv);

			// Chat is offered only for reports allowed by isCurRoadCanChat; the button then opens
			// the uploader's profile by userId.
			if (isCurRoadCanChat(curRoad)) {
				// 显示可聊天按钮
				sayIconIv.setBackgroundResource(R.drawable.road_pop_hi);
				final RoadModel thisRoad = curRoad;
				sayBtn.setClickable(true);
				sayBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 打开Activity
						Intent it = new Intent(Rout.this,
								CarFriendDetail.class);
						it.putExtra("car_friend_id", thisRoad.userId);
						startActivity(it);
					}
				});
			} else {
				// 无聊天功能
				sayIconIv.setBackgroundResource(R.drawable.road_pop_car);
				// The button stays clickable but its listener is cleared, so a tap does nothing.
				sayBtn.setClickable(true);
				sayBtn.setOnClickListener(null);
			}
		}
		// Returning false lets AMap still apply its default marker-click behaviour.
		return false;
	}

	/**
	 * 判断当前路况是否可与评论者进行对话
	 * 
	 * @return
	 */
	private boolean isCurRoadCanChat(RoadModel mRoad) {
		// Requires a logged-in user, a non-zero uploader id and an uploader name different from
		// the fixed anonymous-user literal.
		return UserUtil.isUserLogin() && mRoad.userId != 0
				&& !"匿名用户".equals(mRoad.userName);
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// Any tap on the map hides the report popup.
		ViewUtils.setGone(true, roadMsgHolderLl);
	}

	/**
	 * 逆地理编码搜索
	 */
	public void startGeocode() {
		// Reverse-geocodes the current position within a 200 m radius in AMap coordinates; the
		// answer arrives in onRegeocodeSearched.
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this),
				LocationUtil.getLongitude(this));
		Log.i(TAG, "-----startGeocode-----(" + latLonPoint.getLatitude() + ","
				+ latLonPoint.getLongitude() + ")");
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 启动高德定位服务
	 */
	private void startLoction() {
		// Code 200 means the answer only re-centres the map, without the extra work done for 201.
		BaseApp.mApp.quickRequestLocation(handler,
				200);
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		// Stops location updates and destroys the map view before the base class tears down the
		// activity.
		BaseApp.mApp.parseLocation();
		mapView.onDestroy();

		super.onDestroy();
	}

	/**
	 * 兴趣点搜索
	 * 
	 * @param keyWord
	 */
	private void search(String keyWord) {
		// removeSearchContent also empties the search box; the keyword has already been passed in,
		// so the search still runs.
		if (query != null) {
			removeSearchContent();
		}
		int currentPage = 0;// 当前页面，从0开始计数
		// Asks for the first page of up to 10 results, with no type filter, limited to a fixed
		// city name.
		query = new PoiSearch.Query(keyWord, "", "石家庄市"); // 第一个参数表示搜索字符串，
																// 第二个参数表示poi搜索类型
																// 第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
		progressDialog.setLoadText("正在搜索");
		progressDialog.show();
	}

	/**
	 * Also called from the 201 handler case, so a manual relocation drops the search text, query
	 * and result overlay.
	 */
	protected void removeSearchContent() {
		searchEt.setText("");
		query = null;
		poiResult = null;
		if (poiOverlay != null)
			poiOverlay.removeFromMap();
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		Log.i(TAG, "------onPoiSearched------");
		// rCode 0 means success; any other code or an empty result only dismisses the dialog.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Results whose query differs from the current one belong to an earlier search and
				// are skipped, since each search replaces query.
				if (result.getQuery().equals(query)) { // 是否是同一条
					poiResult = result;
					int pages = poiResult.getPageCount();// 得到总页数
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					progressDialog.dismiss();
					if (poiItems != null && poiItems.size() > 0) {
						// A new overlay replaces the field, is drawn, and zoomToSpan fits the
						// camera to all returned points.
						poiOverlay = new PoiOverlay(aMap, poiItems);
						poiOverlay.removeFromMap();
						poiOverlay.addToMap();
						poiOverlay.zoomToSpan();

					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {

					}
				}
			} else {
				progressDialog.dismiss();
			}
		} else {
			progressDialog.dismiss();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only the first crossroad is used: roads A and B give "A和B路口"; with no crossroad the text
		// stays empty and no suffix is added.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				StringBuilder sb = new StringBuilder();
				try {
					RegeocodeAddress regeocodeAddress = result
							.getRegeocodeAddress();
					if (regeocodeAddress.getCrossroads().size() > 0) {
						for (Crossroad corss : result.getRegeocodeAddress()
								.getCrossroads()) {
							sb.append(corss.getFirstRoadName()).append("和")
									.append(corss.getSecondRoadName());
							break;
						}
					}
					if (sb.length() > 1) {
						sb.append("路口");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Opens AddRoad with the crossroad text prefilled when one was found, then clears
				// the flag so only one screen opens.
				if (isUploadLocation) {
					Intent intent = new Intent(this, AddRoad.class);
					if (!StringUtil.emptyAll(sb.toString())) {
						intent.putExtra("ready_content", sb.toString());
					}
					startActivity(intent);
					isUploadLocation = false;
				}
				if (isManualLocationRequest) {
					isManualLocationRequest = false;
				}

			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
		Log.e(TAG, "-------change-------");
	}

	/**
	 * 屏幕移动结束
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		Log.e(TAG, "-------change-------ok----------");
		if (lastCameraPosition != null
				&& isCurZoomLevelLoadData(cameraPosition)
				&& (isCurZoomLevelFit(cameraPosition)
						|| isMoveDistanceFit(cameraPosition))) {
			getAreaRoadData();
			Log.e(TAG, "----------load more----------");
			// The reference position changes only when data loads, so several small moves add up
			// until one of the tests passes.
			lastCameraPosition = cameraPosition;
		} else {
			Log.e(TAG, "----------不需要加载------");
		}
		if (lastCameraPosition == null && cameraPosition != null) {
			lastCameraPosition = cameraPosition;
		}
		
		//刷新重定位icon显示隐藏       
		if (Math.abs(cameraPosition.target.latitude - mLoction.latitude) > 0.000005
				|| Math.abs(cameraPosition.target.longitude - mLoction.longitude) > 0.000005) {
                resetLoctionBtn.setVisibility(View.VISIBLE);
		        }

	}

	/**
	 * 判断当前缩放等级是否合适，如果合适，加载数据
	 * 
	 * @param cameraPosition
	 * @return
	 */
	private boolean isCurZoomLevelLoadData(CameraPosition cameraPosition) {
		boolean loadable = false;
		Log.e(TAG, "-------前提缩放级别是否合适------缩放级别:"
				+ cameraPosition.zoom);
		// Below zoom 13 a toast asks the user to zoom in and nothing loads; this check runs on
		// every camera stop once a last position exists.
		if (cameraPosition != null && cameraPosition.zoom < 13) {
			Toast.makeText(this, "地图范围过大，请放大后查看", Toast.LENGTH_SHORT).show();
		} else {
			loadable = true;
		}
		return loadable;
	}

	/**
	 * 判断当前缩放等级是否合适
	 * 
	 * @param cameraPosition
	 * @return
	 */
	private boolean isCurZoomLevelFit(CameraPosition cameraPosition) {
		Log.e(TAG, "-------缩放级别是否合适------缩放级别:"
				+ cameraPosition.zoom);
		// E.g. last zoom 15: a new zoom of 14.4 gives 14.9 < 15 and loads, 14.6 gives 15.1 and
		// does not; zooming in never passes.
		if (cameraPosition.zoom + 0.5 < lastCameraPosition.zoom) {
			return true;
		}
		return false;
	}

	/**
	 * 根据移动距离更新
	 */
	private boolean isMoveDistanceFit(CameraPosition cameraPosition) {
		// 根据移动距离更新
		Point curPoint = projection.toScreenLocation(cameraPosition.target);
		Point lastPoint = projection
				.toScreenLocation(lastCameraPosition.target);
		Log.e(TAG, "----curPoint--x:" + curPoint.x + " || y:"
				+ curPoint.y);
		Log.e(TAG, "----lastPoint--x:" + lastPoint.x + " || y:"
				+ lastPoint.y);
		Log.e(TAG, "---相对变化-----X:" + (curPoint.x - lastPoint.x)
				+ " || Y:  " + (curPoint.y - lastPoint.y));
		// The limit is 40% of the current target's own screen coordinate, e.g. a target at
		// (540,960) passes after a shift of more than 216 px horizontally or 384 px vertically.
		if (Math.abs(curPoint.x - lastPoint.x) > curPoint.x * 0.4
				|| Math.abs(curPoint.y - lastPoint.y) > curPoint.y * 0.4) {
			return true;
		}
		return false;
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// AMap calls this when the location layer is activated; the listener is stored and a
		// location answered with code 200 is requested.
		mListener = listener;
		startLoction(); // 激活
	}

	@Override
	public void deactivate() {
		BaseApp.mApp.parseLocation();
	}

	/**
	 * 退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and passes a 2500 ms window to ExitDoubleClick; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			//连续点击退出
			ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 初始化信息
	 */
	private void initInfo() {
		// Requests the banner with only the shared base parameters; errors are ignored, and the
		// request is tagged 1001 and not cached.
		HashMap<String, String> params = AHttpParams.getInstance();
		Log.e(TAG, "-------------------------产品详情参数---------------"
				+ params);
		getDataResponses = new NewGsonRequest<JsonHolder<RoutInfo>>(
				1, "http://api.roadapp.example:81/v33/Index/Generalize", new TypeToken<JsonHolder<RoutInfo>>() {
		}, new Response.Listener<JsonHolder<RoutInfo>>() {
			@Override
			public void onResponse(JsonHolder<RoutInfo> response) {
				Log.i(TAG, "----onResponse---:" + response);
				if (response != null && response.state == 200
						&& response.data != null
						&& !StringUtil.emptyAll(response.data.title)) {
					 // Only id, title and url are copied into the existing routInfo, which onClick
					 // later uses for sharing.
					 routInfo.id = response.data.id;
					 routInfo.title = response.data.title;
					 routInfo.url = response.data.url;
					 handler.sendEmptyMessage(ROUT_INFO);
					 String routInfo_id_old = BaseApp.mApp.kv.getString("routInfo_id",
							"0");
					 String routInfo_id_new = routInfo.id;
					 // The banner stays hidden while the stored dismissed id, default "0", equals
					 // the new id; any other id, including null, shows it.
					 if (routInfo_id_old.equals(routInfo_id_new)) {
					 infoLl.setVisibility(View.GONE);
					 } else {
					 infoLl.setVisibility(View.VISIBLE);
					 }
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}, params);
		getDataResponses.setTag(1001);
		getDataResponses.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponses);
	}

}
