/*
 * Lets the user post a road-condition report for their current position. Setup shows a "locating"
 * progress dialog and asks for a quick location fix. Handler message 202 then starts a reverse
 * geocode, whose answer may replace readyContent with a crossroad name. CONTENT_LOADED then fills
 * the text field and adds the radial menu. Picking a menu entry stores roadState and directorStr
 * and calls doPost, which validates the text and appends the direction and state phrase. It then
 * either hands the text back to the caller or posts it with coordinates to the server, where
 * success pushes a RoadModel onto Rout.roads.
 */
package com.fm1031.app.activity.rout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.road.Crossroad;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.RoadModel;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.RadialMenuWidget;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class AddRoad extends APubActivity implements GeocodeSearch.OnGeocodeSearchListener {

    public static final String TAG = "AddRoad";

    public static final int FORBID_SYN_TO_FAQ = 0;
    public static final int SYN_TO_FAQ = 1;
    /**
     * Taken at construction; doPost fetches it again for logged-in users, and the success listener
     * reads avatar, name, id and sex from it.
     */
    private MobileUser user = MobileUser.getInstance();

    @ViewInject(id = R.id.add_road_parent)
    RelativeLayout pieMenuV;

    @ViewInject(id = R.id.aqv_msg_et)
    EditText contentEt;
    private RadialMenuWidget PieMenu;

    /**
     * Set from the chosen menu entry; doPost maps 1 to 4 to a phrase appended to the text, appends
     * nothing for any other value, and sends it as "type".
     */
    private int roadState = 0;
    /**
     * Appended after a comma in doPost even when empty, so the text then ends in a bare comma
     * before the state phrase.
     */
    private String directorStr = "";
    /**
     * When true, doPost returns the composed text as the activity result instead of posting it.
     */
    private boolean isForText = false;
    private GeocodeSearch geocoderSearch;
    /**
     * Starts as the "ready_content" extra and is replaced by a crossroad name when reverse
     * geocoding yields one; showUi puts it into the text field.
     */
    private String readyContent;

    /**
     * The caller receives RESULT_OK with the composed text under "road_state", and no network
     * request is made.
     */
    public static void startForText(Activity mAct, int requestCode) {
        Intent intent = new Intent(mAct, AddRoad.class);
        intent.putExtra("for_text", true);
        mAct.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "----onCreate----");
        super.onCreate(savedInstanceState);
        isForText = getIntent().getBooleanExtra("for_text", false);
        setContentView(R.layout.add_road_v);
        resumeData(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
        // The geocoder must exist before the handler's 202 case calls startGeocode, so it is
        // created before the location request.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // The dialog is dismissed by handler case 202, or by case 203 with an error toast.
        requestLocationWithDialog();
        BaseApp.mApp.quickRequestLocation(handler, 202);
    }


    /**
     * Reverse-geocodes the cached coordinates with a 200 m search radius in the AMap coordinate
     * system; the call is asynchronous and the answer arrives in onRegeocodeSearched.
     */
    public void startGeocode() {
        LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
        Log.i(TAG, "-----startGeocode-----(" + latLonPoint.getLatitude() + "," + latLonPoint.getLongitude() + ")");
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }


    @Override
    public void doGetBundleData() {
        readyContent = getIntent().getStringExtra("ready_content");
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initUi() {
    }

    /**
     * Each call builds and adds a new widget, so reAddRoad after a failed attempt adds another one
     * to the container.
     */
    private void initPieMenu() {
        PieMenu = new RadialMenuWidget(getBaseContext());
        int xLayoutSize = pieMenuV.getWidth();
        int yLayoutSize = pieMenuV.getHeight();
        PieMenu.setSourceLocation(xLayoutSize, yLayoutSize);
        Log.e(TAG, "---info --" + Arrays.toString(ScreenUtil.getCirclePieInfo(BaseApp.mApp.screenTypes)));
        pieMenuV.addView(PieMenu);
        PieMenu.setMenuEntry(new MenuEntryBean());
    }

    /**
     * Callback from the radial menu: a null map leaves via BaseApp.exitActivity. Otherwise the map
     * must hold "roadState" as an integer string, or parseInt throws NumberFormatException.
     */
    public class MenuEntryBean implements RadialMenuWidget.MenuEntry {

        public MenuEntryBean() {
        }

        @Override
        public void menuActiviated(HashMap<String, String> map) {
            if (map == null) {
                BaseApp.exitActivity("AddRoad");
            } else {
                roadState = Integer.parseInt(map.get("roadState"));
                directorStr = map.get("directorStr");
                doPost();
            }
        }
    }

    public void requestLocationWithDialog() {
        postDataPgb.setLoadText("正在定位");
        postDataPgb.show();
    }

    public static final int CONTENT_LOADED = 2;

    /**
     * Case 202 ends the locating dialog and starts geocoding, CONTENT_LOADED shows the menu, and
     * 203 reports a failed fix.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 202: {
                    Log.i(TAG, "定位成功 刷新------------位置");
                    if (postDataPgb != null) {
                        postDataPgb.dismiss();
                    }
                    startGeocode();
                    break;
                }
                case CONTENT_LOADED: {
                    showUi();
                    break;
                }
                case 203: {
                    // The toast only appears while the dialog is still showing, so a 203 arriving
                    // after a 202 has dismissed it is silent.
                    if (postDataPgb != null && postDataPgb.isShowing()) {
                        postDataPgb.dismiss();
                        ToastFactory.toast(AddRoad.this, "定位失败", "error");
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only rCode 0 can supply a crossroad name; every answer then sends CONTENT_LOADED, so the
        // menu is shown with readyContent as it stands.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                StringBuilder sb = new StringBuilder();
                try {
                    RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                    if (regeocodeAddress.getCrossroads().size() > 0) {
                        // 只取第一个路口
                        for (Crossroad corss : result.getRegeocodeAddress().getCrossroads()) {
                            sb.append(corss.getFirstRoadName()).append("和").append(corss.getSecondRoadName());
                            break;
                        }
                    }
                    // Any appended name pair holds at least the joining character, so the suffix
                    // is added only when a crossroad was read.
                    if (sb.length() > 1) {
                        sb.append("路口");
                    }
                } catch (Exception e) {
                    // A failure while reading crossroads keeps whatever sb already holds. If that
                    // is empty, readyContent stays as it was.
                    e.printStackTrace();
                }
                if (!StringUtil.emptyAll(sb.toString())) {
                    readyContent = sb.toString();
                }
            }
        }
        handler.sendEmptyMessage(CONTENT_LOADED);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Used after a validation error and after a network error; clearing the text removes the
     * phrases doPost appended to the field.
     */
    private void reAddRoad() {
        contentEt.setText("");
        initPieMenu();
    }

    private void resumeData(Bundle savedInstanceState) {
        Log.e(TAG, "----savedInstanceState   start----");
    }

    private void showUi() {
        // An empty or null readyContent leaves the field blank; otherwise the cursor is moved to
        // the end for further typing.
        if (!StringUtil.empty(readyContent)) {
            contentEt.setText(readyContent);
            ViewUtils.putCursorAfterLastSymbol(contentEt);
        } else {
            contentEt.setText("");
        }
        initPieMenu();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "------onSaveInstanceState-----");
        super.onSaveInstanceState(outState);
    }

    private String msg;

    /**
     * Runs when a menu entry is chosen. An invalid text shows msg in a dialog whose button clears
     * the field and rebuilds the menu. A valid text is changed in the field itself before it is
     * returned or posted.
     */
    @Override
    public void doPost() {
        if (!filter()) {
            Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            contentEt.requestFocus();
                            reAddRoad();
                        }
                    }).create();
            dialog.show();
        } else {
            postDataPgb.setLoadText("正在发布");
            postDataPgb.show();
            //处理文字数据
            contentEt.append("," + directorStr);
            switch (roadState) {
                case 1:
                    contentEt.append(",非常拥堵!");
                    break;
                case 2:
                    contentEt.append(",缓慢!");
                    break;
                case 3:
                    contentEt.append(",畅行!");
                    break;
                case 4:
                    contentEt.append(",发生了交通事故,路过请绕行!");
                    break;
            }

            //post数据流程
            if (isForText) {
                Intent i = new Intent();
                i.putExtra("road_state", contentEt.getText().toString());
                setResult(Activity.RESULT_OK, i);
                finish();
            } else {
                ViewUtils.setKeyboardVisible(contentEt, false);
                HashMap<String, String> params = AHttpParams.getInstance();
                UserUtil.initUser();
                params.put("content", contentEt.getText().toString());
                params.put("longitude", "" + LocationUtil.getLongitude(this));
                params.put("latitude", "" + LocationUtil.getLatitude(this));
                params.put("type", "" + roadState);
                params.put("direction", "");
                params.put("is_interact", "1");//同步到广播
                // Anonymous posts send userId 0 and overwrite is_interact with 0; only logged-in
                // posts send cityCode.
                if (UserUtil.isUserLogin()) {
                    user = MobileUser.getInstance();
                    params.put("userId", "" + user.id);
                    params.put("cityCode", user.cityCode);
                } else {
                    params.put("userId", "0");
                    params.put("is_interact", "0");
                }
                params.put("street", "");
                Log.e(TAG, "上传路况参数: " + params.toString());
                getDataResponse = new NewGsonRequest<JsonHolder<RoadResponseModel>>(1,
                        "http://api.app.example:81/v33/RoadCondition/add", new TypeToken<JsonHolder<RoadResponseModel>>() {
                }, postSuccessListener, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AddRoad.this.postDataPgb.dismiss();
                        ToastFactory.toast(AddRoad.this, "路况发布失败", "error");
                        reAddRoad();
                    }
                }, params);
                // The tag lets onDestroy cancel a post still in the queue when the activity
                // closes.
                getDataResponse.setTag("PubQuestion");
                getDataResponse.setShouldCache(false);
                AHttp.getRequestQueue().add(getDataResponse);
            }
        }
    }

    /**
     * Only the new record's id is read from the response.
     */
    class RoadResponseModel {
        @Expose
        public int id;
    }

    /**
     * A state of 200 counts as success: a RoadModel is built from the field text (already carrying
     * the appended phrases) and the current coordinates, and pushed to the head of Rout.roads. Any
     * other state or a null response only shows a failure toast and keeps the activity open.
     */
    private Response.Listener<JsonHolder<RoadResponseModel>> postSuccessListener = new Response.Listener<JsonHolder<RoadResponseModel>>() {
        @Override
        public void onResponse(JsonHolder<RoadResponseModel> response) {
            AddRoad.this.postDataPgb.dismiss();
            Log.d(TAG, "发布路况返回数据:" + response);
            if (response != null && response.state == 200) {
                ToastFactory.toast(AddRoad.this, "发布成功", "success");
                RoadModel curRoad = new RoadModel();
                curRoad.id = response.data.id;
                curRoad.latitude = LocationUtil.getLatitude(AddRoad.this) + "";
                curRoad.longitude = LocationUtil.getLongitude(AddRoad.this) + "";
                curRoad.content = contentEt.getText().toString();
                if (UserUtil.isUserLogin()) {
                    curRoad.avatar = user.Brand_logo_name;
                    curRoad.userName = user.userName + "";
                    curRoad.userId = Integer.valueOf(user.id);
                    curRoad.sex = user.sex;
                } else {
                    curRoad.userName = "匿名用户";
                }
                curRoad.type = roadState;
                curRoad.time = "刚刚";
                if (Rout.roads == null) {
                    Rout.roads = new LinkedList<RoadModel>();
                }
                Rout.roads.push(curRoad);
                BaseApp.exitActivity(TAG);
            } else {
                ToastFactory.toast(AddRoad.this, "路况发布失败", "error");
            }
        }

    };


    /**
     * Sets msg for doPost's dialog and returns false for empty text, or for trimmed text shorter
     * than 6 as StringUtil.strLength counts it.
     */
    @Override
    public boolean filter() {
        boolean isLegal = false;
        Log.i(TAG, "----filter-------");
        Log.i(TAG, "----content-----" + contentEt.getText().toString());

        if ((TextUtils.isEmpty(contentEt.getText().toString()))) {
            msg = "路况地址不能为空";
        } else if (StringUtil.strLength(contentEt.getText().toString().trim()) < 6) {
            msg = "路况地址不得少于6个字哦";
        } else {
            Log.i(TAG, "----filter---over---");
            isLegal = true;
        }
        return isLegal;
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "------------ondestory------------");
        AHttp.getRequestQueue().cancelAll("PubQuestion");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press also leaves through BaseApp.exitActivity and finish, and the event is still
        // passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            BaseApp.exitActivity(TAG);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
