/*
 * Shows the signed-in user's coupons as a paged list with pull-to-refresh. loadData posts the page
 * number, a fixed page size of 12 and the user id to a coupon-list endpoint. The listener it
 * builds clears the list when the request was for page 1, appends each returned page to the shared
 * newMsgList, advances mPage, and sets the footer to its end state when a page comes back short or
 * empty. The inner adapter renders newMsgList, styling each row yellow when the coupon has a
 * business name and blue otherwise.
 */
package com.fm1031.app.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.model.CouponModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MyCouponList extends AListActivity {

    public static final String TAG = MyCouponList.class.getSimpleName();
    /**
     * Backing list for the adapter: it is cleared only by a page-1 response and otherwise appended
     * to, so it holds all loaded pages in arrival order.
     */
    private List<CouponModel> newMsgList = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_list_usual_v);
    }

    @Override
    public void configListView() {
        super.configListView();
        mListView.setDivider(null);
    }

    @Override
    protected void setCurAdapter() {
        mAdapter = new CouponLvAdapter();
    }

    @Override
    public void initData() {
        super.initData();

        navRightBtn.setVisibility(View.GONE);
        // A non-empty navTitleStr overrides the default title.
        if (StringUtil.empty(navTitleStr)) {
            navTitleTv.setText("我的消费券");
        } else {
            navTitleTv.setText(navTitleStr);
        }
    }

    @Override
    protected void loadData(int fromStart) {
        // Only a first-page load forces the swipe spinner on; loads of later pages leave it alone.
        if (!mSwipeLayout.isRefreshing() && 1 == fromStart) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + fromStart);
        HashMap<String, String> params = AHttpParams.getInstance();
        // Refreshes the user singleton before its id is read into the request.
        UserUtil.initUser();
        MobileUser userModel = MobileUser.getInstance();
        params.put("page", "" + fromStart);
        // The 12 here must match the short-page test in responseListener, or end-of-list detection
        // goes wrong.
        params.put("numPerPage", "12");
        params.put("userId", "" + userModel.id);
        Log.d(TAG, " 请求参数:" + params.toString());
        // 1 = POST
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CouponModel>>>(1,
                "http://api.service.example:81/v33/Coupon/Lists",
                new TypeToken<JsonHolder<ArrayList<CouponModel>>>() {
                }, responseListener(),
                errorListener, params);
        // Caching is off, so every page load and refresh goes to the server.
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    //### 拉取数据后的监听事件#############################################
    private Response.Listener<JsonHolder<ArrayList<CouponModel>>> responseListener() {
        // Evaluated when loadData builds the request, not when the response arrives. This matters
        // because onResponse increments mPage: with mPage 1, isRefreshFromTop is true, and the
        // response then moves mPage to 2.
        final boolean isRefreshFromTop = (1 == mPage) ? true : false;
        return new Response.Listener<JsonHolder<ArrayList<CouponModel>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<CouponModel>> json) {
                if (isRefreshFromTop) {
                    // Clearing only for page 1 makes a refresh replace the list rather than append
                    // a duplicate first page. The refresh also stops the spinner and clears all of
                    // this app's push notifications.
                    newMsgList.clear();
                    mSwipeLayout.setRefreshing(false);
                    JPushInterface.clearAllNotifications(MyCouponList.this);
                }
                // The increment comes before the emptiness check, so even an empty page advances
                // the counter.
                mPage++;// 页码自增
                // A null body, null data or an empty page all mean there is nothing more to load.
                if (json == null || json.data == null || json.data.size() == 0) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else {
                    newMsgList.addAll(json.data);
                    // A page shorter than the size requested in loadData is the last one. For
                    // example, 7 items gives TheEnd, while exactly 12 gives Idle, so the next page
                    // may be requested.
                    if (json.data.size() < 12) {
                        mListView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        mListView.setState(LoadingFooter.State.Idle);// 因为有改变状态的地方，所以需要
                    }
                }
                // This runs in every branch, so a list cleared on refresh is redrawn even when the
                // new page is empty.
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    //### 适配器 ###########################################################
    public class CouponLvAdapter extends BaseAdapter {
        /**
         * Colours are resolved once, when the adapter is created, and reused for every row; the
         * 25p variants tint the minimum-spend text.
         */
        private int blueColor = getResources().getColor(R.color.pastelBlueColor);
        private int yellowColor = getResources().getColor(R.color.carrotColor);
        private int p25BlueColor = getResources().getColor(R.color.pastelBlueColor25p);
        private int p25YellowColor = getResources().getColor(R.color.carrotColor25p);
        @Override
        public int getCount() {
            return newMsgList.size();
        }

        @Override
        public Object getItem(int i) {
            return newMsgList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id, so ids are not stable across a refresh.
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            return super.getItemViewType(i);
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder itemHolder;
            View view = convertView;
            // Rows are inflated only when there is no recycled view. The child lookups are cached
            // in a ViewHolder stored as the view's tag, and a recycled view gets its holder back
            // from that tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_my_custome, null);
                itemHolder = new ViewHolder();
                view.setTag(itemHolder);
                itemHolder.containerRl = (RelativeLayout) view.findViewById(R.id.rl_cv_my_coupon);
                itemHolder.moneyIconTv = (TextView)view.findViewById(R.id.tv_coupon_money_icon);
                itemHolder.shopNameTv = (TextView) view.findViewById(R.id.tv_coupon_use_shop_name);
                itemHolder.moneyTv = (TextView) view.findViewById(R.id.tv_coupon_money);
                itemHolder.deadTimeTv = (TextView) view.findViewById(R.id.tv_coupon_dead_time);
                itemHolder.limitMoneyTv = (TextView) view.findViewById(R.id.tv_coupon_use_limit);

            } else {
                itemHolder = (ViewHolder) view.getTag();
            }

            CouponModel msgModel = newMsgList.get(i);

            if (msgModel != null) {
                itemHolder.moneyTv.setText(msgModel.money+"");
                itemHolder.deadTimeTv.setText("有效期"+msgModel.endtime);
                // Visibility is set in both branches because a recycled row may still show the
                // minimum-spend line from an earlier coupon.
                if(!StringUtil.emptyAll(msgModel.leastPrice)){
                    itemHolder.limitMoneyTv.setVisibility(View.VISIBLE);
                    itemHolder.limitMoneyTv.setText("满"+msgModel.leastPrice+"可用");
                }else{
                    itemHolder.limitMoneyTv.setVisibility(View.GONE);
                }

                // A coupon with a business name gets the yellow background and colours plus the
                // shop name; one without gets blue with the name hidden. Both branches reset every
                // colour for the same recycling reason.
                if(!StringUtil.emptyAll(msgModel.business_name)){
                    itemHolder.containerRl.setBackgroundResource(R.drawable.rectangle_yellow_with_top_tag_shap);
                    itemHolder.moneyIconTv.setTextColor(yellowColor);
                    itemHolder.shopNameTv.setTextColor(yellowColor);
                    itemHolder.moneyTv.setTextColor(yellowColor);
                    itemHolder.limitMoneyTv.setTextColor(p25YellowColor);

                    itemHolder.shopNameTv.setText(msgModel.business_name);
                    itemHolder.shopNameTv.setVisibility(View.VISIBLE);
                }else{
                    itemHolder.shopNameTv.setVisibility(View.GONE);
                    itemHolder.containerRl.setBackgroundResource(R.drawable.rectangle_blue_with_top_tag_shap);
                    itemHolder.moneyIconTv.setTextColor(blueColor);
                    itemHolder.shopNameTv.setTextColor(blueColor);
                    itemHolder.moneyTv.setTextColor(blueColor);
                    itemHolder.limitMoneyTv.setTextColor(p25BlueColor);
                }

            }
            return view;
        }

        //### 控件 #################################
        class ViewHolder {
            RelativeLayout containerRl;
            TextView moneyIconTv;
            TextView shopNameTv;
            TextView moneyTv;
            TextView deadTimeTv;
            TextView limitMoneyTv;
        }
    }
}
