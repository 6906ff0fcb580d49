/*
 * Lists the current user's business orders page by page and opens a screen chosen by status when
 * an order is tapped. loadData posts the page number and the user id. The listener from
 * responseListener fills orderList, advances mPage and updates the footer. The inner
 * SuggestGoodAdapter renders the same orderList, so the listener must call notifyDataSetChanged
 * after changing it. The int status constants decide both the label and colour drawn for each row
 * and the activity started on a click, and each launch carries the order id under the extra "id".
 */
package com.fm1031.app.activity.merchant;

import android.content.Intent;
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
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.MyOrder;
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
 * Description:  已约买单的订单
 */
public class MerchantOrderActivity extends AListActivity{
    public static final String TAG = MerchantOrderActivity.class.getSimpleName();

    /**
     * Shared by the response listener, the click handler and the adapter; a page-1 response clears
     * it before adding.
     */
    private List<MyOrder> orderList = new LinkedList<MyOrder>();

    /**
     * 订单状态
     */
    private static final int RESERVA_FAIL = -1;      //已失败
    /**
     * These are compared against MyOrder.status in the click handler and in getView; for a value
     * outside this set, getView sets no label and a click starts no screen.
     */
    private static final int RESERVA_HAVE = 1;      //已预约
    private static final int WATE_PAY = 2 ;         //待付款
    private static final int WATE_APPRAISAL = 3 ;   //待评价
    private static final int COMPLETE = 4 ;         //已完成
    private static final int RESERVANO = 5;         //已取消

    MobileUser mobileUser = MobileUser.getInstance();
    /**
     * A response with fewer items than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_order);
    }

    @Override
    protected void setCurAdapter() {
        // The adapter reads orderList directly from the enclosing activity, so no list is passed
        // in.
        mAdapter = new SuggestGoodAdapter();
    }


    @Override
    public void initUi() {
        super.initUi();

        navTitleTv.setText("我的订单");
        navRightBtn.setVisibility(View.GONE);
    }

    @Override
    protected void loadData(int mCurrentPage) {
        super.initData();

        // Shows the pull spinner for a first-page load not started by a pull gesture, so it is
        // never switched on twice.
        if (!mSwipeLayout.isRefreshing() && 1 == mCurrentPage) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + mCurrentPage);

        HashMap<String, String> params = AHttpParams.getInstance();

        // Sends mPage, not the mCurrentPage argument; the listener advances mPage after each
        // response.
        params.put("page", "" + mPage);
        // Orders are requested for the id of the MobileUser singleton.
        params.put("userId", "" + mobileUser.id);

        Log.d(TAG, " 列表参数:" + params.toString());

        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<MyOrder>>>(1,
                "http://api.carservice.example:81/v33/BusinessOrder/MyOrder", new TypeToken<JsonHolder<ArrayList<MyOrder>>>() {
        }, responseListener(), errorListener, params);
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<MyOrder>>> responseListener(){
        // Captured when the request is built, before mPage changes, so the matching response knows
        // it answers page 1 and must replace orderList rather than extend it.
        final boolean isRefreshFromTop = 1 == mPage;

        return new Response.Listener<JsonHolder<ArrayList<MyOrder>>>(){

            @Override
            public void onResponse(JsonHolder<ArrayList<MyOrder>> response) {
                if (isRefreshFromTop) {
                    orderList.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                Log.i(TAG, String.valueOf(response));
                // Advanced on every response, even an empty one, so the next loadData asks for the
                // following page.
                mPage = mPage + 1;

                // A null response, null data or an empty page all end paging; the list is kept as
                // it is, except on page 1 where it was already cleared above.
                if (null == response || null == response.data
                        || 0 == response.data.size()) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else {
                    orderList.addAll(response.data);
                    // 如果返回item小于一页要求的数目，则为最后一页
                    if (response.data.size() < PAGE_SIZE) {
                        mListView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        // Example: exactly 15 orders leave the footer Idle, so scrolling to the
                        // bottom loads page mPage.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i(TAG,"onItemClick");
                // List positions run one ahead of indices in orderList, so position 0 and any
                // position past the data are ignored instead of throwing.
                if (position - 1 < 0 || position - 1 >= orderList.size()) {
                    return;
                }
                // Each handled status starts its own screen with the order id; RESERVANO has no
                // case here, so a cancelled order opens nothing.
                switch (orderList.get(position-1).status){
                    case RESERVA_FAIL://已失败
                        Intent fail = new Intent();

                        fail.putExtra("id",orderList.get(position-1).id);

                        fail.setClass(MerchantOrderActivity.this,MerchantOrderReservaFailActivity.class);
                        startActivity(fail);
                        break;
                    case RESERVA_HAVE://已预约
             Intent reservaed = new Intent();
                        reservaed.putExtra("id",orderList.get(position-1).id);
                        reservaed.setClass(MerchantOrderActivity.this,MerchantOrderReservaActivity.class);
                        startActivity(reservaed);
                        break;
                    case WATE_PAY://待付款
                        Intent waitePay = new Intent();
                        waitePay.putExtra("id",orderList.get(position-1).id);
                        waitePay.setClass(MerchantOrderActivity.this,MerchantOrderPayActivity.class);
                        startActivity(waitePay);
                        break;
                    case WATE_APPRAISAL://待评价
                        Intent waiteAppraisal = new Intent();
                        waiteAppraisal.putExtra("id",orderList.get(position-1).id);
                        waiteAppraisal.setClass(MerchantOrderActivity.this,MerchantOrderAppraisalActivity.class);
                        startActivity(waiteAppraisal);
                        break;
                    case COMPLETE://已完成
                        Intent complete = new Intent();
                        complete.putExtra("id",orderList.get(position-1).id);
                        complete.setClass(MerchantOrderActivity.this,MerchantOrderCompleteActivity.class);
                        startActivity(complete);
                        break;
                }
            }
        });
    }


    /**
     * Row adapter over orderList; getCount follows its size, and getItem and getItemId both return
     * the position itself.
     */
    class SuggestGoodAdapter extends BaseAdapter {
        private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
                .getInstance(1);
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options = ImageDisplayOptionFactory
                .getInstance(2);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder itemHolder;
            View v = convertView;

            // A row is inflated and its child views cached in a ViewHolder only when no recycled
            // view is offered; a recycled row reuses the holder stored in its tag.
            if (v == null) {
                v = getLayoutInflater().inflate(
                        R.layout.merchant_order_listview_item_v, parent, false);
                itemHolder = new ViewHolder();
                v.setTag(itemHolder);
                itemHolder.imageCover = (ImageView) v
                        .findViewById(R.id.cover_iv);
                itemHolder.txtTitle = (TextView) v.findViewById(R.id.title_tv);
                itemHolder.leftTagTv = (TextView) v.findViewById(R.id.left_tag_tv);
                itemHolder.arg1Tv = (TextView) v.findViewById(R.id.attention_count_tv);
            } else {
                itemHolder = (ViewHolder) v.getTag();
            }
            // Adapter positions map straight to orderList indices here, unlike the click handler's
            // offset of one.
            MyOrder fuli = orderList.get(position);


            // Status sets the label text and colour of arg1Tv; example: status 2 (WATE_PAY) shows
            // the pending-payment label in red.
            switch (fuli.status){
                case RESERVA_FAIL://已失效；

                    itemHolder.arg1Tv.setText("已失效");
                    itemHolder.arg1Tv.setTextColor(MerchantOrderActivity.this.getResources().getColor(R.color.v3_font_l_content));
                    break;
                case RESERVA_HAVE://已预约


                    itemHolder.arg1Tv.setText("已预约");
                    itemHolder.arg1Tv.setTextColor(MerchantOrderActivity.this.getResources().getColor(R.color.v3_font_green));
                    break;
                case WATE_PAY://待付款

                    itemHolder.arg1Tv.setText("待付款");
                    itemHolder.arg1Tv.setTextColor(MerchantOrderActivity.this.getResources().getColor(R.color.v3_font_red));
                    break;
                case WATE_APPRAISAL://待评价

                    itemHolder.arg1Tv.setText("待评价");
                    itemHolder.arg1Tv.setTextColor(MerchantOrderActivity.this.getResources().getColor(R.color.prize_sponser));
                    break;
                case COMPLETE://已完成

                    itemHolder.arg1Tv.setText("已完成");
                    itemHolder.arg1Tv.setTextColor(MerchantOrderActivity.this.getResources().getColor(R.color.v3_font_l_content));
                    break;
                case RESERVANO://已取消

                    itemHolder.arg1Tv
                            .setText("已取消");
                    itemHolder.arg1Tv.setTextColor(MerchantOrderActivity.this.getResources().getColor(R.color.v3_font_l_content));
                    break;
            }


            if (null != fuli) {
                itemHolder.txtTitle.setText(fuli.businessName);
                itemHolder.leftTagTv.setText("预约时间"+fuli.createTime);
                //图片信息不为空，并且不等于空字符串，则直接加载图片信息
                if (!StringUtil.empty(fuli.pic)) {
                    // The image is requested through its thumbnail URL, using the adapter's
                    // display options and first-display animation listener.
                    imageLoader.displayImage(
                            ImageHelper.getThumbImageUrl(fuli.pic),
                            itemHolder.imageCover, options, animateFirstListener);
                }
            }

            return v;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return orderList.size();
        }

        /**
         * Holds the row's child views so that recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView txtTitle;
            ImageView imageCover;
            TextView arg1Tv;
            TextView leftTagTv;

        }
    }
}
