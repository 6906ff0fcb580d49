/*
 * Runs the home screen: a small traffic map that cannot be panned and is centred on the cached
 * position, a row of feature buttons with red-dot hints, and a list of recommended items loaded
 * from the server. Each GPS or network fix from the app-wide Baidu LocationClient is written to
 * BaseApp.mApp.kv and then passed to refreshMyLocation, which reads coordinates through
 * LocationUtil and moves the camera. The right menu's road-report entry sets isUploadLocation and
 * requests a fix. That fix is reverse-geocoded with AMap into a crossroad text, which is handed to
 * AddRoad. The recommendation response either fills suggestInfos for SuggestGoodAdapter or, when
 * it is empty, posts CHANGE_LAYOUT so the list is hidden and the map area grows.
 */
package com.fm1031.app.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.road.Crossroad;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.faq.PubQuestion;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.http.UrlProduce;
import com.fm1031.app.image.ImageHelper;
import com.fm1031.app.map.v2.AMapUtil;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.RoadModel;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.SuggestGoodModel;
import com.fm1031.app.rout.AddRoad;
import com.fm1031.app.rout.Rout;
import com.fm1031.app.shop.ShopDetail;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.discover.DiscoverMore;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.v3.discover.activity.RadioActivityList;
import com.fm1031.app.v3.discover.shake.ShakeActivity;
import com.fm1031.app.v3.discover.shake.ShakeCheats;
import com.fm1031.app.v3.my.MipcaActivityCapture;
import com.fm1031.app.v3.my.MyIllegalInfo;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.web.RecommendDetailWeb;
import com.fm1031.app.widget.BadgeView;
import com.fm1031.app.widget.LinearListView;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.RightNavPopupMenu;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.bravalor.czfw.app.R;
import com.umeng.update.UmengUpdateAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.my.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// 首页
public class FmHomeActivity extends MyActivity implements View.OnTouchListener,
		View.OnClickListener, AMap.OnMapClickListener, AMap.OnCameraChangeListener,
		GeocodeSearch.OnGeocodeSearchListener {

	public static final String TAG = "FmHomeActivity";

	/**
	 * Message code handled by mHandler; only the empty-recommendation path sends it.
	 */
	public static final int CHANGE_LAYOUT = 101;
	
	/**
	 * Recommendation type codes, compared with StringUtil.toInt(type) both when an item is clicked
	 * and when a row is rendered, so the two switches must stay in step.
	 */
	public static final int SUGGEST_TYPE_WELFARE = 1;
	
	public static final int SUGGEST_TYPE_ACT = 2;
	
	public static final int SUGGEST_TYPE_SHAKE = 3;
	
	public static final int SUGGEST_TYPE_SHOP = 4;
	
	public static final int SUGGEST_TYPE_RECOMMEND = 5;
	
	// 发布提问
	private static final int PM_PUB_QUESTION = 1;
	
	// 扫描二维码
	private static final int PM_VCODE = 2;
	
	// 发布路况-上传位置
	private static final int PM_PUB_ROAD = 0;
	
	/**
	 * Red-dot view for the "my" hint, shown or hidden by markMyRedHint on each resume.
	 */
	private TextView leftAvatarTagBv;
	private ImageView leftAvatarIv; 
	private TextView actionOneTv;
	
	//首页功能按钮
	private LinearLayout illegalCheckBtn,fmActsBtn, shakeBtn, moreBtn;
	
	private TextView radioActTv,shakeTv;
	
	/**
	 * Badges attached in initRedMark to the activity and shake labels, toggled from RedHint flags.
	 */
	private BadgeView activityTagBv, shakeTagBv;
	
	// 路况区域
	private View roadV;

	// 地图相关
	private MapView mapView;
	/**
	 * Fetched once from mapView in initMap; every later map call assumes it is non-null.
	 */
	public AMap aMap;
	/**
	 * Captured in setUpMap only when the map passed AMapUtil.checkReady.
	 */
	public Projection projection;
	private Marker mLoctionIconMark;
	/**
	 * Last centre applied to the camera; refreshMyLocation compares new cached coordinates against
	 * it to avoid re-animating for tiny moves.
	 */
	private LatLng mLoction;
	/**
	 * Camera built from mLoction with the resource-defined zoom, no bearing and no tilt.
	 */
	public CameraPosition mPostionCamera;

	// 当前用户
	private MobileUser mobileUser = MobileUser.getInstance();

	// 定位是否初始化成功
	private boolean mLocationInit = false;

	// 推荐
	private LinearListView suggestGoodsLv;
	/**
	 * Container hidden by changeLayout when the server returns no recommendations.
	 */
	private RelativeLayout suggestGoodsContainerLl;
	/**
	 * Backing list for mAdapter and for item-click lookups; positions in the list and the view
	 * match one to one.
	 */
	private List<SuggestGoodModel> suggestInfos = new LinkedList<SuggestGoodModel>();
	private BaseAdapter mAdapter;

	// 百度定位
	private LocationClient locClient = null;
	/**
	 * Options applied to the shared client in startLoction; mLocationInit records whether that
	 * succeeded.
	 */
	private LocationClientOption BDoption;
	private BDLocation mBDLocation;
	/**
	 * Registered in startLoction and unregistered in onDestroy; the client is app-wide, so the
	 * listener must not outlive the activity.
	 */
	private BDMyLocationListenner mBDListener;

	/**
	 * Created in initListener; its asynchronous results come back to onRegeocodeSearched.
	 */
	private GeocodeSearch geocoderSearch;
	// 路况标记(key:标记，val:路况Model)
	private HashMap<Marker, RoadModel> markers = new HashMap<Marker, RoadModel>();

	// 定位加载框
	private LoadingDialog getPositionDialog;

	/**
	 * Built lazily on the first right-button click and reused afterwards.
	 */
	private RightNavPopupMenu rightNavPopupMenu;

	// 标记 是否上传路况
	private boolean isUploadLocation = false;

	// 标记 是否手动请求当前地址
	private boolean isManualLocationRequest = true;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Image options for the avatar thumbnail shown in onResume.
	 */
	private DisplayImageOptions option = ImageDisplayOptionFactory
			.getInstance(1);
	
	/**
	 * Refreshed from RedHint.getInstance() on every onResume before the mark methods read it.
	 */
	private RedHint redHint;

	// 推荐数据为空时隐藏推荐区域
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the handler, which is the UI thread where the activity
		// is constructed, so changeLayout can safely touch views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHANGE_LAYOUT) {
				changeLayout();
			}
		}
	};

	/**
	 * Also triggers a Umeng update check whenever state is saved; the map view must get the bundle
	 * for its own state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		UmengUpdateAgent.update(this);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * initMap calls mapView.onCreate, so mapView must already be bound from the layout by initUi
	 * before this call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_home_v);
		initMap(savedInstanceState);
	}

	/**
	 * Binds views from fm_home_v; initRedMark runs last because it needs shakeTv and radioActTv.
	 */
	@Override
	public void initUi() {
		super.initUi();

		leftAvatarTagBv = (TextView) findViewById(R.id.left_avatar_tag_tv);
		leftAvatarIv = (ImageView) findViewById(R.id.nav_left_avatar_iv);
		actionOneTv = (TextView) findViewById(R.id.action_one_tv);
		illegalCheckBtn = (LinearLayout) findViewById(R.id.fhv_illegal_ll);
		fmActsBtn = (LinearLayout) findViewById(R.id.fhv_act_ll);
		radioActTv = (TextView)findViewById(R.id.radio_act_tv);
		shakeBtn = (LinearLayout) findViewById(R.id.fhv_shake_ll);
		shakeTv = (TextView)findViewById(R.id.shake_tv);
		moreBtn = (LinearLayout) findViewById(R.id.fhv_more_ll);

		suggestGoodsContainerLl = (RelativeLayout) findViewById(R.id.fhv_suggest_v_rl);
		suggestGoodsLv = (LinearListView) findViewById(R.id.fhv_suggest_apps_lv);

		roadV = findViewById(R.id.fhv_road_v);
		mapView = (MapView) findViewById(R.id.fhv_comment_map);

		getPositionDialog = new LoadingDialog(this);
		
		// 红点提示
		initRedMark();
	}

	@Override
	public void initListener() {
		super.initListener();

		// The geocoder must exist before startGeocode is called from the location listener.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		leftAvatarIv.setOnClickListener(this);
		illegalCheckBtn.setOnClickListener(this);
		fmActsBtn.setOnClickListener(this);
		shakeBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);

		suggestGoodsLv
				.setOnItemClickListener(new LinearListView.OnItemClickListener() {

					@Override
					public void onItemClick(LinearListView parent, View view,
							int position, long id) {
						// The position indexes suggestInfos directly, so clicks rely on the
						// adapter showing that list in order.
						SuggestGoodModel sgm = suggestInfos.get(position);
						int orderId = sgm.id;
						String orderType = sgm.type;
						Intent intent = new Intent();
						// Dispatch by type. For example, type "4" opens ShopDetail with an int
						// extra "id". The welfare type instead passes the id as a String under
						// "suggestId".
						if (SUGGEST_TYPE_WELFARE == StringUtil.toInt(orderType)) {// 车友专享
							intent.putExtra("suggestId", orderId+"");
							intent.setClass(FmHomeActivity.this,
									ProductDetailsActivity.class);
						} else if (SUGGEST_TYPE_ACT == StringUtil
								.toInt(orderType)) {// 活动
							intent.putExtra("id", orderId);
							intent.setClass(FmHomeActivity.this,
									RadioActivityDetail.class);
						} else if (SUGGEST_TYPE_SHAKE == StringUtil
								.toInt(orderType)) {
							intent.putExtra("id", orderId);
							intent.setClass(FmHomeActivity.this,
									ShakeCheats.class);
						} else if (SUGGEST_TYPE_SHOP == StringUtil
								.toInt(orderType)) {
							intent.putExtra("id", orderId);
							intent.setClass(FmHomeActivity.this,
									ShopDetail.class);
						} else if (SUGGEST_TYPE_RECOMMEND == StringUtil
								.toInt(orderType)) {
							// The recommend type opens a web page and also carries a ShareModel,
							// so the page can be shared.
							intent.setClass(FmHomeActivity.this,
									RecommendDetailWeb.class);
							intent.putExtra("cur_url", sgm.url);
							if(!StringUtil.empty(sgm.title)){
								intent.putExtra("title", sgm.title);
							}
							
							ShareModel shareModel = new ShareModel();
							shareModel.title = sgm.title;
							// The share URL is sgm.shareUrl plus id and uid parameters. The uid
							// comes from the current MobileUser.
							HashMap<String,String> urlParams = AHttpParams.getInstance();
							urlParams.put("id", sgm.id+"");
							urlParams.put("uid", MobileUser.getInstance().id+"");
							shareModel.url = UrlProduce.getUrl(sgm.shareUrl, urlParams);
							shareModel.content = shareModel.title;
							// The image URL is set only when the item has a picture id; otherwise
							// imgUrl stays unset.
							if(!StringUtil.empty(sgm.pic)){
								shareModel.imgUrl = "http://media.app-host.example/get.php?id="+sgm.pic;
							}
							// Share text is the title followed directly by the URL, with no
							// separator.
							shareModel.shareStr = shareModel.content + shareModel.url;
							shareModel.type = ShareHelper.ShareType.SHARE_URL;
							intent.putExtra("shareModel", shareModel);
						} else {
							// Unknown or unparsable types do nothing rather than start an empty
							// intent.
							return;
						}
						startActivity(intent);
					}
				});
	}

	/**
	 * Hides the left nav button and shows a plus icon on the right. It then starts the
	 * recommendation request and location setup.
	 */
	@Override
	public void initData() {
		navLeftBtn.setVisibility(View.GONE);
		navRightBtn.setText(R.string.ic_plus);
		navTitleTv.setText(R.string.main_title);
		
		initListView();
		startLoction();
		
	}

	/**
	 * mapView.onCreate must come before getMap. setUpMap runs only if the map is ready.
	 * refreshMyLocation always centres on the first call, because mLoction starts null.
	 */
	public void initMap(Bundle savedInstanceState) {

		mapView.onCreate(savedInstanceState);// 此方法必须重写
		if (aMap == null) {
			aMap = mapView.getMap();
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
		}
		refreshMyLocation();
	}

	public void  initListView(){
		
		mAdapter = new SuggestGoodAdapter();
		suggestGoodsLv.setAdapter(mAdapter);
		
		// Requests the first page of recommendations.
		getSuggegstData(1);
	}
	/**
	 * 设置部分地图属性
	 */
	private void setUpMap() {
		// All gestures are off, so the map works as a static traffic preview; any tap is routed to
		// onMapClick.
		Log.e(TAG, "----------初始化地图-------");
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置缩放按钮
		aMap.getUiSettings().setAllGesturesEnabled(false);// 禁用所以手势

		aMap.setOnCameraChangeListener(this);// 监听地图状态变化回调

		aMap.setTrafficEnabled(true);// 显示实时交通状况
		aMap.setOnMapClickListener(this);

		projection = aMap.getProjection();

		// Stops the recommendation list from stealing touches that start on the map. Returning
		// false leaves the event to the map itself.
		mapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				suggestGoodsLv.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

	}

	/**
	 * Shows the brand logo thumbnail only for a logged-in user with a non-empty logo name;
	 * otherwise the default car image.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (UserUtil.isUserLogin() && !StringUtil.empty(mobileUser.Brand_logo_name)) {
			imageLoader.displayImage(
					ImageHelper.getThumbImageUrl(mobileUser.Brand_logo_name),
					leftAvatarIv, option);
		} else {
			leftAvatarIv.setImageResource(R.drawable.default_car);
		}
		
		// Badges are recomputed on each resume. The cast requires this activity to be hosted
		// inside MainActivity.
		redHint = RedHint.getInstance();
		markMyRedHint();
		markActivityRedHint();
		markShakeRedHint();
		((MainActivity) getParent()).initReadHint();
		
		// Restarts location only if setup succeeded and the client is idle; this pairs with the
		// stop in onPause.
		if (mLocationInit && locClient != null && !locClient.isStarted()) {
			Log.e(TAG, "------开启定位-----");
			locClient.start();
		}

		mapView.onResume();
		// Re-centres only if the cached coordinates moved since the last centre.
		refreshMyLocation();

	}

	/**
	 * Both badges are 6dp squares at position 2 on their label.
	 */
	private void initRedMark(){
		//摇一摇
		shakeTagBv = new BadgeView(this, shakeTv);
		shakeTagBv.setWidth(ScreenUtil.dip2px(this, 6f));
		shakeTagBv.setHeight(ScreenUtil.dip2px(this, 6f));
		shakeTagBv.setBadgePosition(2);
			
		//电台活动
		activityTagBv = new BadgeView(this, radioActTv);
		activityTagBv.setWidth(ScreenUtil.dip2px(this, 6f));
		activityTagBv.setHeight(ScreenUtil.dip2px(this, 6f));
		activityTagBv.setBadgePosition(2);
	}
	
	private void markMyRedHint(){
		if(redHint.isMyShow()){
			leftAvatarTagBv.setVisibility(View.VISIBLE);
		} else{
			leftAvatarTagBv.setVisibility(View.GONE);
		}
	}
	
	private void markActivityRedHint(){
		if(redHint.isActivityShow){
			activityTagBv.show();
		}else{
			activityTagBv.hide();
		}
	}
	
	private void markShakeRedHint(){
		if(redHint.isShakeGoodsShow){
			shakeTagBv.show();
		}else{
			shakeTagBv.hide();
		}
	}
	/**
	 * Avatar and shake require login. Activity list and "more" open without any check.
	 */
	@Override
	public void onClick(View v) {
		Log.i(TAG, "------onClick------");
		Intent intent = null;
		if (v == leftAvatarIv) {
			if (UserUtil.isUserLogin(this)) {
				((MainActivity) getParent()).openDragLayout();
			}
		} else if(v == illegalCheckBtn){
			// Three cities open a web page for illegal-record lookup, with extra "from" 4 marking
			// the home screen as the source. Other cities need UserUtil.userLimitVertify to pass
			// before MyIllegalInfo opens.
			if(BaseApp.city == AppConfig.CityName.SJZ || BaseApp.city == AppConfig.CityName.NAN_NING || BaseApp.city == AppConfig.CityName.WU_HAN){
				intent = new Intent(this, AdWebDetail.class);
				intent.putExtra("title", "违章查询");
				if(BaseApp.city == AppConfig.CityName.SJZ){
					intent.putExtra("cur_url", "http://m.hbgajg.com/");
				}else if(BaseApp.city == AppConfig.CityName.NAN_NING || BaseApp.city == AppConfig.CityName.WU_HAN){
					intent.putExtra("cur_url", "http://m.weizhang8.cn/");
				}
				intent.putExtra("from", 4);// 从首页点击违章查询
				startActivity(intent);
			}else{
				if(UserUtil.userLimitVertify(this)){
					intent = new Intent(this, MyIllegalInfo.class);
					startActivity(intent);
				}
			}
		}else if(v == fmActsBtn){
			intent = new Intent(this, RadioActivityList.class);
			startActivity(intent);
		}else if(v == shakeBtn){
			if (UserUtil.isUserLogin(this)) {
				intent = new Intent(this, ShakeActivity.class);
				startActivity(intent);
			}
		}else if(v == moreBtn){
			intent = new Intent(this, DiscoverMore.class);
			startActivity(intent);
		}
	}

	/**
	 * The menu is built once. Titles come from a string array and icons from three drawables
	 * indexed alongside them, so the array must not be longer than three entries.
	 */
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		if (rightNavPopupMenu == null) {
			String[] from = { "title", "icon_res_id" };
			int[] to = { R.id.slit_title_tv, R.id.slit_icon_iv };
			String[] titles = getResources().getStringArray(
					R.array.fm_right_menu_titles);
			int[] icons = { R.drawable.fm_pw_road_icon,
					R.drawable.fm_pw_star_icon, R.drawable.fm_pw_vcode_icon };

			List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
			for (int i = 0; i < titles.length; i++) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put(from[0], titles[i]);
				m.put(from[1], icons[i]);
				list.add(m);
			}

			SimpleAdapter sAdapter = new SimpleAdapter(this, list,
					R.layout.simple_list_item_two, from, to);
			rightNavPopupMenu = new RightNavPopupMenu(this, navRightBtn,
					sAdapter);
			rightNavPopupMenu
					.setOnPopupItemClickListener(new RightNavPopupMenu.OnPopupItemClickListener() {

						@Override
						public void onItemClick(int position) {
							Log.i(TAG, "onItemClick:" + position);
							rightNavPopupMenu.dismiss();
							Intent it;
							// Positions follow the menu order: 0 road report, 1 question, 2 code
							// scan. Anything else also opens the question page.
							switch (position) {
							case PM_PUB_ROAD:
								// The flag must be set before the fix arrives. With it set, the
								// listener geocodes and opens AddRoad instead of stopping the
								// client.
								isUploadLocation = true;
								if (mLocationInit && locClient != null
										&& !locClient.isStarted()) {
									Log.e(TAG, "------开启定位-----");
									locClient.start();
								}
								requestLocationWithDialog();
								break;
							case PM_PUB_QUESTION:
								it = new Intent(FmHomeActivity.this,
										PubQuestion.class);
								startActivity(it);
								break;
							case PM_VCODE:
								it = new Intent(FmHomeActivity.this,
										MipcaActivityCapture.class);
								startActivity(it);

								break;
							default:
								it = new Intent(FmHomeActivity.this,
										PubQuestion.class);
								startActivity(it);
								break;
							}

						}
					});
		}
		rightNavPopupMenu.show();
	}

	/**
	 * 移除 位置图标
	 */
	private void refreshMyData() {
		if (AMapUtil.checkReady(this, aMap)) {
			if (mLoctionIconMark != null && mLoctionIconMark.isVisible()) {
				mLoctionIconMark.remove();
			}
		}
	}

	/**
	 * 设置中心点和地图大小
	 */
	private void refreshMyLocation() {
		if (mLoction == null
				|| !(Math.abs(mLoction.latitude - LocationUtil
						.getLatitude(this))
						+ Math.abs(mLoction.longitude
								- LocationUtil.getLongitude(this)) < 0.001)) {
			mLoction = new LatLng(LocationUtil.getLatitude(this), LocationUtil
					.getLongitude(this));
			mPostionCamera = new CameraPosition.Builder().target(mLoction)
					.zoom(AMapUtil.getMapZoom(this, R.string.home_map_zoom))
					.bearing(0).tilt(0).build();

			changeCamera(CameraUpdateFactory.newCameraPosition(mPostionCamera));
			refreshMyData();

		}
	}

	private void changeCamera(CameraUpdate update) {
		changeCamera(update, null);
	}

	/**
	 * Animates over 1000 ms; the callback may be null.
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		aMap.animateCamera(update, 1000, callback);
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		Log.i(TAG, "------onCameraChangeFinish------");
	}
	/**
	 * Because gestures are disabled, any tap on the preview opens the full Rout map.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		toMap();
	}

	private void toMap() {
		Intent intent = new Intent(this, Rout.class);
		startActivity(intent);
	}

	/**
	 * Uses the client held by BaseApp and registers the listener before applying options. High
	 * accuracy, gcj02 coordinates and a 10 s scan span are set. mLocationInit becomes true only if
	 * no exception is thrown; the client itself is started elsewhere.
	 */
	private void startLoction() {
		Log.e(TAG, "-----------定位开始-----------");
		locClient = ((BaseApp) getApplication()).mLocationClient;
		mBDListener = new BDMyLocationListenner();
		locClient.registerLocationListener(mBDListener);
		try {
			BDoption = new LocationClientOption();
			BDoption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度
			BDoption.setCoorType("gcj02");// 返回国测局经纬度坐标系
			BDoption.setNeedDeviceDirect(false);// 返回的定位结果包含手机机头的方向
			BDoption.setIsNeedAddress(false);// 返回的定位结果包含地址信息
			BDoption.setScanSpan(10 * 1000);// 扫描间隔10秒
			locClient.setLocOption(BDoption);
			mLocationInit = true;
		} catch (Exception e) {
			Log.e(TAG, "------定位初始化失败---");
			mLocationInit = false;
		}
	}

	/**
	 * 获取首页推荐 数据请求
	 */
	protected void getSuggegstData(int next) {
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("page", "1");
		Log.d(TAG, " 获取摇一摇奖品列表参数:" + params.toString());

		GsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>> request = new GsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>>(
				1, "http://api.app-host.example:81/v31/Index/Recommend",
				new TypeToken<JsonHolder<ArrayList<SuggestGoodModel>>>() {
				}, responseListener(), errorListener, params);
		request.setShouldCache(false);
		request.setTag(1001);

		AHttp.getRequestQueue().add(request);
	}

	/**
	 * A null response, null data or an empty list hides the section via mHandler. Otherwise the
	 * items are appended to suggestInfos, not replacing it, and the adapter is notified.
	 */
	private Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>> responseListener() {
		return new Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>>() {

			@Override
			public void onResponse(JsonHolder<ArrayList<SuggestGoodModel>> response) {
				Log.i(TAG, String.valueOf(response));
				if (response == null || response.data == null || response.data.size() == 0) {
					mHandler.sendEmptyMessage(CHANGE_LAYOUT);
				} else {
					
					suggestInfos.addAll(response.data);
					mAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * Scales the road area's layout height by 1.5; for example, 200 becomes 300. The
	 * recommendation container is removed from the layout at the same time.
	 */
	private void changeLayout(){
		roadV.getLayoutParams().height = (int)(roadV.getLayoutParams().height*1.5);
		suggestGoodsContainerLl.setVisibility(View.GONE);
	}
	
	/**
	 * Reads the cached coordinates just written by the listener. It searches within 200 m in the
	 * AMap coordinate system, and the answer arrives asynchronously in onRegeocodeSearched.
	 */
	public void startGeocode() {
		Log.i(TAG, "-----startGeocode----");
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil
				.getLatitude(this), LocationUtil.getLongitude(this));
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// 根据点坐标，异步获取坐标点 当前地址描述
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * Stops location so it does not run in the background; onResume restarts it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (locClient != null && locClient.isStarted()) {
			locClient.stop();
		}
		mapView.onPause();
	}

	/**
	 * Unregisters from the app-wide client before the map is destroyed, so no fix is delivered
	 * into a finished activity.
	 */
	@Override
	protected void onDestroy() {
		if (locClient != null && mBDListener != null) {
			locClient.unRegisterLocationListener(mBDListener);
		}
		mapView.onDestroy();
		super.onDestroy();
	}

	 /**
	  * Back presses go to ExitDoubleClick with a 2500 ms window and are always consumed; other
	  * keys fall through.
	  */
	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		  boolean handled = false;
		  if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==KeyEvent.ACTION_DOWN) {
			  ExitDoubleClick.getInstance(FmHomeActivity.this).doDoubleClick(2500, null);
			  handled = true;
		  } else {
			  handled = super.onKeyDown(keyCode, event);
		  } 
		  return handled;
	  }

	/**
	 * Never consumes the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i(TAG, "-----onTouch----");
		if(v == mapView){
			
		}
		return false;
	}

	/**
	 * 定位结果响应函数
	 */
	public class BDMyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			} else if (location.getLocType() != BDLocation.TypeCriteriaException
					&& location.getLocType() != BDLocation.TypeNetWorkException) {

				if ((location.getLocType() == BDLocation.TypeGpsLocation || location
						.getLocType() == BDLocation.TypeNetWorkLocation)) {
					// 获得位置坐标
					final float geoLat = (float) location.getLatitude();
					final float geoLng = (float) location.getLongitude();

					// 缓存经纬度
					BaseApp.mApp.kv.put("lon", geoLng);
					BaseApp.mApp.kv.put("lat", geoLat);
					mBDLocation = location;

					BaseApp.mApp.kv.commit();
					 refreshMyLocation();

					// During a road report, the manual flag is cleared so no toast appears, and
					// the geocode follows. Otherwise the client stops after the first good fix.
					if (isUploadLocation) {// 发布路况坐标定位
						isManualLocationRequest = false;
						startGeocode();
					} else {
						// 首页定位成功后关闭定位
						locClient.stop();
					}
				}

			}
		}
	}

	/**
	 * Shows the loading dialog and marks the request as manual before asking for a fix. Requires
	 * startLoction to have set locClient.
	 */
	public void requestLocationWithDialog() {
		Log.d(TAG, "-----------上传定位-------------");
		getPositionDialog.setLoadText("正在定位");
		getPositionDialog.show();
		isManualLocationRequest = true;
		locClient.requestLocation();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	/**
	 * Builds "first和second路口" from only the first crossroad in the result; the break leaves the
	 * loop after one entry. For example, roads A and B give "A和B路口". With no crossroads, sb stays
	 * empty, so AddRoad opens without ready_content and no toast is shown.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.i(TAG, "-----onRegeocodeSearched----rCode:" + rCode);
		// Only result code 0 is handled. For any other code, the loading dialog is closed and
		// isUploadLocation is cleared.
		if (rCode != 0) {
			if (getPositionDialog != null) {
				getPositionDialog.dismiss();
			}
			isUploadLocation = false;
		}
		if (rCode == 0) {
			Log.i(TAG, "----00000----");
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				StringBuilder sb = new StringBuilder();// 路口描述

				try {
					RegeocodeAddress regeocodeAddress = result
							.getRegeocodeAddress();
					if (regeocodeAddress.getCrossroads().size() > 0) {
						for (Iterator<Crossroad> iterator = result
								.getRegeocodeAddress().getCrossroads()
								.iterator(); iterator.hasNext();) {
							Crossroad corss = (Crossroad) iterator.next();
							sb.append(corss.getFirstRoadName());
							sb.append("和");
							sb.append(corss.getSecondRoadName());
							break;
						}
					}
					if (sb.length() > 1) {
						sb.append("路口");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				Log.i(TAG, "----11111----");
				// Dismisses the dialog, opens AddRoad with the crossroad text when it is not
				// blank, then clears the upload flag so later fixes stop the client.
				if (isUploadLocation) {
					if (getPositionDialog != null) {
						getPositionDialog.dismiss();
					}

					Intent intent = new Intent(this, AddRoad.class);
					if (!StringUtil.emptyAll(sb.toString())) {
						intent.putExtra("ready_content", sb.toString());

					}
					startActivity(intent);
					isUploadLocation = false;
				}

				// Shows the resolved crossroad once and resets the flag.
				if (isManualLocationRequest) {
					isManualLocationRequest = false;
					if (!StringUtil.empty(sb.toString())) {
						String curPostionStr = "当前位置:" + sb.toString();
						Toast.makeText(this, curPostionStr, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		}
	}

	/**
	 * Renders suggestInfos rows with a ViewHolder on recycled views; the image options and
	 * listener come from factory presets.
	 */
	class SuggestGoodAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = ImageDisplayOptionFactory
				.getInstance(6);

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return suggestInfos.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder itemHolder;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.suggest_good_item_v, parent, false);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);

				itemHolder.imageCover = (ImageView) view
						.findViewById(R.id.cover_iv);
				itemHolder.txtTitle = (TextView) view
						.findViewById(R.id.title_tv);
				itemHolder.leftTagTv = (TextView) view
						.findViewById(R.id.left_tag_tv);
				itemHolder.arg1Tv = (TextView) view.findViewById(R.id.arg1_tv);
				itemHolder.arg2Tv = (TextView) view.findViewById(R.id.arg2_tv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			// The welfare type shows a red "￥" price, a member-price tag and a second "￥" price.
			// The other known types show only a source label and hide both price views.
			SuggestGoodModel sgm = suggestInfos.get(position);
			if (sgm != null) {
				itemHolder.txtTitle.setText(sgm.title);
				itemHolder.arg1Tv.setTextColor(getResources().getColor(R.color.v3_font_red));
				itemHolder.arg1Tv.setText(sgm.arg1);
				if(SUGGEST_TYPE_WELFARE == StringUtil.toInt(sgm.type)){
					itemHolder.arg1Tv.setText("￥"+sgm.arg1);
					itemHolder.leftTagTv.setText("车友价:");
					itemHolder.arg2Tv.setText("￥"+sgm.arg2);

				}else if(SUGGEST_TYPE_ACT == StringUtil.toInt(sgm.type)){
					itemHolder.leftTagTv.setText("来源：电台活动");
					itemHolder.arg1Tv.setVisibility(View.GONE);
					itemHolder.arg2Tv.setVisibility(View.GONE);
				}else if(SUGGEST_TYPE_SHAKE == StringUtil.toInt(sgm.type)){
					itemHolder.leftTagTv.setText("来源：摇一摇");
					itemHolder.arg1Tv.setVisibility(View.GONE);
					itemHolder.arg2Tv.setVisibility(View.GONE);
				}else if(SUGGEST_TYPE_SHOP == StringUtil.toInt(sgm.type)){
					itemHolder.leftTagTv.setText("来源：特约商户");
					itemHolder.arg1Tv.setVisibility(View.GONE);
					itemHolder.arg2Tv.setVisibility(View.GONE);
				}else if(SUGGEST_TYPE_RECOMMEND == StringUtil.toInt(sgm.type)){
					itemHolder.leftTagTv.setText("来源：精彩推荐");
					itemHolder.arg1Tv.setVisibility(View.GONE);
					itemHolder.arg2Tv.setVisibility(View.GONE);
				}
				// Applies strike-through only when arg2 has text, marking it as the original
				// price.
				if(!TextUtils.isEmpty(itemHolder.arg2Tv.getText())){
					itemHolder.arg2Tv.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);
				}

				// The cover image loads only when a picture id is present.
				if (!StringUtil.empty(sgm.pic)) {
					imageLoader.displayImage(
							ImageHelper.getThumbImageUrl(sgm.pic),
							itemHolder.imageCover, options,
							animateFirstListener);
				}
			}

			return view;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder {
			TextView txtTitle;

			TextView leftTagTv;// 类别标签
			TextView arg1Tv;// 现价，车友价
			TextView arg2Tv;// 原价

			ImageView imageCover;
		}// end inner class

	}

}
