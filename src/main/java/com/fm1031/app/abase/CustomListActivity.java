/*
 * Provides a base activity for a pull-to-refresh paged list. initUi finds the swipe layout and an
 * ExtendedPageListView by fixed ids, lets subclasses supply the adapter and preload count through
 * hook methods, wires the refresh and load-next callbacks, and then loads page 1. Refresh and
 * loadFirstAndScrollToTop reset mPage to 1; load-next reloads with the current mPage, which
 * nothing here advances. loadData is empty, so subclasses issue the actual request and fill
 * mAdapter.
 */
package com.fm1031.app.abase;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;

import com.telbefen.app.view.ExtendedPageListView;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.util.Log;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ListViewUtils;

public class CustomListActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener,
        ExtendedPageListView.OnPositionChangedListener {

    public static final String TAG = "AListActivity";

    /**
     * 下拉刷新布局
     */
    protected SwipeRefreshLayout mSwipeLayout;
    /**
     * 可以设置页加载的ListView
     */
    protected ExtendedPageListView mListView;
    /**
     * 当前展示给用户的数据
     */
    protected BaseAdapter mAdapter;
    /**
     * 当前页码
     */
    protected int mPage = 1;
    /**
     * Declared here but not read by this class.
     */
    public static final int PAGE_SIZE = 12;
    /**
     * 是提前和最后多少条数据时判断进行预先加载
     */
    protected int PRE_AUOT_LOAD_NUM = 0;

    /**
     * 错误监听
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {

        // Stops the refresh spinner and puts the footer in TheEnd state. The fragment version uses
        // Idle instead. Requires initUi to have found the views and an adapter to be set.
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(TAG, "------errorListener-------");
            mSwipeLayout.setRefreshing(false);
            mListView.setState(LoadingFooter.State.TheEnd);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 子类没有重写，那么就执行初始化的代码，如果子类重写了initUi方法那么就执行该子类重写的方法。 例如：例如初始化控件
     */
    @Override
    public void initUi() {
        super.initUi();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.telbefen_srl);
        mListView = (ExtendedPageListView) findViewById(R.id.telbefen_lv);
        // Runs before initListView so subclasses can adjust the list before the adapter and
        // listeners are attached.
        configListView();
        initListView();
    }

    public void configListView() {

    }

    /**
     * 初始化列表
     */
    public void initListView() {

        // Overrides must assign mAdapter here; the default leaves it null and it is passed
        // straight to setAdapter.
        setCurAdapter();

        // Runs before setPreNum below, so an overriding value of PRE_AUOT_LOAD_NUM is the one
        // applied.
        setPreLoadNum();

        mListView.addHeaderView(initCurHeadView());
        mListView.setAdapter(mAdapter);
        mListView.setOnPositionChangedListener(this);
        mListView.setLoadNextListener(new ExtendedPageListView.OnLoadNextListener() {

            @Override
            public void onLoadNext() {
                loadNext();
            }
        });
        mListView.setPreNum(PRE_AUOT_LOAD_NUM);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.telbefen_pcolor_one, R.color.telbefen_pcolor_two,
                R.color.telbefen_pcolor_three, R.color.telbefen_pcolor_foure);
        // The first load happens last, once the adapter and both callbacks are in place.
        loadFirst();
    }

    /**
     * 配置Adapter
     */
    protected void setCurAdapter() {

    }

    /**
     * 配置预加载的条目数
     */
    protected void setPreLoadNum() {

    }

    protected View initCurHeadView() {
        // Default header is an empty View; subclasses return a real one.
        View headView = new View(this);
        return headView;
    }

    @Override
    public void onRefresh() {
        loadFirst();
    }

    protected void loadNext() {
        loadData(mPage);
    }

    protected void loadFirst() {
        // Resetting to 1 makes a refresh always restart from the first page.
        mPage = 1;
        loadData(mPage);
    }

    protected void loadData(int next) {

    }

    public void loadFirstAndScrollToTop() {
        ListViewUtils.smoothScrollListViewToTop(mListView);
        loadFirst();
    }

    @Override
    public void onPositionChanged(ExtendedPageListView listView, int position, View scrollBarPanel) {

    }

}
