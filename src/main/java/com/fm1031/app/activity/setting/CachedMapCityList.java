/*
 * Narrows the offline-map city screen to downloaded cities. The parent's refresh receives only the
 * downloaded list, so the loaded set stays empty and each row shows its size. A click asks before
 * deleting that city's map, then removes it and refreshes on a pool thread.
 */
package com.fm1031.app.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.alletor.app.R;
import com.fm1031.app.util.thread.MyThreadPool;
import com.fm1031.app.widget.ToastFactory;

/**
 * 已下载的离线地图城市: 点击可删除
 */
public class CachedMapCityList extends OfflineMapCityList {
	public static final String TAG = CachedMapCityList.class.getSimpleName();

	/** 不显示下载进度 */
	@Override
	protected void initList() {
		// super is not called, so the parent's load handler is never registered here and no
		// progress messages arrive.
		navTitleTv.setText("已下载城市");
		emptyTv.setText("还没有下载离线地图");
	}

	/** 只有已下载的城市, 行里显示大小 */
	@Override
	protected Object[] cityLists() {
		return new Object[]{offlineMapManager.getDownloadOfflineMapCityList(), null, null};
	}

	@Override
	protected void onCityClick(final OfflineMapCity city) {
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
								// The refresh runs after the removal on the pool thread, while the
								// toast below appears before either finishes.
								sendCitys();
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
}
