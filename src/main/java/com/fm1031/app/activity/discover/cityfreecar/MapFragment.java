/*
 * Shows a map centred on the device's location with a circle and icon around it, and pins for
 * nearby users fetched from a server. onActivityCreated adds a child SupportMapFragment and sends
 * the first nearby-user request; onResume then takes its AMap and registers the listeners. The
 * reset button and a long press also send requests. Their responses append to nearUsers, and the
 * pins drawn from them are recorded in markers. A click on a recorded pin goes through the handler
 * and opens NewAnswerDetail with that user's questionId. The map is read only after onResume, so
 * all drawing is guarded by isVisible and AMapUtil.checkReady.
 */
package com.fm1031.app.activity.discover.cityfreecar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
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
import com.fm1031.app.activity.faq.NewAnswerDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapFragment extends Fragment implements AMap.OnMarkerClickListener, AMap.OnMapLongClickListener {

	/**
	 * Message code sent by onMarkerClick and handled by handler to open the clicked user's
	 * question.
	 */
	private static final int CHANGE_CURRENT_FRIEND = 0;

	public static final String TAG = "MapFragment";

	private Context context;

	/**
	 * Created in onActivityCreated; its map is not read until onResume.
	 */
	private SupportMapFragment smf;

	/**
	 * Null until the first onResume, which is why drawing paths check readiness first.
	 */
	private AMap aMap; // 地图对象

	// 本地位置及指针
	private LatLng mLocation;

	/**
	 * On-map objects for the device's own position; refreshMyPostion removes the old ones before
	 * adding new ones, so only one of each is kept.
	 */
	private Marker mLocationIconMark;

	private Circle mLocationCircle;

	/**
	 * Kept so addLongClickNearUserOverItem can redraw the own-position circle and icon after
	 * aMap.clear() without rebuilding them.
	 */
	private MarkerOptions mLocationIcon;

	private CircleOptions mLocationCircleOptions;

	public CameraPosition mPostionCamera; // 用户位置及缩放等信息

	/**
	 * Decoded on a background thread in onCreateView, so it stays null until that thread has
	 * finished.
	 */
	private BitmapDescriptor myPostionIcon;

	private BitmapDescriptor owerIcon;

	private BitmapDescriptor passengerIcon;

	// 附近用户信息
	private List<MapUser> nearUsers = new ArrayList<MapUser>();

	ImageButton resetIB;

	/**
	 * Maps each drawn user pin to its MapUser. Only user pins are put here, so clicks on the
	 * own-position or long-press markers find nothing.
	 */
	private HashMap<Marker, Object> markers = new HashMap<Marker, Object>();

	/**
	 * True between onResume and onPause; responses that arrive while paused draw nothing.
	 */
	private boolean isVisible = false;

	private LoadingDialog mapLoadingDialog;

	/**
	 * Set on long press and read again to redraw the long-press marker after the map is cleared.
	 */
	private LatLng curLongClickPoint;

	/**
	 * Last clicked marker, read later by handler when it processes the message.
	 */
	private Marker curUseMarker;

	/**
	 * Read once in onActivityCreated for the first request only.
	 */
	private float lat;

	private float lon;

	private Vibrator vibrator;

	@Override
	public void onAttach(Activity activity) {
		// Stored here so onCreate can already build the LoadingDialog with it.
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public boolean getUserVisibleHint() {
		return super.getUserVisibleHint();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mapLoadingDialog = new LoadingDialog(context);
		mapLoadingDialog.setLoadText("正在加载");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.map_freecar_v, container, false);
		resetIB = (ImageButton) contentView.findViewById(R.id.mqc_location_btn);

		resetIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing first makes the new response replace the list rather than add to it.
				// The camera and own icon move only when that response is drawn, because
				// addNearUserOverItem calls refreshMyPostion.
				if (AMapUtil.checkReady(context, aMap)) {
					nearUsers.clear();
					mLocation = new LatLng(LocationUtil.getLatitude(context), LocationUtil.getLongitude(context));
					initNearUserData("" + LocationUtil.getLatitude(context), "" + LocationUtil.getLongitude(context));
				}
			}
		});

		// Icon bitmaps are decoded off the UI thread while the view is returned at once.
		new Thread(new Runnable() {

			@Override
			public void run() {
				myPostionIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_my);
				owerIcon = BitmapDescriptorFactory.fromResource(R.drawable.carowner);
				passengerIcon = BitmapDescriptorFactory.fromResource(R.drawable.passenger);
			}
		}).start();

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The map fragment goes into the mqc_comment_map container; its map is only fetched in
		// onResume, after this transaction has run.
		smf = SupportMapFragment.newInstance();
		lat = LocationUtil.getLatitude(context);
		lon = LocationUtil.getLongitude(context);

		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.mqc_comment_map, smf);
		fragmentTransaction.commit();

		// Coordinates are sent as strings; for example 30.25f becomes "30.25".
		if (NetUtil.isConnected(context)) {
			initNearUserData("" + lat, "" + lon);
		} else {
			ToastFactory.toast(context, R.string.net_error, "info", false);
		}
	}

	/**
	 * 初始化附近用户信息
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void initNearUserData(String latitude, String longitude) {

		// The dialog is shown only when the fragment is visible to the user, but both listeners
		// dismiss it either way.
		if (getUserVisibleHint()) {
			mapLoadingDialog.show();
		}

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("latitude", "" + latitude);
		params.put("longitude", "" + longitude);
		Log.d(TAG, "获取附近用户请求参数 : " + params.toString());

		NewGsonRequest<JsonHolder<List<MapUser>>> getDataResponse = new NewGsonRequest<JsonHolder<List<MapUser>>>(1,
				"http://api.carpool.example:81/v33/AvToStop/AroundLists",
				new TypeToken<JsonHolder<List<MapUser>>>() {
				},
				new Response.Listener<JsonHolder<List<MapUser>>>() {
					@Override
					public void onResponse(JsonHolder<List<MapUser>> response) {
						Log.d(TAG, "附近的用户： " + response.toString());
						mapLoadingDialog.dismiss();
						// Success needs state 200 and a non-empty list. Results are appended, and
						// only the reset button clears nearUsers beforehand.
						if (response.state == HttpURLConnection.HTTP_OK && response.data != null && response.data.size() > 0) {
							nearUsers.addAll(response.data);
							addNearUserOverItem();
						} else if (getUserVisibleHint()) {
							ToastFactory.toast(context, "该区域暂无用户公开位置", "info");
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mapLoadingDialog.dismiss();
						ToastFactory.toast(getActivity(), R.string.no_persons_alert, "error");
					}
				}, params);
		// Tag 1001 tells this request apart from the long-press request, which uses 1002.
		getDataResponse.setTag(1001);
		// Caching is off, so every pan or reset asks the server again.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
		// The map is fetched again on each resume, and setUpMap re-registers the listeners and
		// redraws the own position.
		aMap = smf.getMap();
		setUpMap();
	}

	@Override
	public void onPause() {
		isVisible = false;
		super.onPause();
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		Log.e(TAG, "----------初始化地图-------");
		aMap.getUiSettings().setZoomControlsEnabled(false);// 是否显示缩放控制
		aMap.getUiSettings().setRotateGesturesEnabled(false); // 旋转手势操作
		aMap.setOnMapLongClickListener(this); // 点中某点
		aMap.setOnMarkerClickListener(this); // 点中标记

		// 定位层
		mLocation = new LatLng(LocationUtil.getLatitude(context), LocationUtil.getLongitude(context));
		// refreshMyPostion reads mLocation, so it has to be assigned first.
		refreshMyPostion();
	}

	/**
	 * 重新定位
	 */
	private void refreshMyPostion() {

		// Bearing and tilt 0 give a flat, north-up view centred on mLocation at the zoom level
		// taken from resources.
		mPostionCamera = new CameraPosition.Builder().target(mLocation) // 设置地图中心
				.zoom(AMapUtil.getMapZoom(context, R.string.default_map_zoom)). // Sets
																				// increase
																				// zoom
																				// level
																				// via
																				// id.//
																				// 级别
				bearing(0) // 设置相机位置
				.tilt(0) // 设置相机位置
				.build();// 有多个属性，target用来确定中心点（即聚焦点），zoom用来控制相机视图大小（即缩放）

		// The radius is 1000 metres. The fill alpha of 50 out of 255 makes the circle about 20%
		// opaque, over a fully opaque stroke of the same colour.
		mLocationCircleOptions = new CircleOptions().center(mLocation).radius(1000).strokeColor(Color.rgb(109, 155, 220)) // 颜色
				.fillColor(Color.argb(50, 109, 155, 220)) // 填充颜色
				.strokeWidth(0.2f);

		// An anchor of 0.5,0.5 centres the icon on the position instead of placing its bottom edge
		// there.
		mLocationIcon = new MarkerOptions().anchor(0.5f, 0.5f).position(mLocation).icon(myPostionIcon);

		// The circle and icon are built even when the map is not ready, but they are drawn only
		// when it is. The old ones are removed first so repeated calls do not stack copies.
		if (AMapUtil.checkReady(context, aMap)) {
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

	@Override
	public void onMapLongClick(LatLng point) {

		// 将镜头移动到长按后的位置
		CameraPosition longCenterPostionCamera = new CameraPosition.Builder().target(point) // 设置地图中心
				.zoom(AMapUtil.getMapZoom(context, R.string.default_map_zoom)). // Sets
																				// increase
																				// zoom
																				// level
																				// via
																				// id.//
																				// 级别
				bearing(0) // 设置相机位置
				.tilt(0) // 设置相机位置
				.build();// 有多个属性，target用来确定中心点（即聚焦点），zoom用来控制相机视图大小（即缩放）
		// Animates in 500 ms, half the 1000 ms used when recentring on the device.
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(longCenterPostionCamera), 500, null);
		curLongClickPoint = point;

		// 震动，给用户反馈
		vibrator = (Vibrator) context.getSystemService(Activity.VIBRATOR_SERVICE);
		// Short 50 ms pulse as touch feedback.
		vibrator.vibrate(50);

		// 标记当前位置
		MarkerOptions options = new MarkerOptions();
		options.position(point);
		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.long_press_center_annotation));
		// This marker is not recorded in markers. aMap.clear() wipes it when results arrive, and
		// it is redrawn from curLongClickPoint.
		aMap.addMarker(options);

		// 加载附近用户数据
		initLongClickNearUserData("" + point.latitude, "" + point.longitude);
	}

	@Override
	public boolean onMarkerClick(Marker curMark) {

		// Stored before the lookup so the handler can resolve the user later.
		curUseMarker = curMark;

		if (markers != null && markers.get(curMark) != null) {
			handler.sendEmptyMessage(CHANGE_CURRENT_FRIEND);
		}
		// Returning false leaves the click unconsumed, so the map's default marker handling still
		// runs.
		return false;
	}

	/**
	 * 点中某点后，初始化该区域附近用户信息
	 * 
	 * @param lat
	 * @param lon
	 */
	private void initLongClickNearUserData(String lat, String lon) {

		// Mirrors initNearUserData, but draws results around the pressed point and tags the
		// request 1002.
		if (getUserVisibleHint()) {
			mapLoadingDialog.show();
		}

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("latitude", "" + lat);
		params.put("longitude", "" + lon);
		Log.d(TAG, "获取附近用户请求参数 : " + params.toString());

		NewGsonRequest<JsonHolder<List<MapUser>>> getDataResponse = new NewGsonRequest<JsonHolder<List<MapUser>>>(1,
				"http://api.carpool.example:81/v33/AvToStop/AroundLists",
				new TypeToken<JsonHolder<List<MapUser>>>() {
				},
				new Response.Listener<JsonHolder<List<MapUser>>>() {
					@Override
					public void onResponse(JsonHolder<List<MapUser>> response) {
						Log.i(TAG, "附近的用户response： " + response.toString());
						mapLoadingDialog.dismiss();
						// Appended without clearing, so users from earlier requests are drawn
						// again with the new ones.
						if (response.state == HttpURLConnection.HTTP_OK && response.data != null && response.data.size() > 0) {
							nearUsers.addAll(response.data);
							addLongClickNearUserOverItem();
						} else if (getUserVisibleHint()) {
							ToastFactory.toast(context, "该区域暂无用户公开位置", "info");
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mapLoadingDialog.dismiss();
						ToastFactory.toast(getActivity(), R.string.no_persons_alert, "error");
					}
				}, params);
		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 在地图上添加附近用户标记点
	 */
	private void addNearUserOverItem() {
		if (!isVisible) {
			return;
		}

		if (AMapUtil.checkReady(context, aMap)) {
			// clear() removes every overlay, including the own-position ones, so markers is
			// emptied to drop stale keys and refreshMyPostion redraws and recentres.
			aMap.clear();
			markers.clear();

			// 重置自己的位置在地图上的标记
			refreshMyPostion();

			for (MapUser user : nearUsers) {
				try {
					// Users without coordinates are skipped. The try block also drops any user
					// whose coordinates fail to parse, such as "abc", without aborting the loop.
					if (!StringUtil.empty(user.latitude) && !StringUtil.empty(user.longitude)) {
						LatLng point = new LatLng(Float.valueOf(user.latitude), Float.valueOf(user.longitude));
						MarkerOptions options = new MarkerOptions();
						options.position(point);
						// Type "1" gets the car-owner icon; any other value, including null, gets
						// the passenger icon.
						if ("1".equals(user.type)) {
							options.icon(owerIcon);
						} else {
							options.icon(passengerIcon);
						}

						Marker curMarker = aMap.addMarker(options);
						markers.put(curMarker, user);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 在地图上添加附近用户标记点(长按后)
	 */
	private void addLongClickNearUserOverItem() {

		if (!isVisible) {
			return;
		}

		if (AMapUtil.checkReady(context, aMap)) {
			aMap.clear();
			markers.clear();

			// 长按点
			MarkerOptions longClickOptions = new MarkerOptions();
			longClickOptions.position(curLongClickPoint);
			longClickOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.long_press_center_annotation));
			aMap.addMarker(longClickOptions);

			// 重置自己的位置在地图上的标记
			mLocationCircle = aMap.addCircle(mLocationCircleOptions);
			mLocationIconMark = aMap.addMarker(mLocationIcon);

			for (MapUser user : nearUsers) {
				if (StringUtil.empty(user.latitude) || StringUtil.empty(user.longitude)) {
					continue;
				}
				LatLng point = new LatLng(Float.valueOf(user.latitude), Float.valueOf(user.longitude));
				int iconResoureIcon;
				if ("1".equals(user.type)) {
					iconResoureIcon = (R.drawable.carowner);
				} else {
					iconResoureIcon = (R.drawable.passenger);
				}

				MarkerOptions options2 = new MarkerOptions();
				options2.position(point);
				// Each pin's icon is decoded from its resource here instead of using the preloaded
				// descriptors.
				options2.icon(BitmapDescriptorFactory.fromResource(iconResoureIcon));
				Marker curMarker = aMap.addMarker(options2);
				markers.put(curMarker, user);
			}
		}
	}

	/**
	 * Created on the thread that builds the fragment, so handleMessage runs there after the click
	 * callback has returned.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CHANGE_CURRENT_FRIEND:
				// onMarkerClick sends this message only when the lookup was non-null at click
				// time.
				MapUser user = (MapUser) markers.get(curUseMarker);

				String questionId = user.questionId;

				Intent intent = new Intent(context, NewAnswerDetail.class);
				// The target activity receives a Question built from the user's questionId under
				// the "question" key.
				intent.putExtra("question", new Question(questionId));
				startActivity(intent);
				break;
			default:
				break;
			}

		};
	};
}
