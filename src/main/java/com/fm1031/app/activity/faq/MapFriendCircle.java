/*
 * Shows the app's nearby users as gender-specific markers on an AMap map around the device's
 * stored position. A long-press anywhere loads the users near that point instead. onCreate wires
 * the views, reads the stored location and the guide flag, attaches the map, then posts the stored
 * coordinates to the nearby endpoint. The response fills nearUsers, which the overlay methods turn
 * into markers and record in the markers map from Marker to user. Tapping a marker stores it in
 * curUseMarker and messages the handler, which looks up that user and fills the pop-up card.
 * isVisible, set in onResume and cleared in onPause, keeps overlays from being drawn while paused.
 */
package com.fm1031.app.activity.faq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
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
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.util.map.MapCircleUser;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MapFriendCircle extends FragmentActivity implements AMap.OnMarkerClickListener, AMap.OnMapLongClickListener, View.OnClickListener, AMap.OnMapClickListener {
	private MobileUser mobileUser = MobileUser.getInstance();
	private static final String TAG = "MapFriendCircle";
	private Vibrator vibrator;
	private LoadingDialog mPubProDialog;
	private LoadingDialog mapLoadingDialog;
	private TextView leftBtn, rightBtn, titleTv; 
	
	// 是否显示操作提示
	private boolean isShowGuide = false;
	// 地图定位相关
	public AMap aMap;
	private ImageButton locationBtn;
	/**
	 * Read once in initBase and used only for the first nearby request; the location button reads
	 * LocationUtil again rather than these fields.
	 */
	private float lat, lon;
	/**
	 * Centre of the translucent circle and the own-position icon; set in setUpMap and again
	 * whenever the location button is pressed.
	 */
	private LatLng mLocation;

	/**
	 * The drawn circle and icon are kept so refreshMyPostion can remove them before adding new
	 * ones, which leaves exactly one of each on the map.
	 */
	private Circle mLocationCircle;
	private CircleOptions mLocationCircleOptions;

	private Marker mLocationIconMark;
	/**
	 * The options are kept as well, so addLongClickNearUserOverItem can redraw the own position
	 * after aMap.clear() without moving the camera back.
	 */
	private MarkerOptions mLocationIcon;
	public CameraPosition mPostionCamera;

	/**
	 * The handler only logs for this message, and only while the screen is visible.
	 */
	private static final int AUTO_LOCATION_REFRESH = 9;
	private static final int CHANGE_CURRENT_INDEX = 16;
	private View topV, bodyV;
	private RelativeLayout questionPopContainer;//弹出的对象
	private ImageView popAvast,guidePage;
	private TextView popUname, popCarSeries,popTime;
	/**
	 * Written by onMarkerClick before the message is sent; the handler reads it when the message
	 * is processed.
	 */
	private Marker curUseMarker;
	/**
	 * Rebuilt on every overlay redraw; only user markers are added, so the own-position and
	 * long-press centre markers never map to a user. exitActivity sets it to null, which is why
	 * onMarkerClick tests for null.
	 */
	private HashMap<Marker, Object> markers;
	/**
	 * The first request appends to this list, so the location button clears it beforehand; the
	 * long-press response clears it itself.
	 */
	private List<MapCircleUser> nearUsers = new ArrayList<MapCircleUser>();
	/**
	 * Set by onMapLongClick before its request goes out, so the redraw can put the centre marker
	 * back after aMap.clear().
	 */
	private LatLng curLongClickPoint;
	private boolean isVisible = true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(1);
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Built once in initBase and shared by every marker from addNearUserOverItem; the long-press
	 * path creates a new descriptor for each user instead.
	 */
	private BitmapDescriptor maleResIcon, femalResIcon;
	/**
	 * Created with no Looper argument while the activity is constructed, so messages run on the
	 * main thread and may touch views directly.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_CURRENT_INDEX:
				final MapCircleUser user = (MapCircleUser) markers.get(curUseMarker);
				if(questionPopContainer.getVisibility() == View.GONE){//第一进来可能上面默认隐藏
					questionPopContainer.setVisibility(View.VISIBLE);
				}
				popUname.setText(user.userName);
				// Drawables are cleared first, then set again by sex: "1" gets the male icon, and
				// any other value, null included, gets the female one.
				popUname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				if("1".equals(user.sex)){
					popUname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				}else{
					popUname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
				// An empty series shows a fixed placeholder line instead of a blank field.
				popCarSeries.setText(StringUtil.empty(user.series)?"这家伙很懒，什么都没有留下":user.series);
				popTime.setText(user.time);
				if (!StringUtil.empty(user.avatar)) {
					imageLoader.displayImage(ImageHelper.getThumbImageUrl(user.avatar), popAvast, options, animateFirstListener);
				} else {
					popAvast.setImageResource(R.drawable.default_car);
				}
				// The listener is replaced on every marker tap and captures that tap's user, so
				// the card opens the detail screen with that userId as "car_friend_id".
				questionPopContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MapFriendCircle.this, CarFriendDetail.class);
						intent.putExtra("car_friend_id", user.userId);
						startActivity(intent);
					}
				});
				break;
			case AUTO_LOCATION_REFRESH:
				if(isVisible){
					Log.d(TAG, "高德地图修复我的位置");
				}
				break;
			}
		}
	};
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_circle_v);
		
		// Order matters: initUi finds the views the later steps use, getMapView must set aMap
		// before initData's request can draw on it, and initData creates the loading dialogs that
		// the response callbacks dismiss.
		initUi();
		initBase();
		getMapView();
		initData();
		initListen();
	}

	private void initUi() {
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		leftBtn = (TextView) findViewById(R.id.nav_left_btn);
		rightBtn = (TextView) findViewById(R.id.nav_right_btn);
		locationBtn = (ImageButton) findViewById(R.id.mqc_location_btn);
		questionPopContainer = (RelativeLayout) findViewById(R.id.mqc_pub_container_rl);
		popAvast = (ImageView) findViewById(R.id.mqc_pop_avatar);
		popUname = (TextView) findViewById(R.id.mqc_pop_name);
		popCarSeries = (TextView) findViewById(R.id.mqc_pop_cars_series);
		popTime = (TextView)findViewById(R.id.mqc_pop_cars_time);
		guidePage = (ImageView) findViewById(R.id.rout_gv_v);
		
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		locationBtn.setOnClickListener(this);
		guidePage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			exitActivity();
		} else if (v == rightBtn) {
			disclaimerLocationDialog();
		} else if( v == locationBtn){
			if(AMapUtil.checkReady(MapFriendCircle.this, aMap)){
				// Cleared because the response of initNearUserData appends; without this the old
				// and new users would both be drawn.
				nearUsers.clear();
				mLocation = new LatLng(LocationUtil.getLatitude(MapFriendCircle.this), LocationUtil.getLongitude(MapFriendCircle.this));
				initNearUserData(LocationUtil.getLatitude(MapFriendCircle.this)+"", LocationUtil.getLongitude(MapFriendCircle.this)+"");
			}
		} else if(v == guidePage){
			guidePage.setVisibility(View.GONE);
			BaseApp.mApp.kv.put("road_friend_guide_on", false);
			BaseApp.mApp.kv.commit();
		}
	}
	/**
	 * Clears every overlay, drops the marker lookup and finishes the screen through BaseApp by the
	 * key that initBase registered.
	 */
	private void exitActivity() { 
		aMap.clear();
		if(markers !=null){
			markers.clear();
			markers = null;
		}
		if(nearUsers !=null){
			nearUsers.clear();
		}
		BaseApp.exitActivity("MapFriendCircle");
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		isVisible = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisible = false;
		super.onPause();
	}

	// 前期数据准备
	@SuppressWarnings({ "deprecation", "unchecked" })
	private void initBase() {
		BaseApp.mApp.getAppManager().putActivity("MapFriendCircle", this);
		// Defaults to true, so the guide shows on every launch until it has been tapped once.
		isShowGuide = BaseApp.mApp.kv.getBoolean("road_friend_guide_on", true);
		lat = LocationUtil.getLatitude(this);
		lon = LocationUtil.getLongitude(this);
	    maleResIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_male);
	    femalResIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_femal);
	}

	private void getMapView() {
		// Created before the readiness check, so markers is non-null after onCreate even when the
		// map isn't ready.
		markers = new HashMap<Marker, Object>();
		if (aMap == null) {
			Log.e(TAG, "----------111--------");
			aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mqc_comment_map)).getMap();
			// If the map isn't ready, setUpMap doesn't run, and neither the camera nor the
			// own-position overlay is set here.
			if (AMapUtil.checkReady(MapFriendCircle.this, aMap)) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {

		Log.e(TAG, "----------初始化地图-------");
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.setOnMapLongClickListener(this); // 在地图上长按点击的进行处理
		aMap.setOnMarkerClickListener(this); // 点击地图上的标注进行处理
		Log.e(TAG, "|| ==="+LocationUtil.getLatitude(MapFriendCircle.this)+" ||"+LocationUtil.getLongitude(MapFriendCircle.this));
		mLocation = new LatLng(LocationUtil.getLatitude(MapFriendCircle.this), LocationUtil.getLongitude(MapFriendCircle.this));
		refreshMyPostion();
	}

	/**
	 * Builds a camera at mLocation with the configured default zoom and no rotation or tilt. It
	 * also builds a circle of radius 1000 m and an icon anchored at its centre (0.5, 0.5) on the
	 * position. It animates to them over 1000 ms, replacing any earlier circle and icon.
	 */
	private void refreshMyPostion() {
		
		mPostionCamera = new CameraPosition.Builder().target(mLocation)
			.zoom(AMapUtil.getMapZoom(this, R.string.default_map_zoom)).bearing(0).tilt(0).build();
		
		// The radius is in metres, and the fill reuses the stroke colour with alpha 50 of 255, so
		// the area under the circle stays visible.
		mLocationCircleOptions = new CircleOptions().center(mLocation).radius(1000)
			.strokeColor(Color.rgb(109, 155, 220)).fillColor(Color.argb(50, 109, 155, 220)).strokeWidth(0.2f);

		mLocationIcon = new MarkerOptions().anchor(0.5f, 0.5f).position(mLocation)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my));

		if (AMapUtil.checkReady(MapFriendCircle.this, aMap)) {
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(mPostionCamera), 1000, null);
			if (mLocationCircle != null) {
				mLocationCircle.remove();
			}
			if (mLocationIconMark != null) {
				mLocationIconMark.remove();
			}
			mLocationCircle = aMap.addCircle(mLocationCircleOptions);
			mLocationIconMark = aMap.addMarker(mLocationIcon);
		}
	}

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		titleTv.setText("周边车友");
		if (isShowGuide) {
			showGuidPage();
		}
		rightBtn.setText(getString(R.string.ic_clear_location));
		// mPubProDialog is dismissed by the publish listener and on back; mapLoadingDialog is
		// dismissed by both nearby-request callbacks.
		mPubProDialog = new LoadingDialog(this);
		mPubProDialog.setLoadText("正在发送");
		
		mapLoadingDialog = new LoadingDialog(this);
		mapLoadingDialog.setLoadText("正在加载");
		
		// 初始化周边用户数据
		if (NetUtil.isConnected(this)) {
			initNearUserData(lat + "", lon + "");
		} else {
			ToastFactory.toast(this, R.string.net_error, "info", false);
		}
	}

	private void initListen() {
		 
	}

	// 导航操作默认页面处理
	private void showGuidPage() {
		guidePage.setVisibility(View.VISIBLE);
	}

	// 清除位置信息的确认对话框
	private void disclaimerLocationDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The positive button, labelled with the cancel string, only dismisses; the negative one,
		// labelled with the ok string, sends the clear request.
		builder.setMessage("是否清除位置信息并退出？").setTitle(R.string.dialog_tag)
			.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					final LoadingDialog probar = new LoadingDialog(MapFriendCircle.this);
					probar.setLoadText("正在清除");
					probar.show();
					final HashMap<String, String> params = AHttpParams.getInstance();
					params.put("userId", mobileUser.id+"");
					// Posts the user's id with is_public "2". On state 200 the screen is finished
					// through BaseApp; any other state shows the server's msg, and a transport
					// error shows a failure toast.
					params.put("is_public", "2");
					// 1 = POST
					NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
							1, "http://api.roadmates.example:81/v33/User/ModifyAddress",
							new TypeToken<JsonHolder<String>>() {
							}, new Response.Listener<JsonHolder<String>>() {
								public void onResponse(
										JsonHolder<String> response) {
									Log.d(TAG, "设置公开我的位置信息： "+response.toString());
									probar.dismiss();
									if(response.state == 200){
										BaseApp.exitActivity("MapFriendCircle");
									} else {
										ToastFactory.toast(BaseApp.mApp, response.msg, "success");
									}
								}
							}, new Response.ErrorListener() {
								public void onErrorResponse(VolleyError error) {
									probar.dismiss();
									ToastFactory.toast(MapFriendCircle.this,
											"清除失败", "error");
								}
							}, params);
					getDataResponse.setShouldCache(false);// 不缓存本地，每次都从服务器拉取新的
					AHttp.getRequestQueue().add(getDataResponse);
				}
			});
		Dialog dialog = builder.create();
		// Not cancelable, so the dialog closes only through one of its two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	// 判断发送数据是否合法
	private boolean contentFilter(String content) {
		boolean isValid = false;
		if (content == null) {
			ToastFactory.toast(MapFriendCircle.this, "发送内容不能为空", "info", false);
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 获取周边好友
	 */
	private void initNearUserData(String lat, String lon) {
		
		// Coordinates arrive as strings and are posted as latitude and longitude. A 200 state with
		// a non-empty list is appended to nearUsers and drawn; an empty list, a null list or
		// another state shows the no-persons toast.
		final HashMap<String, String> params = AHttpParams.getInstance();
		params.put("latitude", ""+lat);
		params.put("longitude", ""+lon);
		Log.d(TAG, "获取附近用户请求参数 : "+params.toString());
		NewGsonRequest<JsonHolder<List<MapCircleUser>>> getDataResponse = new NewGsonRequest<JsonHolder<List<MapCircleUser>>>(1, "http://api.roadmates.example:81/v33/Questions/nearby",
			new TypeToken<JsonHolder<List<MapCircleUser>>>() {
			}, new Response.Listener<JsonHolder<List<MapCircleUser>>>() {
				@Override
				public void onResponse(JsonHolder<List<MapCircleUser>> response) {
					Log.d(TAG, "附近的用户： "+response.toString());
					mapLoadingDialog.dismiss();
					if(response.state == 200 && response.data!= null && response.data.size() > 0){
						nearUsers.addAll(response.data);
						addNearUserOverItem();
					}else {
						ToastFactory.toast(BaseApp.mApp, R.string.no_persons_alert, "success");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mapLoadingDialog.dismiss();
					ToastFactory.toast(MapFriendCircle.this, R.string.no_persons_alert, "error");
				}
			}, params);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);// 不缓存本地，每次都从服务器拉取新的
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	
	/**
	 * 获取长按周边好友
	 */
	private void initLongClickNearUserData(String lat, String lon) {
		// Shows the loading dialog before the request; both callbacks dismiss it.
		mapLoadingDialog.show();
		final HashMap<String, String> params = AHttpParams.getInstance();
		params.put("latitude", ""+lat);
		params.put("longitude", ""+lon);
		Log.d(TAG, "获取附近用户请求参数 : "+params.toString());
		NewGsonRequest<JsonHolder<List<MapCircleUser>>> getDataResponse = new NewGsonRequest<JsonHolder<List<MapCircleUser>>>(1, "http://api.roadmates.example:81/v33/Questions/nearby",
			new TypeToken<JsonHolder<List<MapCircleUser>>>() {
			}, new Response.Listener<JsonHolder<List<MapCircleUser>>>() {
				@Override
				public void onResponse(JsonHolder<List<MapCircleUser>> response) {
					Log.d(TAG, "附近的用户： "+response.toString());
					mapLoadingDialog.dismiss();
					if(response.state == 200 && response.data!= null && response.data.size() > 0){
						// Only a non-empty success replaces the list, so on failure or an empty
						// answer the earlier users and markers stay, plus the centre marker that
						// onMapLongClick added.
						nearUsers.clear();
						nearUsers.addAll(response.data);
						// Drawing is skipped when the screen is no longer visible; nearUsers still
						// holds the new data.
						if(nearUsers != null && isVisible){
							addLongClickNearUserOverItem();
						}
					}else {
						ToastFactory.toast(BaseApp.mApp, R.string.no_persons_alert, "success");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mapLoadingDialog.dismiss();
					ToastFactory.toast(MapFriendCircle.this, R.string.no_persons_alert, "error");
				}
			}, params);
		getDataResponse.setShouldCache(false);// 不缓存本地，每次都从服务器拉取新的
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	/**
	 * 周边车友图层显示
	 */
	private void addNearUserOverItem(){
		// Clears everything, redraws the own position (which also animates the camera back to
		// mLocation) and adds one marker per user, registering each in markers for tap lookup.
		if(isVisible && AMapUtil.checkReady(MapFriendCircle.this, aMap)){
			aMap.clear();
			markers.clear();
			refreshMyPostion();
			for (final MapCircleUser user : nearUsers) {
				// Stored coordinates are parsed with Float.valueOf, so a non-numeric string throws
				// NumberFormatException. Float precision near 120 degrees is about 7.6e-6 degrees,
				// under a metre.
				LatLng point = new LatLng(Float.valueOf(user.lastLatitude), Float.valueOf(user.lastLongitude));
				Marker curMarker = null;
				MarkerOptions options = new MarkerOptions();
				options.position(point);
	        	
	        	if("1".equals(user.sex)){
	        		options.icon(maleResIcon);
	        	}else{
	        		options.icon(femalResIcon);
	        	}
	        	curMarker = aMap.addMarker(options);
				markers.put(curMarker, user);
			}
		}
	}
	
	/**
	 * 获取周边长按后的聚合图层
	 */
	private void addLongClickNearUserOverItem(){
		// The long-press redraw clears the map and then re-adds the centre marker at
		// curLongClickPoint, because clear() also removes the one placed in onMapLongClick. The
		// own circle and icon come back from the stored options, with no camera move, so the view
		// stays on the pressed point.
		if(isVisible && AMapUtil.checkReady(MapFriendCircle.this, aMap)){
			aMap.clear();
			markers.clear();
			LatLng point;
			Marker curMarker;
			int sexResoureIcon;
			
			MarkerOptions longClickOptions = new MarkerOptions();
			longClickOptions.position(curLongClickPoint);
			longClickOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.long_press_center_annotation));
			aMap.addMarker(longClickOptions);
			
			mLocationCircle = aMap.addCircle(mLocationCircleOptions);
			mLocationIconMark = aMap.addMarker(mLocationIcon);
			
			for(MapCircleUser user: nearUsers){
				point = new LatLng(Float.valueOf(user.lastLatitude), Float.valueOf(user.lastLongitude));
				if("1".equals(user.sex)){
					sexResoureIcon = R.drawable.map_male;
				}else{
					sexResoureIcon = R.drawable.map_femal;
				}
				MarkerOptions options2 = new MarkerOptions();
				options2.position(point);
				options2.icon(BitmapDescriptorFactory.fromResource(sexResoureIcon));
				curMarker = aMap.addMarker(options2);
				markers.put(curMarker, user);
			}
		}
	}

	/**
	 *  长按地图的事件的处理方法
	 */
	@Override
	public void onMapLongClick(LatLng point) {
		// Animates to the pressed point over 500 ms at the default zoom and vibrates for 50 ms. A
		// centre marker is placed right away as feedback, before the users near that point are
		// requested.
		CameraPosition longCenterPostionCamera = new CameraPosition.Builder().target(point)
			.zoom(AMapUtil.getMapZoom(this, R.string.default_map_zoom)).bearing(0).tilt(0).build();
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(longCenterPostionCamera), 500, null);
		curLongClickPoint = point;
		
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(50);// 震动50ms
		MarkerOptions options = new MarkerOptions();
		options.position(point);
		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.long_press_center_annotation));
		aMap.addMarker(options);
		initLongClickNearUserData(point.latitude+"", point.longitude+"");
	}

	 /**
	 *  点击图上的Marker标注的事件处理方法
	 */
	@Override
	public boolean onMarkerClick(Marker curMark) {
		// Every tapped marker is stored, but the card is updated only for markers registered in
		// markers. Returning false leaves the click unconsumed for the map's own handling.
		curUseMarker = curMark;
		if (markers != null && markers.get(curMark) != null) {
			handler.sendEmptyMessage(CHANGE_CURRENT_INDEX);
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, both dialogs are dismissed and the overlays cleared before super handles the
		// key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mapLoadingDialog.dismiss();
			mPubProDialog.dismiss();
			exitActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The static list is shared by all instances, so an image URI fades in over 500 ms only the
	 * first time it is shown in the process. Later displays appear at once, and the list grows
	 * with every new URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	

	/**
	 * 发布成功回调接口
	 */
	private Response.Listener<JsonHolder<String>> postSuccessListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			mPubProDialog.dismiss();
			Log.d(TAG, "发布消息返回数据:" + response);
			if (response != null && response.state == 200) {
				FaqHome.questions = new ArrayList<>();
				ToastFactory.toast(MapFriendCircle.this, "发布成功", "success");
				BaseApp.exitActivity("CarFriend");
				exitActivity();
			} else {
				ToastFactory.toast(MapFriendCircle.this, "发布失败", "error");
			}

		}
	};

	@Override
	public void onMapClick(LatLng arg0) {
		ViewUtils.setGone(true, questionPopContainer);
	}

}
