/*
 * Shows radio activities as a paged card list fetched from the server, 15 per page, and opens a
 * detail screen or an album web page when a card is tapped. Loading starts from onCreateView or
 * setUserVisibleHint, whichever finds the fragment visible while the list is still empty, and goes
 * through showData and loadFirst into loadData. Each request gets a fresh listener from
 * responseListener, which remembers whether it was issued for page 1 so that a top refresh
 * replaces the list instead of appending. The inherited mPage counter drives the request, the
 * listener and the red-hint check, and only a successful reply advances it.
 */
package com.fm1031.app.activity.faq;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.NewAListFragment;
import com.fm1031.app.activity.discover.activity.ActivityLvAdapter;
import com.fm1031.app.activity.discover.activity.ActivityWeb;
import com.fm1031.app.activity.discover.activity.RadioActivityDetail;
import com.fm1031.app.model.ActivityModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.recycleview.OnCardViewClick;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 电台 活动
 */
public class ActListFragment extends NewAListFragment {
    public final String TAG = ActListFragment.class.getSimpleName();
    /**
     * Handed to ActivityLvAdapter in setCurAdapter, then cleared and refilled in place by
     * responses. While it is empty, becoming visible triggers a first load.
     */
    private ArrayList<ActivityModel> activityList = new ArrayList<ActivityModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "--------------onCreateView--------------");
        View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
        initUi(view);
        mListView.setDivider(null);
        Log.e(TAG, "-----getUserVisibleHint----:" + getUserVisibleHint());
        // Covers a fragment that is already visible when its view is built. If setUserVisibleHint
        // ran before the view existed, showData may have skipped the load because of its
        // mSwipeLayout check.
        if (getUserVisibleHint()) {
            showData();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && 0 == activityList.size()) {
            showData();
        }
    }

    /**
     * 显示数据
     */
    @Override
    public void showData() {
        super.showData();

        // Calls that arrive while mSwipeLayout is still null do nothing. The size check keeps an
        // already filled list from being fetched again when the tab is revisited.
        if (mSwipeLayout != null && activityList!=null) {
            if (0 == activityList.size()) loadFirst();
        }
    }

    @Override
    protected void loadFirst() {
        super.loadFirst();
    }

    @Override
    protected void setCurAdapter() {
        mAdapter = new ActivityLvAdapter(getActivity(), activityList);
        ((ActivityLvAdapter)mAdapter).setOnCardViewClick(onCardViewClick);
    }

    @Override
    protected void setPreLoadNum() {
        PRE_AUOT_LOAD_NUM = 4;
    }

    @Override
    protected void loadData(final int next) {
        // The spinner is forced on only for page 1, and only when it is not already running. The
        // page actually sent is mPage, not next.
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + next);
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("pagesize", "15");
        params.put("page", mPage + "");
        Log.d(TAG, " 获取电台活动列表参数:" + params.toString());
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ActivityModel>>>(1,
                "http://api.carradio.example:81/v33/Activity/ListsWithUnit",
                new TypeToken<JsonHolder<ArrayList<ActivityModel>>>() {
                },
                responseListener(),
                errorListener, params);
        // Caching is off, so every page comes from the server. Tag 1001 groups these requests in
        // the shared queue so they can be cancelled together.
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /**
     * listView 部分加载完成
     */
    private Response.Listener< JsonHolder<ArrayList<ActivityModel>> > responseListener() {

        // Evaluated when the request is built rather than when the reply arrives, because
        // onResponse increments mPage. A page-1 reply therefore clears the old rows before the new
        // ones are added.
        final boolean isRefreshFromTop = 1 == mPage;

        return new Response.Listener< JsonHolder<ArrayList<ActivityModel>> >() {
            @Override
            public void onResponse(JsonHolder<ArrayList<ActivityModel>> response) {
                manageRedPointInfo();
                if (isRefreshFromTop) {
                    activityList.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                Log.i(TAG, "---------mPage:" + mPage);
                if( mPage == 1 && RedHint.getInstance().isActivityShow ){
                    Log.i(TAG, "---------markActivityRead");
                    RedHintHelper.markActivityRead();
                }
                mPage++;
                if (null == response || null == response.data || 0 == response.data.size()) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else {
                    activityList.addAll(response.data);
                    // For example, a reply of 15 items leaves the footer Idle so another page can
                    // load. A reply of 7 items, like an empty or null one, sets TheEnd, and in
                    // every case mPage has already moved on.
                    if (response.data.size() < 15) { //剩余的存页面比 单页存放数目少，显示 已经全部加载完毕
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
     * 活动列表卡片点击
     */
    private OnCardViewClick onCardViewClick = new OnCardViewClick() {
        @Override
        public void onClick(View v, int position) {
            if (!UserUtil.isUserLogin(getActivity())) {
                return;
            }
            if (activityList.size() < position) {
                return;
            }
            ActivityModel activityModel = activityList.get(position);
            if (null == activityModel || 0 == activityModel.id) {
                return;
            }
            Intent it = new Intent();
            Log.i(TAG, "----id:" + activityModel.id);
            // Status 1 and 2 open the native detail screen with the id and status. Status 0 opens
            // ActivityWeb on the album page with share data attached.
            if (activityModel.status == 1 || activityModel.status == 2) {
                it.setClass(getActivity(), RadioActivityDetail.class);
                it.putExtra("id", activityModel.id);
                it.putExtra("actStatus", activityModel.status);
            } else if (activityModel.status == 0) {
                it.setClass(getActivity(), ActivityWeb.class);
                ShareModel shareModel = new ShareModel();
                shareModel.content = activityModel.title;
                HashMap<String, String> shareParams = AHttpParams.getInstance();
                shareParams.put("id", activityModel.id + "");
                shareParams.put("uid", MobileUser.getInstance().id+"");
                shareModel.dialogTitle = getResources().getString(R.string.dialogTitle);
                shareModel.title = activityModel.title;
                // The cover becomes the share image only when the first cover entry has a
                // non-empty pic_url, which is appended to the media server's query URL.
                if (activityModel.pic_cover != null && activityModel.pic_cover.size() > 0) {
                    if (!StringUtil.empty(activityModel.pic_cover.get(0).pic_url)) {
                        shareModel.imgUrl = "http://media.carradio.example/get.php?id=" + activityModel.pic_cover.get(0).pic_url;
                    }
                }
                shareModel.type = ShareHelper.ShareType.SHARE_URL;
                Log.i(TAG, shareModel.toString());
                // Two URLs are built for the same id. The share URL also carries the current
                // user's uid and goes into shareModel, while the album URL, without uid, is what
                // ActivityWeb loads as cur_url. shareStr is the title text followed directly by
                // the share URL, with no separator.
                shareModel.url = UrlProduce.getUrl("http://api.carradio.example:81/v33/Activity/AlbumShare/", shareParams);
                HashMap<String, String> params = AHttpParams.getInstance();
                params.put("id", activityModel.id + "");
                String tmpUrl = UrlProduce.getUrl("http://api.carradio.example:81/v33/Activity/Album/", params);
                shareModel.shareStr = shareModel.content + shareModel.url;
                it.putExtra("title", "活动剪影");
                it.putExtra("shareInfo", shareModel);
                it.putExtra("todo", 5);
                Log.e(TAG, "url is :" + tmpUrl);
                it.putExtra("cur_url", tmpUrl);
            }
            startActivity(it);
        }
    };

    /**
     * 更新电台红点状态
     */
    private void manageRedPointInfo() {
        // Called at the start of every successful reply, so the activity red point is cleared
        // whenever RedHint reports it visible, whatever page was loaded.
        if (RedHint.getInstance().isActivityShow) {
            RedHintHelper.markActivityRead();
        }
    }

    /****
     * 加载出错处理
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(TAG,"------errorListener-------");
            // On failure the spinner stops and the footer shows TheEnd. mPage is left unchanged,
            // unlike on success.
            mSwipeLayout.setRefreshing(false);
            mListView.setState(LoadingFooter.State.TheEnd);
            mAdapter.notifyDataSetChanged();
        }
    };
}
