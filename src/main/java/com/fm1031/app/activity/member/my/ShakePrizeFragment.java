/*
 * Shows a paged, pull-to-refresh list of the current user's shake prizes and opens a prize detail
 * web page with share data when a row is tapped. loadData requests page mPage for the user's id,
 * and responseListener, built at the same time, records whether that request was for page 1. On
 * reply, the list is cleared (page 1 only), mPage advances, the rows are appended unfiltered and
 * the footer is set to Idle or TheEnd. prizeList is shared by the response handler, PrizeLvAdapter
 * and the item click listener.
 */
package com.fm1031.app.activity.member.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListFragment;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Prize;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的摇一摇奖品列表
 */
public class ShakePrizeFragment extends AListFragment {
	
	public final String TAG = "ShakePrizeFragment";
	private final int PAGE_SIZE = 15;
	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Shared image loader; options come from the factory's preset 2 and are applied to every cover
	 * image.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();;
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(2);
	/**
	 * Cleared only by a page-1 reply; both the adapter and the click listener read it.
	 */
	private List<Prize> prizeList = new ArrayList<Prize>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreateView--------------");
		View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		initUi(view);
		return view;
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new PrizeLvAdapter();
		
	}

	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 4;
	}
	
	@Override
	public void initListener() {
		// Builds the detail URL and share model for the tapped prize and starts AdWebDetail.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "position:"+position);
				UserUtil.initUser();
				// Positions are shifted by one here (get(position - 1)); position 0 is skipped.
				if(position > 0 && prizeList.size() >= position) {
					Prize mPrize = prizeList.get(position-1);
					// Prizes with id 0 stay in the list but open nothing.
					if ( 0 == mPrize.id) {
						return;
					}
					Intent it = new Intent(getActivity(), AdWebDetail.class);
					// Detail page parameters are the prize id and the user id.
					HashMap<String, String> params = AHttpParams.getInstance();
					params.put("id", "" + prizeList.get(position - 1).id);
					params.put("userId", "" + mobileUser.id);

					String tmpUrl = UrlProduce.getUrl("http://api.app-host.example:81/v33/ShakeOff/Prize", params);
					it.putExtra("isGoods", true);
					it.putExtra("title", "奖品详情");
					ShareModel shareInfo = new ShareModel();
					shareInfo.dialogTitle = getString(R.string.dialogTitle);
					shareInfo.content = mPrize.content;
					HashMap<String, String> shareParams = AHttpParams.getInstance();
					shareParams.put("id", "" + prizeList.get(position - 1).id);
					UserUtil.initUser();
					// uid is the user's id when logged in and "0" otherwise, so a share link is
					// built either way.
					if (UserUtil.isUserLogin()) {
						shareParams.put("uid", "" + mobileUser.id);
					} else {
						shareParams.put("uid", "0");
					}

					shareInfo.url = UrlProduce.getUrl(
							"http://api.app-host.example:81/v33/ShakeOff/PrizeShare", shareParams);
					// The share title repeats the prize content, and the share text appends the
					// share URL to it.
					shareInfo.title = shareInfo.content;
					shareInfo.shareStr = shareInfo.content + shareInfo.url;

					// imgUrl stays unset unless the first picture has a non-empty pic_url.
					if (mPrize.pic != null) {
						if (mPrize.pic.size() > 0 && !StringUtil.empty(mPrize.pic.get(0).pic_url)) {
							shareInfo.imgUrl = "http://media.app-host.example/get.php?id="
									+ mPrize.pic.get(0).pic_url;
						}
					}
					shareInfo.type = ShareHelper.ShareType.SHARE_URL;

					it.putExtra("shareModel", shareInfo);

					Log.e(TAG, "url is :" + tmpUrl);
					it.putExtra("cur_url", tmpUrl);
					startActivity(it);
				}
			}
		});
		
	}
	
	@Override
	protected void loadData(int next) {
		// The spinner is forced on only for a first-page load that is not already refreshing.
		if (! mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();	
		params.put("pagesize", "" + PAGE_SIZE);
		params.put("page", "" + mPage);
		params.put("userId", "" + mobileUser.id);
		Log.d(TAG, " 获取摇一摇奖品参数:" + params.toString());
		
		// responseListener() is called here, so its page-1 flag reflects mPage when the request is
		// built.
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Prize>>>(1,
				"http://api.app-host.example:81/v33/ShakeOff/My", new TypeToken<JsonHolder<ArrayList<Prize>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setTag(1002);	
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<ArrayList<Prize>>> responseListener() {
		// Captured before onResponse increments mPage; a request built with mPage 1 clears the old
		// rows on reply.
		final boolean isRefreshFromTop = 1 == mPage;
		
		return new Response.Listener<JsonHolder<ArrayList<Prize>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<Prize>> response) {
				if (isRefreshFromTop) {
					prizeList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// Advances even when the reply is null or empty.
				++mPage; 
				
				if (response == null || response.data == null) {
					mListView.setState(LoadingFooter.State.TheEnd);
					
				}else if (response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					// Unlike the activity list, rows with id 0 are kept. For example, 15 rows
					// leave the footer Idle, while 7 rows give TheEnd.
					prizeList.addAll(response.data);
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}
	
	public class PrizeLvAdapter extends BaseAdapter {
		/**
		 * One animation listener from the factory's preset 1 is shared by every row's image load.
		 */
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		@Override
		public int getCount() {
			return prizeList.size();
		}

		@Override
		public Object getItem(int position) {
			return prizeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Created once per inflated row and stored in its tag so that recycled rows reuse the
		 * lookups.
		 */
		private class ViewHolder {	
			TextView title; 
			TextView time;
			ImageView coverIv; 	// 封面
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder itemHolder = null;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.goods_list_item, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.title = (TextView) view.findViewById(R.id.nli_title_tv);
				itemHolder.time = (TextView) view.findViewById(R.id.nli_time_tv);
				itemHolder.coverIv = (ImageView)view.findViewById(R.id.nli_thum_iv);
				
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			
			Prize prize = prizeList.get(position);
			if (prize != null) {
				Log.i(TAG, "prize:" + prize.toString());
				Log.i(TAG, "itemHolder.time is null:" + (itemHolder.time == null ? "true" : "false"));
				Log.i(TAG, "prize.createtime is null:" + (prize.createtime == null ? "true" : "false"));
				// Concatenating with "" turns a null content or createtime into the text "null"
				// rather than failing.
				itemHolder.title.setText(""+prize.content);
				itemHolder.time.setText(""+prize.createtime);
				// No image request is made when there is no picture or the first pic_url is empty.
				if (prize.pic != null) {
					if (prize.pic.size() > 0 && !StringUtil.empty(prize.pic.get(0).pic_url)) {
						String tmpImgUrl = "http://media.app-host.example/get.php?id="+prize.pic.get(0).pic_url;
						imageLoader.displayImage(tmpImgUrl, itemHolder.coverIv, options, animateFirstListener);
					}
				}
			}
			return view;
		}


	}
	
	static class ViewHolder {
		TextView midTv;
		TextView rightTv;
		ImageView carLogoIv;
	}
}
