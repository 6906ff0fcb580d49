/*
 * Shows nearby users of the app as gendered markers on a map around the device's stored location,
 * and lets the user tap a marker to open a profile bubble that leads to the friend detail screen.
 * onCreate binds views, reads the location and icons, gets the map and draws the own-position
 * circle, then sends a nearby-users request whose reply fills nearUsers and the markers map. A
 * long press moves the camera to the pressed point and repeats the request there. A marker tap
 * passes through the Handler to fill the bubble. The title bar's right button asks for
 * confirmation, sends a request that clears the user's location, then closes the screen.
 */
package com.fm1031.app.faq;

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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.image.ImageHelper;
import com.fm1031.app.map.v2.AMapUtil;
import com.fm1031.app.map.v2.MapCircleUser;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bravalor.czfw.app.R;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.GsonRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.annotation.view.EventListener;
import com.zm.telbefen.annotation.view.ViewInject;

/**
 * 周边车友地图
 */
public class MapFriendCircle extends FragmentActivity implements AMap.OnMarkerClickListener,
		AMap.OnMapLongClickListener, View.OnClickListener, AMap.OnMapClickListener {
	/**
	 * Null until getMapView; every map call outside onMapLongClick is guarded by
	 * AMapUtil.checkReady, because the fragment may not yet give a map.
	 */
	public AMap aMap;
	public CameraPosition mPostionCamera;

	/**
	 * Captured once in initBase and used only for the first nearby request in initData; later
	 * requests read LocationUtil or the pressed point.
	 */
	private float lat, lon;

	ImageButton locationBtn; // 我的位置定位按钮

	RelativeLayout questionPopContainer; // 地图气泡的容器Rl

	// 气泡一 用户头像
	ImageView popAvast;
	// 气泡一 用户名
	TextView popUname;

	TextView popCarSeries; // 气泡一 该车友车型

	TextView popTime; // 气泡一 发帖时间

	View bodyV;
	View topV;

	// -------------------------------------------------------------------------//
	private LoadingDialog mPubProDialog; // 进度提示框

	private LoadingDialog mapLoadingDialog; // 地图加载进度提示框

	/**
	 * Set by onMarkerClick and read when the Handler message is processed, so the bubble shows
	 * whichever marker was tapped last.
	 */
	private Marker curUseMarker; // 当前用户所点击的Marker

	private Vibrator vibrator; // 震动器

	private MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Camera target and circle centre for refreshMyPostion; setUpMap and the location button reset
	 * it to the stored device location.
	 */
	private LatLng mLocation; // 按钮定位后指定的经纬坐标

	/**
	 * The own-position options are rebuilt by refreshMyPostion and reused by
	 * addLongClickNearUserOverItem after aMap.clear, so refreshMyPostion must have run once before
	 * a long-press reply is drawn.
	 */
	private MarkerOptions mLocationIcon;

	private Circle mLocationCircle;

	private Marker mLocationIconMark;

	private CircleOptions mLocationCircleOptions;

	/**
	 * Replies are appended here, never replaced; only the location button empties the list, so
	 * markers from earlier queries are drawn again on each redraw.
	 */
	private List<MapCircleUser> nearUsers;

	/**
	 * Maps each drawn user Marker to its MapCircleUser. The own-position icon and long-press pins
	 * are never put here, so onMarkerClick ignores them. The map is cleared together with
	 * aMap.clear so no stale Marker keys remain.
	 */
	private HashMap<Marker, Object> markers;

	/**
	 * Built once in initBase and shared by every marker drawn in addNearUserOverItem.
	 */
	private BitmapDescriptor maleResIcon; // 男女图标

	private BitmapDescriptor femalResIcon;

	private String skinPkgName;

	private static final String TAG = "MapFriendCircle"; // 当前类的于Log里的标记

	ImageView guidePage;

	/**
	 * Read from the key-value store with default true, so the guide shows until the user taps it
	 * away once.
	 */
	private boolean isShowGuide = false;

	/**
	 * Set true in onResume and false in onPause; replies that arrive while paused draw nothing.
	 */
	private boolean isVisible = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initBase must run before initData, which reads lat, lon and isShowGuide.
		// getMapView creates nearUsers and markers, which the reply callbacks use. initData
		// creates mapLoadingDialog, which those callbacks dismiss.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_circle_v);
		initUi();
		initView();
		initBase();
		getMapView();
		initData();
		initListen();
	}

	private void initUi() {
		// Theme colours are loaded by name from the skin package only when one is set and differs
		// from the app's own package; otherwise the layout colours stay.
		skinPkgName = BaseApp.mApp.themePackageName;
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
		if (!StringUtil.empty(skinPkgName)
				&& !getPackageName().equals(skinPkgName)) {
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_main_bg_two"));
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_nav_bg"));
		}
		// The fields declared here have no @ViewInject, so these lookups are what set them;
		// initView binds nothing for them.
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		leftBtn = (TextView) findViewById(R.id.nav_left_btn);
		rightBtn = (TextView) findViewById(R.id.nav_right_btn);
		locationBtn = (ImageButton) findViewById(R.id.mqc_location_btn);
		questionPopContainer = (RelativeLayout) findViewById(R.id.mqc_pub_container_rl);
		popAvast = (ImageView) findViewById(R.id.mqc_pop_avatar);
		popUname = (TextView) findViewById(R.id.mqc_pop_name);
		popCarSeries = (TextView) findViewById(R.id.mqc_pop_cars_series);
		popTime = (TextView) findViewById(R.id.mqc_pop_cars_time);
		guidePage = (ImageView) findViewById(R.id.rout_gv_v);

		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		locationBtn.setOnClickListener(this);
		guidePage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by comparing the clicked view's identity with each stored view.
		if (v == leftBtn) {
			BaseApp.exitActivity("MapFriendCircle");
		} else if (v == rightBtn) {
			disclaimerLocationDialog();
		} else if (v == locationBtn) {
			// Empties the old results and resets mLocation before querying. The own circle moves
			// only when addNearUserOverItem redraws after a non-empty reply, because that calls
			// refreshMyPostion.
			if (AMapUtil.checkReady(this, aMap)) {
				nearUsers.clear();
				mLocation = new LatLng(
						LocationUtil.getLatitude(this),
						LocationUtil.getLongitude(this));
				initNearUserData(String.valueOf(LocationUtil.getLatitude(this)), String.valueOf(LocationUtil.getLongitude(this)));
			}
		} else if (v == guidePage) {
			// Hides the guide and stores false so isShowGuide stays false on later launches.
			guidePage.setVisibility(View.GONE);
			BaseApp.mApp.kv.put("road_friend_guide_on", false);
			BaseApp.mApp.kv.commit();
		}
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

	/**
	 * 设置基本变量
	 */
	private void initBase() {
		// Registers under the same key that BaseApp.exitActivity later uses to close this screen.
		BaseApp.mApp.getAppManager().putActivity("MapFriendCircle", this);
		isShowGuide = BaseApp.mApp.kv.getBoolean("road_friend_guide_on", true);
		lat = LocationUtil.getLatitude(this);
		lon = LocationUtil.getLongitude(this);

		maleResIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.map_male);
		femalResIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.map_femal);
	}

	/**
	 * 获取地图视图
	 */
	private void getMapView() {
		// Created before the readiness check, so the collections exist even when the map is
		// unavailable and the reply callbacks still work.
		markers = new HashMap<Marker, Object>();
		nearUsers = new ArrayList<MapCircleUser>();
		if (aMap == null) {
			Log.e(TAG, "----------111--------");
			// The map comes from the fragment in the layout; setUpMap runs only when checkReady
			// accepts it.
			aMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mqc_comment_map)).getMap();
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
		}
	}

	/**
	 * 设置一些aMap的属性
	 */
	private void setUpMap() {
		 Log.e(TAG, "----------初始化地图-------");
		// Hides the zoom buttons and disables rotation, so bearing stays 0 as set in
		// refreshMyPostion.
		aMap.getUiSettings().setZoomControlsEnabled(false); // 是否显示默认的放大缩小控件
		aMap.getUiSettings().setRotateGesturesEnabled(false); // 手势不支持旋转。true支持手势
		aMap.setOnMapLongClickListener(this);
		aMap.setOnMarkerClickListener(this); // 设置点击Maker时间监听
		Log.e(TAG, "|| ===" + LocationUtil.getLatitude(this) + " ||" +
		LocationUtil.getLongitude(this));
		// Seeds mLocation before refreshMyPostion, which needs it as the camera target.
		mLocation = new LatLng(
				LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
		refreshMyPostion();
	}

	/**
	 * 刷新我的位置标注
	 */
	private void refreshMyPostion() {
		// 构造 CameraPosition 对象，并且指定了这个类的经纬度和地图倾斜度。
		// CameraPosition的四个参数target, zoom, bearing,tilt分别为地图中心点坐标，
		// 缩放级别，地图方向（bearing）以及视角倾斜（tilt）度数
		mPostionCamera = new CameraPosition.Builder()
				.target(mLocation)
				.zoom(AMapUtil.getMapZoom(this, R.string.default_map_zoom))
				.bearing(0).tilt(0).build();

		// 小圈
		mLocationCircleOptions = new CircleOptions().center(mLocation)
				.radius(1000).strokeColor(Color.rgb(109, 155, 220))
				.fillColor(Color.argb(50, 109, 155, 220)).strokeWidth(.2f);

		// 定位我的位置
		mLocationIcon = new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(mLocation)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my));

		// The options above are built even when the map is not ready, so the long-press redraw can
		// still reuse them.
		if (AMapUtil.checkReady(this, aMap)) {
			aMap.animateCamera(
					CameraUpdateFactory.newCameraPosition(mPostionCamera), 1000,
					null);
			// Removes the previous circle and icon so repeated refreshes leave one of each on the
			// map.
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
	 * 初始化数据
	 */
	private void initData() {
		// Sets the guide and title texts and creates both loading dialogs before any request can
		// reply.
		titleTv.setText("周边车友");
		if (isShowGuide) {
			showGuidPage();
		}
		rightBtn.setText(getString(R.string.ic_clear_location));

		// Only dismissed in this code, on back press and by postSuccessListener.
		mPubProDialog = new LoadingDialog(this);
		mPubProDialog.setLoadText("正在发送");

		mapLoadingDialog = new LoadingDialog(this);
		mapLoadingDialog.setLoadText("正在加载");

		// The first query shows no loading dialog, though its callbacks still dismiss
		// mapLoadingDialog; with no network only a toast appears and the map keeps just the own
		// position.
		if (NetUtil.isConnected(this)) {
			initNearUserData(String.valueOf(lat), String.valueOf(lon));
		} else {
			ToastFactory.toast(this, R.string.net_error, "info", false);
		}
	}

	/**
	 * 初始化监听
	 */
	private void initListen() {

	}

	/**
	 * 发布动态成功回调
	 */
	private Response.Listener<JsonHolder<String>> postSuccessListener = new Response.Listener<JsonHolder<String>>() {
		// On state 200 it resets FaqHome.questions to an empty list and closes both the CarFriend
		// screen and this one; a null reply or any other state shows a failure toast.
		@Override
		public void onResponse(JsonHolder<String> response) {
			mPubProDialog.dismiss();
			Log.d(TAG, "发布消息返回数据:" + response);
			if (response != null && response.state == 200) {
				FaqHome.questions = new ArrayList<>();
				ToastFactory.toast(MapFriendCircle.this, "发布成功", "success");
				BaseApp.exitActivity("CarFriend");
				BaseApp.exitActivity("MapFriendCircle");
			} else {
				ToastFactory.toast(MapFriendCircle.this, "发布失败", "error");
			}
		}
	};

	/***********************************************************
	 * Title: 显示引导层 Description: 如果是第一次进入.则显示
	 */
	private void showGuidPage() {
		// Called from initData when isShowGuide is true; a tap on the image hides it again in
		// onClick.
		guidePage.setVisibility(View.VISIBLE);
	}

	/***********************************************************
	 * Title: 清除位置信息 Description: 确认后清除位置信息并退出
	 */
	private void disclaimerLocationDialog() {

		// The positive button, labelled with the cancel string, only dismisses. The negative
		// button, labelled with the ok string, shows a progress dialog and posts is_public=2 for
		// the current user id.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否清除位置信息并退出？").setTitle(R.string.dialog_tag)
				.setPositiveButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								final LoadingDialog probar = new LoadingDialog(
										MapFriendCircle.this);
								probar.setLoadText("正在清除");
								probar.show();

								HashMap<String, String> params = AHttpParams
										.getInstance();
								params.put("userId", mobileUser.id + "");
								params.put("is_public", "2");

								GsonRequest<JsonHolder<String>> getDataResponse = new GsonRequest<JsonHolder<String>>(
										1,
										"http://api.carapp.example:81/v31/User/ModifyAddress",
										new TypeToken<JsonHolder<String>>() {
										}, new Response.Listener<JsonHolder<String>>() {
											@Override
											public void onResponse(
													JsonHolder<String> response) {
												Log.d(TAG, "设置公开我的位置信息： "
														+ response.toString());
												probar.dismiss();
												// On state 200 the screen closes; otherwise the
												// server's msg is shown. The progress dialog is
												// dismissed in both callbacks.
												if (response.state == 200) {
													BaseApp.exitActivity("MapFriendCircle");
												} else {
													ToastFactory.toast(
															BaseApp.mApp,
															response.msg,
															"success");
												}
											}
										}, new Response.ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError arg0) {
												probar.dismiss();
												ToastFactory.toast(
														MapFriendCircle.this,
														"清除失败", "error");
											}
										}, params);
								// Caching is off so each request reaches the server.
								getDataResponse.setShouldCache(false);
								AHttp.getRequestQueue().add(getDataResponse);
							}
						});
		// Not cancelable, so only one of the two buttons can close the dialog.
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}


	/**
	 * 发送内容验证
	 */
	private boolean contentFilter(String content) {
		// Returns true for any non-null content, including an empty string; only null shows the
		// toast.
		boolean flag = false;
		if (content == null) {
			ToastFactory.toast(this, "发送内容不能为空", "info", false);
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 获取附近用户
	 */
	private void initNearUserData(String lat, String lon) {
		// Same request as initLongClickNearUserData, but it does not show the loading dialog and
		// its reply redraws around the own position.
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("latitude", String.valueOf(lat));
		params.put("longitude", String.valueOf(lon));
		Log.d(TAG, "获取附近用户请求参数 : " + params.toString());
		GsonRequest<JsonHolder<List<MapCircleUser>>> getDataResponse = new GsonRequest<JsonHolder<List<MapCircleUser>>>(
				1, "http://api.carapp.example:81/v31/Questions/nearby",
				new TypeToken<JsonHolder<List<MapCircleUser>>>() {
				}, new Response.Listener<JsonHolder<List<MapCircleUser>>>() {
					@Override
					public void onResponse(
							JsonHolder<List<MapCircleUser>> response) {
						Log.d(TAG, "附近的用户： " + response.toString());
						mapLoadingDialog.dismiss();
						// A non-empty reply is appended and the whole list is redrawn. An empty,
						// null-data or non-200 reply only toasts and leaves the current markers on
						// the map.
						if (response.state == 200 && response.data != null
								&& response.data.size() > 0) {
							nearUsers.addAll(response.data);// 设置Marker
							addNearUserOverItem();
						} else {
							ToastFactory.toast(BaseApp.mApp,
									R.string.no_persons_alert, "success");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						mapLoadingDialog.dismiss();
						ToastFactory.toast(MapFriendCircle.this, R.string.no_persons_alert, "error");
					}
				}, params);
		// Uses the same tag, 1001, as the long-press request.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}


	/**
	 * 长按查询附近用户
	 */
	private void initLongClickNearUserData(String lat, String lon) {
		// Shown here and dismissed in both the success and error callbacks.
		mapLoadingDialog.show();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("latitude", String.valueOf(lat));
		params.put("longitude", String.valueOf(lon));
		Log.d(TAG, "获取附近用户请求参数 : " + params.toString());
		GsonRequest<JsonHolder<List<MapCircleUser>>> getDataResponse = new GsonRequest<JsonHolder<List<MapCircleUser>>>(
				1, "http://api.carapp.example:81/v31/Questions/nearby",
				new TypeToken<JsonHolder<List<MapCircleUser>>>() {
				}, new Response.Listener<JsonHolder<List<MapCircleUser>>>() {
					@Override
					public void onResponse(
							JsonHolder<List<MapCircleUser>> response) {
						Log.d(TAG, "附近的用户： " + response.toString());
						mapLoadingDialog.dismiss();
						if (response.state == 200 && response.data != null
								&& response.data.size() > 0) {
							// Appended to the earlier results, so the redraw shows users near
							// previous points as well as the pressed one; drawing is skipped while
							// the screen is paused.
							nearUsers.addAll(response.data);
							if (nearUsers != null) {
								if (isVisible) {
									addLongClickNearUserOverItem();
								}
							}
						} else {
							ToastFactory.toast(BaseApp.mApp,
									R.string.no_persons_alert, "success");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						mapLoadingDialog.dismiss();
						ToastFactory.toast(MapFriendCircle.this, R.string.no_persons_alert, "error");
					}
				}, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}


	/**
	 * Set in onMapLongClick before the request is sent, so the reply's redraw can put the pin back
	 * after aMap.clear.
	 */
	private LatLng curLongClickPoint;

	/**
	 * 为用户添加覆盖物
	 */
	private void addNearUserOverItem() {
		// aMap.clear also removes the own circle and icon, so refreshMyPostion adds them again and
		// moves the camera back to mLocation before the user markers are drawn.
		if (isVisible) {
			if (AMapUtil.checkReady(this, aMap)) {
				aMap.clear();
				markers.clear();
				refreshMyPostion();
				for (MapCircleUser user : nearUsers) {
					// Each user's stored coordinates pass through Float.valueOf, so they lose
					// precision beyond float before becoming a LatLng.
					LatLng point = new LatLng(Float
							.valueOf(user.lastLatitude), Float
							.valueOf(user.lastLongitude));

					MarkerOptions options = new MarkerOptions();
					options.position(point);
					// Only a sex of "1" gets the male icon; any other value, including null, gets
					// the female icon.
					if ("1".equals(user.sex)) {
						options.icon(maleResIcon);
					} else {
						options.icon(femalResIcon);
					}
					Marker curMarker = aMap.addMarker(options);
					// 暂存Marker对应的用户
					markers.put(curMarker, user);
				}
			}
		}
	}

	/**
	 *  长按查询后添加标示
	 */
	private void addLongClickNearUserOverItem() {
		// Unlike addNearUserOverItem, this does not move the camera. It restores the long-press
		// pin and the own circle and icon from the stored options, so the view stays on the
		// pressed point.
		if (isVisible) {
			if (AMapUtil.checkReady(this, aMap)) {
				aMap.clear();
				markers.clear();
				MarkerOptions longClickOptions = new MarkerOptions();
				longClickOptions.position(curLongClickPoint);
				longClickOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.long_press_center_annotation));
				aMap.addMarker(longClickOptions);
				mLocationCircle = aMap.addCircle(mLocationCircleOptions);
				mLocationIconMark = aMap.addMarker(mLocationIcon);

				for (MapCircleUser user : nearUsers) {
					LatLng point = new LatLng(Float.valueOf(user.lastLatitude),
							Float.valueOf(user.lastLongitude));

					// Builds a new descriptor for each user from the resource instead of reusing
					// the shared icons from initBase.
					int sexResoureIcon;
					if ("1".equals(user.sex)) {
						sexResoureIcon = R.drawable.map_male;
					} else {
						sexResoureIcon = R.drawable.map_femal;
					}
					MarkerOptions options2 = new MarkerOptions();
					options2.position(point);
					options2.icon(BitmapDescriptorFactory
							.fromResource(sexResoureIcon));
					Marker curMarker = aMap.addMarker(options2);
					// 暂存Marker对应的用户
					markers.put(curMarker, user);
				}
			}
		}
	}

	/**
	 * 长按查询
	 */
	@Override
	public void onMapLongClick(LatLng point) {
		// Centres on the pressed point at the default zoom with no bearing or tilt, animated over
		// 500 ms.
		CameraPosition longCenterPostionCamera = new CameraPosition.Builder()
				.target(point)
				.zoom(
						AMapUtil.getMapZoom(this, R.string.default_map_zoom))
				.bearing(0).tilt(0).build();
		// 响应点击事件
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(longCenterPostionCamera), 500, null);
		curLongClickPoint = point;
		// A 50 ms vibration confirms that the long press was registered.
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(50);
		MarkerOptions options = new MarkerOptions();
		options.position(point);
		options.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.long_press_center_annotation));
		// The pin is drawn at once and drawn again after the reply clears the map. It is not put
		// in markers, so tapping it opens no bubble.
		aMap.addMarker(options);
		initLongClickNearUserData(String.valueOf(point.latitude),String.valueOf(point.longitude));
	}

	/**
	 * 点击地图上的标注触发的回调函数
	 */
	@Override
	public boolean onMarkerClick(Marker curMark) {
		// Only markers that map to a user send the message. Returning false keeps the map's
		// default marker-click behaviour.
		curUseMarker = curMark;
		if (markers != null && markers.get(curMark) != null) {
			handler.sendEmptyMessage(CHANGE_CURRENT_INDEX);
		}
		return false;
	}

	/**
	 * Message codes for the Handler; AUTO_LOCATION_REFRESH only logs, and only while the screen is
	 * visible.
	 */
	private static final int CHANGE_CURRENT_INDEX = 16;

	private static final int AUTO_LOCATION_REFRESH = 9;
	/**
	 * 使用Handler管理刷新控件
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_CURRENT_INDEX:
				// Looks up the user by curUseMarker when the message is handled, not when it was
				// sent.
				final MapCircleUser user = (MapCircleUser) markers
						.get(curUseMarker);
				if (questionPopContainer.getVisibility() == View.GONE) {
					questionPopContainer.setVisibility(View.VISIBLE);
				}

				popUname.setText(user.userName);
				popUname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				if ("1".equals(user.sex)) {
					popUname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				} else {
					popUname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
				// An empty series shows a fixed placeholder text instead.
				popCarSeries.setText(StringUtil.empty(user.series) ? "这家伙很懒，什么都没有留下" : user.series);
				popTime.setText(user.time);
				// A non-empty avatar loads as a thumbnail through the image loader with a fade-in
				// listener; otherwise a default image is shown.
				if (!StringUtil.empty(user.avatar)) {
					imageLoader.displayImage(ImageHelper.getThumbImageUrl(user.avatar), popAvast, options, animateFirstListener);
				} else {
					popAvast.setImageResource(R.drawable.default_car);
				}

				// 点击气泡进入车友详情
				questionPopContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MapFriendCircle.this,
								CarFriendDetail.class);
						intent.putExtra("car_friend_id", user.userId);
						startActivity(intent);
					}
				});
				break;
			case AUTO_LOCATION_REFRESH:
				if (isVisible)
					Log.d(TAG, "高德地图修复我的位置");
				break;
			}
		};
	};

	/**
	 * 监控Back
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Dismisses both dialogs and closes the screen through BaseApp, then still passes the key
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			mapLoadingDialog.dismiss();
			mPubProDialog.dismiss();
			BaseApp.exitActivity("MapFriendCircle");
		}
		return super.onKeyDown(keyCode, event);
	}

//  图片加载相关------------------------------------------------------------------------------------------------->
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Display options come from the factory's preset 1 and are used for every avatar load.
	 */
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(1);

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every instance for the life of the process.
		 * An image fades in only the first time its URI loads; the list grows by one entry per
		 * distinct URI.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first load of an avatar URI fades in over 500 ms and records the
				// URI; reopening the same user shows it without the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

//  View注解相关的使用方法------------------------------------------------------------------------------------------------->

	TextView leftBtn;

	TextView rightBtn;

	TextView titleTv;

	/**
	 * 注入带注解的视图并设置监听器
	 */
	private void initView() {
		// Reads the runtime class's own fields, so a subclass's annotated fields would be found
		// but this class's superclass fields would not. Each @ViewInject field gets the view with
		// that id.
		Field[] fields = this.getClass().getDeclaredFields();
		if (!(fields == null || fields.length <= 0)) {
			for (Field field : fields) {
				ViewInject viewInject = field
						.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					int viewId = viewInject.id();
					try {
						field.setAccessible(true);
						field.set(this, findViewById(viewId));
					} catch (Exception e) {
						e.printStackTrace();
					}
					String clickMethod = viewInject.click();
					if (!TextUtils.isEmpty(clickMethod)) {
						setViewClickListener(field, clickMethod);
					}
				}
			}
		}
	}

	/**
	 * 绑定监听
	 */
	private void setViewClickListener(Field field, String clickMethod) {
		try {
			// Binds the named click method through EventListener only when the field now holds a
			// View; any exception is printed and the field is left unbound.
			Object obj = field.get(this);
			if (obj instanceof View) {
				((View) obj).setOnClickListener(new EventListener(this)
						.click(clickMethod));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 地图点击回调-------->
	@Override
	public void onMapClick(LatLng arg0) {
		// Any tap on empty map hides the profile bubble.
		ViewUtils.setGone(true, questionPopContainer);
	}

}
