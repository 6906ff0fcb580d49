/*
 * Shows road-condition reports on a map around the user, each drawn as a marker whose icon depends
 * on the report type; tapping a marker fills a pop-up panel with the report and its reporter.
 * Location fixes from the app-wide location client are stored in the app's key-value store and
 * then posted to the handler as AUTO_LOCATION_REFRESH, which redraws the position circle and, for
 * a requested fix, recentres the map, reverse-geocodes and reloads reports. When a camera move
 * ends at zoom 13 or more and either zooms out by over half a level or shifts the centre far
 * enough, markers outside the visible rectangle are dropped and reports for that rectangle are
 * added. A bound RoadReportService speaks reports while the auto-report toggle is on: the activity
 * sends it reports fetched near the user, fetches again after moving over 400 metres, and mirrors
 * its playback state through handler messages. BaseApp.roads and the static roadMsgHolderLl are
 * shared beyond this activity.
 */
package com.fm1031.app.rout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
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
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.image.ImageHelper;
import com.fm1031.app.map.v2.AMapUtil;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.member.VoiceDialog;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.RoadModel;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.bravalor.czfw.app.R;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.AView;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.my.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own marker-click, map-click, camera-change and reverse-geocode listener;
 * setUpMap registers it with the map and initListen with the geocoder.
 */
public class Rout extends Activity implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener {

    /**
     * Also the request tag for the full-list and voice requests, so those are not cancelled by the
     * area request's cancelAll.
     */
    public static final String TAG = "Rout";

    /**
     * 地图
     */
    public AMap aMap;

    /**
     * 定位成功后刷新界面的消息
     */
    private static final int AUTO_LOCATION_REFRESH = 9;

    /**
     * 地图View
     */
    private MapView mapView;

    /**
     * 地图中的Maker列表
     */
    private HashMap<Marker, RoadModel> markers = new HashMap<Marker, RoadModel>();

    /**
     * 当前位置的图标点
     */
    private LatLng mLoction;

    /**
     * 当前位置的图标
     */
    private MarkerOptions mLoctionIcon;

    /**
     * 当前位置的带图标的maker
     */
    private Marker mLoctionIconMark;

    /**
     * 当前位置的圆圈
     */
    private CircleOptions mLoctionCircleOptions;

    /**
     * 当前定位位置的圆
     */
    private Circle mLoctionCircle;

    /**
     * 当前位置地图的缩放级别
     */
    public CameraPosition mPostionCamera;

    /**
     * 地图转屏幕的工具
     */
    public Projection projection;

    /**
     * 响应服务器的实时路况对象
     */
    private GsonRequest<JsonHolder<LinkedList<RoadModel>>> getDataResponse;

    /**
     * 获取定位的等待状态条
     */
    private LoadingDialog getPositionDialog;

    /**
     * 重新定位按钮
     */
    @ViewInject(id = R.id.rout_reset_location_btn)
    Button resetLoctionBtn;

    /**
     * In the SJZ city this opens the road list; elsewhere a click closes this screen through
     * BaseApp.exitActivity(TAG).
     */
    @ViewInject(click = "btnClick", id = R.id.nav_left_btn)
    TextView navLeftBtn;

    /**
     * A click sets isUploadLocation and asks for a fix; the reverse-geocoded result then opens
     * AddRoad.
     */
    @ViewInject(click = "btnClick", id = R.id.nav_right_btn)
    TextView navRightBtn;

    @ViewInject(click = "btnClick", id = R.id.nav_title_tv)
    TextView navTitleTv;

    /**
     * 点击按钮打开语音界面
     */
    @ViewInject(click = "btnClick", id = R.id.voice_btn)
    Button voiceBtn;

    /**
     * 拥堵的图标
     */
    private BitmapDescriptor croResIcon;

    /**
     * 慢的图标
     */
    private BitmapDescriptor slowResIcon;

    /**
     * 通畅的图标
     */
    private BitmapDescriptor goodResIcon;

    /**
     * 隐患的图标
     */
    private BitmapDescriptor exposeResIcon;

    /**
     * 当前位置的图标
     */
    private BitmapDescriptor myPositionResIcon;

    /**
     * 地理位置搜索组件
     */
    private GeocodeSearch geocoderSearch;

    /**
     * 百度定位对象
     */
    private LocationClient locClient = null;

    /**
     * Kept as a field so onDestroy can unregister this exact instance from the shared client.
     */
    private BDMyLocationListenner bdLocationListener;

    /**
     * 标示是否手工点击请求刷新
     */
    private boolean isManualLocationRequest = true;

    /**
     * 是否成功初始化定位信息
     */
    private boolean mLocationInit = false;

    /**
     * True from a right-button click until onRegeocodeSearched has opened AddRoad once; while
     * true, each fix also starts a reverse geocode.
     */
    private boolean isUploadLocation = false;

    private boolean isActActive = true;

    /**
     * Camera of the last area load, or the first camera seen; zoom and distance tests in
     * onCameraChangeFinish compare against it.
     */
    private CameraPosition lastCameraPosition;

    /**
     * False from onPause until onResume; the three response listeners drop any data that arrives
     * in that window.
     */
    private boolean isVisible = true;

    /**
     * Screen corners: lbPoint is bottom-left (0, height), rtPoint is top-right (width, 0).
     */
    private Point lbPoint, rtPoint;

    /**
     * Map positions of lbPoint and rtPoint at the current camera; they bound the area request and
     * removeOutPoint.
     */
    private LatLng lbLocation, rtLocation;

    /**
     * Tag for area requests only, so each new area request can cancel the one still pending.
     */
    public static final String AREATAG = "areaRout";

    @ViewInject(id = R.id.auto_play_anim_iv)
    ImageView autoAnimIv;

    /**
     * Checking it while GPS is off turns it back off and offers the location settings instead of
     * starting reports.
     */
    @ViewInject(id = R.id.auto_play_tbtn)
    ToggleButton autoVoiceTbtn;

    /**
     * Report currently being spoken; set by SimplePlayListener.PlayRoad before INIT_PLAY_DATA is
     * posted, read by setPlayData and its face click listener.
     */
    private RoadModel cRoadModel;

    /**
     * Panel with the spoken report's uploader; a click on it hides it.
     */
    @ViewInject(click = "btnClick", id = R.id.rv_media_tag_ll)
    RelativeLayout uploaderInfoContainerRl;

    @ViewInject(id = R.id.rv_media_name_etv)
    TextView uploaderNameTv;

    @ViewInject(id = R.id.rv_media_time_tv)
    TextView uploaderTimeTv;

    @ViewInject(click = "btnClick", id = R.id.rv_media_face_iv)
    ImageView uploaderFaceIv;

    public ArrayList<RoadModel> readyPlayerRoads = new ArrayList<RoadModel>();

    public ArrayList<String> playedRoads = new ArrayList<String>();

    /**
     * Holds the fix of the last voice fetch, or the first fix received. It shares its name with
     * the type, so inside this class BDLocation.TypeGpsLocation is read through this field, which
     * Java allows for a static member even while the field is null.
     */
    private BDLocation BDLocation;

    /**
     * Null until onServiceConnected; every use checks it first.
     */
    private RoadReportService.MyBinder binder;

    /**
     * Built in startLoction and reapplied in onResume before the client is restarted.
     */
    private LocationClientOption BDoption;

    private GsonRequest<JsonHolder<LinkedList<RoadModel>>> getVoiceRoadDataResponse;

    /**
     * Taken from autoAnimIv's drawable in initUI, so that image must hold a frame animation.
     */
    private AnimationDrawable anima;

    /**
     * Static, so it refers to the panel of whichever Rout instance ran initUI last.
     */
    public static LinearLayout roadMsgHolderLl;

    /**
     * START_ANIM to CLOSE_REPORT are posted by SimplePlayListener; INIT_PLAY_DATA likewise; all
     * are handled by handler.
     */
    public static final int START_ANIM = 101;

    public static final int STOP_ANIM = 102;

    public static final int OPEN_REPORT = 103;

    public static final int CLOSE_REPORT = 104;

    public static final int INIT_PLAY_DATA = 100;

    /**
     * Recoloured by initUI when a different skin package is set.
     */
    RelativeLayout topV, bodyV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rout_v);
        // Binding starts before the views exist; binder use is null-checked, and
        // onServiceConnected reapplies the toggle state whenever it arrives.
        bindService();
        // Fills the @ViewInject fields; initUI reads autoAnimIv, so injection must come first.
        AView.initView(this);
        initUI();
        // initBase creates mapView in initMap, and initListen calls mapView.onCreate, so this
        // order is required.
        initBase();
        initListen(savedInstanceState);
        initData();
    }

    private void initBase() {
        // Registers under the simple class name "Rout", the same string TAG passes to
        // BaseApp.exitActivity.
        BaseApp.mApp.getAppManager().putActivity(getClass().getSimpleName(), this);
        initMapIconRes();
        startLoction();
        initMap();
    }

    private void initUI() {
        anima = (AnimationDrawable) autoAnimIv.getDrawable();
        roadMsgHolderLl = (LinearLayout) findViewById(R.id.rv_pop_holder_ll);
        String skinPkgName = BaseApp.mApp.themePackageName;
        bodyV = (RelativeLayout) findViewById(R.id.mqc_map_container_rl);
        topV = (RelativeLayout) findViewById(R.id.telbefen_head_container);
        // Without a skin package name the default layout colours stay.
        if (StringUtil.empty(skinPkgName)) {
            return;
        }
        // Colours are looked up by name inside the skin package only when it differs from this
        // app's own package.
        if (!getPackageName().equals(skinPkgName)) {
            bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg"));
            topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
        }
    }

    private void bindService() {
        Log.i("Rout", "----bindService-----");
        Intent intent = new Intent(this, RoadReportService.class);
        // Bound through the application context, and onDestroy unbinds through the same context;
        // BIND_AUTO_CREATE creates the service if it is not already running.
        getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        MobclickAgent.onResume(this);
        mapView.onResume();
        // onPause stops the client, so it is restarted here with the saved options, but only after
        // startLoction succeeded.
        if (mLocationInit && locClient != null && !locClient.isStarted()) {
            Log.e(TAG, "------开启定位-----");
            locClient.setLocOption(BDoption);
            locClient.start();
        }

        // BaseApp.roads outlives this screen, so markers from the last load are drawn at once
        // before any new response.
        if (BaseApp.roads != null) {
            try {
                refreshMapRoadIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void initData() {
        // Only the SJZ city shows the left button, with the road-list text; elsewhere its layout
        // visibility stands.
        if (BaseApp.city == AppConfig.CityName.SJZ) {
            navLeftBtn.setText(getString(R.string.ic_raod_list));
            navLeftBtn.setVisibility(View.VISIBLE);
        }
        navTitleTv.setText("实时路况");
        navRightBtn.setText(getString(R.string.ic_plus));

        getPositionDialog = new LoadingDialog(this);
        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        initDoublePoint();
        // First load of reports near the stored position; area loads come later from camera moves.
        refreshCurRoadData();
    }

    /**
     * Example: on a 1080 x 1920 screen lbPoint is (0, 1920) and rtPoint is (1080, 0).
     */
    private void initDoublePoint() {
        int x = ScreenUtil.getScreenWidth(this);
        int y = ScreenUtil.getScreenHeight(this);
        lbPoint = new Point(0, y);
        rtPoint = new Point(x, 0);
    }

    /**
     * Full redraw from BaseApp.roads. An empty list returns early and leaves the current markers
     * on the map.
     */
    private void refreshMapRoadIcon() throws Exception {
        if (BaseApp.roads.size() <= 0) {
            return;
        }
        if (!AMapUtil.checkReady(this, aMap)) {
            return;
        }
        // clear() also removes the position circle and icon, so refreshMyData draws them again
        // before the report markers are added.
        aMap.clear();
        markers.clear();
        refreshMyData();
        Marker curMarker;
        for (RoadModel road : BaseApp.roads) {
            try {
                // Coordinates are parsed as float, about seven significant digits, so "116.397128"
                // becomes roughly 116.39713; a report whose text does not parse is skipped and the
                // rest are still drawn.
                LatLng point = new LatLng(Float.valueOf(road.latitude), Float.valueOf(road.longitude));
                MarkerOptions options = new MarkerOptions();
                options.position(point);
                options.icon(getRoadStateResIconId(road.type));
                curMarker = aMap.addMarker(options);
                markers.put(curMarker, road);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }
    }

    private void initMapIconRes() {
        // The five descriptors are written by this worker thread and read later on the UI thread
        // when markers are drawn.
        new Thread(new Runnable() {

            @Override
            public void run() {
                croResIcon = BitmapDescriptorFactory.fromResource(R.drawable.road_crowd);
                slowResIcon = BitmapDescriptorFactory.fromResource(R.drawable.rout_slow);
                goodResIcon = BitmapDescriptorFactory.fromResource(R.drawable.rout_ok);
                exposeResIcon = BitmapDescriptorFactory.fromResource(R.drawable.road_expose);
                myPositionResIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_my);
            }
        }).start();
    }

    /**
     * Maps the report type to its icon: 1 congested, 2 slow, 3 clear, 4 hazard; any other value,
     * such as 7, gets the congested icon.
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
        }
        return iconResourceId;
    }

    /**
     * Without a network connection nothing is requested and the map keeps its current markers.
     */
    private void refreshCurRoadData() {
        if (!NetUtil.isConnected(this, null)) {
            return;
        }
        // Starts from the shared AHttpParams map and adds the stored position; there is no error
        // listener, so failures are silently dropped.
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("longitude", String.valueOf(LocationUtil.getLongitude(this)));
        params.put("latitude", String.valueOf(LocationUtil.getLatitude(this)));
        Log.e(TAG, "获取路况参数: " + params.toString());
        getDataResponse = new GsonRequest<JsonHolder<LinkedList<RoadModel>>>(1, "http://api.roadinfo.example:81/v31/RoadCondition/lists", new TypeToken<JsonHolder<LinkedList<RoadModel>>>() {
        }, refreshCurRoadSuccessListener, null, params);
        getDataResponse.setTag(TAG);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /**
     * Replaces the shared report list and redraws every marker.
     */
    private Response.Listener<JsonHolder<LinkedList<RoadModel>>> refreshCurRoadSuccessListener = new Response.Listener<JsonHolder<LinkedList<RoadModel>>>() {

        @Override
        public void onResponse(JsonHolder<LinkedList<RoadModel>> response) {
            if (response.data == null) {
                return;
            }
            // Any state other than 200 leaves BaseApp.roads untouched.
            if (response.state != 200) {
                return;
            }
            if (response.data == null) {
                return;
            }
            if (!isVisible) {
                return;
            }
            // The first response becomes the shared list itself; later responses refill that same
            // list in place, so code holding a reference to BaseApp.roads sees the new reports.
            if (BaseApp.roads == null) {
                BaseApp.roads = response.data;
            } else {
                BaseApp.roads.clear();
                BaseApp.roads.addAll(response.data);
            }
            try {
                refreshMapRoadIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Uses the projection captured in setUpMap, so setUpMap must have run first.
     */
    private void initDoubleLocation() {
        lbLocation = projection.fromScreenLocation(lbPoint);
        rtLocation = projection.fromScreenLocation(rtPoint);
    }

    private void getAreaRoadData() {
        Log.i(TAG, "-----getAreaRoadData------");
        // Corners are rebuilt here if initData has not yet computed them.
        if (lbPoint == null || rtPoint == null) {
            initDoublePoint();
        }
        initDoubleLocation();

        if (!NetUtil.isConnected(this, null)) {
            return;
        }
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("longitude1", String.valueOf(lbLocation.longitude));
        params.put("latitude1", String.valueOf(lbLocation.latitude));
        params.put("longitude2", String.valueOf(rtLocation.longitude));
        params.put("latitude2", String.valueOf(rtLocation.latitude));
        Log.e(TAG, "获取路况参数: " + params.toString());
        getDataResponse = new GsonRequest<JsonHolder<LinkedList<RoadModel>>>(1, "http://api.roadinfo.example:81/v31/RoadCondition/listsSquare", new TypeToken<JsonHolder<LinkedList<RoadModel>>>() {
        }, getAreaRoadSuccessListener, null, params);
        getDataResponse.setTag(AREATAG);
        getDataResponse.setShouldCache(false);
        // Drops any area request still pending, so only the newest rectangle is loaded and
        // applied.
        AHttp.getRequestQueue().cancelAll(AREATAG);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /**
     * Merges reports for the visible rectangle into the existing markers instead of redrawing all
     * of them.
     */
    private Response.Listener<JsonHolder<LinkedList<RoadModel>>> getAreaRoadSuccessListener = new Response.Listener<JsonHolder<LinkedList<RoadModel>>>() {

        @Override
        public void onResponse(JsonHolder<LinkedList<RoadModel>> response) {
            if (response.data == null) {
                return;
            }
            if (response.state != 200) {
                return;
            }
            if (response.data == null) {
                return;
            }
            if (!isVisible) {
                return;
            }
            // An empty rectangle result keeps the markers already shown rather than clearing them.
            if (response.data.size() <= 0) {
                return;
            }
            // The bounds used are those computed when the request was built, since getAreaRoadData
            // updates lbLocation and rtLocation before sending.
            removeOutPoint();
            addPoint(response.data);
            Log.i(TAG, response.data.get(0).content);
        }

    };

    /**
     * Removes markers strictly inside-out: a report must lie strictly between the corner latitudes
     * and longitudes to stay. Example: with latitudes 38.0 to 38.1, a report at 38.05 stays and
     * one at exactly 38.1 is removed. Reports whose coordinates do not parse are removed as well.
     */
    private void removeOutPoint() {
        Log.i(TAG, "------removeOutPoint------");
        Set<Marker> keys = markers.keySet();
        List<Marker> delMarkers = new ArrayList<Marker>();
        Marker marker;
        RoadModel rm;
        for (Iterator<Marker> iterMark = keys.iterator(); iterMark.hasNext(); ) {
            marker = iterMark.next();
            rm = markers.get(marker);
            try {
                if (Double.parseDouble(rm.latitude) <= lbLocation.latitude || Double.parseDouble(rm.latitude) >= rtLocation.latitude || Double.parseDouble(rm.longitude) <= lbLocation.longitude || Double.parseDouble(rm.longitude) >= rtLocation.longitude) {
                    delMarkers.add(marker);
                }
            } catch (Exception e) {
                Log.e(TAG, "-----------catch-----------");
                delMarkers.add(marker);
            }
        }
        // Markers are collected first and removed afterwards, so the map is not changed while its
        // key set is being iterated; each is removed from both the lookup map and the map view.
        for (Marker delM : delMarkers) {
            markers.remove(delM);
            delM.remove();
        }
        delMarkers.clear();
    }

    /**
     * Adds a marker for each report not already shown, using the same float parsing and icon
     * choice as refreshMapRoadIcon.
     */
    private void addPoint(LinkedList<RoadModel> data) {
        Log.i(TAG, "------addPoint------");
        Marker curMarker;
        for (Iterator<RoadModel> iterdata = data.iterator(); iterdata.hasNext(); ) {
            RoadModel road = (RoadModel) iterdata.next();
            // Duplicates are found with RoadModel.equals over every shown report, a linear scan
            // per incoming report.
            if (markers.containsValue(road)) {
                continue;
            }
            try {
                LatLng point = new LatLng(Float.valueOf(road.latitude), Float.valueOf(road.longitude));
                MarkerOptions options = new MarkerOptions();
                options.position(point);
                options.icon(getRoadStateResIconId(road.type));
                curMarker = aMap.addMarker(options);

                markers.put(curMarker, road);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }

    }

    /**
     * Fetches reports for spoken playback near the stored position; it is called when auto-report
     * is switched on and after each move of over 400 metres.
     */
    private void getVoiceRoadData() {
        Log.e(TAG, "---开始获取语音路况信息---------");
        if (!NetUtil.isConnected(this, null)) {
            return;
        }
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("longitude", String.valueOf(LocationUtil.getLongitude(this)));
        params.put("latitude", String.valueOf(LocationUtil.getLatitude(this)));
        Log.e(TAG, "获取路况参数: " + params.toString());
        getVoiceRoadDataResponse = new GsonRequest<JsonHolder<LinkedList<RoadModel>>>(1, "http://api.roadinfo.example:81/v31/RoadCondition/listsAudio", new TypeToken<JsonHolder<LinkedList<RoadModel>>>() {
        }, getVoiceRoadSuccessListener, null, params);
        getVoiceRoadDataResponse.setTag(TAG);
        getVoiceRoadDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getVoiceRoadDataResponse);
    }

    /**
     * Passes fetched reports to the service, which does the playing; if the service is not bound
     * yet, the data is dropped.
     */
    private Response.Listener<JsonHolder<LinkedList<RoadModel>>> getVoiceRoadSuccessListener = new Response.Listener<JsonHolder<LinkedList<RoadModel>>>() {

        @Override
        public void onResponse(JsonHolder<LinkedList<RoadModel>> response) {
            Log.d(TAG, "语音路况返回数据:" + response.toString());
            if (response.data == null) {
                return;
            }
            if (response.state != 200) {
                return;
            }
            if (response.data == null) {
                return;
            }
            if (response.data.size() <= 0) {
                return;
            }
            if (!isVisible) {
                return;
            }
            Log.i(TAG, "binder!=null:" + (binder != null));
            if (binder != null) {
                Log.i(TAG, "binder!=null");
                binder.sendRoads(response.data);
            }

        }

    };

    /**
     * Created as a field while the activity is built, so it runs on the UI thread; location and
     * service callbacks post here to touch views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_LOCATION_REFRESH:
                    if (getPositionDialog != null) {
                        getPositionDialog.dismiss();
                    }
                    // isManualLocationRequest starts true, so the first fix after opening is
                    // handled as a requested one: recentre, geocode and reload. Periodic fixes
                    // only move the position circle and icon.
                    if (isManualLocationRequest) {
                        refreshMyLocation();
                        startGeocode();
                        refreshCurRoadData();
                    } else {
                        refreshMyData();
                    }
                    break;
                case INIT_PLAY_DATA:
                    setPlayData();
                    break;
                case START_ANIM:
                    playVoiceAnim();
                    break;
                case STOP_ANIM:
                    stopVoiceAnim();
                    break;
                case OPEN_REPORT:
                    setAutoReport(true);
                    break;
                case CLOSE_REPORT:
                    setAutoReport(false);
                    break;
                default:
                    break;
            }
        }
    };

    private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
            .getInstance(1);

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
            .getInstance(1);

    /**
     * The map is looked up once; later calls only recentre and redraw the position from the stored
     * coordinates.
     */
    private void initMap() {
        if (aMap == null) {
            mapView = (MapView) findViewById(R.id.mqc_comment_map);
            aMap = mapView.getMap();
            if (AMapUtil.checkReady(this, aMap)) {
                setUpMap();
            }
        }
        refreshMyLocation();
        refreshMyData();
    }

    private void setUpMap() {
        Log.e(TAG, "----------初始化地图-------");
        aMap.getUiSettings().setZoomControlsEnabled(false);//是否显示缩放按钮
        // With rotation off, lbPoint and rtPoint always map to the south-west and north-east
        // corners that the area request and removeOutPoint expect.
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        // Captured once here and reused by initDoubleLocation and isMoveDistanceFit.
        projection = aMap.getProjection();
    }

    /**
     * Redraws the position circle (1000 metres, translucent blue) and icon at the stored location
     * without moving the camera; mPostionCamera is rebuilt but not applied here.
     */
    private void refreshMyData() {
        mLoction = new LatLng(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
        mPostionCamera = new CameraPosition.Builder().target(mLoction).zoom(AMapUtil.getMapZoom(this, R.string.default_map_zoom)).bearing(0).tilt(0).build();
        mLoctionCircleOptions = new CircleOptions().center(mLoction).radius(1000).strokeColor(Color.rgb(109, 155, 220)).fillColor(Color.argb(50, 109, 155, 220)).strokeWidth(0.2f);
        mLoctionIcon = new MarkerOptions().anchor(0.5f, 0.5f).position(mLoction).icon(myPositionResIcon);
        if (AMapUtil.checkReady(this, aMap)) {
            // The previous circle and icon are removed before new ones are added, so only one of
            // each stays on the map.
            if (mLoctionCircle != null && mLoctionCircle.isVisible()) {
                mLoctionCircle.remove();
            }
            if (mLoctionIconMark != null && mLoctionIconMark.isVisible()) {
                mLoctionIconMark.remove();
            }
            mLoctionCircle = aMap.addCircle(mLoctionCircleOptions);
            mLoctionIconMark = aMap.addMarker(mLoctionIcon);
        }
    }

    /**
     * Moves the camera to the stored location at the default zoom but draws nothing; refreshMyData
     * does the drawing.
     */
    private void refreshMyLocation() {
        mLoction = new LatLng(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
        mPostionCamera = new CameraPosition.Builder().target(mLoction).zoom(AMapUtil.getMapZoom(this, R.string.default_map_zoom)).bearing(0).tilt(0).build();
        changeCamera(CameraUpdateFactory.newCameraPosition(mPostionCamera));
    }

    /**
     * 带动画改变摄像机
     */
    private void changeCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    /**
     * 带动画改变摄像机
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        // Every camera change here is animated over 1000 ms; when it ends, onCameraChangeFinish
        // decides whether to load the area.
        aMap.animateCamera(update, 1000, callback);
    }

    /**
     * Called through the click="btnClick" bindings set up by view injection.
     */
    public void btnClick(View v) {
        if (v == navLeftBtn) {
            if (BaseApp.city != AppConfig.CityName.SJZ) {
                BaseApp.exitActivity(TAG);
            } else {
                Intent it = new Intent(this, RoadList.class);
                startActivity(it);
            }
        } else if (v == navRightBtn) {
            isUploadLocation = true;
            requestLocationWithDialog();
        } else if (v == voiceBtn) {
            Intent intent = new Intent(this, VoiceDialog.class);
            startActivity(intent);
        } else if (v == uploaderInfoContainerRl) {
            uploaderInfoContainerRl.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the client for a fix and shows the dialog until the handler gets AUTO_LOCATION_REFRESH.
     * Setting isManualLocationRequest makes that fix recentre, geocode and reload.
     */
    public void requestLocationWithDialog() {
        getPositionDialog.setLoadText("正在定位");
        getPositionDialog.show();
        isManualLocationRequest = true;
        // The client may be stopped after onPause; it is started again here only if startLoction
        // succeeded.
        if (mLocationInit && locClient != null && !locClient.isStarted()) {
            locClient.start();
        }
        locClient.requestLocation();
    }

    public void initListen(Bundle savedInstanceState) {
        Log.e(TAG, "--------initListen--------");
        // mapView comes from initMap, so initBase must run before this.
        mapView.onCreate(savedInstanceState);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        resetLoctionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "------------手动重新定位开始-----------------");
                requestLocationWithDialog();
            }
        });
        autoVoiceTbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "语音路况播报开启状态" + isChecked);
                // Switching off, or switching on with GPS enabled, goes straight to setAutoReport.
                if (isChecked && !checkGPS()) {
                    // Unchecking fires this listener again with false, which calls
                    // setAutoReport(false).
                    autoVoiceTbtn.setChecked(false);
                    new AlertDialog.Builder(Rout.this).setTitle("GPS未开启！")
                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setGps();
                                }
                            }).setNegativeButton("取消", null).show();
                } else {
                    setAutoReport(isChecked);
                }
            }
        });
    }

    /**
     * Remembered so onServiceConnected and onDestroy can act on the toggle state even when the
     * binder was not ready at toggle time.
     */
    private boolean isAutoReportOn = false;

    /**
     * binder is null until the service is connected; onServiceConnected then applies the current
     * auto-report state.
     */
    private void setAutoReport(boolean isChecked) {
        isAutoReportOn = isChecked;
        if (isChecked) {
            Log.e(TAG, "------setListener-------");
            if (binder != null) {
                // A new listener object is handed over on every switch-on.
                binder.setListener(new SimplePlayListener());
                binder.isAutoReport(true);
            }
            // Fetched at once, so the service gets data without waiting for a 400-metre move.
            getVoiceRoadData();
        } else {
            if (binder != null) {
                binder.isAutoReport(false);
            }
            // Stops the speaking animation and hides the uploader panel if playback was showing.
            if (anima.isRunning()) {
                stopVoiceAnim();
            }
        }
    }

    /**
     * Fills the uploader panel from cRoadModel; a sex value of "1" gets the male icon and anything
     * else the female icon.
     */
    private void setPlayData() {
        uploaderNameTv.setText(cRoadModel.userName + "");
        uploaderTimeTv.setText(cRoadModel.time + "");
        if ("1".equals(cRoadModel.sex)) {
            uploaderNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
        } else {
            uploaderNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
        }
        if (!StringUtil.empty(cRoadModel.avatar)) {
            // With an avatar the thumbnail URL is loaded; without one the default car image is
            // shown.
            imageLoader.displayImage(ImageHelper.getThumbImageUrl(cRoadModel.avatar), uploaderFaceIv, carLogoOptions, animateFirstListener);
        } else {
            uploaderFaceIv.setImageResource(R.drawable.default_car);
        }
        uploaderFaceIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // add_user is parsed as the integer id passed to the profile screen.
                if (!StringUtil.emptyAll(cRoadModel.add_user)) {
                    Intent it = new Intent(Rout.this, CarFriendDetail.class);
                    it.putExtra("car_friend_id", Integer.valueOf(cRoadModel.add_user));
                    startActivity(it);
                }

            }
        });
    }

    /**
     * Opens the location settings; if no activity handles that action, the general settings are
     * tried, and a second failure is ignored.
     */
    private void setGps() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the GPS provider counts; network location being on does not let the toggle turn on.
     */
    private boolean checkGPS() {
        LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    private void playVoiceAnim() {
        // The report pop-up and the uploader panel share the screen, so the pop-up is hidden while
        // playback is shown.
        roadMsgHolderLl.setVisibility(View.GONE);
        uploaderInfoContainerRl.setVisibility(View.VISIBLE);
        autoAnimIv.setVisibility(View.VISIBLE);
        anima.start();
    }

    private void stopVoiceAnim() {
        uploaderInfoContainerRl.setVisibility(View.GONE);
        anima.stop();
        autoAnimIv.setVisibility(View.GONE);
        autoVoiceTbtn.setVisibility(View.VISIBLE);
    }

    /**
     * Only markers in the lookup map open the pop-up; the position icon is not in it, so a click
     * on it does nothing here.
     */
    public boolean onMarkerClick(Marker marker) {
        RoadModel curRoad = markers.get(marker);
        if (curRoad != null) {
            uploaderInfoContainerRl.setVisibility(View.GONE);
            ViewUtils.setGone(false, roadMsgHolderLl);
            EmoticonsTextView msgContent = (EmoticonsTextView) roadMsgHolderLl.findViewById(R.id.rv_pop_content_ll);
            msgContent.setText(curRoad.content + "");
            TextView nameTv = (TextView) roadMsgHolderLl.findViewById(R.id.rv_pop_name_ll);
            nameTv.setText("上报者：" + curRoad.userName);
            TextView timeTv = (TextView) roadMsgHolderLl.findViewById(R.id.rv_pop_time_ll);
            timeTv.setText(curRoad.time + "");
            LinearLayout sayBtn = (LinearLayout) roadMsgHolderLl.findViewById(R.id.rv_say_cv_ll);
            ImageView sayIconIv = (ImageView) roadMsgHolderLl.findViewById(R.id.rv_say_icon_iv);
            // Chat-capable reports get the greeting icon and open the reporter's profile; others
            // get the car icon and lose any listener left from a previous report.
            if (isCurRoadCanChat(curRoad)) {
                sayIconIv.setBackgroundResource(R.drawable.road_pop_hi);
                final RoadModel thisRoad = curRoad;
                sayBtn.setClickable(true);
                sayBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(Rout.this, CarFriendDetail.class);
                        it.putExtra("car_friend_id", thisRoad.userId);
                        startActivity(it);
                    }
                });
            } else {
                sayIconIv.setBackgroundResource(R.drawable.road_pop_car);
                sayBtn.setClickable(true);
                sayBtn.setOnClickListener(null);
            }

        }
        // Returning false leaves the map's default marker handling in place.
        return false;
    }

    /**
     * True only for a logged-in user viewing a report with a non-zero user id that is not from the
     * anonymous user name.
     */
    private boolean isCurRoadCanChat(RoadModel mRoad) {
        return UserUtil.isUserLogin() && mRoad.userId != 0 && !"匿名用户".equals(mRoad.userName);
    }

    @Override
    public void onMapClick(LatLng arg0) {
        ViewUtils.setGone(true, roadMsgHolderLl);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

    }

    /**
     * Only result code 0 with a formatted address is handled; anything else is ignored and neither
     * AddRoad nor the toast appears.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                StringBuilder sb = new StringBuilder();
                try {
                    RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                    // Only the first crossroad is used, because the loop breaks after one pass;
                    // example: roads "A" and "B" give "A和B路口".
                    if (regeocodeAddress.getCrossroads().size() > 0) {
                        Crossroad corss;
                        for (Iterator<Crossroad> iterator = result.getRegeocodeAddress().getCrossroads().iterator(); iterator.hasNext(); ) {
                            corss = (Crossroad) iterator.next();
                            sb.append(corss.getFirstRoadName());
                            sb.append("和");
                            sb.append(corss.getSecondRoadName());
                            break;
                        }
                    }
                    // A non-empty crossroad text gets the intersection suffix; with no crossroads
                    // sb stays empty.
                    if (sb.length() > 1) {
                        sb.append("路口");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The upload branch runs before the toast branch; AddRoad gets the crossroad text
                // as ready_content only when it is not empty.
                if (isUploadLocation) {
                    Intent intent = new Intent(this, AddRoad.class);
                    if (!StringUtil.emptyAll(sb.toString())) {
                        intent.putExtra("ready_content", sb.toString());
                    }
                    startActivity(intent);
                    isUploadLocation = false;
                }
                // The toast is shown once per requested fix, because the flag is cleared here.
                if (isManualLocationRequest) {
                    isManualLocationRequest = false;
                    if (!StringUtil.empty(sb.toString())) {
                        String curPostionStr = "当前位置:" + sb.toString();
                        Toast.makeText(this, curPostionStr, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Searches within 200 metres of the stored position; the result arrives later in
     * onRegeocodeSearched.
     */
    public void startGeocode() {
        LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    private void startLoction() {
        Log.e(TAG, "-----------定位开始-----------");
        // The client belongs to the application and is shared, so onDestroy must unregister this
        // listener from it.
        locClient = ((BaseApp) this.getApplication()).mLocationClient;
        bdLocationListener = new BDMyLocationListenner();
        locClient.registerLocationListener(bdLocationListener);
        try {
            BDoption = new LocationClientOption();
            BDoption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            BDoption.setCoorType("gcj02");
            BDoption.setNeedDeviceDirect(false);
            BDoption.setIsNeedAddress(false);
            // A fix is requested about every 10000 ms once the client is started; the client is
            // started in onResume or requestLocationWithDialog, not here.
            BDoption.setScanSpan(10000);
            locClient.setLocOption(BDoption);
            // Set only when all options were applied; onResume and requestLocationWithDialog start
            // the client only while this is true.
            mLocationInit = true;
        } catch (Exception e) {
            Log.e(TAG, "------定位初始化失败---");
            mLocationInit = false;
        }
    }

    /**
     * 百度地图当前位置监听事件
     */
    public class BDMyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // Only GPS and network fix types are used; any other type leaves the stored position
            // unchanged.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                float geoLat = (float) location.getLatitude();
                float geoLng = (float) location.getLongitude();
                // Stored as floats and committed; LocationUtil readers then see the new position.
                BaseApp.mApp.kv.put("lon", geoLng);
                BaseApp.mApp.kv.put("lat", geoLat);
                // The first fix becomes the baseline for the 400-metre test.
                if (BDLocation == null) {
                    BDLocation = location;
                }
                BaseApp.mApp.kv.commit();
                if (isUploadLocation) {
                    Log.i(TAG, "---onReceiveLocation---isUploadLocation");
                    // For an upload the geocode starts now, and the handler only redraws the
                    // position instead of geocoding again.
                    isManualLocationRequest = false;
                    startGeocode();
                }
                handler.sendEmptyMessage(AUTO_LOCATION_REFRESH);
                // Example: 350 metres from the last fetch point gives no fetch; 450 metres fetches
                // and moves the baseline to this fix.
                if (isAutoReportOn && isFitGetVoiceData(location)) {
                    BDLocation = location;
                    getVoiceRoadData();
                }
            }
        }

        /**
         * Voice data is fetched again only after moving more than 400 metres. BDLocation holds
         * the fix of the last fetch and is measured against the new fix. On any failure this
         * returns false.
         */
        public boolean isFitGetVoiceData(BDLocation end) {
            float distance = 0;
            try {
                distance = AMapUtils.calculateLineDistance(new LatLng(BDLocation.getLatitude(), BDLocation.getLongitude()),
                        new LatLng(end.getLatitude(), end.getLongitude()));
                if (distance > 400) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // The client is shared app-wide, so it is stopped and this listener unregistered,
        // otherwise fixes would keep reaching this destroyed activity.
        if (locClient != null && locClient.isStarted()) {
            locClient.stop();
        }
        if (locClient != null) {
            locClient.unRegisterLocationListener(bdLocationListener);
        }
        // Turns off reporting in the service before unbinding, so playback does not continue after
        // this screen is gone.
        if (isAutoReportOn) {
            setAutoReport(false);
        }
        getApplicationContext().unbindService(conn);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
        Log.e(TAG, " road ------------------------- pause");
        isVisible = false;
        // No fixes are taken while this screen is hidden; onResume restarts the client.
        if (locClient != null && locClient.isStarted()) {
            locClient.stop();
        }
        mapView.onPause();
    }

    public void onCameraChange(CameraPosition cameraPosition) {
        Log.e(TAG, "-------change-------");
    }

    /**
     * The first camera change only records the baseline. Later, a load happens when zoom is at
     * least 13 and the camera either zoomed out more than half a level or moved far enough; the
     * baseline moves only when a load happens.
     */
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.e(TAG, "-------change-------ok----------");
        if (lastCameraPosition == null || !isCurZoomLevelLoadData(cameraPosition) || (!isCurZoomLevelFit(cameraPosition) && !isMoveDistanceFit(cameraPosition))) {
            Log.e(TAG, "----------不需要加载------");
        } else {
            getAreaRoadData();
            Log.e(TAG, "----------load more----------");
            lastCameraPosition = cameraPosition;
        }
        // Records the first camera seen, so the next change has something to compare against.
        if (lastCameraPosition == null && cameraPosition != null) {
            lastCameraPosition = cameraPosition;
        }

    }

    /**
     * Below zoom 13 a toast asks the user to zoom in and no area load happens; it is checked only
     * once a baseline exists.
     */
    private boolean isCurZoomLevelLoadData(CameraPosition cameraPosition) {
        boolean canIResp = false;
        Log.e(TAG, "-------前提缩放级别是否合适------缩放级别:" + cameraPosition.zoom);
        if (cameraPosition != null && cameraPosition.zoom < 13) {
            Toast.makeText(this, "地图范围过大，请放大后查看", Toast.LENGTH_SHORT).show();
        } else {
            canIResp = true;
        }
        return canIResp;
    }

    /**
     * True when zoomed out by more than half a level: last zoom 15 and now 14.4 gives 14.9 < 15,
     * true; now 14.6 gives 15.1, false.
     */
    private boolean isCurZoomLevelFit(CameraPosition cameraPosition) {
        Log.e(TAG, "-------缩放级别是否合适------缩放级别:" + cameraPosition.zoom);
        if (cameraPosition.zoom + 0.5 < lastCameraPosition.zoom) {
            return true;
        }
        return false;
    }

    /**
     * Both camera targets are projected with the current projection, and the limit is 40% of the
     * new target's own screen coordinate. Example: a target at (540, 960) on a 1080 x 1920 screen
     * needs a shift of over 216 px horizontally or 384 px vertically.
     */
    private boolean isMoveDistanceFit(CameraPosition cameraPosition) {
        Log.i(TAG, "------移动后是否要加载新路况-----");

        Point curPoint = projection.toScreenLocation(cameraPosition.target);
        Point lastPoint = projection.toScreenLocation(lastCameraPosition.target);
        Log.e(TAG, "----curPoint--x:" + curPoint.x + " || y:" + curPoint.y);
        Log.e(TAG, "----lastPoint--x:" + lastPoint.x + " || y:" + lastPoint.y);
        Log.e(TAG, "---相对变化-----X:" + (curPoint.x - lastPoint.x) + " || Y:  " + (curPoint.y - lastPoint.y));
        if (Math.abs(curPoint.x - lastPoint.x) > curPoint.x * 0.4 || Math.abs(curPoint.y - lastPoint.y) > curPoint.y * 0.4) {
            return true;
        }
        return false;
    }

    /**
     * Turns service callbacks into handler messages, so all view changes run on the handler's
     * thread.
     */
    class SimplePlayListener implements RoadReportService.OnPlayListener {

        @Override
        public void playChanged(boolean isPlay) {
            if (isPlay) {
                handler.sendEmptyMessage(START_ANIM);
            } else {
                handler.sendEmptyMessage(STOP_ANIM);
            }
        }

        @Override
        public void PlayRoad(RoadModel rm) {
            // Stored before posting, so setPlayData reads the report that was just announced.
            cRoadModel = rm;
            handler.sendEmptyMessage(INIT_PLAY_DATA);
        }

        /**
         * Lets the service switch reporting on or off; it does not change the toggle button's
         * checked state.
         */
        @Override
        public void setAutoReport(boolean isChecked) {
            if (isChecked) {
                handler.sendEmptyMessage(OPEN_REPORT);
            } else {
                handler.sendEmptyMessage(CLOSE_REPORT);
            }
        }
    }

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binder field is left as it was when the service disconnects.
            Log.i("Rout", "----onServiceDisconnected----");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("Rout", "-----onServiceConnected-----");
            // The binder is only cast here. The service is unbound in onDestroy.
            binder = (RoadReportService.MyBinder) service;
            // Applies a toggle that was switched on before the connection arrived.
            if (isAutoReportOn) {
                binder.setListener(new SimplePlayListener());
                binder.isAutoReport(true);
            }
        }


    };
}
