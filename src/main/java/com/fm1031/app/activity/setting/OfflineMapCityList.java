/*
 * Lists offline-map cities with each one's state: downloaded, downloading with a percent, or its
 * size. initData fetches three city lists on a pool thread, and sendCitys hands them to mHandler,
 * which rebuilds citys and loadedCitys on the main thread. Download progress from OfflineMapHelper
 * arrives on the same handler. Subclasses change the title, the lists and the click action through
 * initList, cityLists and onCityClick.
 */
package com.fm1031.app.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.rout.OfflineMapHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.thread.MyThreadPool;
import com.fm1031.app.widget.ToastFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 可下载的离线地图城市: 点击开始下载, 显示下载进度
 */
public class OfflineMapCityList extends MyActivity {
	public static final String TAG = OfflineMapCityList.class.getSimpleName();
	private static final int REFRESH_CITYS_SIGN = 101;

	private ListView cityLv;
	protected TextView emptyTv;
	protected OfflineMapManager offlineMapManager;
	/**
	 * Rows in display order. Only mHandler replaces them, so the adapter reads them on the main
	 * thread.
	 */
	private List<OfflineMapCity> citys = new ArrayList<OfflineMapCity>();
	/** 已下载的城市名 */
	private Set<String> loadedCitys = new HashSet<String>();
	/** 下载中城市的进度 */
	private Map<String, Integer> loadingProgress = new HashMap<String, Integer>();
	private CityAdapter mAdapter = new CityAdapter();

	/**
	 * Created on the main thread, so every message it handles runs there, whichever thread sent
	 * it.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_CITYS_SIGN) {
				Object[] lists = (Object[]) msg.obj;
				citys.clear();
				// Any slot may be null; a subclass passes null to skip that list.
				if (lists[0] != null) {
					citys.addAll((List<OfflineMapCity>) lists[0]);
				}
				// Rebuilt from scratch on each refresh. loadingProgress, by contrast, keeps known
				// percents and only adds missing cities at 0.
				loadedCitys.clear();
				if (lists[1] != null) {
					for (OfflineMapCity city : (List<OfflineMapCity>) lists[1]) {
						loadedCitys.add(city.getCity());
					}
				}
				if (lists[2] != null) {
					for (OfflineMapCity city : (List<OfflineMapCity>) lists[2]) {
						if (!loadingProgress.containsKey(city.getCity())) {
							loadingProgress.put(city.getCity(), 0);
						}
					}
				}
				emptyTv.setVisibility(citys.size() == 0 ? View.VISIBLE : View.GONE);
				mAdapter.notifyDataSetChanged();
			} else if (msg.what == OfflineMapHelper.MAP_ONLOAD) {
				OfflineMapHelper.MapLoadData data = (OfflineMapHelper.MapLoadData) msg.obj;
				Log.d(TAG, "离线地图下载: " + data.cityName + " " + data.progress);
				// Progress of 100 moves the city from downloading to downloaded, while 40 only
				// updates the shown percent.
				if (data.progress >= 100) {
					loadingProgress.remove(data.cityName);
					loadedCitys.add(data.cityName);
				} else {
					loadingProgress.put(data.cityName, data.progress);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_map_city_list_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		cityLv = (ListView) findViewById(R.id.omcl_city_lv);
		emptyTv = (TextView) findViewById(R.id.omcl_empty_tv);
	}

	@Override
	public void initData() {
		super.initData();
		navRightBtn.setVisibility(View.GONE);
		initList();
		// Assigned before the background fetch starts, so cityLists always has it.
		offlineMapManager = OfflineMapHelper.getInstance().getOfflineMapManager();
		cityLv.setAdapter(mAdapter);
		MyThreadPool.createThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				sendCitys();
			}
		});
	}

	/** 标题与空列表提示; 下载进度送到本页 */
	protected void initList() {
		navTitleTv.setText("城市列表");
		emptyTv.setText("暂无可下载的城市");
		OfflineMapHelper.getInstance().setLoadHandler(mHandler);
	}

	/** 在工作线程里取城市列表交给 mHandler */
	protected void sendCitys() {
		Message msg = new Message();
		msg.what = REFRESH_CITYS_SIGN;
		// cityLists runs on the calling thread, a pool thread here. Only the handler writes the
		// list fields.
		msg.obj = cityLists();
		mHandler.sendMessage(msg);
	}

	/** 全部城市, 已下载的, 下载中的 */
	protected Object[] cityLists() {
		return new Object[]{offlineMapManager.getOfflineMapCityList(),
				offlineMapManager.getDownloadOfflineMapCityList(),
				offlineMapManager.getDownloadingCityList()};
	}

	@Override
	public void initListener() {
		super.initListener();
		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores a position that a refresh has just removed.
				if (position >= 0 && position < citys.size()) {
					onCityClick(citys.get(position));
				}
			}
		});
	}

	/** 点击开始下载 */
	protected void onCityClick(OfflineMapCity city) {
		String cityName = city.getCity();
		// A city already downloaded or in progress is skipped, so a repeated tap does not start a
		// second download.
		if (loadedCitys.contains(cityName) || loadingProgress.containsKey(cityName)) {
			return;
		}
		try {
			offlineMapManager.downloadByCityName(cityName);
			// Shows 0% at once, before the first progress message arrives.
			loadingProgress.put(cityName, 0);
			mAdapter.notifyDataSetChanged();
		} catch (AMapException e) {
			e.printStackTrace();
			ToastFactory.toast(OfflineMapCityList.this, "下载失败", "error");
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters so progress stops reaching a destroyed page.
		OfflineMapHelper.getInstance().setLoadHandler(null);
		super.onDestroy();
	}

	class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			return citys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Uses the platform two-line row, with the city name on top and its state below.
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			OfflineMapCity city = citys.get(position);
			String state;
			if (loadedCitys.contains(city.getCity())) {
				state = "已下载";
			} else if (loadingProgress.containsKey(city.getCity())) {
				state = "下载中 " + loadingProgress.get(city.getCity()) + "%";
			} else {
				state = StringUtil.byte2Mb((int) city.getSize());
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(city.getCity());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(state);
			return convertView;
		}
	}
}
