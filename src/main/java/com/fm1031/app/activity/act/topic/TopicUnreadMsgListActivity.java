package com.fm1031.app.activity.act.topic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.fm1031.app.activity.faq.NewAnswerDetail;
import com.fm1031.app.model.Question;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.TopicMessage;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 节目话题的未读消息(别人对我的帖子的回复), 一次取回 topic_unread_count 条
 */
public class TopicUnreadMsgListActivity extends AListActivity {

	public static final String TAG = TopicUnreadMsgListActivity.class.getSimpleName();
	private static final int PAGE_SIZE = 30;
	private String topicId;
	private int unreadCount;
	private List<TopicMessage> newMsgList = new LinkedList<TopicMessage>();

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
	public void doGetBundleData() {
		super.doGetBundleData();
		topicId = getIntent().getStringExtra("topic_id");
		unreadCount = getIntent().getIntExtra("topic_unread_count", 0);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("未读消息");
		navRightBtn.setVisibility(View.GONE);
	}

	@Override
	protected void loadData(int next) {
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		// 未读消息一次取完: 条数为传入的未读数, 没有时取一页
		int pageSize = unreadCount > 0 ? unreadCount : PAGE_SIZE;
		RequestFactory.Message.pgmUnreadList(topicId, pageSize).requestAsync(new RequestCallback() {
			@Override
			public void onRequestComplete(DataHull datahull) {
				mSwipeLayout.setRefreshing(false);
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
				mListView.setState(LoadingFooter.State.TheEnd);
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
				// Positions are shifted down by one, so position 0 never maps to a message.
				position = position - 1;
				if ( position >= 0 && newMsgList.size() > position) {
					// Messages without a questionId are not opened. Type 1 opens an answer detail,
					// type 2 a topic post, and other types nothing.
					if (!StringUtil.emptyAll(newMsgList.get(position).questionId)) {
						final TopicMessage topicMessage = newMsgList.get(position);
						switch(topicMessage.type) {
							case 1: {
								Intent it = new Intent(TopicUnreadMsgListActivity.this, NewAnswerDetail.class);
								it.putExtra("qid", topicMessage.questionId);
								it.putExtra("question", newMsgList.get(position).getQuestionModel());
								it.putExtra("act_from_nml", true);
								startActivity(it);
								break;
							}

							case 2: {
								Intent it = new Intent(TopicUnreadMsgListActivity.this, TopicPostDetail.class);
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

			Question question = newMsgList.get(position).getQuestionModel();
			if (question != null) {
				itemHolder.name.setText("" + question.userName);
				// A sex value of 1 gets the male icon. Every other value, including unset, gets
				// the other icon.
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
						// The length covers "@" plus the name, excluding the space. For example,
						// name "ab" colors 3 characters.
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
					// createtime is a string in seconds. A non-numeric or null value lands in the
					// catch and blanks the time.
					long stampTime = Long.valueOf(question.createtime) * 1000L;
					String realTimeStr = IMTimeUtils.getDisplayTime(stampTime);
					itemHolder.time.setText(realTimeStr);
				} catch (Exception e) {
					itemHolder.time.setText("");
				}
				if (!StringUtil.empty(question.avatar)) {
					itemHolder.faceIv.setImageURI(Uri.parse(NewImageHelper.getPicThumUrl(question.avatar)));
				} else {
					itemHolder.faceIv.setImageURI(Uri.parse(NewImageHelper.getDefaultImageUriStr(R.drawable.default_car)));
				}
			}
			return convertView;
		}

	}

	static class ViewHolder {
		TextView name, content,time,toContent;
		SimpleDraweeView faceIv;
	}

}
