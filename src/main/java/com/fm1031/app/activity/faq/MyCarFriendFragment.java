/*
 * Shows the car friends of the user held in MobileUser as a paged list, and opens a friend's
 * detail screen on tap. The base list fragment drives paging through loadData, which posts a
 * request for one page. The listener built for that request appends the results to mCarFriendList,
 * advances mPage and sets the loading footer. CarFriendAdapter renders that same list. A refresh
 * from page 1 empties the list only when its reply arrives, so the old rows stay visible while it
 * loads.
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
import com.telbefen.app.image.NewImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.AListFragment;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.model.CarFriendModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCarFriendFragment extends AListFragment {

	public static final String TAG = MyCarFriendFragment.class.getSimpleName();
	
	/**
	 * Backing store shared by the adapter, the click handler and the response listener; in this
	 * code it changes only inside the response listener.
	 */
	private List<CarFriendModel> mCarFriendList = new ArrayList<CarFriendModel>();

	/**
	 * Page length sent to the server, and also the test for the last page: a reply shorter than
	 * this ends paging.
	 */
	private final int PAGE_SIZE = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreateView--------------");

		View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		initUi(view);
		
		// mListView is used only after initUi(view) has run on the inflated layout.
		mListView.setDivider(null);
		return view;
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new CarFriendAdapter();
	}

	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 4;
	}

	@Override
	public void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is treated as a header row, so list data starts at position 1; a
				// click on the header gives -1, which the range check below skips.
				int dataIndex = position - 1;
				if (dataIndex >= 0 && dataIndex < mCarFriendList.size()) {
					CarFriendModel data = mCarFriendList.get(dataIndex);
					if (data != null) {
						// 跳转到车友信息界面
						Intent it = new Intent(getActivity(),
								CarFriendDetail.class);
						it.putExtra("car_friend_id", data.userId);
						startActivity(it);
					}
				}
			}
		});
	}

	@Override
	protected void loadData(int nextPage) {
		// only the first page shows the pull-to-refresh indicator
		if (!mSwipeLayout.isRefreshing() && 1 == nextPage) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + nextPage);
		HashMap<String, String> params = AHttpParams.getInstance();

		params.put("pagesize", "" + PAGE_SIZE);
		// The page sent is mPage, which the response listener advances; nextPage only decides
		// whether the refresh spinner is shown.
		params.put("page", "" + mPage);
		params.put("userId", "" + MobileUser.getInstance().id);
		Log.d(TAG, " 获取我的车友参数:" + params.toString());
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CarFriendModel>>>(
				1, "http://api.app.example:81/v33/Nearby/My",
				new TypeToken<JsonHolder<ArrayList<CarFriendModel>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);

	}

	private Response.Listener<JsonHolder<ArrayList<CarFriendModel>>> responseListener() {
		// Captured when the request is built, not when the reply arrives. For page 1 the reply
		// clears the old list before adding, so a refresh replaces the rows rather than appending
		// to them.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<CarFriendModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<CarFriendModel>> response) {
				if (isRefreshFromTop) {
					mCarFriendList.clear();
					mSwipeLayout.setRefreshing(false);
				} 
				
				// mPage advances on every reply, including an empty one, so the next loadData asks
				// for the following page.
				mPage++;
				
				if (null != response && null != response.data
						&& 0 != response.data.size()) { 
					mCarFriendList.addAll(response.data);

					// Example with PAGE_SIZE 20: a reply of 13 items sets TheEnd, while exactly 20
					// leaves the footer Idle so another page may load. If that next page comes
					// back empty, the else branch ends paging.
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					// 后续为空数据
					mListView.setState(LoadingFooter.State.TheEnd);
				}  
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	public class CarFriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCarFriendList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCarFriendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they shift whenever a refresh clears and refills the
			// list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view ;
			ViewHolder itemHolder;
			// Rows are recycled: each new row is inflated and its views cached once in a
			// ViewHolder tag, and reused rows read the holder back.
			if (convertView == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.car_friend_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.carLogoIv = (SimpleDraweeView) view
						.findViewById(R.id.cfli_thum_iv);
				itemHolder.midTv = (TextView) view
						.findViewById(R.id.cfli_mid_tv);
				itemHolder.rightTv = (TextView) view
						.findViewById(R.id.cfli_right_tv);
				itemHolder.distanceTv = (TextView) view
						.findViewById(R.id.cfli_distance_tv);
				itemHolder.sex = (TextView) view.findViewById(R.id.cfli_mid_sex_tv);

			} else {
				view = convertView;
				itemHolder = (ViewHolder) view.getTag();
			}
			CarFriendModel carFriend = mCarFriendList.get(position);
			if(carFriend != null) {
				// Missing names and distances fall back to placeholder texts; the avatar uses a
				// thumbnail URL built from avatar, with default_car passed along.
				itemHolder.midTv.setText(StringUtil.getRealStr(carFriend.userName, "未知用户"));
				// Visibility is set in both branches because a recycled row may still carry the
				// previous friend's shown or hidden signature.
				if (StringUtil.empty(carFriend.signature)) {
					itemHolder.rightTv.setVisibility(View.GONE);
				} else {
					itemHolder.rightTv.setVisibility(View.VISIBLE);
					itemHolder.rightTv.setText(StringUtil.getRealStr(carFriend.signature, ""));
				}
				itemHolder.distanceTv.setText(StringUtil.getRealStr(carFriend.distance, "未知地点"));
				itemHolder.carLogoIv.setImageURI(Uri.parse(NewImageHelper.getPicThumUrl(carFriend.avatar, R.drawable.default_car)));
				/**
				 * 添加性别控制
				 */
				if(1 == carFriend.sex) {
					itemHolder.distanceTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_male, 0, 0, 0);
					itemHolder.sex.setBackgroundResource(R.drawable.comment_male);
				} else {
					itemHolder.distanceTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_femal, 0, 0, 0);
					itemHolder.sex.setBackgroundResource(R.drawable.comment_femal);
				}
			}
			return view;
		}
	}

	/**
	 * Caches the five views of one car_friend_item_v row, so getView looks them up only once per
	 * inflated row.
	 */
	static class ViewHolder {
		SimpleDraweeView carLogoIv;
		TextView midTv;
		TextView rightTv;
		TextView distanceTv;
		TextView sex;
	}
}
