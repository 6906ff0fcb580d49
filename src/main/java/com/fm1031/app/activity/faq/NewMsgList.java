/*
 * Lists the user's interaction messages about questions and answers, with paging, tap-through to
 * the answer detail screen and an option to ignore them all. doGetBundleData reads whether the
 * screen came from a push and the unread count. loadData asks TopicMessageManager for the messages
 * after the last one held, and its callback appends them to newMsgList, which NewMsgLvAdapter
 * renders. Leaving the screen by the nav button or the back key goes through exitCurActivity,
 * which returns to the main screen for a push launch and just closes otherwise. A successful
 * ignore-all closes the screen directly.
 */
package com.fm1031.app.activity.faq;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.image.NewImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.util.IMTimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.model.TopicMessage;
import com.fm1031.app.model.User;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MessageManager.TopicMessageManager;
import com.fm1031.app.util.StringUtil;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.AStringRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NewMsgList extends AListActivity {
	public final static String TAG = NewMsgList.class.getSimpleName();
	/**
	 * Shared by the fetch callback, the click handler and the adapter; appended page by page and
	 * cleared when page 1 comes back.
	 */
	private List<TopicMessage> newMsgList = new LinkedList<TopicMessage>();
	private static final int PAGE_SIZE = 15;
	/**
	 * Read from the launching intent; exitCurActivity uses it to choose between closing and
	 * returning to the main screen.
	 */
	private boolean isFromPush = false;
	/**
	 * Read from the launching intent and passed to every message fetch along with the paging id.
	 */
	private int unreadCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new NewMsgLvAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows whenever the screen returns to the front; skipped while no adapter has
		// been set.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void doGetBundleData() {
		isFromPush = this.getIntent().getBooleanExtra("from_push", false);
		unreadCount = this.getIntent().getIntExtra("unread_count", 0);
	}

	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText(R.string.faq_new_msg_list_title);
		navRightBtn.setText(R.string.faq_ignore);
		// The ignore button gets its text and size here but starts hidden.
		navRightBtn.setVisibility(View.GONE);
		navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_nav_size));

	}

	@Override
	protected void loadData(final int next) {
		if (!mSwipeLayout.isRefreshing()) {
			if (1 == next) {
				mSwipeLayout.setRefreshing(true);
			}
		}

		// Paging is keyed by message id. Page 1 sends 0, and later pages send the id of the last
		// message held, so a list ending in id 812 asks for what follows 812. An empty list also
		// falls back to 0.
		long lastId = 0;
		if (1 == next) {
			lastId = 0;
		} else {
			if (newMsgList != null && newMsgList.size() > 0) {
				lastId = newMsgList.get(newMsgList.size() - 1).id;
			} else {
				lastId = 0;
			}
		}

		TopicMessageManager.getInstance().getInteractMessages(lastId, unreadCount, new TopicMessageManager.TopicMessageCallback() {

			@Override
			public void onGetTopicMessages(List<TopicMessage> messages) {
				// The spinner is stopped on every callback, not only for page 1.
				mSwipeLayout.setRefreshing(false);
				// Read when the messages arrive, so page 1 means whatever mPage holds at callback
				// time.
				final boolean isRefreshFromTop = 1 == mPage;
				if (isRefreshFromTop) {
					newMsgList.clear();
					// 清除通知栏内消息提示
					JPushInterface.clearAllNotifications(NewMsgList.this);

				}

				// Advanced even when nothing came back.
				++mPage;

				if (messages == null || messages.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					newMsgList.addAll(messages);

					// Fewer than PAGE_SIZE messages, such as 7, is treated as the last page; a
					// full 15 leaves the footer idle so scrolling can load more.
					if (messages.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}

				}

				mAdapter.notifyDataSetChanged();

			}

		});
	}

	@Override
	public void initListener() {
		super.initListener();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not a message row, so positions shift down by one, and anything
				// outside newMsgList is ignored.
				int pos = position - 1;
				if (pos >= 0 && newMsgList.size() > pos) {

					// 回答消息导向回答信息
					if (!StringUtil.emptyAll(newMsgList.get(pos).questionId)) {

						final String questionId = newMsgList.get(pos).questionId;
						Intent it = new Intent(NewMsgList.this, NewAnswerDetail.class);
						it.putExtra("qid", questionId);
						// Besides the id, the detail screen gets the question model built from the
						// message and a flag saying it was opened from this list.
						it.putExtra("question", newMsgList.get(pos).getQuestionModel());
						it.putExtra("act_from_nml", true);
						startActivity(it);

					}
				}
			}
		});
	}

	@Override
	protected void rightBtnClick(View v) {
		// Asks for confirmation first. The first listener runs ignoreAllNewMsg, the second does
		// nothing, and the dialog is shown at once.
		DialogFactory.getConfirmDialog(this, "", getString(R.string.faq_ignore_all), getString(android.R.string.no),
				getString(android.R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ignoreAllNewMsg();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}, true).show();
	}

	@Override
	protected void leftBtnClick(View v) {
		exitCurActivity();
	}

	// 全部忽略
	private void ignoreAllNewMsg() {
		User mobileUser = MobileUser.getInstance();

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", "" + mobileUser.id);

		Log.d(TAG, " params is :" + params.toString());

		// On any response the body is logged and the screen closes, whatever the body says; the
		// error handler is empty, so a failure leaves the screen open.
		AStringRequest asr = new AStringRequest(1, "http://api.app.example:81/v33/Message/IntractiveIgnore", new Response.Listener<String>() {

			@Override
			public void onResponse(String t) {
				Log.d(TAG, " http response :" + t);
				BaseApp.exitActivity(TAG);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

		}, params);

		// Not cached, so every ignore request goes to the server.
		asr.setShouldCache(false);
		AHttp.getRequestQueue().add(asr);
	}

	public void exitCurActivity() {
		// Opened normally, the screen just closes; opened from a push, BaseApp.back2Main is used
		// instead.
		if (!isFromPush) {
			Log.e(TAG, "-----非推送返回---");
			BaseApp.exitActivity(TAG);
		} else {
			Log.e(TAG, "-----推送返回---");
			BaseApp.back2Main(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to exitCurActivity and is then still passed on to the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitCurActivity();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Renders each message through the question model it carries. Both view-type overrides defer
	 * to BaseAdapter, so all rows share one layout.
	 */
	public class NewMsgLvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newMsgList.size();
		}

		@Override
		public Object getItem(int position) {
			return newMsgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rootView = convertView;
			ViewHolder itemHolder;

			if (rootView == null) {
				rootView = getLayoutInflater().inflate(R.layout.faq_new_msg_item, null);

				itemHolder = new ViewHolder();
				rootView.setTag(itemHolder);

				itemHolder.name = (TextView) rootView.findViewById(R.id.fnmi_uname_tv);
				itemHolder.time = (TextView) rootView.findViewById(R.id.fnmi_time_tv);
				itemHolder.content = (TextView) rootView.findViewById(R.id.fnmi_content_tv);
				itemHolder.toContent = (TextView) rootView.findViewById(R.id.fnmi_answer_tv);
				itemHolder.faceIv = (SimpleDraweeView) rootView.findViewById(R.id.fnmi_face_iv);
			} else {
				itemHolder = (ViewHolder) rootView.getTag();
			}

			Question question = newMsgList.get(position).getQuestionModel();

			if (question != null) {
				itemHolder.name.setText("" + question.userName);
				if (question.sex == 1) {
					itemHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				} else {
					itemHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}

				itemHolder.content.setText("" + question.content);

				// The reply line appears only when the question has answer content.
				if (!StringUtil.empty(question.answercontent)) {
					itemHolder.toContent.setVisibility(View.VISIBLE);
					String content = question.answercontent;

					// 给@用户昵称着色
					if (!StringUtil.emptyAll(question.toUserName)) {
						// The span covers the @ plus the name. For toUserName Tom, tindex is 4 and
						// the text becomes @Tom, a space, then the reply, so characters 0 to 3 are
						// coloured.
						int tindex = question.toUserName.length() + 1;
						content = "@" + question.toUserName + " " + content;
						SpannableStringBuilder style = new SpannableStringBuilder(content);
						style.setSpan(new ForegroundColorSpan(0xff468ebc), 0, tindex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						itemHolder.toContent.setText(style);
					} else {
						itemHolder.toContent.setText(content);
					}

				} else {
					itemHolder.toContent.setVisibility(View.GONE);
				}

				try {
					// createtime is converted to a long and multiplied by 1000 before formatting.
					// Any exception while converting or formatting, such as a non-numeric value,
					// leaves the time blank.
					String realTimeStr = IMTimeUtils.getDisplayTime(Long.valueOf(question.createtime) * 1000);
					itemHolder.time.setText(realTimeStr);

				} catch (Exception e) {
					itemHolder.time.setText("");
				}

				// 加载用户头像
				if (!StringUtil.empty(question.avatar)) {
					itemHolder.faceIv.setImageURI(Uri.parse(NewImageHelper.getPicThumUrl(question.avatar)));
				} else {
					// Without an avatar the default drawable is shown through its image URI;
					// because both branches set an image, a reused row never keeps the previous
					// picture.
					itemHolder.faceIv.setImageURI(Uri.parse(NewImageHelper.getDefaultImageUriStr(R.drawable.default_car)));
				}

			}

			return rootView;
		}

	}

	/**
	 * Holds one row's child views, stored as that row's tag.
	 */
	static class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
		TextView toContent;
		SimpleDraweeView faceIv;

	}
}
