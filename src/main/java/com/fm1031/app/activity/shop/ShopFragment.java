/*
 * Shows one tab of a paged shop list inside ShopHome. Each instance keeps its tab position in
 * index, maps it to a shop type, and loads pages of ten from the activity's API only once the tab
 * becomes visible, so off-screen tabs make no requests. Replies append to shopDataList, which the
 * inner adapter renders, while a first-page reply replaces the list. Tapping a row opens the shop
 * detail screen, and logos fade in only the first time each URL is shown in the process.
 */
package com.fm1031.app.activity.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;
import com.alletor.app.R;
import com.fm1031.app.abase.AListFragment;
import com.fm1031.app.abase.AppConfig;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.Shop;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ShopFragment extends AListFragment {

    public final static String TAG = "ShopFragment";

    /**
     * The server is asked for this many items per page; a reply shorter than this is taken as the
     * last page.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Set in onCreate from the host activity, so this fragment must be hosted by ShopHome or the
     * cast fails.
     */
    public ShopHome mContext;
    /**
     * Zero-based tab position; it is sent as index + 1 when choosing the shop type.
     */
    private int index;
    private String skinPkgName;

    private List<Shop> shopDataList = new LinkedList<Shop>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);

    public static ShopFragment newInstance(int position) {
        ShopFragment sf = new ShopFragment();
        // index is set on the field rather than in arguments, so after the system recreates the
        // fragment it comes back only through onSaveInstanceState.
        sf.index = position;
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            index = savedInstanceState.getInt("index");
        }
        Log.i(TAG, "onCreate-position:" + index);
        if(mContext == null) {
        	mContext = (ShopHome)getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("index", index);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.e(TAG, "onCreateView-position:" + index);
    	skinPkgName = BaseApp.mApp.themePackageName;
    	View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
        // The background is recolored only when a theme package is set and it is not this app's
        // own package.
        if (!StringUtil.empty(skinPkgName) && !getActivity().getPackageName().equals(skinPkgName)) {
            view.setBackgroundColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_main_bg"));
        }
    	initUi(view);
        return view;
    }

    @Override
    protected void setCurAdapter(){
         mAdapter = new ShopListAdapter();
    }

    @Override
    protected void setPreLoadNum(){
         PRE_AUOT_LOAD_NUM = 3;
    }

    @Override
    public void initUi(View view){
        super.initUi(view);
        // Loading starts here only for the tab already visible; other tabs wait for
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            initData();
        }
    }

   @Override
    public void initListView() {
       setCurAdapter() ;
       setPreLoadNum() ;
       // The header is added before initData sets the adapter, and click positions later subtract
       // it.
       mListView.addHeaderView(initCurHeadView());
    }

    protected void initData(){
        mListView.setAdapter(mAdapter);
        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadNext();
            }
        });
        mListView.setPreNum(PRE_AUOT_LOAD_NUM);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(R.color.telbefen_pcolor_one,
                R.color.telbefen_pcolor_two,
                R.color.telbefen_pcolor_three,
                R.color.telbefen_pcolor_foure);
        // loadData below treats page 1 as a refresh from the top, showing the swipe spinner.
        loadFirst() ;
        initListener() ;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i(TAG, "setUserVisibleHint,position:" + index);
        super.setUserVisibleHint(isVisibleToUser);
        // A null adapter means initData has not run yet, which keeps repeated visibility changes
        // from adding listeners and reloading twice; mListView is null until the view exists, so
        // hints before onCreateView are ignored.
        if (isVisibleToUser && mListView != null && (mListView.getAdapter() == null)) {
            initData();
    	 }
    }

    @Override
    public void initListener(){
        super.initListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView,
                                    View view,
                                    int position,
                                    long id) {
                Log.i(TAG, "position:" + position);
                // Row positions include the header, so position 1 with one header is the first
                // shop; header and loading-footer rows fall outside the bounds and do nothing.
                int dataPosition = position - mListView.getHeaderViewsCount();
                if (dataPosition >= 0 && dataPosition < shopDataList.size()) {
                    Intent it = new Intent(mContext, ShopDetail.class);
                    it.putExtra("id", shopDataList.get(dataPosition).id);
                    startActivity(it);
                }
            }
        });
    }

    @Override
    protected void loadData(final int next) {
        Log.i(TAG, "loadData--position:" + index);
        // The swipe spinner is shown only for the first page; later pages rely on the list footer.
        if (!mSwipeLayout.isRefreshing() && 1 == next){
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + next);
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("latitude", LocationUtil.getLatitude(mContext) + "");
        params.put("longitude", LocationUtil.getLongitude(mContext) + "");
        // Example: tab 1 sends type 2, or 7 when the city is SJZ.
        params.put("type", getTypeBySelect(index+1) + "");
        params.put("page", String.valueOf(mPage));
        params.put("pagesize", String.valueOf(PAGE_SIZE));
        // lastId carries the id of the last shop already shown, alongside the page number.
        if (shopDataList != null && shopDataList.size() > 0) {
            int lastShopId = shopDataList.get(shopDataList.size() - 1).id;
            params.put("lastId", lastShopId + "");
        }
        Log.i(TAG, "-------api:" + mContext.getShopApi());
        Log.i(TAG, " http request params is :" + params.toString());
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Shop>>>(1,
                mContext.getShopApi(),
                new TypeToken<JsonHolder<ArrayList<Shop>>>(){},
                responseListener(), errorListener, params);
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1002);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<Shop>>> responseListener() {
        // Whether the reply belongs to page 1 is captured when the request is built, because mPage
        // is incremented inside the callback before the list is filled.
        final boolean isRefreshFromTop = 1 == mPage;
        return new Response.Listener<JsonHolder<ArrayList<Shop>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<Shop>> shopJsonHolder) {
                if (isRefreshFromTop){
                    shopDataList.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                // mPage advances on every reply, including an empty one, so the next load asks for
                // the following page.
                mPage++;
                if (shopJsonHolder == null || shopJsonHolder.data == null || shopJsonHolder.data.size() == 0) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else {
                    shopDataList.addAll(shopJsonHolder.data);
                    // Example: with PAGE_SIZE 10, a reply of 7 shops marks the end, while 10
                    // leaves the footer idle so scrolling can load more.
                    if (shopJsonHolder.data.size() < PAGE_SIZE) {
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
     * 按下标得到商户类型
     */
    private int getTypeBySelect(int index){
        // Only for SJZ are values 2 and 3 replaced by 7 and 8; every other value, and every value
        // in other cities, passes through unchanged.
        if (BaseApp.city == AppConfig.CityName.SJZ) {
            if (index == 2) {
                index = 7;
            } else if (index == 3) {
                index = 8;
            }
        }
        return index;
    }

    public class ShopListAdapter extends BaseAdapter {
        private ImageLoadingListener animateFirstListener =  new AnimateFirstDisplayListener();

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
            // Ids are just row positions, not shop ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder itemHolder;
            // New rows are inflated and themed once; recycled rows reuse the holder stored in
            // their tag, so theme colors are not reapplied.
            if (convertView == null) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.shop_list_item, null);
                itemHolder = new ViewHolder();
                convertView.setTag(itemHolder);
                itemHolder.nameTv = (TextView) convertView.findViewById(R.id.sli_name_tv);
                itemHolder.addressTv = (TextView) convertView.findViewById(R.id.sli_address_tv);
                itemHolder.distanceTv = (TextView) convertView.findViewById(R.id.sli_distance_tv);
                itemHolder.faceIv = (ImageView) convertView.findViewById(R.id.sli_thum_iv);
                itemHolder.markIv = (ImageView) convertView.findViewById(R.id.sli_mark_iv);
                if(BaseApp.mApp.isOtherTheme) {
                    convertView.setBackgroundDrawable(ReflectionUtil.drawable(mContext, skinPkgName, "default_list_item_selector"));
                    itemHolder.nameTv.setTextColor(ReflectionUtil.color(mContext, skinPkgName, "v3_font_w_content"));
                    ViewUtils.setTextColorWithSkin(mContext, "v3_font_l_content", skinPkgName, itemHolder.addressTv, itemHolder.distanceTv);
                }
            } else {
                itemHolder = (ViewHolder) convertView.getTag();
            }
            Shop data = shopDataList.get(position);
            if (data != null) {
                itemHolder.nameTv.setText("" + data.name);
                itemHolder.addressTv.setText("" + data.address);
                DecimalFormat df = new DecimalFormat("#0.0");
                // Distance is shown with one decimal, so 3.46 becomes "3.5Km" and a distance of 0
                // shows "0.0Km".
                itemHolder.distanceTv.setText(df.format(data.dis) + "Km");
                // The mark icon shows only when Business_action is positive.
                if (data.Business_action > 0) {
                    itemHolder.markIv.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.markIv.setVisibility(View.GONE);
                }

                if (data.logo != null && data.logo.size() >= 1 && !StringUtil.empty(data.logo.get(0).pic_url)) {
                   String picSmallHttpUrl = "http://media.shop-portal.example/get.php?id=" + data.logo.get(0).pic_url;
                   imageLoader.displayImage(picSmallHttpUrl, itemHolder.faceIv, options, animateFirstListener);
                } else {
                   // Loading a null URI still goes through the loader, so a recycled row drops the
                   // previous shop's picture instead of keeping it.
                   imageLoader.displayImage(null, itemHolder.faceIv, options);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView nameTv;
            TextView addressTv;
            TextView distanceTv;
            ImageView faceIv;
            ImageView markIv;
        }
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so every adapter and tab shares one record of URLs already shown for as long as
         * the process lives.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URL fades in over 500 ms the first time it completes; later loads of the same
                // URL appear without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
