/*
 * Shows the merchants that apply to one product, identified by the "pdt_id" extra, as a
 * swipe-refresh list with one clickable row per shop. The base list activity drives the flow:
 * doGetBundleData reads the product id, setCurAdapter installs ShopListAdapter, and loadData posts
 * the device's latitude and longitude plus that id to the business endpoint. The listener built by
 * responseListener puts the returned shops into shopDataList, which the adapter reads directly,
 * and advances mPage. Tapping a row opens MerchantDetailsActivity for that shop's id.
 */
package com.fm1031.app.activity.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.merchant.MerchantDetailsActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Shop;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description: 适用商户列表界面
 */
public class HomologousShop extends AListActivity {

    public static final String TAG = "HomologousShop";
    private MobileUser mobileUser = MobileUser.getInstance();
    /**
     * Shared by the adapter, the row click listener and the response listener. It is the only
     * store of loaded shops and is cleared only when a page-1 response arrives.
     */
    private List<Shop> shopDataList = new LinkedList<Shop>();
    private LinearLayout bodyV;
    private View headV;
    /**
     * 商品id
     */
    private String productId;
    private int index;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_list_usual_v);
    }

    @Override
    public void initUi() {
        super.initUi();
        bodyV = (LinearLayout) findViewById(R.id.body_v);
        headV = findViewById(R.id.top_v);
        // Only an alternate theme recolours the body and title bar, using the named colours read
        // from the skin package; otherwise the layout's own colours remain.
        if (BaseApp.mApp.isOtherTheme) {
            bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_main_bg"));
            headV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
        }
    }

    /**
     * 接收上个界面传递数据
     */
    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        // May be null or empty, in which case loadData sends no id parameter and the request
        // carries only the location.
        productId = getIntent().getStringExtra("pdt_id");
    }

    @Override
    protected void setCurAdapter() {
        mAdapter = new ShopListAdapter();
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("适用商户");
        navRightBtn.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        super.initListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "position:" + position);
                // Positions are shifted by one because the list has a header row at position 0;
                // the check bounds both ends, so the header row at position 0 is skipped.
                if (position >= 1 && (position - 1) < shopDataList.size()) {
                    Intent it = new Intent(HomologousShop.this, MerchantDetailsActivity.class);
                    // The shop id is sent as text under "businessId"; concatenating with an empty
                    // string turns a numeric id into its decimal form.
                    it.putExtra("businessId", "" + shopDataList.get(position - 1).id);
                    startActivity(it);
                }
            }
        });
    }

    @Override
    protected void loadData(int position) {
        Log.i(TAG, "loadData--position:" + index);
        // Only a first-page load turns the refresh spinner on, and only if it is not already
        // showing.
        if (!mSwipeLayout.isRefreshing() && 1 == position) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + position);
        // AHttpParams supplies the base parameter map; the coordinates are added as text, exactly
        // as LocationUtil returns them.
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("latitude", "" + LocationUtil.getLatitude(this));
        params.put("longitude", "" + LocationUtil.getLongitude(this));
        if (!StringUtil.emptyAll(productId)) {
            params.put("id", productId);
        }
        Log.i(TAG, " http request params is :" + params.toString());
        // 1 = POST
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Shop>>>(1, "http://api.app.example:81/v33/CarWelfare/Business",
                new TypeToken<JsonHolder<ArrayList<Shop>>>() {
                }, responseListener(), errorListener, params);
        // Caching is off, so each page is fetched anew rather than served from a cache; the tag
        // 1002 labels this request in the shared queue.
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1002);
        AHttp.getRequestQueue().add(getDataResponse);

    }

    /**
     * 请求响应监听
     */
    private Response.Listener<JsonHolder<ArrayList<Shop>>> responseListener() {
        // Evaluated when loadData builds the request, not when the response arrives, so the flag
        // records whether this request was for page 1 even if mPage changes in between.
        final boolean isRefreshFromTop = 1 == mPage;
        return new Response.Listener<JsonHolder<ArrayList<Shop>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<Shop>> response) {
                if (isRefreshFromTop) {
                    // A page-1 response replaces the list instead of appending and ends the
                    // pull-to-refresh spinner; responses for later pages leave the spinner
                    // untouched.
                    shopDataList.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                // mPage advances on every response that reaches this listener, empty ones
                // included.
                mPage++;
                // Both branches set the footer to TheEnd, so after any response the footer shows
                // the end state; only a non-empty data list changes the list contents.
                if (null != response && null != response.data && response.data.size() != 0) {
                    shopDataList.addAll(response.data);
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else {
                    mListView.setState(LoadingFooter.State.TheEnd);
                }

                // Notifies even when nothing was added, so a page-1 response with no data still
                // empties the list on screen after the clear above.
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * @Description: 商户列表适配器
     */
    public class ShopListAdapter extends BaseAdapter {

        /**
         * One listener per adapter, but the record of already shown URIs that it consults is
         * static and shared by all instances.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        @Override
        public int getCount() {
            return shopDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return shopDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder itemHolder;
            // Rows are recycled: a new row inflates the layout and caches its child views in a
            // ViewHolder tag, while a reused row reads that holder back, so the values set below
            // overwrite the previous row's values.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.shop_list_item, null);
                itemHolder = new ViewHolder();
                view.setTag(itemHolder);
                itemHolder.nameTv = (TextView) view.findViewById(R.id.sli_name_tv);
                itemHolder.addressTv = (TextView) view.findViewById(R.id.sli_address_tv);
                itemHolder.distanceTv = (TextView) view.findViewById(R.id.sli_distance_tv);
                itemHolder.faceIv = (ImageView) view.findViewById(R.id.sli_thum_iv);
                itemHolder.markIv = (ImageView) view.findViewById(R.id.sli_mark_iv);
                itemHolder.mdDetailDiamondRb = (RatingBar) view.findViewById(R.id.md_detail_diamond_rb);
                itemHolder.mdDetailDiamondRb.setVisibility(View.VISIBLE);
            } else {
                itemHolder = (ViewHolder) view.getTag();
            }
            final Shop data = shopDataList.get(position);
            if (null != data) {
                itemHolder.nameTv.setText("" + data.name);
                itemHolder.addressTv.setText("" + data.address);
                itemHolder.distanceTv.setText(data.distance);

                try {
                    // drill is parsed from text. Zero gives an empty five-star bar; otherwise the
                    // value is halved on a 0.5-step scale, e.g. drill "7" shows 3.5 stars and "10"
                    // shows 5. A value that does not parse throws, is caught and printed, and
                    // leaves the bar as it was.
                    if (Integer.valueOf(data.drill) == 0) {
                        itemHolder.mdDetailDiamondRb.setNumStars(5);
                        itemHolder.mdDetailDiamondRb.setRating(0);
                    } else {
                        itemHolder.mdDetailDiamondRb.setStepSize(0.5f);
                        itemHolder.mdDetailDiamondRb.setNumStars(5);
                        itemHolder.mdDetailDiamondRb.setRating(Float.valueOf(data.drill) / 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The mark icon is shown only when Business_action is positive and is removed from
                // layout otherwise.
                if (data.Business_action > 0) {
                    itemHolder.markIv.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.markIv.setVisibility(View.GONE);
                }
                // An image is requested only when the first logo entry has a non-empty pic_url,
                // which becomes the id query parameter of the media URL.
                if (null != data.logo && data.logo.size() >= 1 && !StringUtil.empty(data.logo.get(0).pic_url)) {
                    imageLoader.displayImage("http://media.app.example/get.php?id=" + data.logo.get(0).pic_url, itemHolder.faceIv, options,
                            animateFirstListener);
                }
            }
            return view;
        }

        private class ViewHolder {
            TextView nameTv;
            TextView addressTv;
            TextView distanceTv;
            ImageView faceIv;
            ImageView markIv;
            RatingBar mdDetailDiamondRb;
        }
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every listener instance shares it and it can be touched from
         * the image loader's callback threads; it remembers each URI that has already faded in.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A URI fades in over 500 ms only the first time it finishes loading in this process;
            // later loads of the same URI, such as in recycled rows, appear without animation.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
