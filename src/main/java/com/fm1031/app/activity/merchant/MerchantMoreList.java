/*
 * Shows a paged list of service businesses near the device and opens a detail screen for a tapped
 * entry. The base list activity drives the lifecycle. loadData posts a request with the current
 * page and the device coordinates. The listener built by responseListener appends the results to
 * serviceBusinessInfo, advances mPage and sets the footer state. The adapter is bound to that same
 * list, so every change to it has to be followed by notifyDataSetChanged.
 */
package com.fm1031.app.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.adapter.ServiceBusinessShopAdapter;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ServiceBusinessInfoModel;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MerchantMoreList extends AListActivity {

    public static final String TAG = "MerchantMoreList";


    /**
     * Backing list shared with the adapter; a first-page response clears it and later pages append
     * to it.
     */
    private List<ServiceBusinessInfoModel> serviceBusinessInfo = new LinkedList<ServiceBusinessInfoModel>();

    MobileUser mobileUser = MobileUser.getInstance();
    /**
     * Item count of a full page; a response with fewer items than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 15;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_list_usual_v);
    }

    @Override public void doGetBundleData() {
        super.doGetBundleData();
    }


    @Override public void initUi() {
        super.initUi();
    }

    @Override
    protected void setCurAdapter() {
        mAdapter = new ServiceBusinessShopAdapter(this,serviceBusinessInfo);
        ((ServiceBusinessShopAdapter)mAdapter).setImageLoadOption(ImageDisplayOptionFactory.getInstance(2));
    }

    @Override public void initData() {

        super.initData();

        // Falls back to a fixed title only when no title was supplied in navTitleStr.
        if(StringUtil.empty(navTitleStr)){
            navTitleTv.setText("认证商户");
        }
        navRightBtn.setVisibility(View.GONE);

        mListView.setDivider(null);
    }

    @Override public void initListener() {
        super.initListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions run one ahead of indices in serviceBusinessInfo, so position 0
                // and any position past the data are ignored instead of throwing.
                if (position - 1 < 0 || position - 1 >= serviceBusinessInfo.size()) {
                    return;
                }
                Intent it=new Intent(MerchantMoreList.this,MerchantDetailsActivity.class);
                it.putExtra("businessId",serviceBusinessInfo.get(position-1).id);
                startActivity(it);
            }
        });
    }


    @Override
    protected void loadData(int mCurrentPage) {

        // Shows the pull spinner for a first-page load that did not come from a pull gesture, so
        // it is never switched on twice.
        if(!mSwipeLayout.isRefreshing() && 1 == mCurrentPage) {
            mSwipeLayout.setRefreshing(true);
        }

        HashMap<String, String> params = AHttpParams.getInstance();

        // The page sent is mPage, which the response listener advances; the mCurrentPage argument
        // only decides the spinner above.
        params.put("page", "" + mPage);
        params.put("longitude",""+ LocationUtil.getLongitude(this));
        params.put("latitude",""+LocationUtil.getLatitude(this));

        Log.d(TAG, " 列表参数:" + params.toString());

        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ServiceBusinessInfoModel>>>(1,
                "http://api.carservice.example:81/v33/Service/Business", new TypeToken<JsonHolder<ArrayList<ServiceBusinessInfoModel>>>() {
        }, responseListener(), errorListener, params);
        // Caching is off, so each page request goes to the network.
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    public void initGetDate() {

    }

    private Response.Listener<JsonHolder<ArrayList<ServiceBusinessInfoModel>>> responseListener() {
        // Captured when the request is built, before mPage changes, so the matching response knows
        // it answers page 1 and must replace the list rather than extend it.
        final boolean isRefreshFromTop = 1 == mPage;

        return new Response.Listener<JsonHolder<ArrayList<ServiceBusinessInfoModel>>>() {

            @Override
            public void onResponse(JsonHolder<ArrayList<ServiceBusinessInfoModel>> response) {
                if (isRefreshFromTop) {
                    serviceBusinessInfo.clear();
                    mSwipeLayout.setRefreshing(false);
                }

                Log.i(TAG, String.valueOf(response));
                // Advanced on every response, even an empty one, so the next loadData asks for the
                // following page.
                mPage = mPage + 1;

                if (null == response || null == response.data
                        || 0 == response.data.size()) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else{
                    serviceBusinessInfo.addAll(response.data);
                    // Example: 15 items leave the footer Idle so scrolling can load more, while 9
                    // items set TheEnd.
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
}
