/*
 * Shows the total size of downloaded offline map cities, links to the cached-city and city-list
 * screens, and clears every downloaded city after the user confirms. On each onResume it asks the
 * shared OfflineMapManager for the downloaded cities on a pool thread, adds up their sizes and
 * posts the total to mHandler, which writes it into cacheSizeTv on the main thread. The list
 * fetched there is kept in citys and reused by cleanCache, so clearing removes the cities seen at
 * the last refresh. offlineMapManager is set in initData and must exist before onResume's refresh
 * runs.
 */
package com.fm1031.app.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.List;

/**
 * 离线地图设置
 */
public class OfflineMapSetting extends MyActivity implements View.OnClickListener {
	public static final String TAG = OfflineMapSetting.class.getSimpleName();
	/**
	 * Message code for a computed cache size; obj carries the total as a boxed int.
	 */
	public static final int REFRESH_OFFLINE_MAPE_SIZE_SIGN = 101;

	private TextView cacheCityTv, cityListTv,cleanCacheTag,cacheSizeTv;
	private RelativeLayout cleanCacheBtn;

	private OfflineMapManager offlineMapManager;
	/**
	 * Downloaded cities from the latest refresh; it is replaced on the worker thread and read
	 * again by the clear-cache task.
	 */
	private List<OfflineMapCity> citys = new ArrayList<OfflineMapCity>();


	/**
	 * Created with the activity on the main thread, so handleMessage may update views with results
	 * posted from worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_OFFLINE_MAPE_SIZE_SIGN:
				// The cast matches refreshCacheCitySize, which always puts an int total into obj.
				int size = (Integer) msg.obj;
				cacheSizeTv.setText(StringUtil.byte2Mb(size));
				break;

			default:
				break;
			}
		}
		
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_map_setting_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		cacheCityTv = (TextView) findViewById(R.id.oms_cached_city_tv);
		cityListTv = (TextView) findViewById(R.id.oms_citys_tv);
		cleanCacheBtn = (RelativeLayout) findViewById(R.id.oms_clear_cache_rl);
		cleanCacheTag = (TextView) findViewById(R.id.oms_cache_tag_tv);
		cacheSizeTv = (TextView) findViewById(R.id.oms_cache_size_tv);
	}

	@Override
	public void initListener() {
		super.initListener();
		cacheCityTv.setOnClickListener(this);
		cityListTv.setOnClickListener(this);
		cleanCacheBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == cacheCityTv) {
			Intent intent = new Intent(this, CachedMapCityList.class);
			startActivity(intent);
		} else if (v == cityListTv) {
			Intent intent = new Intent(this, OfflineMapCityList.class);
			startActivity(intent);
		} else if(v == cleanCacheBtn) {
			cleanCache();
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("离线地图");
		navRightBtn.setVisibility(View.GONE);
		initOffLineMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume so the label reflects downloads or deletions made in the city
		// list screens.
		refreshCacheCitySize();
	}

	/**
	 * 初始化离线地图
	 */
	private void initOffLineMap() {
		offlineMapManager = OfflineMapHelper.getInstance().getOfflineMapManager();
	}

	/**
	 * 获取已经缓存城市列表信息
	 */
	private void refreshCacheCitySize() {
		MyThreadPool.createThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread; a null or empty list leaves the total at 0, which is
				// still posted, so the label is always refreshed (e.g. cities of 3 and 5 bytes
				// post 8).
				citys = offlineMapManager.getDownloadOfflineMapCityList();
				int totalSize = 0;
				if(null != citys && citys.size() > 0) {
					for(OfflineMapCity curCity : citys) {
						totalSize += curCity.getSize();
					}
				}
				Message msg = new Message();
				msg.what = OfflineMapSetting.REFRESH_OFFLINE_MAPE_SIZE_SIGN;
				msg.obj = totalSize;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 清除缓存
	 */
	private void cleanCache() {
		AlertDialog dialog = new AlertDialog.Builder(this)
														.setTitle("提示")
														.setMessage("清空所有离线地图")
														.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
															
															@Override
															public void onClick(DialogInterface dialog, int which) {
																
																MyThreadPool.createThreadPool().execute(new Thread() {
																	
																	@Override
																	public void run() {
																		super.run();
																		// Removes each city from the last refresh by its
																		// name; cities downloaded after that refresh are not
																		// in citys.
																		if(null != citys && citys.size() > 0) {
																			for(OfflineMapCity curCity : citys) {
																				offlineMapManager.remove(curCity.getCity());
																			}
																		}
																		Log.e(TAG, "------------删除成功--------------");
																	}
																});
																// The label is reset at once, without waiting for
																// the background removals to finish.
																cacheSizeTv.setText("0.00M");
																dialog.dismiss();
																ToastFactory.toast(OfflineMapSetting.this, R.string.setting_clear_cache_success, "success", false);
															}
														})
														.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
															
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
															}
														})
														.create();
		dialog.show();
		// Not cancelable, so only the two buttons close the dialog.
		dialog.setCancelable(false);
	}

}
