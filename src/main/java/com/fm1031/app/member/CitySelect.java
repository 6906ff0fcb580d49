/*
 * Shows the city list from the server as an expandable list and returns the chosen city to the
 * caller. initData creates the KV store, starts the fetch and attaches the child-click listener.
 * The response handler builds a CitySelectAdapter from CityData and expands one group. A click
 * maps the position to a code and name, may save preset coordinates, puts both into the result
 * intent and exits.
 */
package com.fm1031.app.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.adapter.CitySelectAdapter;
import com.fm1031.app.http.AHttpParams;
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
import com.bravalor.czfw.app.R;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.GsonRequest;

import java.util.Arrays;
import java.util.HashMap;

public class CitySelect extends MyActivity {
	public static final String TAG = "CitySelect";

	/**
	 * The result code passed to setResult is this constant, 0, so callers must compare against it.
	 */
	public static final int RESULET_CODE = 0;

	/**
	 * This is the group index expanded as soon as the adapter is set.
	 */
	private static final int SHAN_DONG_GROUP_INDEX = 0;

	LinearLayout bodyV;

	RelativeLayout topV;

	ExpandableListView expandableList;

	ProgressBar proBar;

	/**
	 * It stays null until a successful response. Child clicks need the adapter, which is only
	 * attached after this field is set non-null.
	 */
	private CityData cityData;

	private KV kv;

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

		// This uses the same skin rule as the other screens: colors are looked up by name only
		// when a different skin package is set.
		if (!StringUtil.empty(skinPkgName)
				&& !getPackageName().equals(skinPkgName)) {
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_main_bg_two"));
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_nav_bg"));
		}
	}

	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText("选择城市");
		navRightBtn.setVisibility(View.GONE);

		kv = new KV(this);

		doGetCityInfo();
		initListen();
	}

	private void doGetCityInfo() {
		HashMap<String, String> params = AHttpParams.getInstance();
		// The city code parameter is fixed for every request.
		params.put("cityCode", "130100");

		// When offline, the progress bar is hidden and no message is shown.
		if (NetUtil.isConnected(CitySelect.this, null)) {

			proBar.setVisibility(View.VISIBLE);
			expandableList.setVisibility(View.GONE);

			GsonRequest<JsonHolder<CityData>> getDataResponse = new GsonRequest<JsonHolder<CityData>>(
					1,
					"http://api.service.example:81/v31/User/citycode",
					new TypeToken<JsonHolder<CityData>>() {
					}, new com.zm.telbefen.http.Response.Listener<JsonHolder<CityData>>() {
						@Override
						public void onResponse(JsonHolder<CityData> response) {
							proBar.setVisibility(View.GONE);
							// A null response, a non-200 state or missing data all end in the same
							// data_error toast.
							if (response != null && response.state == 200) {
								cityData = response.data;

								if (cityData != null) {
									expandableList.setVisibility(View.VISIBLE);

									CitySelectAdapter adapter = new CitySelectAdapter(
											CitySelect.this, cityData);
									expandableList.setAdapter(adapter);
									expandableList.expandGroup(SHAN_DONG_GROUP_INDEX);
								} else {
									ToastFactory.toast(CitySelect.this,
											R.string.data_error, "error");
								}
							} else {
								ToastFactory.toast(CitySelect.this,
										R.string.data_error, "error");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							proBar.setVisibility(View.GONE);
							ToastFactory.toast(CitySelect.this,
									R.string.net_busy, "error");
						}
					}, params);
			// The request is tagged 1001, the same tag FindPwdRight uses.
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
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				String cityCode = null;
				String cityName = null;
				// The child position is mapped to a code through the order of the group map's
				// keys. For example, childPosition 2 picks the third key, so this relies on the
				// adapter listing children in that same key order.
				Object cityIndex[] = cityData.city.get(groupPosition).keySet()
						.toArray();
				cityCode = cityIndex[childPosition].toString();
				if (cityCode != null) {
					cityName = cityData.city.get(groupPosition).get(cityCode);
				}

				if (cityCode != null && cityName != null) {

					String lat = String.valueOf(LocationUtil
							.getLatitudeDirect(CitySelect.this));
					String lon = String.valueOf(LocationUtil
							.getLongitude(CitySelect.this));
					// The preset fallback runs only when both strings count as empty to
					// StringUtil.emptyAll. The latitude comes from getLatitudeDirect, but the
					// longitude comes from getLongitude.
					if (StringUtil.emptyAll(lat) && StringUtil.emptyAll(lon)) {
						Log.d(TAG, "Loaction is failed in home  --------");
						// No location fix: use the preset "name,lat,lon" entry of the chosen city
						float curLat = 0f;
						float curLon = 0f;
						String cityLocations[] = getResources()
								.getStringArray(R.array.citys_locations);
						// The first entry that starts with the city name wins, so an entry whose
						// name merely begins with cityName also matches if it comes earlier. An
						// entry "Name,1.5,2.5" yields lat 1.5 and lon 2.5.
						for (int i = 0; i < cityLocations.length; i++) {
							if (cityLocations[i].startsWith(cityName)) {
								Log.d(TAG, "My location city 2 : "
										+ cityLocations[i]);
								String curLocationInfo[] = cityLocations[i]
										.split(",");
								Log.d(TAG, "My location city 3 : "
										+ Arrays.toString(curLocationInfo));
								// A missing field or a non-numeric value is caught here. Any
								// coordinate not yet parsed stays 0, and the check below then
								// skips the save.
								try {
									curLat = Float
											.valueOf(curLocationInfo[1]);
									curLon = Float
											.valueOf(curLocationInfo[2]);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}

						// Both values must be non-zero, so a coordinate of exactly 0 is never
						// stored.
						if (curLat != 0f && curLon != 0f) {
							kv.put("lon", curLon);
							kv.put("lat", curLat);
							kv.commit();
						}
					}

					// The launching intent is reused as the result, so its original extras go back
					// to the caller along with the city.
					Intent intent = getIntent();
					intent.putExtra("city_code", cityCode);
					intent.putExtra("city_name", cityName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					setResult(CitySelect.RESULET_CODE, intent);
					BaseApp.exitActivity("CitySelect");
				} else {
					ToastFactory.toast(CitySelect.this, "您选的城市异常，请重新选择",
							"error");
				}

				// Returning false reports the click as not consumed.
				return false;
			}
		});
	}
}
