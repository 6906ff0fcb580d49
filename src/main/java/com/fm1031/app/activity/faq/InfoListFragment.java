/*
 * Shows a paged list of announcements and opens InfoDetail for the one tapped. A load starts when
 * the fragment is visible with an empty list, from onCreateView or setUserVisibleHint, and reaches
 * loadData, which posts the current page number with a page size of 15. The listener from
 * responseListener replaces the rows on page 1 or appends them otherwise, advances mPage and sets
 * the footer to TheEnd or Idle. NoticeLvAdapter draws noticeList. A tap passes the notice id,
 * title, detail address and a share model to InfoDetail.
 */
package com.fm1031.app.activity.faq;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.NewImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.NewAListFragment;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Notice;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class InfoListFragment extends NewAListFragment{

	public final String TAG = InfoListFragment.class.getSimpleName();

	/**
	 * Shared by the adapter, the click handler and the response listener; an empty list is what
	 * lets a load start.
	 */
	private List<Notice> noticeList = new LinkedList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		initUi(view);

		// Covers a fragment that is already visible when its view is created.
		if (getUserVisibleHint())  showData();
		initListener();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The empty check stops a reload each time the user comes back to this page.
		if (isVisibleToUser && noticeList.size() == 0) {
			showData();
		}
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions include header views; with one header, tapping position 3 reads
				// noticeList index 2.
				int i = position - mListView.getHeaderViewsCount();
				Notice cuNotice = noticeList.get(i);

				Intent it = new Intent(getActivity(), InfoDetail.class);

				HashMap<String, String> params = AHttpParams.getInstance();
				params.put("id", "" + cuNotice.id);

				ShareModel shareInfo = new ShareModel();

				shareInfo.dialogTitle = getString(R.string.dialogTitle);

				if (cuNotice != null) {
					shareInfo.content = cuNotice.title;
					HashMap<String, String> shareParams = AHttpParams
							.getInstance();
					shareParams.put("id", "" + cuNotice.id);
					UserUtil.initUser();
					// The share address carries the logged-in user's id as uid, or 0 for a guest.
					if (UserUtil.isUserLogin()) {
						shareParams.put("uid", ""
								+ MobileUser.getInstance().id);
					} else {
						shareParams.put("uid", "0");
					}
					shareInfo.url = UrlProduce
							.getUrl(
									"http://api.backend.example:81/v33/Announce/detailShare",
									shareParams);
					// The share text is the title followed directly by the share address.
					shareInfo.shareStr = shareInfo.content + shareInfo.url;
					shareInfo.title = cuNotice.title;

					shareInfo.imgUrl = "http://media.backend.example/get.php?id="
							+ cuNotice.pic;

					shareInfo.type = ShareHelper.ShareType.SHARE_URL;
					it.putExtra("shareModel", shareInfo);
				}

				String tmpUrl = UrlProduce.getUrl("http://api.backend.example:81/v33/Announce/detail",
						params);
				// These extras match the keys InfoDetail.doGetBundleData reads: id, title, cur_url
				// and, when built, shareModel.
				it.putExtra("id", cuNotice.id);
				it.putExtra("title", cuNotice.title);
				Log.e(TAG, "url is :" + tmpUrl);
				it.putExtra("cur_url", tmpUrl);
				startActivity(it);
			}
		});
	}

	@Override
	public void showData() {
		super.showData();

		// Loads only when the list is empty, so a filled list keeps its rows.
		if (mSwipeLayout != null && noticeList != null) {
			if (noticeList.size() == 0) {
				loadFirst();
			}
		}
	}
	
	@Override
	protected void setCurAdapter() {
		mAdapter = new NoticeLvAdapter();
	}
	
	@Override
	protected void loadData(int next) {
		// A page-1 load shows the swipe spinner if it is not already showing; later pages rely on
		// the footer.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", "15");
		// The page sent is mPage, not next; the response listener advances mPage after each reply.
		params.put("page", "" + mPage);

		Log.d(TAG, " 获取公告列表参数:" + params.toString() );

		getDataResponse = new NewGsonRequest<>(1,
				"http://api.backend.example:81/v33/Announce/lists",
				new TypeToken<JsonHolder<ArrayList<Notice>>>() {
				}, responseListener(), errorListener, params);

		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<ArrayList<Notice>>> responseListener() {
		// Captured when the request is built, so a reply counts as page 1 based on mPage at send
		// time, not at arrival.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<Notice>>>() {

			@Override
			public void onResponse(JsonHolder<ArrayList<Notice>> response) {

				// 更新固定栏目的更新红点信息
				 manageRedPointInfo();
					
					if (isRefreshFromTop) {
						noticeList.clear();
						mSwipeLayout.setRefreshing(false);
					}
					// Advanced even when the reply is null or empty.
					mPage++;

					if (response == null || response.data == null
							|| response.data.size() == 0) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						noticeList.addAll(response.data);// 缺点是忽略 code 字段

						// A short page means no more rows: 15 rows leaves the footer Idle for
						// another load, 9 rows sets TheEnd.
						if (response.data.size() < 15) {
							mListView.setState(LoadingFooter.State.TheEnd);
						} else {
							mListView.setState(LoadingFooter.State.Idle);
						}
					}
					mAdapter.notifyDataSetChanged();// 更新ListView
			}
		};
	}

	public Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.i(TAG, "------errorListener-------");
			// Any error stops the spinner and marks the footer TheEnd; mPage is left unchanged.
			mSwipeLayout.setRefreshing(false);
			mListView.setState(LoadingFooter.State.TheEnd);
			mAdapter.notifyDataSetChanged();
		}
	};
	
	
	/**
	 * 分配资讯列表的更新红点信息
	 */
	private void manageRedPointInfo() {
		// Marks notices read only while their red dot is shown.
		if(RedHint.getInstance().isNoticeShow){
			RedHintHelper.markNoticeRead();//更新已读
		}
	}


	public class NoticeLvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder;

			// Rows reuse convertView; the holder keeps the three looked-up views, so findViewById
			// runs once per inflated row.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_notice_v, null);
				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);

				itemHolder.title = (TextView) convertView
						.findViewById(R.id.nli_title_tv);
				itemHolder.time = (TextView) convertView
						.findViewById(R.id.nli_time_tv);
				itemHolder.coverIv = (SimpleDraweeView) convertView
						.findViewById(R.id.nli_thum_iv);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			Notice data = noticeList.get(position);

			if (data != null) {
				itemHolder.title.setText(data.title + "");
				itemHolder.time.setText(data.createtime + "");

				// The thumbnail address is built only when pic is not empty.
				if (!StringUtil.empty(data.pic)) {
					String tmpImgUrl=NewImageHelper.getPicThumUrl(data.pic);
					itemHolder.coverIv.setImageURI(Uri
							.parse(tmpImgUrl));
				}
			}
			return convertView;
		}

		private class ViewHolder {
			TextView title;
			TextView time;
			SimpleDraweeView coverIv;
		}

	}

}
