package com.fm1031.app.abase;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;

import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;
import com.alletor.app.R;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

/**
 * Fragment version of the paged list. The subclass inflates a view holding telbefen_srl and
 * telbefen_lv and passes it to initUi(view); the list is then built, the first page loaded and
 * initListener called.
 */
public class AListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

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
     * 异步数据请求的首次返回response
     */
    public NewGsonRequest<?> getDataResponse;

    /**
     * 错误监听: the spinner stops and the footer returns to Idle, so paging can retry.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            mSwipeLayout.setRefreshing(false);
            mListView.setState(LoadingFooter.State.Idle);
            mAdapter.notifyDataSetChanged();
        }
    };

    public void initUi(View view) {
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.telbefen_srl);
        mListView = (PageListView) view.findViewById(R.id.telbefen_lv);
        configListView();
        initListView();
    }

    public void configListView() {

    }

    /**
     * 初始化列表
     */
    public void initListView() {
        // Must set mAdapter; setAdapter and the error listener rely on it.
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
        // Read after setPreLoadNum.
        mListView.setPreNum(PRE_AUOT_LOAD_NUM);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.telbefen_pcolor_one, R.color.telbefen_pcolor_two,
                R.color.telbefen_pcolor_three, R.color.telbefen_pcolor_foure);
        loadFirst();
        initListener();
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
        return new View(getActivity());
    }

    @Override
    public void onRefresh() {
        loadFirst();
    }

    protected void loadNext() {
        loadData(mPage);
    }

    protected void loadFirst() {
        // A refresh always restarts from page 1.
        mPage = 1;
        loadData(mPage);
    }

    protected void loadData(int next) {

    }
}
