/*
 * Shows a paged list of recommendation cards loaded from the server, 12 per page, and opens a
 * detail web screen with a prepared share model when a row or card is tapped. loadData posts a
 * page request. The listener from responseListener clears recommendList when the request was for
 * page 1, then appends the page, advances mPage and sets the footer state. NoticeLvAdapter renders
 * recommendList directly. There are two click paths that build the same intent: the list item
 * listener maps position n to index n-1, while the card listener uses the adapter position as it
 * is.
 */
package com.fm1031.app.activity.msg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.web.RecommendDetailWeb;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Recommend;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.recycleview.OnCardViewClick;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RecommendList extends AListActivity {

    public final static String TAG = RecommendList.class.getSimpleName();
    /**
     * Single source of rows for the adapter and both click handlers; it is emptied only when a
     * page-1 response arrives.
     */
    private List<Recommend> recommendList = new LinkedList<Recommend>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_list_usual_v);
    }


    @Override
    protected void setCurAdapter() {
        // The adapter reads recommendList itself, so nothing is handed to it here; responses must
        // call notifyDataSetChanged after changing the list.
        mAdapter = new NoticeLvAdapter();
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("精彩推荐");
        navRightBtn.setVisibility(View.GONE);
        mListView.setDivider(null);
    }

    @Override
    public void initListener() {
        super.initListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is never treated as a recommendation, and position n maps to index
                // n-1. For example, position 1 opens recommendList.get(0). Rows whose id is 0 are
                // ignored.
                if (position > 0 && recommendList.size() >= position && (recommendList.get(position - 1).id != 0)) {
                    Recommend recommendUrl = recommendList.get(position - 1);
                    Intent it = new Intent(RecommendList.this, RecommendDetailWeb.class);
                    Log.i(TAG, "-----url:" + recommendUrl.url);
                    it.putExtra("cur_url", recommendUrl.url);
                    if (!StringUtil.empty(recommendUrl.title)) {
                        it.putExtra("title", recommendUrl.title);
                    }
                    // 分享
                    ShareModel shareModel = new ShareModel();
                    shareModel.title = recommendUrl.title;
                    HashMap<String, String> urlParams = AHttpParams.getInstance();
                    urlParams.put("id", recommendUrl.id + "");
                    urlParams.put("uid", MobileUser.getInstance().id + "");
                    // The share link is shareUrl with this item's id and the current user's id
                    // added as parameters through UrlProduce.
                    shareModel.url = UrlProduce.getUrl(recommendUrl.shareUrl, urlParams);
                    // For share URLs containing that host, the raw shareUrl replaces the built
                    // one, so no id or uid is appended. contains() is called on shareUrl, so this
                    // path expects shareUrl to be non-null.
                    if (recommendUrl.shareUrl.contains("www.wemart.cn")) {
                        Log.i(TAG, "www.wemart.cn");
                        shareModel.url = recommendUrl.shareUrl;
                    }
                    shareModel.content = shareModel.title;
                    // pic holds an image id that is appended to the media endpoint's query. With
                    // no pic, imgUrl stays unset.
                    if (!StringUtil.empty(recommendUrl.pic)) {// 设置分享图片
                        shareModel.imgUrl = "http://media.app.example/get.php?id=" + recommendUrl.pic;
                    }
                    // The share text is the title (copied into content) followed directly by the
                    // URL, with no separator.
                    shareModel.shareStr = shareModel.content + shareModel.url;
                    shareModel.type = ShareHelper.ShareType.SHARE_URL;
                    it.putExtra("shareModel", shareModel);
                    startActivity(it);
                }

            }
        });

    }


    protected void loadData(int next) {
        // The spinner is only forced on for a first-page request that is not already refreshing,
        // so pull-to-refresh does not get set twice.
        if (!mSwipeLayout.isRefreshing() && 1 == next) mSwipeLayout.setRefreshing(true);
        Log.e(TAG, "当前页码：" + next);
        HashMap<String, String> params = AHttpParams.getInstance();
        // The 12 here must stay equal to the < 12 end-of-list test in responseListener, or paging
        // stops early or never ends.
        params.put("numPerPage", "12");
        // The page sent comes from mPage; next only decides the spinner and the log line.
        params.put("page", mPage + "");
        Log.d(TAG, " 获取公告列表参数:" + params.toString());
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Recommend>>>(1, "http://api.app.example:81/v33/Generalize/Lists/", new TypeToken<JsonHolder<ArrayList<Recommend>>>() {
        }, responseListener(), errorListener, params);
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<Recommend>>> responseListener() {
        // Captured when the listener is built, which is when the request is built. This way a
        // page-1 request still clears the list even if mPage has changed by the time the response
        // arrives.
        final boolean isRefreshFromTop = 1 == mPage;
        return new Response.Listener<JsonHolder<ArrayList<Recommend>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<Recommend>> response) {
                if (isRefreshFromTop) {
                    recommendList.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                // mPage advances on every response, empty or not, so the next load asks for the
                // following page.
                mPage++;
                if (null != response && null != response.data
                        && 0 != response.data.size()) {
                    recommendList.addAll(response.data);
                    // A short page means the server has no more. For example, 7 items sets TheEnd,
                    // while exactly 12 leaves the footer Idle so another page can be requested.
                    if (response.data.size() < 12) {
                        mListView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        mListView.setState(LoadingFooter.State.Idle);
                    }
                } else {
                    // 没有数据
                    mListView.setState(LoadingFooter.State.TheEnd);
                }
                // Runs on every path, including the empty one, so a page-1 clear is also shown.
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Renders one card per entry of recommendList, in list order. Item ids are simply the adapter
     * positions.
     */
    public class NoticeLvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recommendList.size();
        }

        @Override
        public Object getItem(int position) {
            return recommendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder itemHolder;
            // Inflates and looks up child views only for new rows. Recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.notice_list_item, null);
                itemHolder = new ViewHolder();
                convertView.setTag(itemHolder);
                itemHolder.cv = (CardView) convertView.findViewById(R.id.cv_cv);
                itemHolder.itemRl = (RelativeLayout) convertView.findViewById(R.id.notice_list_item);
                itemHolder.title = (TextView) convertView.findViewById(R.id.nli_title_tv);
                itemHolder.time = (TextView) convertView.findViewById(R.id.nli_time_tv);
                itemHolder.coverIv = (SimpleDraweeView) convertView.findViewById(R.id.nli_thum_iv);
                itemHolder.contentTv = (TextView) convertView.findViewById(R.id.nli_content_tv);
            } else {
                itemHolder = (ViewHolder) convertView.getTag();
            }
            final Recommend data = recommendList.get(position);
            if (null != data) {
                itemHolder.title.setText("" + data.title);
                itemHolder.time.setText("" + data.createtime);
                // Unlike the share path, the cover URL is built even when pic is empty.
                String tmpImgUrl = "http://media.app.example/get.php?id=" + data.pic;
                itemHolder.coverIv.setImageURI(Uri.parse(tmpImgUrl));
                itemHolder.contentTv.setText(data.content);

                // onCardViewClick is assigned in its declaration and never reassigned, so this
                // check passes. Each card forwards its adapter position, with no header offset.
                if (null != onCardViewClick) {
                    itemHolder.cv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCardViewClick.onClick(v, position);
                        }
                    });
                }
            }
            return convertView;
        }

        private class ViewHolder {

            RelativeLayout itemRl;
            TextView title;
            TextView time;
            TextView contentTv;
            SimpleDraweeView coverIv;
            CardView cv;
        }
    }

    /**
     * Handles card taps from NoticeLvAdapter. It builds the same detail intent and share model as
     * the item listener in initListener, so a change to one must be copied to the other. It
     * indexes recommendList with the position as given, and items with id 0 are ignored.
     */
    private OnCardViewClick onCardViewClick = new OnCardViewClick() {
        @Override
        public void onClick(View v, int position) {
            if (recommendList.size() >= position && (recommendList.get(position).id != 0)) {
                Recommend recommendUrl = recommendList.get(position);
                Intent it = new Intent(RecommendList.this, RecommendDetailWeb.class);
                Log.i(TAG, "-----url:" + recommendUrl.url);
                it.putExtra("cur_url", recommendUrl.url);
                if (!StringUtil.empty(recommendUrl.title)) {
                    it.putExtra("title", recommendUrl.title);
                }
                // 分享
                ShareModel shareModel = new ShareModel();
                shareModel.title = recommendUrl.title;
                HashMap<String, String> urlParams = AHttpParams.getInstance();
                urlParams.put("id", recommendUrl.id + "");
                urlParams.put("uid", MobileUser.getInstance().id + "");
                shareModel.url = UrlProduce.getUrl(recommendUrl.shareUrl, urlParams);
                if (recommendUrl.shareUrl.contains("www.wemart.cn")) {
                    Log.i(TAG, "www.wemart.cn");
                    shareModel.url = recommendUrl.shareUrl;
                }
                shareModel.content = shareModel.title;
                if (!StringUtil.empty(recommendUrl.pic)) {// 设置分享图片
                    shareModel.imgUrl = "http://media.app.example/get.php?id=" + recommendUrl.pic;
                }
                shareModel.shareStr = shareModel.content + shareModel.url;
                shareModel.type = ShareHelper.ShareType.SHARE_URL;
                it.putExtra("shareModel", shareModel);
                startActivity(it);
            }
        }
    };
}
