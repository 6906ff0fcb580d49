/*
 * Shows a paged list of nearby car owners, fetched from the server using the device's location,
 * and opens a detail screen when a row is tapped. The base list fragment calls loadData for each
 * page. loadData posts the page number, page size, coordinates and current user id, and the
 * listener built by responseListener appends the returned people to mCarFriendList. That list is
 * shared by the response callback, the click handler and CarFriendAdapter, which renders each
 * entry. mPage moves forward on every response, and a first-page response clears the list before
 * refilling it.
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
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.model.CarFriendModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearbyCarFriendFragment extends AListFragment {

	public final String TAG = "NearbyCarFriendFragment";
	/**
	 * Number of people asked for per page; a page that returns fewer than this is treated as the
	 * last one.
	 */
	private final int PAGE_SIZE = 15;

	private String skinPkgName;
	/**
	 * Backing data for CarFriendAdapter and the click handler; rows are appended page by page and
	 * cleared only when a page-1 response arrives.
	 */
	private List<CarFriendModel> mCarFriendList = new ArrayList<CarFriendModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreateView--------------");
		skinPkgName = BaseApp.mApp.themePackageName;

		View mRootView = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		initUi(mRootView);
		mListView.setDivider(null);
		return mRootView;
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List position 0 is not a data row, so positions shift down by one: tapping
				// position 3 opens mCarFriendList entry 2. Position 0 and any row past the data
				// are ignored.
				int pos = position - 1;
				if (pos >= 0 && pos < mCarFriendList.size()) {
					CarFriendModel model = mCarFriendList.get(pos);

					if (model != null) {
						Intent it = new Intent(getActivity(), CarFriendDetail.class);
						// The detail screen receives only the user id, under the key
						// car_friend_id.
						it.putExtra("car_friend_id", model.userId);
						startActivity(it);
					}

				}
			}
		});
	}

	@Override
	protected void loadData(final int next) {
		// Turns on the pull-to-refresh spinner only for a first-page load that is not already
		// refreshing, such as one started by a pull.
		if (!mSwipeLayout.isRefreshing()) {
			if (1 == next) {
				mSwipeLayout.setRefreshing(true);
			}
		}

		Log.e(TAG, "当前页码：" + next);

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", "" + PAGE_SIZE);
		params.put("longitude", "" + LocationUtil.getLongitude(getActivity()));
		params.put("latitude", "" + LocationUtil.getLatitude(getActivity()));
		// The page sent comes from the mPage field, which the response listener increments, not
		// from the next argument.
		params.put("page", "" + mPage);
		params.put("userId", "" + MobileUser.getInstance().id);

		Log.i(TAG, " 获取附近车友参数:" + params.toString());

		// Results arrive on the listener from responseListener, typed through the Gson TypeToken;
		// failures go to the inherited errorListener.
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CarFriendModel>>>(1, "http://api.app.example:81/v33/Nearby/Index",
				new TypeToken<JsonHolder<ArrayList<CarFriendModel>>>() {
				}, responseListener(), errorListener, params);

		getDataResponse.setTag(1002);
		// Caching is off, so every page reflects the current location and the people near it.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<CarFriendModel>>> responseListener() {
		// Captured when the listener is built, before the request is queued, so the decision
		// reflects the page being requested rather than mPage when the response lands.
		final boolean isRefreshFromTop = 1 == mPage;

		return new Response.Listener<JsonHolder<ArrayList<CarFriendModel>>>() {

			@Override
			public void onResponse(JsonHolder<ArrayList<CarFriendModel>> response) {
				if (isRefreshFromTop) {
					mCarFriendList.clear();
					mSwipeLayout.setRefreshing(false);
				}

				// Advanced on every response, even an empty one, so the next loadData asks for the
				// following page.
				++mPage;

				// A missing or empty result marks the end. A short page, such as 9 of 15, also
				// marks the end, while a full page of 15 leaves the footer idle so more can load.
				if (response == null || response.data == null || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}

					// Drops the current user from this page; the loop stops at the first match, so
					// at most one entry is removed.
					for (int i = 0; i < response.data.size(); i++) {
						if (UserUtil.isMyself(response.data.get(i).userId)) {
							response.data.remove(i);
							break;
						}
					}
					mCarFriendList.addAll(response.data);
				}

				mAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Renders mCarFriendList, reusing the ViewHolder stored as a recycled row's tag so
	 * findViewById runs only when a row is first inflated.
	 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rootView = convertView;
			ViewHolder itemHolder;

			if (rootView == null) {
				rootView = getActivity().getLayoutInflater().inflate(R.layout.car_friend_item_v, null);

				itemHolder = new ViewHolder();
				rootView.setTag(itemHolder);

				itemHolder.carLogoIv = (SimpleDraweeView) rootView.findViewById(R.id.cfli_thum_iv);
				itemHolder.midTv = (TextView) rootView.findViewById(R.id.cfli_mid_tv);
				itemHolder.rightTv = (TextView) rootView.findViewById(R.id.cfli_right_tv);
				itemHolder.distanceTv = (TextView) rootView.findViewById(R.id.cfli_distance_tv);
				itemHolder.sex = (TextView) rootView.findViewById(R.id.cfli_mid_sex_tv);
			} else {
				itemHolder = (ViewHolder) rootView.getTag();
			}

			CarFriendModel carFriend = mCarFriendList.get(position);
			if (carFriend != null) {
				itemHolder.midTv.setText(StringUtil.getRealStr(carFriend.userName, "未知用户"));

				// Hides the signature line when it is empty, so no blank text row is left.
				if (StringUtil.empty(carFriend.signature)) {
					itemHolder.rightTv.setVisibility(View.GONE);
				} else {
					itemHolder.rightTv.setVisibility(View.VISIBLE);
					itemHolder.rightTv.setText(StringUtil.getRealStr(carFriend.signature, ""));
				}

				itemHolder.distanceTv.setVisibility(View.VISIBLE);
				itemHolder.distanceTv.setText("距离" + StringUtil.getRealStr(carFriend.distance, "未知地点"));

				itemHolder.carLogoIv.setImageURI(Uri.parse(NewImageHelper.getPicThumUrl(carFriend.avatar, R.drawable.default_car)));
				// A sex value of 1 shows the male icon; any other value, including an unset one,
				// shows the other icon.
				if (carFriend.sex == 1) {
					itemHolder.sex.setBackgroundResource(R.drawable.comment_male);
				} else {
					itemHolder.sex.setBackgroundResource(R.drawable.comment_femal);
				}
			}

			return rootView;
		}
	}

	static class ViewHolder {
		TextView midTv;
		TextView rightTv;
		TextView distanceTv;
		SimpleDraweeView carLogoIv;
		TextView sex;
	}
}
