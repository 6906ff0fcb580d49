/*
 * Lets the user pick a text address near their current position. initData binds an ArrayAdapter to
 * the addresses list and starts an asynchronous reverse geocode of the LocationUtil coordinates.
 * onRegeocodeSearched refills the list with one entry per nearby named road plus the full
 * formatted address, or shows a failure message. Tapping an entry returns it as the address extra
 * with RESULT_OK and closes the screen.
 */
package com.fm1031.app.activity.faq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.StringUtil;

import java.util.ArrayList;

/**
 * 选择我的位置: 按当前定位逆地理编码, 列出附近道路和详细地址, 选中后以 address 返回
 */
public class SelectMyAdrress extends MyActivity implements GeocodeSearch.OnGeocodeSearchListener {
	public static final String TAG = "SelectMyAdrress";

	private ListView addressLv;
	private TextView emptyTv;
	/**
	 * The adapter holds this same list object, which is changed only in place and followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> addresses = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private GeocodeSearch geocoderSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_my_address_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		addressLv = (ListView) findViewById(R.id.sma_address_lv);
		emptyTv = (TextView) findViewById(R.id.sma_empty_tv);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("我的位置");
		navRightBtn.setVisibility(View.GONE);
		emptyTv.setText("正在定位…");
		emptyTv.setVisibility(View.VISIBLE);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, addresses);
		addressLv.setAdapter(mAdapter);

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		LatLonPoint point = new LatLonPoint(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
		// 200 is the search radius passed to RegeocodeQuery. The answer arrives in
		// onRegeocodeSearched, and the locating message stays visible until then.
		geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(point, 200, "autonavi"));
	}

	@Override
	public void initListener() {
		super.initListener();
		addressLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside the current list are ignored.
				if (position >= 0 && position < addresses.size()) {
					Intent data = new Intent();
					data.putExtra("address", addresses.get(position));
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	/**
	 * Only reverse geocoding is requested here, so this forward-geocoding callback has nothing to
	 * do.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// The list is cleared first, so a failed search shows the failure message instead of
		// earlier entries.
		addresses.clear();
		// Entries are added only when the code is 0 and a formatted address exists; any other
		// outcome leaves the list empty.
		if (rCode == 0 && result != null && result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null) {
			RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
			String district = StringUtil.getRealStr(regeocodeAddress.getDistrict(), "");
			// 附近的每条道路一项, 例如 "城区XX路附近"
			for (Object road : regeocodeAddress.getRoads()) {
				String name = ((RegeocodeRoad) road).getName();
				// Roads without a name are skipped, and roads sharing a name produce a single
				// entry.
				if (!StringUtil.empty(name) && !addresses.contains(district + name + "附近")) {
					addresses.add(district + name + "附近");
				}
			}
			// The formatted address always comes last, after the road entries.
			addresses.add(regeocodeAddress.getFormatAddress());
		}
		// When nothing was found, the empty text stays visible and now shows the failure message.
		if (addresses.size() == 0) {
			emptyTv.setText("定位失败，请稍后重试");
		} else {
			emptyTv.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}
}
