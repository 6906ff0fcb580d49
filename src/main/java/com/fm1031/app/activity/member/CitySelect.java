/*
 * Lets the user pick a city from a server list and returns its code and name to the caller.
 * initData sets the title bar, then calls doGetCityInfo, which posts a request. On a state-200
 * reply with data, it fills the ExpandableListView through CitySelectAdapter and expands group 0.
 * initListen then registers the child click handler. That handler maps the tapped group and child
 * to a code through the group map's key order and looks up the name. When no location is cached,
 * it may save fallback coordinates from a resource array. It then sets RESULT_OK with city_code
 * and city_name and closes through BaseApp.exitActivity. cityData is written by the request
 * callback and read by the click handler.
 */
package com.fm1031.app.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.adapter.CitySelectAdapter;
import com.fm1031.app.model.CityData;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 封装获取用户城市信息流程
 *                ，需要用户选择城市
 *
 */
public class CitySelect extends MyActivity {


    public static final String TAG = "CitySelect";
    /**
     * This group is expanded as soon as the list is filled.
     */
    private static final int SHAN_DONG_GROUP_INDEX = 0;//山东所在Group位置（0）
    RelativeLayout topV;

    LinearLayout bodyV;

    ExpandableListView expandableList;
    ProgressBar proBar;
    public static final int RESULET_CODE = 0;
    private CityData cityData;//城市code 从init接口返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.city_select_v);

    }


    @Override
    public void initUi() {
        super.initUi();
        bodyV = (LinearLayout) findViewById(R.id.body_v);
        topV = (RelativeLayout) findViewById(R.id.telbefen_head_container);
        expandableList = (ExpandableListView) findViewById(R.id.sct_list_elv);
        proBar = (ProgressBar) findViewById(R.id.sct_progress_pb);

        // When a skin package other than this app's own is set, the body and header colours are
        // taken from that package through ReflectionUtil.color.
        if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
            bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg_two"));
            topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));

        }

    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("选择城市");
        navRightBtn.setVisibility(View.GONE);

        doGetCityInfo();
        initListen();
    }


    //获取城市信息
    private void doGetCityInfo() {
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("cityCode", "130100");

        // Without a connection no request is made and only the progress bar is hidden.
        if (NetUtil.isConnected(CitySelect.this, null)) {
            proBar.setVisibility(View.VISIBLE);
            // The list stays hidden while the request runs, so it cannot be tapped before cityData
            // is set.
            expandableList.setVisibility(View.GONE);
            // 1: POST
            NewGsonRequest<JsonHolder<CityData>> getDataResponse = new NewGsonRequest<>(1, "http://api.app.example:81/v33/User/citycode",
                    new TypeToken<JsonHolder<CityData>>(){},
                    new Response.Listener<JsonHolder<CityData>>() {
                        @Override
                        public void onResponse(JsonHolder<CityData> response) {
                            proBar.setVisibility(View.GONE);
                            // A null reply or any state other than 200 shows the data_error toast.
                            if (response != null && response.state == 200) {
                                cityData = response.data;
                                if (cityData != null) {
                                    expandableList.setVisibility(View.VISIBLE);

                                    CitySelectAdapter adapter = new CitySelectAdapter(CitySelect.this, cityData);
                                    expandableList.setAdapter(adapter);
                                    expandableList.expandGroup(SHAN_DONG_GROUP_INDEX);

                                } else {
                                    ToastFactory.toast(CitySelect.this, R.string.data_error, "error");
                                }
                            } else {
                                ToastFactory.toast(CitySelect.this, R.string.data_error, "error");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // A transport failure shows the net_busy toast instead.
                            proBar.setVisibility(View.GONE);
                            ToastFactory.toast(CitySelect.this, R.string.net_busy, "error");
                        }
                    },
                    params
            );
            getDataResponse.setTag(1001);
            getDataResponse.setShouldCache(false);
            AHttp.getRequestQueue().add(getDataResponse);
        } else {
            proBar.setVisibility(View.GONE);
        }
    }


    private void initListen() {
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                String cityCode = null;
                String cityName = null;
                // The child index is taken as a position in the group map's key iteration order.
                // For example, childPosition 2 picks the third key, which matches only if the
                // adapter lists children in that same order.
                Object[] cityIndex = cityData.city.get(groupPosition).keySet().toArray();
                cityCode = cityIndex[childPosition].toString();
                // toString never gives null, so only a missing or null name in the map leads to
                // the error toast below.
                if (cityCode != null)
                    cityName = cityData.city.get(groupPosition).get(cityCode);
                if (cityCode != null && cityName != null) {
//					读取gps缓存
                    String lat = LocationUtil.getLatitudeDirect(CitySelect.this) + "";
                    String lon = LocationUtil.getLongitude(CitySelect.this) + "";
                    if (StringUtil.emptyAll(lat) && StringUtil.emptyAll(lon)) {
                        Log.d(TAG, "Loaction is failed in home  --------");
                        //没有获取到地理位置的情况：使用所选城市的默认坐标
                        float curLat = 0;
                        float curLon = 0;
                        // Each array entry is read as "name,lat,lon", and the first entry whose
                        // text begins with the chosen name is used. For example, "X,36.5,117.0"
                        // gives lat 36.5 and lon 117.0.
                        String[] cityLocations = getResources().getStringArray(R.array.citys_locations);
                        for (int i = 0; i < cityLocations.length; i++) {
                            if (cityLocations[i].startsWith(cityName)) {

                                Log.d(TAG, "My location city 2 : " + cityLocations[i]);
                                String[] curLocationInfo = cityLocations[i].split(",");
                                Log.d(TAG, "My location city 3 : " + Arrays.toString(curLocationInfo));
                                // An unparsable number or too few fields is caught, and the
                                // coordinates stay 0.
                                try {
                                    curLat = Float.valueOf(curLocationInfo[1]);
                                    curLon = Float.valueOf(curLocationInfo[2]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }

                        }
                        // If either coordinate is 0, nothing is written, so KV keeps any earlier
                        // lat and lon.
                        if (curLat != 0 && curLon != 0) {
                            KV.put("lon", curLon);
                            KV.put("lat", curLat);
                        }
                    }
                    // The launching intent is reused as the result, carrying the chosen code and
                    // name.
                    Intent intent = getIntent();
                    intent.putExtra("city_code", cityCode);
                    intent.putExtra("city_name", cityName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    setResult(Activity.RESULT_OK, intent);
                    // The screen closes through BaseApp.exitActivity under TAG rather than by
                    // calling finish directly.
                    BaseApp.exitActivity(TAG);
                } else {
                    // Reached when the chosen group's map gave no name for the code.
                    ToastFactory.toast(CitySelect.this, "您选的城市异常，请重新选择", "error");

                }

                // Returning false reports the click as not handled, so the list's default handling
                // still runs.
                return false;
            }
        });


    }

}
