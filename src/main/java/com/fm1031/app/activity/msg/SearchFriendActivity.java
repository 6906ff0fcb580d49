/*
 * Lists users for starting a private chat. When the search box is empty it pages through a default
 * user list; when text is entered it shows name matches from a search endpoint. Every text change
 * runs reInitList, which calls initListView again. That picks the adapter by the current text
 * through setCurAdapter and starts from the first page. loadData uses isSearchRequest, the same
 * test as setCurAdapter, to choose the endpoint, so the adapter and the data always match. Search
 * results fill two parallel lists: selectData holds the names shown by SelectionAdapter, and
 * mCarFriendList holds the user ids that the click handler reads in both modes.
 */
package com.fm1031.app.activity.msg;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.NewImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.client.IM;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.model.CarFriendModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFriendActivity extends AListActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static final int OVER_THIS_INFO_TAG = 1;
    public static final String TAG = "SearchFriendActivity";

    public LinearLayout searchContainerLl;
    public EditText searchEt;

    /**
     * Holds only the most recently built request, whichever of the two endpoints it targets.
     */
    public NewGsonRequest<?> getDataResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_search_user_v);

    }

    /**
     * Stays 0 until setPreLoadNum sets it, and initListView calls that before passing the value to
     * setPreNum.
     */
    protected int PRE_AUOT_LOAD_NUM = 0;
    /**
     * Sent as numPerPage only for the default list. The end-of-list test in both response
     * listeners compares against it.
     */
    private final int PAGE_SIZE = 15;

    /**
     * Rows for CarFriendAdapter in default mode; in search mode, the userIds parallel to
     * selectData.
     */
    private List<CarFriendModel> mCarFriendList = new ArrayList<CarFriendModel>();

    @Override
    public void initUi() {
        // setCurAdapter and loadData read searchEt and defaultTagV, so these are looked up before
        // the base initialisation continues.
        defaultTagV = findViewById(R.id.default_tag);
        searchContainerLl = (LinearLayout) findViewById(R.id.fgm_search_v);
        searchEt = (EditText) findViewById(R.id.search_et);
        super.initUi();
    }

    private void reInitList() {
        // Looks up the list view again and reruns initListView, which swaps the adapter to match
        // the current text.
        mListView = (PageListView) findViewById(R.id.telbefen_lv);
        initListView();
    }

    @Override
    public void initListView() {
        setCurAdapter();
        setPreLoadNum();
        // initListView runs again on every text change, so the header is added only when none
        // exists yet, to avoid stacking headers.
        if (mListView.getHeaderViewsCount() < 1) mListView.addHeaderView(initCurHeadView());
        mListView.setAdapter(mAdapter);
        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadNext();
            }
        });
        mListView.setPreNum(PRE_AUOT_LOAD_NUM);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(R.color.telbefen_pcolor_one, R.color.telbefen_pcolor_two, R.color.telbefen_pcolor_three, R.color.telbefen_pcolor_foure);
        loadFirst();
    }

    @Override
    public void initListener() {
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including clearing the box, which returns to the default
                // user list and adapter.
                reInitList();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "---------position--------:" + position);
                // Clicked positions include header rows, so the header count is subtracted. With
                // one header, position 1 maps to index 0. Taps on the header or past the data are
                // ignored.
                int i = position - mListView.getHeaderViewsCount();
                if (i < 0 || i >= mCarFriendList.size()) return;
                CarFriendModel cfm = mCarFriendList.get(i);
                // A userId of 0 is treated as no user, so no conversation is opened.
                if (null != cfm && (cfm.userId != 0)) {
                    IM.getInstance().startPrivateConversation(SearchFriendActivity.this, cfm.userId);
                }
            }
        });

    }

    @Override
    protected void setCurAdapter() {
        // An empty box gives the default user cards. Any text gives the plain name list backed by
        // selectData.
        if (TextUtils.isEmpty(searchEt.getText())) {
            mAdapter = new CarFriendAdapter();
        } else {
            mAdapter = new SelectionAdapter();
        }
    }

    @Override
    public void configListView() {
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
    }


    /**
     * 当开始加载下一页的时候加载数
     */
    @Override
    protected void setPreLoadNum() {
        // The value 4 is later passed to mListView.setPreNum in initListView.
        PRE_AUOT_LOAD_NUM = 4;
    }


    protected void loadData(int next) {
        if (!mSwipeLayout.isRefreshing() && 1 == next) mSwipeLayout.setRefreshing(true);
        Log.e(TAG, "当前页码：" + next);

        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("page", mPage + "");

        // The default mode shows the default marker and sends a page size. Search mode hides the
        // marker and sends the keyword with no numPerPage.
        if (!isSearchRequest()) {
            defaultTagV.setVisibility(View.VISIBLE);
            params.put("numPerPage", PAGE_SIZE + "");
            Log.i(TAG, "---api:" + "http://api.app.example:81/v33/User/AuthUser");
            getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CarFriendModel>>>(1,
                    "http://api.app.example:81/v33/User/AuthUser",
                    new TypeToken<JsonHolder<ArrayList<CarFriendModel>>>() {
                    }, responseListener(), errorListener, params);
        } else {
            // 搜索的时候没有超过默认值的标记
            defaultTagV.setVisibility(View.GONE);
            String uNameStr = searchEt.getText().toString();
            params.put("keyword", uNameStr);
            Log.i(TAG, "---api:" + "http://api.app.example:81/v33/Questions/GetUserName");
            getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<UserNameTagModel>>>(1,
                    "http://api.app.example:81/v33/Questions/GetUserName",
                    new TypeToken<JsonHolder<ArrayList<UserNameTagModel>>>() {
                    }, new Response.Listener<JsonHolder<ArrayList<UserNameTagModel>>>() {
                // Fixed when the listener is created, so only responses to page-1 requests reset
                // the lists.
                final boolean isRefreshFromTop = 1 == mPage;

                @Override
                public void onResponse(JsonHolder<ArrayList<UserNameTagModel>> response) {
                    if (isRefreshFromTop) {
                        mCarFriendList.clear();
                        // Both lists are cleared and filled together so that index i refers to the
                        // same user in each. The click handler depends on this to turn a name row
                        // into a userId.
                        selectData.clear();
                        mSwipeLayout.setRefreshing(false);
                    }
                    mPage++;
                    if (null != response && null != response.data
                            && 0 != response.data.size()) {
                        CarFriendModel cfm;
                        for (int i = 0; i < response.data.size(); i++) {
                            // Each result adds its name for display and a CarFriendModel carrying
                            // only userId and userName for the click lookup.
                            selectData.add(response.data.get(i).userName);

                            cfm = new CarFriendModel();
                            cfm.userId = response.data.get(i).userId;
                            cfm.userName = response.data.get(i).userName;

                            mCarFriendList.add(cfm);
                        }
                        // Uses the same page-size threshold as the default list. For example, 3
                        // results sets TheEnd, and 15 or more leaves the footer Idle.
                        if (response.data.size() < PAGE_SIZE) {
                            mListView.setState(LoadingFooter.State.TheEnd);
                        } else {
                            mListView.setState(LoadingFooter.State.Idle);
                        }
                    } else {
                        // 没有数据
                        mListView.setState(LoadingFooter.State.TheEnd);
                    }
                    mAdapter.notifyDataSetChanged();
                    while (mListView.getFooterViewsCount() > 0) {
                        mListView.removeFooterView(mListView.getAdapter().getView(mListView.getAdapter().getCount() - 1, null, mListView));
                    }
                }
            }, errorListener, params);
        }
        Log.i(TAG, "---参数---:" + params);
        // Both request types share tag 1001 and skip the cache.
        getDataResponse.setTag(1001);
        getDataResponse.setShouldCache(false);

        AHttp.getRequestQueue().add(getDataResponse);
    }

    private boolean isSearchRequest() {
        // Must stay the same test as in setCurAdapter so the endpoint and adapter agree.
        return !TextUtils.isEmpty(searchEt.getText());
    }

    private Response.Listener<JsonHolder<ArrayList<CarFriendModel>>> responseListener() {
        // Captured at creation, so a page-1 request clears mCarFriendList only when its own
        // response arrives.
        final boolean isRefreshFromTop = 1 == mPage;
        return new Response.Listener<JsonHolder<ArrayList<CarFriendModel>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<CarFriendModel>> response) {
                if (isRefreshFromTop) {
                    mCarFriendList.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                // Advanced on every response, empty or not.
                mPage++;
                if (null != response && null != response.data
                        && 0 != response.data.size()) {
                    mCarFriendList.addAll(response.data);
                    // For example, 15 items keeps paging Idle, and fewer ends the list.
                    if (response.data.size() < PAGE_SIZE) {
                        mListView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        mListView.setState(LoadingFooter.State.Idle);
                    }
                } else {
                    // 没有数据
                    mListView.setState(LoadingFooter.State.TheEnd);
                }
                mAdapter.notifyDataSetChanged();
                while (mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(mListView.getAdapter().getView(mListView.getAdapter().getCount() - 1, null, mListView));
                }
            }
        };
    }


    /**
     * Renders a default-mode user card. A missing name shows a fallback label, the signature view
     * is hidden when it is empty, and the brand logo goes to the image view through NewImageHelper
     * with default_car passed along.
     */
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
            ViewHolder itemHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.car_friend_item_v, null);
                itemHolder = new ViewHolder();
                convertView.setTag(itemHolder);
                itemHolder.carLogoIv = (SimpleDraweeView) convertView.findViewById(R.id.cfli_thum_iv);
                itemHolder.midTv = (TextView) convertView.findViewById(R.id.cfli_mid_tv);
                itemHolder.rightTv = (TextView) convertView.findViewById(R.id.cfli_right_tv);
            } else {
                itemHolder = (ViewHolder) convertView.getTag();
            }
            CarFriendModel data = mCarFriendList.get(position);
            Log.i(TAG, "-----position----:" + position + "\n" + "-----data:" + data);
            if (null != data) {
                if (StringUtil.empty(data.userName)) {
                    itemHolder.midTv.setText("未知用户");
                } else {
                    itemHolder.midTv.setText(data.userName);
                }
                if (StringUtil.empty(data.signature)) {
                    itemHolder.rightTv.setVisibility(View.GONE);
                } else {
                    itemHolder.rightTv.setVisibility(View.VISIBLE);
                    itemHolder.rightTv.setText(data.signature);
                }
                itemHolder.carLogoIv.setImageURI(Uri.parse(NewImageHelper.getPicThumUrl(data.Brand_logo_name, R.drawable.default_car)));
                // Only sex == 1 gets the male icon; any other value, 0 included, gets the female
                // icon.
                if (1 == data.sex) {
                    itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
                } else {
                    itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
                }
            }
            return convertView;
        }
    }

    static class ViewHolder {
        SimpleDraweeView carLogoIv;
        TextView midTv;
        TextView rightTv;
    }

    /**
     * Shows only the names from selectData. txtTag is looked up but never set here.
     */
    class SelectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return selectData.size();
        }

        @Override
        public Object getItem(int position) {
            return selectData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i(TAG, "------position------:" + position);
            SViewHolder holder = null;
            if (convertView == null) {
                holder = new SViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.single_selection_item_v, null);
                holder.txtContent = (TextView) convertView.findViewById(R.id.single_content);
                holder.txtTag = (TextView) convertView.findViewById(R.id.ok_btn);
                convertView.setTag(holder);
            } else {
                holder = (SViewHolder) convertView.getTag();
            }
            holder.txtContent.setText(selectData.get(position));
            return convertView;
        }

    }

    // 选择默认标记
    private View defaultTagV;
    /**
     * Names from the current search results, kept index-aligned with mCarFriendList.
     */
    private ArrayList<String> selectData = new ArrayList<String>();

    public final class SViewHolder {
        TextView txtContent;
        TextView txtTag;
    }

    class UserNameTagModel {
        @Expose
        public String userName;

        @Expose
        public int userId;
    }
}
