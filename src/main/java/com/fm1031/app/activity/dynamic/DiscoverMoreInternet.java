/*
 * Shows a list of discovery entries and forwards a tap on any row to
 * DiscoverActionHelper.doDiscoverAction. doBeforSetView first fills moreDataActions from
 * DiscoverHelper's more data. loadData then refills it with the entries from index 7 onward of
 * DiscoverHelper's full data when that data has at least 7 entries, and posts an adapter refresh.
 * The adapter and the click handler both read moreDataActions by position, so that one list
 * decides both what each row shows and what a tap opens.
 */
package com.fm1031.app.activity.dynamic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.DiscoverHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.LinkedList;
import java.util.List;

public class DiscoverMoreInternet extends AListActivity implements
        View.OnClickListener {

    private List<DiscoverModel> moreData;
    /**
     * This list is cleared and refilled in place rather than replaced, so the adapter and the
     * click handler always read the same object.
     */
    private List<DiscoverModel> moreDataActions = new LinkedList<>();

    MobileUser mobileUser = MobileUser.getInstance();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);

    /**
     * Used only to post the adapter refresh in loadData; handleMessage adds nothing to the default
     * behaviour.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_list_usual_v);
    }

    @Override
    public void doBeforSetView() {
        super.doBeforSetView();
        moreData = DiscoverHelper.getInstace().getMoreData();
        // Clearing first keeps entries from being added twice if doBeforSetView runs again on the
        // same instance.
        if (moreDataActions.size() > 0) {
            moreDataActions.clear();
        }
        if (moreData != null && moreData.size() > 0) {
            moreDataActions.addAll(moreData);
        }
    }

    @Override
    public void initUi() {
        super.initUi();
        navRightBtn.setVisibility(View.GONE);
        // "更多" is only a fallback title, used when no navigation title string was supplied.
        if (StringUtil.empty(navTitleStr)) {
            navTitleTv.setText("更多");
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent,
                            View view,
                            final int position, long id) {
                        // Subtracting the header count turns the ListView position into a data
                        // index; for example, with one header, position 3 maps to entry 2.
                        DiscoverModel discoverModel = moreDataActions.get(
                                position - mListView.getHeaderViewsCount());
                        DiscoverActionHelper.doDiscoverAction(DiscoverMoreInternet.this, discoverModel);
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }

    public class DiscoverMoreInternetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return moreDataActions.size();
        }

        @Override
        public Object getItem(int position) {
            return moreDataActions.get(position);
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
                view = getLayoutInflater().inflate(
                        R.layout.merchant_discover_more_item_v, null);
                itemHolder = new ViewHolder();
                view.setTag(itemHolder);

                itemHolder.imageCover = (ImageView) view.findViewById(R.id.cover_iv);
                itemHolder.txtTitle = (TextView) view.findViewById(R.id.title_tv);
                itemHolder.leftTagTv = (TextView) view.findViewById(R.id.left_tag_tv);
            } else {
                itemHolder = (ViewHolder) view.getTag();
            }
            DiscoverModel sgm = moreDataActions.get(position);

            if (sgm != null) {
                // Background resource 0 clears any background left on a recycled row before new
                // content is set.
                itemHolder.imageCover.setBackgroundResource(0);
                itemHolder.txtTitle.setText(sgm.name);
                itemHolder.leftTagTv.setText(sgm.describe);

                // The icon is loaded only for entries with a non-empty icon value, which
                // ImageHelper.getFrdHeadUrl turns into the address given to the image loader.
                if (!StringUtil.empty(sgm.icon)) {
                    imageLoader.displayImage(
                            ImageHelper.getFrdHeadUrl(sgm.icon),
                            itemHolder.imageCover,
                            carLogoOptions, animateFirstListener);
                }
            }

            return view;
        }

        private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
                .getInstance(1);

        public class ViewHolder {
            ImageView imageCover;
            TextView txtTitle, leftTagTv;
        }

    }

    @Override
    protected void setCurAdapter() {
        mAdapter = new DiscoverMoreInternetAdapter();
    }

    @Override
    protected void loadData(int next) {
        // The refresh spinner stops and the footer is set to TheEnd, since all entries come from
        // DiscoverHelper in one pass with no further pages.
        mSwipeLayout.setRefreshing(false);
        mListView.setState(LoadingFooter.State.TheEnd);
        moreData = DiscoverHelper.getInstace().getData();
        // With 10 entries, indices 7 to 9 (three entries) become the list. With exactly 7 the list
        // ends up empty. With fewer than 7 the list left by doBeforSetView stays.
        if (moreData.size() >= 7) {
            moreDataActions.clear();
            for (int i = 7; i < moreData.size(); i++) {
                moreDataActions.add(moreData.get(i));
            }
        }
        // The Handler was created with the activity, so the refresh is queued on that thread's
        // looper and runs after loadData returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
        super.loadData(next);
    }
}
