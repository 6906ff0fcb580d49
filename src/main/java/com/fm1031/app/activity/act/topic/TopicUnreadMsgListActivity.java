/*
 * Reuses the reply-message list screen but fetches the unread messages of one topic in a single
 * request, sized by the unread count passed in.
 */
package com.fm1031.app.activity.act.topic;

import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.msg.MyFaqListActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.TopicMessage;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;

import java.util.ArrayList;

/**
 * 节目话题的未读消息(别人对我的帖子的回复), 一次取回 topic_unread_count 条; 行与点击同互动回复
 */
public class TopicUnreadMsgListActivity extends MyFaqListActivity {

	public static final String TAG = TopicUnreadMsgListActivity.class.getSimpleName();
	private static final int PAGE_SIZE = 30;
	private String topicId;
	private int unreadCount;

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		topicId = getIntent().getStringExtra("topic_id");
		// A missing extra gives 0, which makes loadData fall back to PAGE_SIZE.
		unreadCount = getIntent().getIntExtra("topic_unread_count", 0);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("未读消息");
	}

	@Override
	protected void loadData(int next) {
		// The spinner is turned on only for page 1, and only if a pull has not already started it.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		// 未读消息一次取完: 条数为传入的未读数, 没有时取一页
		int pageSize = unreadCount > 0 ? unreadCount : PAGE_SIZE;
		RequestFactory.Message.pgmUnreadList(topicId, pageSize).requestAsync(new RequestCallback() {
			@Override
			public void onRequestComplete(DataHull datahull) {
				mSwipeLayout.setRefreshing(false);
				// Cleared before the success check, so each load replaces the whole list and a
				// failed one leaves it empty.
				newMsgList.clear();
				if (datahull.isRequestSuccess()) {
					@SuppressWarnings("unchecked")
					JsonHolder<ArrayList<TopicMessage>> json = (JsonHolder<ArrayList<TopicMessage>>) datahull.getParsedData();
					if (json != null && json.data != null) {
						newMsgList.addAll(json.data);
					}
				} else {
					ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
				}
				// The footer is always set to the end, since everything is fetched in one request.
				mListView.setState(LoadingFooter.State.TheEnd);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/** 不从推送进来: 返回只关闭本页 */
	@Override
	public void exitCurActivity() {
		BaseApp.exitActivity(TAG);
	}
}
