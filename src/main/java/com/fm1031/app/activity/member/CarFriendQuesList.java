/*
 * Pages through one user's question list from the server, with the user id taken from the intent,
 * and shows it with QuestionListAdapter. Tapping a row opens NewAnswerDetail unless the row's
 * status is forbidden. loadData builds the POST parameters: page, a page size of 12, type 2, the
 * user id and the last id held. responseListener records whether the request was for page 1, so
 * that its reply replaces the shared list instead of appending to it. mPage, mListView,
 * mSwipeLayout and mAdapter come from AListActivity, and the footer state set here, TheEnd or
 * Idle, decides whether more pages load.
 */
package com.fm1031.app.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.faq.FaqHelper;
import com.fm1031.app.activity.faq.NewAnswerDetail;
import com.fm1031.app.adapter.QuestionListAdapter;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.BlackListHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class CarFriendQuesList extends AListActivity {


    public static final String TAG = CarFriendQuesList.class.getSimpleName();

    private String userId;//被跳转过来的用户ID
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);


    /**
     * Static, so the list outlives this activity and is shared by every instance. Creating the
     * screen or a refresh of page 1 clears it.
     */
    public static ArrayList<Question> questions = new ArrayList<Question>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        questions.clear();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v3_list_usual_v);
    }

    @Override
    public void doGetBundleData() {
        userId = getIntent().getStringExtra("userId");
    }

    @Override
    public void initUi() {
        super.initUi();

        navRightBtn.setVisibility(View.GONE);
        navTitleTv.setText("最新动态");

    }

    @Override
    protected void setCurAdapter() {
        // The adapter wraps the same static list, so changing questions and then calling
        // notifyDataSetChanged refreshes the rows.
        mAdapter = new QuestionListAdapter(CarFriendQuesList.this, questions);

    }

    @Override
    protected void setPreLoadNum() {
        PRE_AUOT_LOAD_NUM = 3;
    }

    @Override
    public void initListener() {
        super.initListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // ListView positions count header views, so they are subtracted. With one header,
                // position 3 maps to index 2, and taps on headers or the footer fall outside the
                // bounds check.
                int index = position - mListView.getHeaderViewsCount();
                if ((index < questions.size() && index >= 0)) {
                    // Rows whose status FaqHelper.isForbited flags do not open.
                    if (FaqHelper.isForbited(questions.get(index).status)) {
                        return;
                    }

                    Question curQuestion = questions.get(index);
                    Intent intent = new Intent(CarFriendQuesList.this, NewAnswerDetail.class);
                    intent.putExtra("question", curQuestion);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void loadData(int page) {
        // Only page 1 shows the pull-to-refresh spinner; later pages rely on the list footer.
        if (!mSwipeLayout.isRefreshing() && 1 == page)
            mSwipeLayout.setRefreshing(true);//显示刷新

        Log.e(TAG, "当前页码：" + page);

        HashMap<String, String> params = AHttpParams.getInstance();
        // The request takes its page from the field mPage; the page argument only decides the
        // spinner and the log line.
        params.put("page", String.valueOf(mPage));
        params.put("pagesize", String.valueOf(12));
        params.put("type", "2");

        params.put("userId", userId);

        // The server pages by the last id held as well as by page number. Page 1 or an empty list
        // sends "0".
        if (mPage > 1 && questions != null && questions.size() > 0) {
            // The last id comes from the last row kept after blacklist filtering, which need not
            // be the last row the server sent.
            String lastId = questions.get(questions.size() - 1).id;
            params.put("lastid", "" + lastId);
        } else {
            params.put("lastid", "0");
        }
        Log.d(TAG, " 内容列表请求参数:" + params.toString());

        // 1: POST
        getDataResponse = new NewGsonRequest<>(1, "http://api.app.example:81/v33/Questions/questionsIndex",
                new TypeToken<JsonHolder<ArrayList<Question>>>(){},
                responseListener(), errorListener, params);
        // Caching is off, so every page is fetched fresh.
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<Question>>> responseListener() {
        // Captured when the request is made, so the reply is treated as page 1 or not by the page
        // that was asked for, even if mPage changes before it arrives.
        final boolean isRefreshFromTop = 1 == mPage;

        return new Response.Listener<JsonHolder<ArrayList<Question>>>() {

            @Override
            public void onResponse(JsonHolder<ArrayList<Question>> response) {
                if (response != null ) {
                    Log.i(TAG, "互动--onResponse--response:" + response);
                    if (isRefreshFromTop) {
                        // A page-1 reply replaces the list and stops the spinner.
                        questions.clear();
                        mSwipeLayout.setRefreshing(false);
                    }
                    // The page advances on every non-null reply, empty ones included.
                    mPage++;

                    // No rows means no further pages, so the footer stops loading.
                    if (response == null || response.data == null || response.data.size() == 0) {
                        //没有数据
                        mListView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        // Rows pass through BlackListHelper.questionFilter before being kept,
                        // while the size test below counts the rows the server sent.
                        questions.addAll(BlackListHelper.questionFilter(response.data));

                        Log.e(TAG, "size:" + response.data.size());
                        // Fewer than 10 rows marks the last page. For example, 8 rows gives TheEnd
                        // and 12 rows gives Idle, which allows the next load.
                        if (response.data.size() < 10) {
                            //加载完毕
                            Log.e(TAG, "互动返回数据---加载完毕");
                            mListView.setState(LoadingFooter.State.TheEnd);
                        } else {
                            //继续加载
                            Log.e(TAG, "互动返回数据--- 继续加载");
                            mListView.setState(LoadingFooter.State.Idle);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }
}
