/*
 * Fragment counterpart of the paged-list activity. It uses PageListView, builds the list from the
 * same subclass hooks, and then calls onListBuilt and initListener in that order. Unlike the
 * activity, it does not load the first page itself, and on error it returns the footer to Idle
 * rather than TheEnd. Refresh resets mPage to 1; loadData is empty, so subclasses issue requests
 * and fill mAdapter.
 */
package com.fm1031.app.abase;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;

import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;
import com.alletor.app.R;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ListViewUtils;

/**
 * Fragment version of the paged list; the host must call initUi(view) with a view holding
 * telbefen_srl and telbefen_lv.
 */
public class NewAListFragment extends AFragment implements SwipeRefreshLayout.OnRefreshListener {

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
     * An instance constant of 15, unlike the activity's static 12.
     */
    protected final int PAGE_SIZE = 15;
    /**
     * 是提前和最后多少条数据时判断进行预先加载
     */
    protected int PRE_AUOT_LOAD_NUM = 0;


    /**
     * 异步数据请求的首次返回response
     */
    public NewGsonRequest<?> getDataResponse;

    /**
     * 错误监听
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Stops the spinner and returns the footer to Idle. Assumes initUi(view) has run and
            // mAdapter is set.
            mSwipeLayout.setRefreshing(false);
            mListView.setState(LoadingFooter.State.Idle);
            mAdapter.notifyDataSetChanged();
        }
    };


    public void initUi(View view) {
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.telbefen_srl);
        mListView = (PageListView) view.findViewById(R.id.telbefen_lv);
        // Runs before initListView so subclasses can adjust the list before the adapter is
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

        // Overrides must assign mAdapter, which is passed to setAdapter below.
        setCurAdapter();

        setPreLoadNum();

        mListView.addHeaderView(initCurHeadView());
        mListView.setAdapter(mAdapter);
        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {

            @Override
            public void onLoadNext() {
                loadNext();
            }
        });
        // Uses the value set by setPreLoadNum above.
        mListView.setPreNum(PRE_AUOT_LOAD_NUM);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(R.color.telbefen_pcolor_one, R.color.telbefen_pcolor_two,
                R.color.telbefen_pcolor_three, R.color.telbefen_pcolor_foure);
        onListBuilt();
        // Runs last, so subclass listeners can rely on the list, adapter and swipe layout being
        // ready.
        initListener();
    }

    /**
     * Runs once the list is built, before initListener; AListFragment loads the first page here.
     */
    protected void onListBuilt() {
    }

    public void showData() {
    }


    public void initListener() {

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
        // getActivity() is null unless the fragment is attached, so this must run while attached.
        View headView = new View(getActivity());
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
        // Resetting to 1 makes refresh restart from the first page.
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
