/*
 * Loads pages of questions into the list held in FaqHome.questions and shows them with
 * QuestionListAdapter. showData runs when the page is created visible, becomes visible or resumes.
 * It rebinds the adapter if FaqHome.questions was replaced, and loads the first page when the list
 * is empty. loadData posts the page, type, user id and last id. The response listener clears the
 * list on a first-page reply, appends the filtered rows and sets the footer to idle or end.
 * itemOnClick switches the type from the menu and reloads from the top.
 */
package com.fm1031.app.activity.faq;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.NewAListFragment;
import com.fm1031.app.adapter.QuestionListAdapter;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.BlackListHelper;
import com.fm1031.app.util.Log;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 互动(车友问答)列表; 数据放在 FaqHome.questions, 发布或删除问题后那里换成空列表, 回到本页时重新加载
 */
public class FaqListFragment extends NewAListFragment {

	public final String TAG = FaqListFragment.class.getSimpleName();

	/** 列表类型: 右上角菜单(question_nav_title)的位置 + 1 */
	private String curType = "1";

	/** 当前适配器所用的列表 */
	private ArrayList<Question> questions = FaqHome.questions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		initUi(view);
		// The views exist only after initUi, so a fragment that is already visible loads here. An
		// earlier setUserVisibleHint call found mSwipeLayout still null and did nothing.
		if (getUserVisibleHint()) showData();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			showData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) showData();
	}

	@Override
	public void showData() {
		super.showData();
		// Stops calls from setUserVisibleHint that arrive before onCreateView has built the list
		// views.
		if (mSwipeLayout == null) {
			return;
		}
		// FaqHome.questions 被换成新列表时, 适配器改用新列表
		if (questions != FaqHome.questions) {
			questions = FaqHome.questions;
			// The adapter keeps the list it was built with, so a swapped reference needs a new
			// adapter set on the list view; without that, rows would still come from the old list.
			setCurAdapter();
			mListView.setAdapter(mAdapter);
		}
		// An empty list covers both the first visit and a list that was replaced after a question
		// was posted or deleted.
		if (questions.size() == 0) {
			loadFirst();
		}
	}

	/**
	 * 菜单选择: position 为菜单位置; -1 表示发布成功后按当前类型从头刷新
	 */
	public void itemOnClick(int position) {
		if (position >= 0) {
			// Menu position 0 becomes type "1" and position 2 becomes "3"; a negative position
			// leaves curType unchanged.
			curType = String.valueOf(position + 1);
		}
		// Before the views exist, only curType is stored, and the next request sends it.
		if (mSwipeLayout != null) {
			loadFirstAndScrollToTop();
		}
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new QuestionListAdapter(getActivity(), questions);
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows shift positions, so the header count is subtracted to get the index.
				// Taps on headers or on the loading footer fall outside the range and are ignored.
				int index = position - mListView.getHeaderViewsCount();
				if (index < questions.size() && index >= 0) {
					// Questions whose status FaqHelper.isForbited accepts do not open the detail
					// screen.
					if (FaqHelper.isForbited(questions.get(index).status)) {
						return;
					}
					Intent intent = new Intent(getActivity(), NewAnswerDetail.class);
					intent.putExtra("question", questions.get(index));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void loadData(int page) {
		// Only a first-page load shows the refresh spinner; the response listener hides it again
		// for first-page replies.
		if (!mSwipeLayout.isRefreshing() && 1 == page) {
			mSwipeLayout.setRefreshing(true);
		}

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("page", String.valueOf(mPage));
		params.put("pagesize", String.valueOf(PAGE_SIZE));
		params.put("type", curType);
		params.put("userId", "" + MobileUser.getInstance().id);
		// Later pages send the id of the last loaded question as lastid. Page 1, or an empty list,
		// sends "0".
		if (mPage > 1 && questions.size() > 0) {
			params.put("lastid", "" + questions.get(questions.size() - 1).id);
		} else {
			params.put("lastid", "0");
		}
		Log.d(TAG, " 互动列表请求参数:" + params.toString());

		getDataResponse = new NewGsonRequest<>(1, "http://api.app.example:81/v33/Questions/questionsIndex",
				new TypeToken<JsonHolder<ArrayList<Question>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<Question>>> responseListener() {
		// mPage is read when the request is built, so the reply knows it answers a first-page load
		// even though mPage moves on with each reply.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<Question>>>() {

			@Override
			public void onResponse(JsonHolder<ArrayList<Question>> response) {
				if (isRefreshFromTop) {
					// This is the shared FaqHome.questions object, so clearing it empties the
					// cache as well, and a refresh never appends to old rows.
					questions.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances even when the reply is empty or null.
				mPage++;

				if (response == null || response.data == null || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					questions.addAll(BlackListHelper.questionFilter(response.data));
					// A short page means there are no more pages; for example, 7 rows with a
					// PAGE_SIZE of 10. The check uses the unfiltered count, so rows removed by
					// BlackListHelper do not end paging early.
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
