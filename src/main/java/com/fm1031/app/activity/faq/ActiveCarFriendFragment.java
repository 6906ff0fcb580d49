/*
 * Lists active users near the device's current location as a paged list, 15 per page, and opens a
 * user's detail screen when a row is tapped. loadData sends the page number and coordinates. A
 * per-request listener from responseListener replaces the list on page 1 or appends later pages,
 * then sets the footer state from the size of the reply. CarFriendAdapter renders mCarFriendList
 * directly, so each change to that list is followed by notifyDataSetChanged.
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
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActiveCarFriendFragment extends AListFragment {
    public final String TAG = "ActiveCarFriendFragment";
    /**
     * Sent as pagesize and also used as the full-page threshold: a reply with fewer rows than this
     * marks the end of the list.
     */
    private final int PAGE_SIZE = 15;

    /**
     * Read by the adapter, the click listener and the response listener. The instance is never
     * replaced, only cleared and refilled.
     */
    private List<CarFriendModel> mCarFriendList = new ArrayList<CarFriendModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "--------------onCreateView--------------");
        View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
        initUi(view);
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of mCarFriendList indexes, and position 0 is
                // ignored. For example, tapping position 3 opens mCarFriendList.get(2), and
                // positions past the data do nothing.
                if (position > 0 && position - 1 < mCarFriendList.size()) {
                    CarFriendModel carFriendModel = mCarFriendList.get(position - 1);
                    if (carFriendModel != null) {
                        Intent it = new Intent(getActivity(), CarFriendDetail.class);
                        it.putExtra("car_friend_id", carFriendModel.userId);
                        startActivity(it);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData(final int next) {
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + next);
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("pagesize", PAGE_SIZE + "");
        params.put("page", mPage + "");
        // Coordinates are read from LocationUtil when each request is built, so every page uses
        // the location current at that moment.
        params.put("longitude", LocationUtil.getLongitude(getActivity()) + "");
        params.put("latitude", LocationUtil.getLatitude(getActivity()) + "");
        Log.d(TAG, " 获取活跃车友参数:" + params.toString());

        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CarFriendModel>>>(1,
                "http://api.carradio.example:81/v33/Nearby/Active",
                new TypeToken<JsonHolder<ArrayList<CarFriendModel>>>() {
                },
                responseListener(),
                errorListener, params);

        // Tag 1002 is the tag CarFriend cancels in onDestroy, so pending requests are dropped when
        // the host screen closes.
        getDataResponse.setTag(1002);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<CarFriendModel>>> responseListener() {

        // Captured when the request is created, because onResponse increments mPage. A page-1
        // reply clears the old rows first.
        final boolean isRefreshFromTop = 1 == mPage;

        return new Response.Listener<JsonHolder<ArrayList<CarFriendModel>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<CarFriendModel>> response) {
                if (isRefreshFromTop) {
                    mCarFriendList.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                // Incremented on every successful reply, even an empty one. For example, page 2
                // returning 15 rows keeps the footer Idle and moves mPage to 3, while 9 rows sets
                // TheEnd.
                mPage++;
                if (null == response || null == response.data || 0 == response.data.size()) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else {
                    mCarFriendList.addAll(response.data);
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

    /**
     * Holds a row's child views so findViewById runs only when the row is first inflated. It is
     * stored as the row view's tag.
     */
    static class ViewHolder {
        SimpleDraweeView carLogoIv;
        TextView midTv;
        TextView sex;
        TextView rightTv;
        TextView distanceTv;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder itemHolder;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.car_friend_item_v, null);
                itemHolder = new ViewHolder();
                view.setTag(itemHolder);

                itemHolder.carLogoIv = (SimpleDraweeView) view.findViewById(R.id.cfli_thum_iv);
                itemHolder.midTv = (TextView) view.findViewById(R.id.cfli_mid_tv);
                itemHolder.rightTv = (TextView) view.findViewById(R.id.cfli_right_tv);
                itemHolder.distanceTv = (TextView) view.findViewById(R.id.cfli_distance_tv);
                itemHolder.sex = (TextView) view.findViewById(R.id.cfli_mid_sex_tv);
            } else {
                itemHolder = (ViewHolder) view.getTag();
            }

            CarFriendModel carFriend = mCarFriendList.get(position);
            if (carFriend != null) {
                itemHolder.midTv.setText(StringUtil.getRealStr(carFriend.userName, "未知用户"));
                // Visibility is set on both branches so that a recycled row which showed a
                // signature does not keep it for a user without one.
                if (StringUtil.empty(carFriend.signature)) {
                    itemHolder.rightTv.setVisibility(View.GONE);
                } else {
                    itemHolder.rightTv.setVisibility(View.VISIBLE);
                    itemHolder.rightTv.setText(StringUtil.getRealStr(carFriend.signature, ""));
                }

                // The avatar thumbnail URL comes from NewImageHelper.getPicThumUrl, with
                // default_car passed for the default image.
                itemHolder.carLogoIv.setImageURI(Uri.parse(NewImageHelper.getPicThumUrl(carFriend.avatar, R.drawable.default_car)));

                // Only sex 1 shows the male icons. Any other value, including 0, shows the female
                // icons on both the name and the sex badge.
                if (1 == carFriend.sex) {
                    itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_male, 0, 0, 0);
                    itemHolder.sex.setBackgroundResource(R.drawable.comment_male);
                } else {
                    itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_femal, 0, 0, 0);
                    itemHolder.sex.setBackgroundResource(R.drawable.comment_femal);
                }
            }
            return view;
        }
    }

}
