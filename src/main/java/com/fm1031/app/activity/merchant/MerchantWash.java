/*
 * Shows a paged list of car wash and beauty goods, each row opening product details. loadData
 * sends the page and current user id to the goods list endpoint. responseListener clears goodlist
 * on page 1, appends results, advances mPage and sets the footer state. The inner adapter draws
 * each goodlist row with its title, current price, struck-through original price, sales count and
 * thumbnail.
 */
package com.fm1031.app.activity.merchant;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.model.GoodListModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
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
import java.util.LinkedList;
import java.util.List;

/**
 * 汽车美容
 *
 * */
public class MerchantWash extends AListActivity {

    public static final String TAG = MerchantWash.class.getSimpleName();

    MobileUser mobileUser = MobileUser.getInstance();
    /**
     * Backing list for the adapter and the click handler; it is cleared only on a page-1 response.
     */
    private List<GoodListModel> goodlist = new LinkedList<GoodListModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_order);
    }

    @Override
    protected void setCurAdapter() {
        mAdapter = new SuggestGoodAdapter();
    }

    @Override
    public void initUi() {
        super.initUi();
        // The default title is used only when navTitleStr is empty.
        if (StringUtil.empty(navTitleStr))
            navTitleTv.setText("洗车美容");
        navRightBtn.setVisibility(View.GONE);
    }

    @Override
    protected void loadData(int next) {
        super.initData();
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + next);

        HashMap<String, String> params = AHttpParams.getInstance();
        // The page sent is the mPage field, which responseListener advances after each response.
        params.put("page", "" + mPage);
        // Sends the current MobileUser id along with the page.
        params.put("userId", "" + mobileUser.id);


        Log.d(TAG, " 列表参数:" + params.toString());
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<GoodListModel>>>(
                1, "http://api.carservice.example:81/v33/Goods/Lists", new TypeToken<JsonHolder<ArrayList<GoodListModel>>>() {
        }, responseListener(), errorListener, params);
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<GoodListModel>>> responseListener() {
        // Captured at request time: a request made while mPage is 1 clears goodlist when its
        // response arrives.
        final boolean isRefreshFromTop = 1 == mPage;
        return new Response.Listener<JsonHolder<ArrayList<GoodListModel>>>() {

            @Override
            public void onResponse(JsonHolder<ArrayList<GoodListModel>> response) {
                if (isRefreshFromTop) {
                    goodlist.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                Log.i(TAG, String.valueOf(response));
                // Incremented for every response, even one with no data.
                mPage++;
                if (null == response || null == response.data
                        || 0 == response.data.size()) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else {
                    goodlist.addAll(response.data);
                    // Fewer than 12 items marks the last page; a full page of 12 leaves the footer
                    // Idle for another load.
                    if (12 > response.data.size()) {
                        mListView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        mListView.setState(LoadingFooter.State.Idle);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void initListener() {
        super.initListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.i(TAG, "onItemClick");
                // Item index is position - 1, and clicks that map outside goodlist are ignored.
                if (position - 1 < 0 || position - 1 >= goodlist.size()) {
                    return;
                }
                GoodListModel goods = goodlist.get(position - 1);
                String orderId = goods.id;

                Intent intent = new Intent();
                // The product id is sent as a string under suggestId, the same key the discover
                // list uses for type 1 items.
                intent.putExtra("suggestId", "" + orderId);
                intent.setClass(MerchantWash.this, ProductDetailsActivity.class);

                startActivity(intent);

            }
        });
    }

    /**
     * Reads goodlist directly from the enclosing activity, so notifyDataSetChanged after appending
     * is enough to show new rows.
     */
    class SuggestGoodAdapter extends BaseAdapter {
        private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
                .getInstance(1); // 加载图片监听
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options = ImageDisplayOptionFactory
                .getInstance(2);

        @Override
        public int getCount() {
            return goodlist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the model; getView reads goodlist directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder itemHolder;
            if (view == null) {
                // Inflates against the parent without attaching, so the row's layout params take
                // effect.
                view = getLayoutInflater().inflate(
                        R.layout.wash_car_good_item_v, parent, false);
                itemHolder = new ViewHolder();

                view.setTag(itemHolder);

                itemHolder.imageCover = (ImageView) view
                        .findViewById(R.id.cover_iv);
                itemHolder.txtTitle = (TextView) view
                        .findViewById(R.id.title_tv);
                itemHolder.leftTagTv = (TextView) view
                        .findViewById(R.id.left_tag_tv);
                itemHolder.arg1Tv = (TextView) view.findViewById(R.id.arg1_tv);
                itemHolder.arg2Tv = (TextView) view.findViewById(R.id.arg2_tv);
                itemHolder.countTv = (TextView) view
                        .findViewById(R.id.attention_count_tv);
            } else {
                itemHolder = (ViewHolder) view.getTag();
            }

            GoodListModel goods = goodlist.get(position);
            if (goods != null) {

                itemHolder.txtTitle.setText(goods.title);
                // Both prices are shown with a yuan sign prefix.
                itemHolder.arg1Tv.setText("￥"+goods.currentPrice);
                itemHolder.arg2Tv.setText("￥"+goods.originalPrice);
                // setFlags replaces the paint's whole flag set with strike-through alone.
                itemHolder.arg2Tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                itemHolder.countTv.setText("成交量："+goods.sellNum);
                // The thumbnail is requested only when pic is non-empty.
                if (!StringUtil.empty(goods.pic)) {
                    imageLoader.displayImage(
                            ImageHelper.getThumbImageUrl(goods.pic),
                            itemHolder.imageCover, options, animateFirstListener);
                }
            }

            return view;
        }

        class ViewHolder {
            TextView txtTitle;
            TextView leftTagTv;
            ImageView imageCover;
            TextView arg1Tv;
            TextView arg2Tv;
            TextView countTv;



        }
    }

}
