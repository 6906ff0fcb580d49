/*
 * Shows a live map of the other members of one fixed IM room, reads their incoming messages aloud,
 * and lets the user send text and recorded voice reports to that room. onResume connects the IM
 * client, and a successful room join starts location updates; each fix goes to LocationListener,
 * which redraws the own marker and hands the fix to LocationReportHelper. Room messages add, move
 * or remove RoomUser entries, whose markers are built on a thread pool because avatars are
 * downloaded. mRoomUsers holds only users currently in the room, while mMeetUsers keeps everyone
 * seen and feeds the statistics dialog. Timed work (marker pruning, hiding the map controls,
 * ending touch mode, stopping location on Wi-Fi, enabling join announcements) runs as delayed
 * Handler messages that clearHandlerMessages cancels.
 */
package com.fm1031.app.activity.rout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.GpsStatus;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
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
import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.client.callback.IMConnectCallback;
import com.obrinex.lib_eco_im.client.callback.IMConnectStateListener;
import com.obrinex.lib_eco_im.client.callback.IMSendMessageCallback;
import com.obrinex.lib_eco_im.client.callback.IMSocketMessageReceiver;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadInfoRcv;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadMessageRcv;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadUserUpdateRcv;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomMessageRcv;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomUserEnterRcv;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomUserKickRcv;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomUserLeaveRcv;
import com.obrinex.lib_eco_im.model.IMUiConversation;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.ui.view.CoverFrameLayout;
import com.obrinex.lib_eco_im.util.LocalNetUtils;
import com.obrinex.lib_eco_im.voice.Record;
import com.obrinex.lib_eco_im.voice.VoiceManager;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.RoadStatistic;
import com.fm1031.app.util.IMUtils;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.util.request.RequestImpl;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.util.upload.UploadAudioHelper;
import com.fm1031.app.util.upload.UploadListener;
import com.fm1031.app.util.upload.UploadResponse;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.app.widget.road.RoadVoiceRecordView;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 路况
 */

public class RoadConditionActivity extends Activity implements
        IMSocketMessageReceiver, IMConnectStateListener,
        View.OnClickListener, Handler.Callback {
    static final String TAG = RoadConditionActivity.class.getSimpleName();

    /**
     * The camera keeps the current zoom only if it lies between MIN (14) and MAX (18.5); otherwise
     * it snaps to 17. For example, a zoom of 12 becomes 17 and a zoom of 16 is kept.
     */
    private static final float MAP_AUTO_ZOOM = 17F;
    private static final float MAP_AUTO_ZOOM_MAX_THRESHOLD = 18.5f;
    private static final float MAP_AUTO_ZOOM_MIN_THRESHOLD = 14f;
    /**
     * A user marker whose RoomUser has had no position update for more than three minutes is
     * removed by the prune pass.
     */
    private static final long MAP_MARKER_VALID_TIME = TimeUnit.MINUTES.toMillis(3);
    /**
     * The prune pass reposts itself at this interval for as long as no clearHandlerMessages call
     * intervenes.
     */
    private static final long MAP_MARKER_PRUNE_INTERVAL = TimeUnit.SECONDS.toMillis(60);
    /**
     * Announcements of users coming online are enabled only this long after a successful room
     * join.
     */
    private static final long REPORT_NEW_USER_AFTER_JOIN_ROOM = TimeUnit.SECONDS.toMillis(15);
    /**
     * While Wi-Fi stays connected, automatic locating is stopped after one minute.
     */
    private static final long STOP_LOCATE_ON_WIFI_DELAYED = TimeUnit.MINUTES.toMillis(1);
    private static final long REQUEST_LOCATION_INTERVAL = 1000L;
    /**
     * Also used as the delay after which the map controls are hidden again.
     */
    private static final long RESET_TOUCH_MODE_INTERVAL = 5000L;

    /**
     * Each character of the report option string is compared with this to decide whether that
     * option is on.
     */
    private static final String VOICE_REPORT_ON = "1";    // 语音播报开关为打开
    /**
     * Used for joining the room, sending to it and opening its conversation screen.
     */
    private static final int ROOM_ID = 1;    //房间号

    private static final int AC_REQUEST_CODE_REPORT_OPTION = 101;
    private static final int AC_REQUEST_CODE_ROAD_STATE = 103;
    /**
     * The five MSG_ codes are handled in handleMessage and are all removed together by
     * clearHandlerMessages.
     */
    private static final int MSG_PRUNE_MAP_MARKER = 501;
    private static final int MSG_HIDE_MAP_CONTROLLERS = 502;
    private static final int MSG_RESET_TOUCH_MODE = 503;
    private static final int MSG_STOP_LOCATE = 504;
    private static final int MSG_START_REPORT_NEW_USER = 505;

    /**
     * Pixel size requested for downloaded avatars. It is computed once, when the class is
     * initialised, from the application context.
     */
    private static final int MAP_ICON_SIZE = ScreenUtil.dip2px(BaseApp.mApp, 24);

    /**
     * The activity is the callback, so every delayed message posted here ends up in handleMessage.
     */
    private Handler mHandler = new Handler(this);
    private com.fm1031.app.util.SoundEffectHelper mSoundEffectHelper;
    private VoiceManager mVoiceManager = VoiceManager.getInstance();
    private AMap mAMap;
    private MapView mMapView;
    private Marker mMyMarker;
    private Circle mMyCircle;
    private BitmapDescriptor mUserIconMale, mUserIconFemale;
    private LocationManagerProxy mLocationManager;
    private LocationListener mLocationListener = new LocationListener();
    private LocationReportHelper mReportHelper;

    private RoadVoiceRecordView mRecordView;
    private LoadingDialog mLoadingDialog;
    private View mMapControllers;
    private RoadStatisticDialog mRoadStatisticDialog;
    /**
     * Set by the relocate button so that the next refreshMyLocation moves the camera even during
     * touch mode. refreshMyLocation clears it again at its end.
     */
    private boolean mIsManualRelocate = false;
    /**
     * True for five seconds after the last map touch. While it is true, or while the record view
     * is showing, the camera does not follow the user's position.
     */
    private boolean mIsMapInTouchMode = false;
    private boolean mIsStartReportNewUser = false; // 刚加入房间，有可能收到其他用户重新进入的消息，不播报
    /**
     * When true, requestLocate ignores automatic requests, although a button-driven request still
     * goes through. It is set only if Wi-Fi is still connected when MSG_STOP_LOCATE fires.
     */
    private boolean mDisableLocate = false;

    /**
     * Users currently in the room, keyed by userId. Entries are removed when a user leaves or is
     * kicked.
     */
    private SparseArray<RoomUser> mRoomUsers = new SparseArray<>();
    /**
     * Every user seen since the activity was created. It shares its RoomUser objects with
     * mRoomUsers, is never pruned here, and is handed to the statistics dialog.
     */
    private SparseArray<RoomUser> mMeetUsers = new SparseArray<>();

    /**
     * One-character flags read from the stored option string. Index 0 pauses or allows voice
     * playback, index 1 gates spoken road info, index 2 gates online announcements, and index 3
     * gates road voice messages.
     */
    private String[] mVoiceReportOptions = new String[4];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is kept on for as long as this activity lives; onDestroy clears the flag.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_road_condition);

        // The receivers are registered before any connect attempt, so state changes and room
        // messages from the first connection are not missed.
        IM.registerMsgReceiver(this);
        IM.registerConnectStateListener(this);
        mVoiceManager.init(this);
        // Sound key "1" is played when recording starts or a voice message is sent. Key "0" is
        // played after a message is sent successfully.
        mSoundEffectHelper = com.fm1031.app.util.SoundEffectHelper.newInstance(this)
                .addSoundFromAsset("0", "sound/voice_send.mp3")
                .addSoundFromAsset("1", "sound/talkroom_press.mp3")
                .init();
        // The helper must exist before onRestoreInstanceState and before onResume, which reads its
        // last fix in refreshMyLocation.
        mReportHelper = new LocationReportHelper();
        // stopLocate may later set this to null; requestLocate then obtains a fresh instance.
        mLocationManager = LocationManagerProxy.getInstance(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
        // initView passes the saved state to mMapView.onCreate, which has to happen before
        // setupMap asks the view for its map.
        initView(savedInstanceState);
        initReportOption();
        setupMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the client is already connected, the room is joined immediately; otherwise joining
        // waits for the connected-state callback.
        connectIM();
        mMapView.onResume();
        // Markers are re-added for all known room users, and the camera is recentred on the last
        // known position.
        refreshUserLocations();
        refreshMyLocation();
        // Clearing before posting ensures that only one prune chain runs after repeated resumes.
        clearHandlerMessages();
        mHandler.sendEmptyMessageDelayed(MSG_PRUNE_MAP_MARKER, MAP_MARKER_PRUNE_INTERVAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissLoadingDialog();
        // This cancels pruning, the pending Wi-Fi stop and the delayed announcement enable, but
        // location updates are left running here.
        clearHandlerMessages();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        IM.unregisterMsgReceiver(this);
        IM.unregisterConnectStateListener(this);
        // Leaves room 1, the same value as ROOM_ID.
        IM.getInstance().quitRoomConversation(1);

        unregisterReceiver(mReceiver);
        if (mRoadStatisticDialog != null) {
            mRoadStatisticDialog.dismiss();
        }
        mVoiceManager.release(this);
        mSoundEffectHelper.release();
        // Location listeners are removed and the manager is destroyed before the map view itself
        // is destroyed.
        stopLocate();
        mMapView.onDestroy();
        if (mAMap != null) {
            mAMap.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The report helper's state is saved next to the map state and restored in
        // onRestoreInstanceState, which runs after onCreate has built the helper.
        mReportHelper.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mReportHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted upon; cancelled screens change nothing.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case AC_REQUEST_CODE_REPORT_OPTION:
                        // The options screen stores its choices under "reportOption", so they are
                        // re-read here rather than taken from the intent.
                        String options = KV.getString("reportOption", "1111");
                        for (int i = 0; i < options.length(); i++) {
                            mVoiceReportOptions[i] = "" + options.charAt(i);
                        }
                        if (data != null) {
                            // A value of 1 resumes voice playback, 0 pauses it, and a missing
                            // extra (-1) leaves it as it is.
                            int changeCode = data.getIntExtra("isAutoReport", -1);
                            if (changeCode != -1) {
                                if (changeCode == 1) {
                                    mVoiceManager.resume();
                                } else if (changeCode == 0) {
                                    mVoiceManager.pause();
                                }
                            }
                        }
                        break;
                    case AC_REQUEST_CODE_ROAD_STATE:
                        if (data != null) {
                            // Text chosen on the AddRoad screen is sent to the room as a text
                            // message.
                            String message = data.getStringExtra("road_state");
                            sendTextMsg(message);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly. It shows the statistics dialog, and the
        // activity finishes only if that request fails.
        showRoadStatistics();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PRUNE_MAP_MARKER:
                int count = 0;
                // Only markers the map reports as on screen are checked. The own marker carries no
                // object, so the null check skips it.
                List<Marker> markers = mAMap.getMapScreenMarkers();
                if (markers != null) {
                    count = markers.size();
                }
                Log.d(TAG, "prune map markers. marker count: " + count);
                if (count != 0) {
                    long currentTime = System.currentTimeMillis();
                    RoomUser user;
                    for (Marker marker : markers) {
                        user = (RoomUser) marker.getObject();
                        // For example, a user last updated 200 s ago exceeds the 180 s limit, so
                        // the marker is removed. The user stays in mRoomUsers.
                        if (user != null && currentTime - user.updateTime > MAP_MARKER_VALID_TIME) {
                            Log.d(TAG, "prune map markers. marker stale for user: " + user);
                            marker.remove();
                            marker.destroy();
                            // With the marker cleared, the user's next position update creates a
                            // new one through addUserMarker.
                            user.marker = null;
                        }
                    }
                }
                mHandler.sendEmptyMessageDelayed(MSG_PRUNE_MAP_MARKER, MAP_MARKER_PRUNE_INTERVAL);
                break;
            case MSG_HIDE_MAP_CONTROLLERS:
                mMapControllers.setVisibility(View.GONE);
                break;
            case MSG_RESET_TOUCH_MODE:
                mIsMapInTouchMode = false;
                break;
            case MSG_STOP_LOCATE:
                // Locating is disabled only if Wi-Fi is still connected when the timer fires.
                // stopLocate runs either way.
                mDisableLocate = LocalNetUtils.isWifiConnected();
                Log.d(TAG, "MSG_STOP_LOCATE, disable locate: " + mDisableLocate);
                stopLocate();
                break;
            case MSG_START_REPORT_NEW_USER:
                mIsStartReportNewUser = true;
                break;
        }
        // Every message is reported as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_road_condition_actionbar_back:
                showRoadStatistics();
                break;
            case R.id.activity_road_condition_actionbar_more:
                // Opens the conversation screen of the same room.
                IM.getInstance().startRoomConversation(this, ROOM_ID);
                break;
            case R.id.activity_road_condition_btn_text:
                // The chosen text comes back in onActivityResult under AC_REQUEST_CODE_ROAD_STATE.
                AddRoad.startForText(this, AC_REQUEST_CODE_ROAD_STATE);
                break;
            case R.id.activity_road_condition_btn_setting:
                showReportOption();
                break;
            case R.id.activity_road_condition_btn_relocate:
                showMapController();
                showLoadingDialog("正在定位");
                // The flag must be set before requestLocate, so that the fix it produces recentres
                // the camera. Passing true bypasses mDisableLocate.
                mIsManualRelocate = true;
                requestLocate(true);
                break;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isWifiConnected = LocalNetUtils.isWifiConnected();
                Log.d(TAG, "receive network state change, wifi connected: " + isWifiConnected);
                // Connecting to Wi-Fi schedules a stop one minute later. Losing Wi-Fi cancels that
                // stop and re-enables automatic requests, although it does not itself restart
                // locating.
                if (isWifiConnected) {
                    stopLocateDelayed();
                } else {
                    mHandler.removeMessages(MSG_STOP_LOCATE);
                    mDisableLocate = false;
                }
            }
        }
    };

    @Override
    public void onIMConnectStateChanged(int newState, int oldState) {
        Log.d(TAG, "im connect state change, from " + oldState + " to " + newState);
        switch (newState) {
            case IMConnectStateListener.STATE_INIT:
            case IMConnectStateListener.STATE_SOCKET_CONNECTED_NO_LOGIN:
            case IMConnectStateListener.STATE_DISCONNECTED:
            case IMConnectStateListener.STATE_DISCONNECTED_NO_NETWORK:
                // Announcements stay off until the next successful join posts
                // MSG_START_REPORT_NEW_USER again.
                mIsStartReportNewUser = false;
                stopLocate();
                break;
            // Being logged in rejoins the room, which in turn restarts locating and the delayed start
            // of announcements.
            case IMConnectStateListener.STATE_CONNECTED:
                joinChatRoom();
                break;
        }
    }

    @Override
    public void onSocketMessageReceived(MsgBaseRcv msg) {
        Log.d(TAG, "socket msg received: " + msg);
        MsgRoomMessageRcv msgRoomMessage;
        MsgRoadMessageRcv msgMsgRoadMessageRcv;
        MsgRoadUserUpdateRcv msgRoadUserUpdate;
        MsgRoadInfoRcv msgRoadInfo;
        IMUiMessage imUiMessage;
        // Each case casts to the message class matching its cmd; commands not listed are only
        // logged.
        switch (msg.cmd) {
            case 39:
                msgRoomMessage = (MsgRoomMessageRcv) msg;
                imUiMessage = IMUiMessage.obtain(msgRoomMessage);
                // Text is spoken and voice is played from its data URL; other message types are
                // ignored.
                switch (imUiMessage.getMessageType()) {
                    case TEXT:
                        mVoiceManager.playText(imUiMessage.getData(), null);
                        break;
                    case VOICE:
                        mVoiceManager.playUrl(imUiMessage.getData(), null);
                        break;
                }
                break;
            case 48:
                MsgRoomUserEnterRcv msgRoomUserEnter = (MsgRoomUserEnterRcv) msg;
                addUser(msgRoomUserEnter);
                break;
            case 41:
                MsgRoomUserLeaveRcv msgRoomUserLeave = (MsgRoomUserLeaveRcv) msg;
                deleteUser(msgRoomUserLeave.userId);
                break;
            case 16:
                msgRoadUserUpdate = (MsgRoadUserUpdateRcv) msg;
                // Coordinates arrive as integers in millionths of a degree and are divided by 1e6
                // when drawn.
                refreshUserLocation(msgRoadUserUpdate.userId, msgRoadUserUpdate.lat, msgRoadUserUpdate.lon);
                break;
            case 40:
                MsgRoomUserKickRcv msgRoomUserKick = (MsgRoomUserKickRcv) msg;
                // A kick is handled exactly like a user leaving.
                deleteUser( msgRoomUserKick.userId);
                break;
            case 18:
                // Road voice messages play only when option index 3 is on; the voice id is
                // appended to the playback URL.
                if (VOICE_REPORT_ON.equals(mVoiceReportOptions[3])) {
                    msgMsgRoadMessageRcv = (MsgRoadMessageRcv) msg;
                    mVoiceManager.playUrl("http://audio.roadapp.example/get.php?id=" + msgMsgRoadMessageRcv.getVoiceId(), null);
                }
                break;
            case 9:
                // Road info text is spoken only when option index 1 is on.
                if (VOICE_REPORT_ON.equals(mVoiceReportOptions[1])) {
                    msgRoadInfo = (MsgRoadInfoRcv) msg;
                    mVoiceManager.playText(msgRoadInfo.getContent(), null);
                }
                break;
        }
    }

    private void initView(Bundle savedInstanceState) {
        findViewById(R.id.activity_road_condition_actionbar_back).setOnClickListener(this);
        TextView more = (TextView) findViewById(R.id.activity_road_condition_actionbar_more);
        // The size is applied in pixels, because getDimension already converts the resource to
        // pixels.
        more.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_nav_size));
        findViewById(R.id.activity_road_condition_actionbar_more).setOnClickListener(this);

        findViewById(R.id.activity_road_condition_btn_text).setOnClickListener(this);
        findViewById(R.id.activity_road_condition_btn_setting).setOnClickListener(this);
        findViewById(R.id.activity_road_condition_btn_relocate).setOnClickListener(this);
        ToggleButton trafficToggle = (ToggleButton) findViewById(R.id.activity_road_condition_btn_traffic);
        // The toggle starts from the stored value, or checked if nothing is stored.
        trafficToggle.setChecked(KV.getBoolean("trafficEnabled", true));
        trafficToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing traffic display also restarts the five-second timer for the map
                // controls and stores the choice.
                showMapController();
                mAMap.setTrafficEnabled(isChecked);
                KV.put("trafficEnabled", isChecked);
            }
        });
        mMapControllers = findViewById(R.id.activity_road_condition_map_controller_layout);
        showMapController();

        CoverFrameLayout coverFrame = (CoverFrameLayout) findViewById(R.id.activity_road_condition_cover_layout);
        mRecordView = (RoadVoiceRecordView)findViewById(R.id.activity_road_condition_record_view);
        mRecordView.setVoiceManager(mVoiceManager);
        // Starting a recording plays the press sound, and a finished recording goes straight to
        // sendVoiceMsg.
        mRecordView.setRecordCompleteListener(new RoadVoiceRecordView.RecordListener() {

            @Override
            public void onRecordBegin() {
                mSoundEffectHelper.play("1");
            }

            @Override
            public void onRecordComplete(Record record) {
                sendVoiceMsg(record);
            }
        });

        // Touches triggered on the cover layout are forwarded to the record view.
        coverFrame.setOnTriggeredTouchListener(mRecordView);
        mMapView = (MapView) findViewById(R.id.activity_road_condition_map);
        // The map view needs the saved state before setupMap calls getMap.
        mMapView.onCreate(savedInstanceState);
    }

    private void connectIM() {
        if (IM.getInstance().isConnected()) {
            // When the client is already connected, no state-change callback will come, so the
            // room is joined directly.
            joinChatRoom();
        } else {
            IMUtils.ensureConnect(RoadConditionActivity.this, new IMConnectCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "connect im success");
                }

                @Override
                public void onError(int err) {
                    Log.e(TAG, "connect im failed, reason: " + err);
                    // Connection failures show a toast; onSuccess only logs, because joining
                    // follows from the connected-state callback.
                    handleConnectError(err);
                }
            });
        }
    }

    private void joinChatRoom() {
        IM.getInstance().joinRoomConversation(ROOM_ID, new IMSendMessageCallback() {
            @Override
            public void onResult(MsgBaseRsp msg) {
                Log.d(TAG, "join chat room success");
                // Announcements start only after the delay, and locating starts as an automatic
                // request, so it is skipped while mDisableLocate is set.
                mHandler.sendEmptyMessageDelayed(MSG_START_REPORT_NEW_USER, REPORT_NEW_USER_AFTER_JOIN_ROOM);
                requestLocate(false);
            }

            @Override
            public void onFail(int error) {
                Log.d(TAG, "join chat room failed, reason: " + error);
                // The error code is shown in parentheses in the toast.
                ToastFactory.toast(RoadConditionActivity.this, "无法连接路况服务(" + error + ")", "info");
            }
        });
    }

    private void initReportOption() {
        String options = KV.getString("reportOption", "1111");
        // Any stored value that is not exactly four characters is replaced with all options on.
        if (options.length() != 4) {
            options = "1111";
        }
        for (int i = 0; i < options.length(); i++) {
            mVoiceReportOptions[i] = "" + options.charAt(i);
        }

        // 是否开启语音导航
        if (!VOICE_REPORT_ON.equals(mVoiceReportOptions[0])) {
            // For example, a stored value of "0111" pauses voice playback at startup.
            mVoiceManager.pause();
        }

    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null
                && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void showLoadingDialog(String msg) {
        // The dialog is created once and reused; a null message keeps whatever text it showed
        // last.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (msg != null) {
            mLoadingDialog.setLoadText(msg);
        }
        mLoadingDialog.show();
    }

    private void showMapController() {
        mMapControllers.setVisibility(View.VISIBLE);
        // Removing the pending hide before posting restarts the five-second timer, so repeated
        // interaction keeps the controls visible.
        mHandler.removeMessages(MSG_HIDE_MAP_CONTROLLERS);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_MAP_CONTROLLERS, RESET_TOUCH_MODE_INTERVAL);
    }

    private void showReportOption() {
        Intent intent = new Intent(this, RoutReportOptions.class);
        startActivityForResult(intent, AC_REQUEST_CODE_REPORT_OPTION);
    }

    private void showRoadStatistics() {
        showLoadingDialog(null);
        // The ranking request sends 0 together with the number of relocations counted by the
        // report helper.
        RequestImpl request = RequestFactory.Road.roadRanking(
                0,
                mReportHelper.getRelocateCount());
        request.requestAsync(new RequestCallback() {
            @Override
            public void onRequestComplete(DataHull datahull) {
                dismissLoadingDialog();
                // On success the dialog is built once, holding the mMeetUsers reference and the
                // first statistic. Later calls only show that same dialog again.
                if (datahull.isRequestSuccess()) {
                    @SuppressWarnings("unchecked")
                    JsonHolder<RoadStatistic> json = (JsonHolder<RoadStatistic>) datahull.getParsedData();
                    RoadStatistic statistic = json.data;
                    if (mRoadStatisticDialog == null) {
                        mRoadStatisticDialog = new RoadStatisticDialog(
                                RoadConditionActivity.this,
                                mMeetUsers,
                                statistic);
                    }
                    if (!mRoadStatisticDialog.isShowing()) {
                        mRoadStatisticDialog.show();
                    }
                } else {
                    // If the request fails, the activity is finished, so back still leaves the
                    // screen.
                    finish();
                }
            }
        });
    }

    private void setupMap() {
        mAMap = mMapView.getMap();
        if (mAMap != null) {
            // The zoom buttons are hidden, since the custom relocate and traffic controls take
            // their place.
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            mAMap.getUiSettings().setRotateGesturesEnabled(true);
            mAMap.setMyLocationType(2);
            // Zoom 15 is only the start view; the first call to refreshMyLocation animates to its
            // own zoom.
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            boolean trafficEnabled = KV.getBoolean("trafficEnabled", false);
            mAMap.setTrafficEnabled(trafficEnabled);
            // The map's own location layer is not fed: activate only starts locating, and the own
            // marker is drawn by refreshMyLocation instead.
            mAMap.setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    requestLocate(false);
                }

                @Override
                public void deactivate() {
                    // Unlike stopLocate, this path does not destroy the manager, but it does null
                    // the reference so the next request obtains a new one.
                    if (mLocationManager != null) {
                        mLocationManager.removeGpsStatusListener(mLocationListener);
                        mLocationManager.removeUpdates(mLocationListener);
                        mLocationManager = null;
                    }
                }
            });

            mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // The compass appears once the map is rotated and is hidden when a camera move
                    // ends with north up.
                    if (cameraPosition.bearing > 0) {
                        mAMap.getUiSettings().setCompassEnabled(true);
                    }
                }
                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    if (cameraPosition.bearing == 0) {
                        mAMap.getUiSettings().setCompassEnabled(false);
                    }
                }
            });

            mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Clicking a marker whose info window is open closes it. Otherwise every room
                    // user's open window is closed first, so at most one stays open.
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    } else {
                        int count = mRoomUsers.size();
                        RoomUser user;
                        for (int i = 0; i < count; i++) {
                            user = mRoomUsers.get(mRoomUsers.keyAt(i));
                            if (user.marker != null
                                    && user.marker.isInfoWindowShown()) {
                                user.marker.hideInfoWindow();
                            }
                        }
                        marker.showInfoWindow();
                    }
                    // Returning false leaves the map's default marker-click handling in place.
                    return false;
                }
            });

            mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Any map tap shows the controls again and closes any open info windows.
                    showMapController();
                    int count = mRoomUsers.size();
                    if (count == 0) {
                        return;
                    }
                    RoomUser user;
                    for (int i = 0; i < count; i++) {
                        user = mRoomUsers.get(mRoomUsers.keyAt(i));
                        if (user.marker != null
                                && user.marker.isInfoWindowShown()) {
                            user.marker.hideInfoWindow();
                        }
                    }
                }
            });

            mAMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent motionEvent) {
                    // Each touch extends touch mode by five seconds from that touch.
                    mIsMapInTouchMode = true;
                    mHandler.removeMessages(MSG_RESET_TOUCH_MODE);
                    mHandler.sendEmptyMessageDelayed(MSG_RESET_TOUCH_MODE, RESET_TOUCH_MODE_INTERVAL);
                }
            });
        }
    }

    private void requestLocate(boolean userRequest) {
        Log.d(TAG, "requestLocate(), disabled=" + mDisableLocate + ", userRequest=" + userRequest);
        // A user request always proceeds, while an automatic request proceeds only if locating has
        // not been disabled for Wi-Fi.
        if (userRequest || !mDisableLocate) {
            if (mLocationManager == null) {
                mLocationManager = LocationManagerProxy.getInstance(this);
            } else {
                // The existing listeners are removed before being re-added, so repeated requests
                // do not register the listener twice.
                mLocationManager.removeUpdates(mLocationListener);
                mLocationManager.removeGpsStatusListener(mLocationListener);
            }
            mLocationManager.setGpsEnable(true);
            mLocationManager.addGpsStatusListener(mLocationListener);
            // Updates use the "lbs" provider every 1000 ms with no minimum distance.
            mLocationManager.requestLocationData(
                    "lbs",
                    REQUEST_LOCATION_INTERVAL,
                    0F,
                    mLocationListener);
            // A manual relocate during a Wi-Fi disable locates again for one minute, and then the
            // timer stops locating again.
            if (userRequest && mDisableLocate) {
                stopLocateDelayed();
            }
        }
    }

    private void stopLocateDelayed() {
        // Any earlier pending stop is dropped, so the one-minute wait restarts from now.
        mHandler.removeMessages(MSG_STOP_LOCATE);
        mHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATE, STOP_LOCATE_ON_WIFI_DELAYED);
    }

    /**
     * After destroy the manager reference is cleared, so requestLocate obtains a new instance.
     */
    private void stopLocate() {
        // Called from onDestroy, from the Wi-Fi timer and when the IM connection drops; a null
        // manager means there is nothing to stop.
        if (mLocationManager != null) {
            mLocationManager.removeGpsStatusListener(mLocationListener);
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager.destroy();
            mLocationManager = null;
        }
    }

    private void refreshMyLocation() {
        // The helper's last fix is used if there is one; otherwise the position stored by
        // LocationUtil is used.
        AMapLocation lastLocationPoint = mReportHelper.getLastLocation();
        LatLng location;
        if (lastLocationPoint != null) {
            location = new LatLng(lastLocationPoint.getLatitude(), lastLocationPoint.getLongitude());
        } else {
            location = new LatLng(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
        }

        // The first call creates the marker and a 50 m circle. Later calls move them only when a
        // real fix exists.
        if (mMyMarker == null) {
            MarkerOptions mo = new MarkerOptions();
            mo.position(location);
            mo.anchor(0.5F, 0.5F);
            mo.setFlat(true);
            mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my));
            mMyMarker = mAMap.addMarker(mo);

            CircleOptions co = new CircleOptions();
            co.center(location);
            // The fill is the stroke colour at partial alpha (0x55), so the map shows through the
            // accuracy circle.
            co.fillColor(0x550090FF);
            co.radius(50);
            co.strokeColor(0xFF0090FF);
            co.strokeWidth(2);
            mMyCircle = mAMap.addCircle(co);
        } else if (lastLocationPoint != null) {
            mMyMarker.setPosition(location);
            mMyCircle.setCenter(location);
            if (lastLocationPoint.hasAccuracy()) {
                // The circle radius follows the fix's reported accuracy, in metres.
                mMyCircle.setRadius(lastLocationPoint.getAccuracy());
            }
        }

        if (lastLocationPoint != null) {
            // The camera follows a real fix on a manual relocate, or else only when the user is
            // neither recording nor touching the map.
            if (mIsManualRelocate
                    || (!mRecordView.isShowing()
                    && !mIsMapInTouchMode)) {
                float zoom = mAMap.getCameraPosition().zoom;
                // For example, at a current zoom of 19 the camera zooms to 17, whereas a zoom of
                // 15 is kept while recentring.
                if (zoom < MAP_AUTO_ZOOM_MIN_THRESHOLD
                        || zoom > MAP_AUTO_ZOOM_MAX_THRESHOLD) {
                    zoom = MAP_AUTO_ZOOM;
                }
                CameraPosition position = new CameraPosition.Builder()
                        .target(location)
                        .zoom(zoom)
                        .bearing(0)
                        .tilt(0)
                        .build();
                mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);
            }
        } else {
            // Without any fix, the camera always centres on the stored position at zoom 17.
            CameraPosition centerPosition = new CameraPosition.Builder()
                    .target(location)
                    .zoom(MAP_AUTO_ZOOM)
                    .bearing(0)
                    .tilt(0)
                    .build();
            mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(centerPosition), null);
        }

        // The manual flag affects one refresh only.
        mIsManualRelocate = false;
    }

    private void refreshUserLocations() {
        int count = mRoomUsers.size();
        if (count > 0) {
            RoomUser user;
            for (int i = 0; i < count; i++) {
                // Every room user gets a new marker; addUserMarker removes any existing one first.
                user = mRoomUsers.get(mRoomUsers.keyAt(i));
                addUserMarker(user);
            }
        }
    }

    private void refreshAllLocations() {
        // The reference is nulled before clearing, so refreshMyLocation recreates the marker and
        // circle that clear() removes.
        mMyMarker = null;
        mAMap.clear();
        refreshMyLocation();
        refreshUserLocations();
    }

    private void refreshUserLocation(int userId, int lat, int lon) {
        RoomUser user = mRoomUsers.get(userId);
        // A user who is no longer in the room but was met earlier is put back into mRoomUsers when
        // a position update arrives.
        if (user == null) {
            user = mMeetUsers.get(userId);
            if (user != null) {
                mRoomUsers.put(userId, user);
            }
        }

        if (user != null) {
            // update takes longitude first, then latitude.
            user.update(lon, lat);
            if (user.marker != null) {
                // For example, lat 39900000 becomes 39.9 degrees; the point then goes through
                // UpLoadLocationHelp.transformGPS before being drawn.
                LatLng point = new LatLng(user.lat / 1e6, user.lon / 1e6);
                point = UpLoadLocationHelp.transformGPS(point);
                user.marker.setPosition(point);
                user.marker.setTitle(user.userName);
            } else {
                addUserMarker(user);
            }
        } else {
            // Updates for users never seen by this activity are dropped.
            Log.w(TAG, "refreshUserLocation, no user for id " + userId);
        }

    }

    private void addUser(MsgRoomUserEnterRcv msg) {
        RoomUser user = mRoomUsers.get(msg.userId);
        // A user who enters again keeps the stored name and avatar, and gets only the new position
        // and update time.
        if (user != null) {
            user.update(msg.lon, msg.lat);
        } else {
            user = RoomUser.obtain(msg);
            mRoomUsers.put(user.userId, user);
            // New users are recorded in both maps, sharing one RoomUser object.
            mMeetUsers.put(user.userId, user);
        }
        // The online announcement needs both the delayed enable after joining and option index 2.
        if (mIsStartReportNewUser && VOICE_REPORT_ON.equals(mVoiceReportOptions[2])) {
            mVoiceManager.playText("车友 " + user.userName + " 上线了", null);
        }
        // Users reporting a zero latitude or longitude get no marker until a position update
        // arrives.
        if (user.lat != 0 && user.lon != 0) {
            addUserMarker(user);
        }
    }

    /**
     * Removes the user from the room map and hides and destroys only that user's marker.
     */
    private void deleteUser2(int userId) {
        RoomUser user = mRoomUsers.get(userId);
        Log.d(TAG, "deleteUser, userId=" + userId + ", user=" + user);
        if (user != null) {
            mRoomUsers.remove(userId);
            if (user.marker != null) {
                Log.d(TAG, "deleteUser, remove marker for user:" + user);
                user.marker.setVisible(false);
                user.marker.remove();
                user.marker.destroy();
                user.marker = null;
            }
        } else {
            Log.w(TAG, "delete user, no user for id " + userId);
        }
    }

    private void deleteUser(int userId) {
        RoomUser user = mRoomUsers.get(userId);
        Log.d(TAG, "deleteUser, userId=" + userId + ", user=" + user);
        if (user != null) {
            mRoomUsers.remove(userId);
            if (user.marker != null) {
                // Rather than removing a single marker, the whole map is cleared and redrawn from
                // the own position and the remaining room users.
                user.marker = null;
                refreshAllLocations();
            }
        } else {
            Log.w(TAG, "delete user, no user for id " + userId);
        }
    }

    private void addUserMarker(final RoomUser user) {
        Log.d(TAG, "addUserMarker, user=" + user);
        // Any existing marker is removed on the UI thread before the slow icon build starts.
        if (user.marker != null) {
            user.marker.remove();
            user.marker.destroy();
            user.marker = null;
        }

        // 头像需要下载，放到线程池中生成标记
        GlobalThreadManager.runInThreadPool(new Runnable() {
            @Override
            public void run() {
                // The position is read on the pool thread, so it reflects the user's values at the
                // time the task runs.
                LatLng point = new LatLng(user.lat / 1e6, user.lon / 1e6);
                point = UpLoadLocationHelp.transformGPS(point);
                final MarkerOptions options = new MarkerOptions();
                options.position(point);
                options.title(user.userName);
                String url = "http://media.roadapp.example/get.php?id="+user.userAvatar+"thumb";
                // getMapIcon downloads synchronously, which is why this runs off the UI thread.
                options.icon(getMapIcon(url, user.isMale()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Another addUserMarker call may have attached a marker in the meantime;
                        // it is removed so each user keeps at most one marker.
                        if (user.marker != null) {
                            user.marker.remove();
                            user.marker.destroy();
                        }
                        user.marker = mAMap.addMarker(options);
                        // The prune pass reads the RoomUser back from the marker through this
                        // object.
                        user.marker.setObject(user);
                    }
                });
            }
        });
    }

    private BitmapDescriptor getMapIcon(String url, boolean isMale) {
        BitmapDescriptor descriptor;
        // A non-null URL blocks on the download and builds a circular avatar icon. A null URL uses
        // the plain gender icon, created lazily and cached in the fields.
        if (url != null) {
            RequestImpl download = RequestFactory.Common.downloadImage(url, MAP_ICON_SIZE, MAP_ICON_SIZE);
            // If the download yields no bitmap, getUserMapIcon falls back to the plain background.
            Bitmap bitmap = (Bitmap) download.request().getParsedData();
            descriptor = BitmapDescriptorFactory.fromBitmap(getUserMapIcon(bitmap, isMale));
        } else {
            if (isMale) {
                if (mUserIconMale == null) {
                    mUserIconMale = BitmapDescriptorFactory.fromResource(R.drawable.rout_map_male);
                }
                descriptor = mUserIconMale;
            } else {
                if (mUserIconFemale == null) {
                    mUserIconFemale = BitmapDescriptorFactory.fromResource(R.drawable.rout_map_femal);
                }
                descriptor = mUserIconFemale;
            }
        }
        return descriptor;
    }

    private void sendTextMsg(String text) {
        // The dialog stays until one of the callbacks dismisses it.
        showLoadingDialog("正在发送");
        IM.getInstance().sendTextMessage(IMUiConversation.ConversationType.ROOM, ROOM_ID,
                text, new IMSendMessageCallback() {
                    @Override
                    public void onResult(MsgBaseRsp msg) {
                        dismissLoadingDialog();
                        mSoundEffectHelper.play("0");
                    }

                    @Override
                    public void onFail(int error) {
                        Log.w(TAG, "send text msg fail, error=" + error);
                        dismissLoadingDialog();
                        // The error is reported for every failure, and a reconnect is attempted
                        // only for the two listed errors while a network is available.
                        IMUtils.handleSendMessageError(error);

                        // 重连
                        if ((error == IMSendMessageCallback.ERR_ROOM_NOT_ENTERED
                                || error == IMSendMessageCallback.ERR_SOCKET_NOT_CONNECTED)
                                && NetUtil.isConnected(RoadConditionActivity.this)) {
                            // connectIM rejoins the room either directly or through the
                            // connected-state callback.
                            connectIM();
                        }
                    }
                });
    }

    private void sendVoiceMsg(final Record record) {
        // The press sound also plays at send time, not only when recording began.
        mSoundEffectHelper.play("1");
        showLoadingDialog("正在发送");

        // The same callback handles the IM send result once the upload has succeeded.
        final IMSendMessageCallback callback = new IMSendMessageCallback() {
            @Override
            public void onResult(MsgBaseRsp msg) {
                dismissLoadingDialog();
                mSoundEffectHelper.play("0");
            }

            @Override
            public void onFail(int error) {
                Log.w(TAG, "send voice msg fail, error=" + error);
                dismissLoadingDialog();
                IMUtils.handleSendMessageError(error);

                // 重连
                if ((error == IMSendMessageCallback.ERR_ROOM_NOT_ENTERED
                        || error == IMSendMessageCallback.ERR_SOCKET_NOT_CONNECTED)
                        && NetUtil.isConnected(RoadConditionActivity.this)) {
                    connectIM();
                }
            }
        };

        // The audio file is uploaded first; only the key returned by the upload is sent in the IM
        // message.
        UploadAudioHelper.upload(record.getFilePath(), new UploadListener() {
            @Override
            public void onUploadComplete(UploadResponse response) {
                // The local recording is deleted after either branch, so it is gone even when the
                // upload failed.
                if (response.isSuccess()) {
                    String voiceKey = (String) response.getResult();
                    // Milliseconds are truncated to whole seconds; for example, 2500 ms gives 2.
                    int voiceLength = (int) (record.getDurance() / 1000);
                    IM.getInstance().sendVoiceMessage(
                            IMUiConversation.ConversationType.ROOM,
                            ROOM_ID,
                            voiceKey,
                            voiceLength,
                            callback);
                } else {
                    Log.e(TAG, "send voice msg fail, upload fail. " + response);
                    dismissLoadingDialog();
                    ToastFactory.toast(RoadConditionActivity.this, "发送失败", "info");

                }

                // 删除存在本地的语音文件
                record.deleteFile();
            }
        });
    }

    private void handleConnectError(int error) {
        String msg;
        switch (error) {
            case IMConnectCallback.ERR_NO_NETWORK:
                msg = "连接路况服务失败,网络未连接";
                break;
            case IMConnectCallback.ERR_CONNECT_TIMEOUT:
                msg = "连接路况服务超时";
                break;
            case IMConnectCallback.ERR_USER_INVALID:
                msg = "连接路况服务失败,用户信息错误";
                break;
            default:
                msg = "连接路况服务失败";
                break;
        }

        // Known codes get a specific text, and every message ends with the numeric code in
        // parentheses.
        msg += "(" + error + ")";
        ToastFactory.toast(this, msg, "info");
    }

    private Bitmap getUserMapIcon(Bitmap avatar, boolean isMale) {
        Bitmap icon;
        // The gender background is decoded from resources on every call.
        Bitmap bkg = BitmapFactory.decodeResource(getResources(),
                isMale ? R.drawable.rout_map_male : R.drawable.rout_map_femal);
        if (avatar != null) {
            int width = bkg.getWidth();
            int height = bkg.getHeight();
            int centerX = width / 2;
            int centerY = height / 2;
            // For example, with a 96 px wide background the centre is 48 and the radius 27, so the
            // avatar is drawn into the square from 21 to 75 on each axis.
            int radius = width / 4 + 3;
            Rect r = new Rect(0, 0, width, height);
            // 创建一个指定高宽的可变空的Bitmap对象
            icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // 以该对象创建一个画布
            Canvas canvas = new Canvas(icon);
            Paint paint = new Paint();
            // 抗锯齿
            paint.setAntiAlias(true);
            // 绘制一个透明的背景
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            // 以该画布绘制一个圆，加点半径的偏移，防止边缘有黑色的像素点
            canvas.drawCircle(centerX, centerY, radius, paint);
            // SRC_IN keeps the avatar only where the black circle was drawn, which crops it to a
            // circle.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect src = new Rect(0, 0, avatar.getWidth(), avatar.getHeight());
            Rect dst = new Rect(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawBitmap(avatar, src, dst, paint);
            // DST_OVER draws the background behind the cropped avatar instead of over it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawBitmap(bkg, r, r, paint);
        } else {
            // Without an avatar, the decoded background itself is returned.
            icon = bkg;
        }
        return icon;
    }

    private void clearHandlerMessages() {
        // All five delayed message kinds are dropped, including the one that enables join
        // announcements.
        mHandler.removeMessages(MSG_STOP_LOCATE);
        mHandler.removeMessages(MSG_PRUNE_MAP_MARKER);
        mHandler.removeMessages(MSG_HIDE_MAP_CONTROLLERS);
        mHandler.removeMessages(MSG_RESET_TOUCH_MODE);
        mHandler.removeMessages(MSG_START_REPORT_NEW_USER);
    }


    /**
     * Receives both map SDK location fixes and platform location callbacks; only the fix callback
     * and provider-disabled do any work here.
     */
    private class LocationListener implements GpsStatus.Listener,
            AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation location) {
            // The dialog and the map are updated on the main thread, while the report helper is
            // called directly on the callback's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    refreshMyLocation();
                }
            });

            mReportHelper.calculateAndReport(location);
            // "定位成功" is spoken once, on the first fix the helper counts as the first.
            if (mReportHelper.isFirstLocate()) {
                mReportHelper.setFirstLocate(false);
                mVoiceManager.playText("定位成功", null);
            }
        }

        /**
         * GPS status events are received but ignored.
         */
        @Override
        public void onGpsStatusChanged(int event) {

        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            // Any provider being disabled shows a toast and closes the activity.
            ToastFactory.toast(RoadConditionActivity.this, "GPS关闭自动退出语音导航!", "info");
            finish();
        }
    }

    /**
     * Plain holder for one room member. lat and lon are integers in millionths of a degree.
     */
    static class RoomUser {
        public int roomId;
        public int userId;
        public int lon;
        public int lat;
        public byte gender;
        public String userName;
        public String userAvatar;
        /**
         * Set once when the user is first seen and not changed afterwards.
         */
        public long meetTime;
        /**
         * Null whenever the user has no marker on the map.
         */
        public Marker marker;
        /**
         * Refreshed on each position change; the prune pass compares it against
         * MAP_MARKER_VALID_TIME.
         */
        public long updateTime;

        /**
         * Copies the entry message and stamps both times with the same current time.
         */
        static RoomUser obtain(MsgRoomUserEnterRcv msg) {
            RoomUser user = new RoomUser();
            user.roomId = msg.roomId;
            user.userId = msg.userId;
            user.lon = msg.lon;
            user.lat = msg.lat;
            user.gender = msg.gender;
            user.userName = msg.getUserName();
            user.userAvatar = msg.getUserAvatar();
            user.updateTime = System.currentTimeMillis();
            user.meetTime = user.updateTime;
            return user;
        }

        /**
         * Argument order is longitude, then latitude; the update time is refreshed too.
         */
        void update(int lon, int lat) {
            this.lon = lon;
            this.lat = lat;
            updateTime = System.currentTimeMillis();
        }

        boolean isMale() {
            // Only gender 1 counts as male; any other value gets the female icon.
            return gender == 1;
        }

        @Override
        public String toString() {
            // Used only for log output, and it includes the marker reference.
            return "RoomUser{" +
                    "roomId=" + roomId +
                    ", userId=" + userId +
                    ", lon=" + lon +
                    ", lat=" + lat +
                    ", gender=" + gender +
                    ", userName='" + userName + '\'' +
                    ", userAvatar='" + userAvatar + '\'' +
                    ", meetTime=" + meetTime +
                    ", marker=" + marker +
                    ", updateTime=" + updateTime +
                    '}';
        }
    }
}
