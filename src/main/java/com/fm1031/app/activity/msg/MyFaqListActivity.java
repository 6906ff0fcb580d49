/*
 * Pages through the user's interaction replies (TopicMessage) from TopicMessageManager into
 * newMsgList, which NewMsgLvAdapter renders; a tap opens an answer or topic-post detail screen.
 * The first page is fetched with lastId 0 and replaces the list, and later pages pass the id of
 * the last loaded message and append. Each response clears RedHint.postMsgNum and posts a
 * RefreshRedPointEvent, the event type ConversationListActivity handles by redrawing its badges.
 * The back key and the left navigation button both go through exitCurActivity, which returns to
 * the main screen when the activity came from a push.
 */
package com.fm1031.app.activity.msg;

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

import com.telbefen.app.image.NewImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.util.IMTimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.act.topic.TopicPostDetail;
import com.fm1031.app.activity.faq.NewAnswerDetail;
import com.fm1031.app.event.RefreshRedPointEvent;
import com.fm1031.app.model.Question;
import com.fm1031.app.model.TopicMessage;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MessageManager.TopicMessageManager;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class MyFaqListActivity extends AListActivity {

	public static final String TAG = MyFaqListActivity.class.getSimpleName();
	/**
	 * Only compared against the number of messages returned; it is not sent with the request.
	 */
	private static final int PAGE_SIZE = 30;
	private long lastId;
	protected List<TopicMessage> newMsgList = new LinkedList<TopicMessage>();
	/**
	 * Read from the "is_push" extra; it decides where exitCurActivity leads.
	 */
	private boolean isFromPush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}

	@Override
	protected void setCurAdapter() {
		// Supplies the adapter that the base list activity holds as mAdapter.
		mAdapter = new NewMsgLvAdapter();
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		isFromPush = getIntent().getBooleanExtra("is_push", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on resume without fetching again.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("互动回复");
		navRightBtn.setText(R.string.faq_ignore);
		//屏蔽该按钮
		navRightBtn.setVisibility(View.GONE);
		navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_nav_size));
	}

	@Override
	protected void loadData(int next) {
		// Shows the spinner for first-page loads that a swipe did not already start.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		// Page 1 always sends 0, meaning the latest messages. Later pages send the id of the last
		// loaded message, or 0 if the list is empty.
		long lastId = 0;
		if (1 == next) {
			//不传last ID，直接取最新的PAGE_SIZE条
		} else {
			if (newMsgList != null && newMsgList.size() > 0 ) {
				final int lastMsgPos = newMsgList.size() - 1;
				lastId = newMsgList.get(lastMsgPos).id;
			}
		}

		TopicMessageManager.getInstance().getMessages(lastId, new TopicMessageManager.TopicMessageCallback() {
			@Override
			public void onGetTopicMessages(List<TopicMessage> messages) {
				mSwipeLayout.setRefreshing(false);

				boolean isRefreshFromTop;
				// Whether to replace the list is decided by mPage, not by next. mPage goes up
				// after every response, for example 1 clears and becomes 2, and the next response
				// appends.
				if (1 == mPage) {
					isRefreshFromTop = true;
				} else {
					isRefreshFromTop = false;
				}

				if (isRefreshFromTop) {
					newMsgList.clear();
				}

				// The counter is reset and the event posted only when the counter is nonzero, so a
				// load with nothing unread posts no event.
				if (RedHint.getInstance().postMsgNum > 0) {
					RedHint.getInstance().postMsgNum = 0;
					EventBus.getDefault().post(new RefreshRedPointEvent(true));
				}

				mPage++;
				if (messages != null && messages.size() != 0) {
					newMsgList.addAll(messages);
					// For example, 30 messages leaves the footer Idle so more can load, while 12,
					// zero or null marks TheEnd.
					if (messages.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					mListView.setState(LoadingFooter.State.TheEnd);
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
				// Shifts the list-view position down by one to get the newMsgList index; position
				// 0 and positions past the data are ignored.
				position = position - 1;
				if ( position >= 0 && newMsgList.size() > position) {
					// Rows without a questionId do nothing. Type 1 opens NewAnswerDetail with the
					// id, the Question model and the act_from_nml flag. Type 2 opens
					// TopicPostDetail with the id as topic_post_id.
					if (!StringUtil.emptyAll(newMsgList.get(position).questionId)) {
						final TopicMessage topicMessage = newMsgList.get(position);
						switch(topicMessage.type) {
							case 1: {
								Intent it = new Intent(MyFaqListActivity.this, NewAnswerDetail.class);
								it.putExtra("qid", topicMessage.questionId);
								it.putExtra("question", newMsgList.get(position).getQuestionModel());
								it.putExtra("act_from_nml", true);
								startActivity(it);
								break;
							}

							case 2: {
								Intent it = new Intent(MyFaqListActivity.this, TopicPostDetail.class);
								it.putExtra("topic_post_id", topicMessage.questionId);
								startActivity(it);
								break;
							}

							default:
								break;
						}
					}
				}
			}
		});
	}

	/**
	 * 忽略新消息
	 */
	@Override
	protected void rightBtnClick(View v) {
		DialogFactory.getConfirmDialog(this, "", getString(R.string.faq_ignore_all), getString(android.R.string.no), getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			//取消
			public void onClick(DialogInterface dialog, int which) {

			}
		}, new DialogInterface.OnClickListener() {
			@Override
			//确定
			public void onClick(DialogInterface dialog, int which) {

			}
		}, true).show();
	}

	@Override
	protected void leftBtnClick(View v) {
		exitCurActivity();
	}
	/**
	 * Opened from a push, it returns to the main screen through BaseApp.back2Main; otherwise it
	 * closes this activity by its TAG.
	 */
	public void exitCurActivity() {
		if(!isFromPush) {
			Log.e(TAG , "-----非推送返回---");
			BaseApp.exitActivity(TAG);
		} else {
			Log.e(TAG, "-----推送返回---");
			BaseApp.back2Main(this);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Exits on the back key's down action and still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitCurActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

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
			ViewHolder itemHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.faq_new_msg_item, null);
				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);

				itemHolder.name = (TextView) convertView.findViewById(R.id.fnmi_uname_tv);
				itemHolder.time = (TextView) convertView.findViewById(R.id.fnmi_time_tv);
				itemHolder.content = (TextView) convertView.findViewById(R.id.fnmi_content_tv);
				itemHolder.toContent = (TextView) convertView.findViewById(R.id.fnmi_answer_tv);
				itemHolder.faceIv = (SimpleDraweeView) convertView.findViewById(R.id.fnmi_face_iv);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			// Every shown field comes from the message's Question model. A null model leaves the
			// row's views as they were.
			Question question = newMsgList.get(position).getQuestionModel();
			if (question != null) {
				itemHolder.name.setText("" + question.userName);
				// Sex 1 gets the male icon; any other value gets the female one.
				if (1 == question.sex) { //1：男
					itemHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				} else {
					itemHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
				itemHolder.content.setText("" + question.content);
				if (!StringUtil.empty(question.answercontent)) {
					itemHolder.toContent.setVisibility(View.VISIBLE);
					String content = question.answercontent;
					if (!StringUtil.emptyAll(question.toUserName)) {
						// The span covers "@" plus the name and not the space after it. For
						// example, toUserName "Lee" gives "@Lee hi" with 0..4 coloured.
						int length = question.toUserName.length() + 1;
						content = "@" + question.toUserName + " " + content;
						SpannableStringBuilder style = new SpannableStringBuilder(content);
						style.setSpan(new ForegroundColorSpan(0xff468ebc), 0, length,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置@用户名部分的文字颜色
						itemHolder.toContent.setText(style);
					} else {
						itemHolder.toContent.setText(content);
					}
				} else {
					itemHolder.toContent.setVisibility(View.GONE);
				}
				try {
					// createtime is a seconds string. A null or non-numeric value throws and is
					// shown as an empty time.
					long stampTime = Long.valueOf(question.createtime) * 1000L;
					String realTimeStr = IMTimeUtils.getDisplayTime(stampTime);
					itemHolder.time.setText(realTimeStr);
				} catch (Exception e) {
					itemHolder.time.setText("");
				}
				if (!StringUtil.empty(question.avatar)) {
					// Uses a thumbnail URL built from the avatar, or the default image when there
					// is no avatar.
					itemHolder.faceIv.setImageURI(Uri.parse(NewImageHelper.getPicThumUrl(question.avatar)));
				} else {
					itemHolder.faceIv.setImageURI(Uri.parse(NewImageHelper.getDefaultImageUriStr(R.drawable.default_car)));
				}
			}
			return convertView;
		}

	}

	/**
	 * Child views of one reply row, stored as the row view's tag.
	 */
	static class ViewHolder {
		TextView name, content,time,toContent;
		SimpleDraweeView faceIv;
	}

}
