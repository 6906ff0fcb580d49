package com.fm1031.app.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.rout.OfflineMapHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.thread.MyThreadPool;
import com.fm1031.app.widget.ToastFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载的离线地图城市: 点击可删除
 */
public class CachedMapCityList extends MyActivity {
	public static final String TAG = CachedMapCityList.class.getSimpleName();
	private static final int REFRESH_CITYS_SIGN = 101;

	private ListView cityLv;
	private TextView emptyTv;
	private OfflineMapManager offlineMapManager;
	private List<OfflineMapCity> citys = new ArrayList<OfflineMapCity>();
	private CityAdapter mAdapter = new CityAdapter();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_CITYS_SIGN) {
				@SuppressWarnings("unchecked")
				List<OfflineMapCity> list = (List<OfflineMapCity>) msg.obj;
				citys.clear();
				if (list != null) {
					citys.addAll(list);
				}
				emptyTv.setVisibility(citys.size() == 0 ? View.VISIBLE : View.GONE);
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
		navTitleTv.setText("已下载城市");
		navRightBtn.setVisibility(View.GONE);
		emptyTv.setText("还没有下载离线地图");
		offlineMapManager = OfflineMapHelper.getInstance().getOfflineMapManager();
		cityLv.setAdapter(mAdapter);
		refreshCitys();
	}

	@Override
	public void initListener() {
		super.initListener();
		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0 && position < citys.size()) {
					deleteCity(citys.get(position));
				}
			}
		});
	}

	private void refreshCitys() {
		MyThreadPool.createThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = REFRESH_CITYS_SIGN;
				msg.obj = offlineMapManager.getDownloadOfflineMapCityList();
				mHandler.sendMessage(msg);
			}
		});
	}

	private void deleteCity(final OfflineMapCity city) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("删除" + city.getCity() + "的离线地图")
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyThreadPool.createThreadPool().execute(new Runnable() {
							@Override
							public void run() {
								offlineMapManager.remove(city.getCity());
								Message msg = new Message();
								msg.what = REFRESH_CITYS_SIGN;
								msg.obj = offlineMapManager.getDownloadOfflineMapCityList();
								mHandler.sendMessage(msg);
							}
						});
						dialog.dismiss();
						ToastFactory.toast(CachedMapCityList.this, R.string.setting_clear_cache_success, "success", false);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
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
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			OfflineMapCity city = citys.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(city.getCity());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(StringUtil.byte2Mb((int) city.getSize()));
			return convertView;
		}
	}
}
