/*
 * Lists the road friends passed in through the serialized "friendList" extra, fifteen per page,
 * each row showing name, avatar, meeting time and a road name found by reverse geocoding that
 * friend's position. loadData cuts a page out of friendList and starts the lookup for its first
 * item. onRegeocodeSearched stores each answer on the current friend, advances the shared index
 * and starts the next lookup, and after the last one it posts SUCCESS to the handler. The handler
 * calls loadedData, which appends the page to dataList, sets the footer state and advances mPage.
 * Tapping a row opens that friend's detail page.
 */
package com.fm1031.app.activity.rout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.road.Crossroad;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RoutFriendList extends AListActivity implements  GeocodeSearch.OnGeocodeSearchListener{
	
	public static final String TAG = RoutFriendList.class.getSimpleName();
	
	private String title;
	/**
	 * Full list from the intent. Pages are subList views of it, so addresses written into page
	 * items land on these same objects.
	 */
	private ArrayList<SameRoutFriend> friendList;
	
	//显示图片
	protected ImageLoader imageLoader=ImageLoader.getInstance();//异步载入图片
	private DisplayImageOptions options=ImageDisplayOptionFactory.getInstance(2);//图片显示的属性
	private ImageLoadingListener animateFirstListener=ImageAnimateDisplayFactory.getInstance(1);//图片显示动画
	
	/**
	 * Rows the adapter shows. It grows by one page per finished load and is cleared on a refresh
	 * from page 1.
	 */
	private ArrayList<SameRoutFriend> dataList = new ArrayList<SameRoutFriend>();
	/**
	 * Page currently being geocoded. onRegeocodeSearched and geocodeNextOrFinish index into it, so
	 * it must stay in place while a lookup chain runs.
	 */
	private List<SameRoutFriend> pageList;
	private GeocodeSearch geocoderSearch;
	/**
	 * Position in pageList of the friend whose lookup is in flight. It is reset to 0 for each
	 * page.
	 */
	private int index = 0;
	
	private static final int PAGE_SIZE = 15; //每页的数量
	public static final int SUCCESS = 101;
	
	/**
	 * Created with the activity on the main thread, so loadedData runs there whichever thread
	 * posts SUCCESS.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				loadedData();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		title = getIntent().getStringExtra("title");
		friendList = (ArrayList<SameRoutFriend>) getIntent().getSerializableExtra("friendList");
	}
	
	@Override
	public void initUi() {
		// startGeocoderSearch dereferences geocoderSearch, so it is set up before the base class
		// initialisation.
		initGeocoderSearch();
		super.initUi();
	}

	protected void setCurAdapter() {
		mAdapter = new NoticeLvAdapter();
	}

	@Override
	public void initData() {
		super.initData();
		if(StringUtil.empty(title)){
			navTitleTv.setText("遇到的车友");
		}else{
			navTitleTv.setText(title);
		}
		navRightBtn.setVisibility(View.GONE);
		mListView.setDivider(null);
	}
	
	private void initGeocoderSearch() {
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}
	
	/**
	 * lat and lon are held as integers scaled by 1E6, for example 30123456 becomes 30.123456. The
	 * point is converted with UpLoadLocationHelp.transformGPS and queried with radius 200 in the
	 * "autonavi" coordinate type. The answer arrives later in onRegeocodeSearched.
	 */
	private void startGeocoderSearch(SameRoutFriend srf) {
		//位置 纬度，经度；范围；坐标系
        LatLng point = new LatLng(srf.lat / 1E6, srf.lon / 1E6);
        //坐标转换
        point = UpLoadLocationHelp.transformGPS(point);
        LatLonPoint latLonPoint = new LatLonPoint(point.latitude, point.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);  // 设置异步反地理编码请求
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions include list headers, so the header count is subtracted to index
				// dataList.
				SameRoutFriend uerm = dataList.get(position - mListView.getHeaderViewsCount());
				//跳转到车友资料页
				Intent intent = new Intent(RoutFriendList.this, CarFriendDetail.class);
				intent.putExtra("car_friend_id", uerm.userId);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void loadData(int next) {
		Log.i(TAG,"----loadData----next:"+next);
		// A request for page 1 resets mPage and shows the spinner unless a refresh is already
		// running. Otherwise mPage keeps the value loadedData left.
		if(!mSwipeLayout.isRefreshing()){
			if(1==next){
				mSwipeLayout.setRefreshing(true);
				mPage = 1;
			}
		}
		// Loading page 1 drops the earlier rows before the new page is appended.
		boolean isRefreshFromTop = (1==mPage);
		if(isRefreshFromTop){
			dataList.clear();
			mSwipeLayout.setRefreshing(false);
		}
		//获取page中的数据
		pageList = getPageList(mPage, PAGE_SIZE);
		// Only the first friend is geocoded here. onRegeocodeSearched chains the rest and posts
		// SUCCESS after the last one, so the page appears once every lookup has finished.
		if(pageList != null && pageList.size() > 0) {
			// 每页从第一项开始逐个解析地址
			index = 0;
			startGeocoderSearch(pageList.get(0)); 
		} else {
			// With no page left there is nothing to geocode, so loadedData runs at once and marks
			// the end.
			loadedData();
		}
	}
	
	private void loadedData() {
		Log.i(TAG,"--pageList--"+pageList);
		if(pageList!=null && pageList.size()>0){
			dataList.addAll(pageList);
			// A short page means friendList is used up. A full page leaves the footer idle so
			// another page can be requested.
			if(pageList.size()<PAGE_SIZE){
				mListView.setState(LoadingFooter.State.TheEnd);
			}else{
				mListView.setState(LoadingFooter.State.Idle);
			}
		}else{
			mListView.setState(LoadingFooter.State.TheEnd);
		}
		// Advanced even when the page came back empty.
		mPage++;
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the slice for the 1-based page mPage, or null past the end. With 20 friends and size
	 * 15, page 1 is 0 to 15. Page 2 is 15 to 20, since 20 < 30 but 20 > 15. Page 3 is null.
	 */
	private List<SameRoutFriend> getPageList(int mPage, int pageSize) {
		List<SameRoutFriend> pageList = null;
		if(friendList!=null && friendList.size()>0){
			if(friendList.size()>=(mPage*pageSize)){
				pageList = friendList.subList((mPage-1)*pageSize , mPage*pageSize);
			}else if(friendList.size() > ((mPage-1)*pageSize)){
				pageList = friendList.subList((mPage-1)*pageSize , friendList.size());
			}
		}
		return pageList;
	}

	//数据适配器
	public class NoticeLvAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener=ImageAnimateDisplayFactory.getInstance(1);//图片显示动画
		@Override
		public int getCount() {
			return dataList.size();
		}
		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder;
			// Rows are recycled, and the ViewHolder kept in the tag avoids repeated findViewById
			// calls.
			if(convertView ==null){
				convertView = getLayoutInflater().inflate(R.layout.rout_friend_item_v, null);
				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);
				itemHolder.avatarIv = (ImageView)convertView.findViewById(R.id.avatar_iv);
				itemHolder.nameTv = (TextView)convertView.findViewById(R.id.name_tv);
				itemHolder.addressTv = (TextView)convertView.findViewById(R.id.address_tv);
				itemHolder.timeTv = (TextView)convertView.findViewById(R.id.time_tv);
			}else{
				itemHolder = (ViewHolder)convertView.getTag();
			}
			SameRoutFriend data=dataList.get(position);
			Log.i(TAG,"-----data-----:"+data);
			if(data !=null){
				if(data.userName !=null){
					itemHolder.nameTv.setText(data.userName);
				}else{
					itemHolder.nameTv.setText("匿名车友");
				}
				if(!StringUtil.empty(data.avatar)){
					imageLoader.displayImage(ImageHelper.getFrdHeadUrl(data.avatar), itemHolder.avatarIv,options,animateFirstListener);
				}else{
					itemHolder.avatarIv.setImageBitmap(null);
				}
				if(!StringUtil.empty(data.meetAddress)){
					itemHolder.addressTv.setText(data.meetAddress);
				}else{
					itemHolder.addressTv.setText("未知地点");
				}
				// meetTime only decides whether a time is shown. The text comes from upLocTime, in
				// seconds, formatted as HH:mm in the device time zone. The cast to long comes
				// before the multiply, so a value like 1500000000 does not overflow int.
				if(0 != data.meetTime){
					SimpleDateFormat simple = new SimpleDateFormat("HH:mm");
					String strTime = simple.format(new Date((long)data.upLocTime*1000));
					itemHolder.timeTv.setText(strTime);
				} else {
					itemHolder.timeTv.setText("");
				}
			}
			return convertView;
		}
		private class ViewHolder {
			ImageView avatarIv;
			TextView nameTv;
			TextView addressTv;
			TextView timeTv;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.friendList = null;
		this.title = null;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		Log.e(TAG, "----onGeocodeSearched----rCode:"+rCode);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.e(TAG, "----onRegeocodeSearched----rCode:" + rCode);
		// On a nonzero rCode or an empty result, the friend keeps no address and the chain moves on.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				Log.e(TAG, "-----解析result-----");
				StringBuilder sb = new StringBuilder();
				try {
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					// Only the first crossroad's first road name is used. A name shorter than two
					// characters, or no crossroads at all, falls back to 未知路段.
					if(regeocodeAddress.getCrossroads().size() > 0){
						Log.e(TAG,"---aaa---");
						Iterator<Crossroad> iterator = result.getRegeocodeAddress().getCrossroads().iterator();
						if (iterator.hasNext()) {
							Crossroad corss = iterator.next();
							sb.append(corss.getFirstRoadName());
						}
					}
					Log.e(TAG,"---bbb---");
					if(sb.length() > 1){
						Log.e(TAG,"---ccc---");
						pageList.get(index).meetAddress = sb.toString();
					} else {
						pageList.get(index).meetAddress = "未知路段";
					}
					// The same advance-or-finish step as geocodeNextOrFinish.
					if((index+1) < pageList.size()) {
						index++;
						startGeocoderSearch(pageList.get(index));
					} else {
						Log.e(TAG,"---send-Success---");
						handler.sendEmptyMessage(SUCCESS);
					}
				} catch (Exception e) { 
					e.printStackTrace();
				}
			} else {
				geocodeNextOrFinish();
			}
		} else {
			geocodeNextOrFinish();
		}
	}

	/**
	 * Moves to the next friend of the page, or posts SUCCESS after the last one. For a 5-item
	 * page, indices 0 to 4 are looked up, and the call made with index 4 posts.
	 */
	private void geocodeNextOrFinish() {
		if((index+1) < pageList.size()) {
			index++;
			startGeocoderSearch(pageList.get(index));
		} else {
			handler.sendEmptyMessage(SUCCESS);
		}
	}
}
