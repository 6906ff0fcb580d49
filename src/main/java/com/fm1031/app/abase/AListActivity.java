/*
 * Builds a pull-to-refresh paged list. initUi finds both views and lets the subclass tune the
 * list; initListView then wires the adapter, header, next-page listener and refresh colours, and
 * ends by loading page one. Pull-to-refresh and loadFirstAndScrollToTop reset mPage to 1, while
 * the list's next-page callback reloads with mPage as it stands. Every fetch goes through the
 * subclass's loadData, and errorListener is shared by its requests.
 */
package com.fm1031.app.abase;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;

import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;
import com.alletor.app.R;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ListViewUtils;

/**
 * Base paged list screen: a SwipeRefreshLayout (telbefen_srl) around a PageListView
 * (telbefen_lv). Subclasses set their layout, supply the adapter in setCurAdapter and load a page
 * in loadData; the first page loads as soon as the list is built.
 */
public class AListActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * 下拉刷新布局
     */
    protected SwipeRefreshLayout mSwipeLayout;
    /**
     * 可以设置页加载的ListView
     */
    protected PageListView mListView;
    /**
     * 当前展示给用户的数据
     */
    protected BaseAdapter mAdapter;
    /**
     * 当前页码
     */
    protected int mPage = 1;
    /**
     * 是提前和最后多少条数据时判断进行预先加载
     */
    protected int PRE_AUOT_LOAD_NUM = 0;

    /**
     * 错误监听: both loading indicators stop and the footer shows the end.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Assumes initListView has run: mSwipeLayout, mListView and mAdapter are all
            // dereferenced without null checks.
            mSwipeLayout.setRefreshing(false);
            mListView.setState(LoadingFooter.State.TheEnd);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void doBeforSetUI() {
        super.doBeforSetUI();
        // Base setup runs first and the subclass hook second, so the hook can rely on what the
        // base prepared.
        doBeforSetView();
    }

    /**
     * Runs before initUi, for data the list must have when it is built.
     */
    public void doBeforSetView() {

    }

    @Override
    public void initUi() {
        super.initUi();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.telbefen_srl);
        mListView = (PageListView) findViewById(R.id.telbefen_lv);
        // Runs before initListView, so subclasses can tune the list before the adapter is
        // attached.
        configListView();
        initListView();
    }

    public void configListView() {

    }

    /**
     * 初始化列表
     */
    public void initListView() {
        // Must set mAdapter; setAdapter and the error listener use it.
        setCurAdapter();

        setPreLoadNum();

        // The header is added before setAdapter.
        mListView.addHeaderView(initCurHeadView());
        mListView.setAdapter(mAdapter);
        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {

            @Override
            public void onLoadNext() {
                loadNext();
            }
        });
        // Read after setPreLoadNum, so that hook decides how early the next page loads.
        mListView.setPreNum(PRE_AUOT_LOAD_NUM);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.telbefen_pcolor_one, R.color.telbefen_pcolor_two,
                R.color.telbefen_pcolor_three, R.color.telbefen_pcolor_foure);
        // This is the last step, so the adapter, listeners and colours are in place before the
        // first request can answer.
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
        // The default header is an empty View, so the list always has one header and item-click
        // positions from the ListView run one ahead of adapter rows.
        return new View(this);
    }

    /**
     * Target of @ViewInject(click = "btnClick") fields.
     */
    public void btnClick(View v) {

    }

    @Override
    public void onRefresh() {
        // Pulling down always restarts at page 1 rather than refreshing the current page.
        loadFirst();
    }

    protected void loadNext() {
        // Uses mPage unchanged; loadData is expected to advance it.
        loadData(mPage);
    }

    protected void loadFirst() {
        // Reset before loadData, so a subclass can recognise a refresh by next == 1.
        mPage = 1;
        loadData(mPage);
    }

    protected void loadData(int next) {

    }

    public void loadFirstAndScrollToTop() {
        ListViewUtils.smoothScrollListViewToTop(mListView);
        loadFirst();
    }
}
