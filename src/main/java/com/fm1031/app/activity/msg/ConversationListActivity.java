/*
 * Shows the user's instant-messaging conversations, reloading the whole list from the IM client on
 * every resume or swipe-to-refresh, and keeping it current between loads by acting as the IM
 * conversation-change listener. listData is the one list shared by the tap handler, the long-press
 * menu, the change callback and SMsgLvAdapter, so each change to it is followed by
 * notifyDataSetChanged. A tap is routed by conversation type: 1 opens a private chat, 2 the system
 * message screen and 9 the reply list. The adapter draws type 1 and unknown-type badges from each
 * row's own unread count, and types 2 and 9 from counters held on RedHint.
 */
package com.fm1031.app.activity.msg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.telbefen.app.image.NewImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.client.callback.IMConversationChangeListener;
import com.obrinex.lib_eco_im.client.callback.IMConversationListCallback;
import com.obrinex.lib_eco_im.model.IMDBConversationModel;
import com.obrinex.lib_eco_im.util.IMTimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.faq.FaqHelper;
import com.fm1031.app.event.RefreshRedPointEvent;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MessageManager.SystemMessageManager;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.net.GsonUtil;
import com.google.gson.annotations.Expose;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ConversationListActivity extends MyActivity implements
		IMConversationChangeListener,SwipeRefreshLayout.OnRefreshListener {


	public static final String TAG = ConversationListActivity.class.getSimpleName();
	private PageListView mListView;
	private SwipeRefreshLayout mSwipeLayout;
	private BaseAdapter mAdapter;
	/**
	 * Rows map straight onto this list: list-view position N is listData index N in every handler
	 * below.
	 */
	private LinkedList<IMDBConversationModel> listData = new LinkedList<IMDBConversationModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made while another screen was in front show up on
		// return.
		loadData();
	}

	@Override
	public void initUi() {
		super.initUi();
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.telbefen_srl);
		mListView = (PageListView) findViewById(R.id.telbefen_lv);
	}

	/**
	 * Left empty; the adapter is created in initLv instead.
	 */
	protected void setCurAdapter() {
	}

	@Override
	public void initData() {
		super.initData();
		// A fixed title is set only when no navigation title was supplied.
		if(StringUtil.empty(navTitleStr)) {
			navTitleTv.setText("消息");
		}
		navRightBtn.setVisibility(View.GONE);
		initLv();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before the superclass teardown stops the IM client calling back into this
		// activity once it is destroyed; the matching registration is in initLv.
		IM.unregisterConversationChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside listData are ignored, so a tap on any row beyond the data does
				// nothing.
				if (listData.size() > 0 && position < listData.size()) {
					IMDBConversationModel imdbc = listData.get(position);
					switch (imdbc.type) {
						case 1:
							IM.getInstance().startPrivateConversation(ConversationListActivity.this, imdbc.targetUserId);
							break;
						case 2: {
							listData.get(position).unreadCount = 0;
							mAdapter.notifyDataSetChanged();
							Intent it = new Intent(ConversationListActivity.this, MySystemMsgActivity.class);
							startActivity(it);
						}
							break;
						case 9:
							startActivity(new Intent(ConversationListActivity.this,MyFaqListActivity.class));
							break;
						default:
							break;
					}
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				itemSelect(position);
				return true;
			}
		});
		mSwipeLayout.setColorSchemeResources(R.color.telbefen_pcolor_one,R.color.telbefen_pcolor_two,R.color.telbefen_pcolor_three,R.color.telbefen_pcolor_foure);
		mSwipeLayout.setOnRefreshListener(this);
	}

	@Override
	//参数为需要展示的
	public void onConversationChanged(IMDBConversationModel conversation) {
		// A null change is ignored.
		if (conversation == null)
			return;

		//在该conversation.targetUserId ----- 列表中去掉
		Iterator<IMDBConversationModel> iter = listData.iterator();
		IMDBConversationModel item;
		// Removes every entry with the same targetUserId, then push inserts the new one at index
		// 0. Example: [A, B, C] plus a change for B gives [B', A, C].
		while (iter.hasNext()) {
			item = iter.next();
			if (item.targetUserId == conversation.targetUserId) {
				iter.remove();
			}
		}
		//加入到顶部
		listData.push(conversation);
		mAdapter.notifyDataSetChanged();
	}

	private void initLv() {
		mListView.setDivider(null);
		// The adapter must exist before the listener is registered, because onConversationChanged
		// calls mAdapter.notifyDataSetChanged.
		mAdapter = new SMsgLvAdapter();
		mListView.setState(LoadingFooter.State.Idle);
		mListView.setAdapter(mAdapter);

		IM.registerConversationChangeListener(this);
	}

	protected void loadData() {
		IM.getInstance().getConversationList(true, new IMConversationListCallback() {
			@Override
			public void onGetConversationList(List<IMDBConversationModel> list) {
				// A null or empty result keeps the current rows. A non-empty result replaces the
				// list completely, which drops entries pushed by onConversationChanged that the
				// result does not contain.
				if(list != null && list.size() != 0){
					listData.clear();
					listData.addAll(list);

					Log.e(TAG , "----|| :"+listData.toString());
				}
				// The whole list arrives in one call, so the footer always goes straight to TheEnd
				// and there is no paging.
				mListView.setState(LoadingFooter.State.TheEnd);
				mAdapter.notifyDataSetChanged();
				// Stops the spinner only when a swipe started this load. Loads started by onResume
				// leave it as it is.
				if (mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(false);
				}
				SystemMessageManager.getUnreadCount(null);
			}
		});
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	private void itemSelect(final int position) {
		// Only types 1 and 2 get a menu, and other types return without a dialog. Index 0 deletes;
		// index 1 appears only in the type-1 menu and both deletes and masks.
		if (listData != null && position < listData.size()) {
			IMDBConversationModel sm = listData.get(position);
			final String[] menuStr;
			if (1 == sm.type) {
				menuStr = new String[]{"删除", "屏蔽此人"};
			} else if (2 == sm.type) {
				menuStr = new String[]{"删除"};
			} else {
				return;
			}
			final IMDBConversationModel finalConv = sm;
			Dialog dialog = new AlertDialog.Builder(this)
					.setCancelable(true).setItems(menuStr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0: {
										Log.e(TAG, "showDialog---------------------you select " + which);
										// Deletes the conversation in the IM store first, then
										// removes the row at the captured position and redraws.
										IM.getInstance().deleteConversation(finalConv.targetUserId);
										listData.remove(position);
										mAdapter.notifyDataSetChanged();
								}
									break;
								case 1: {
									// Masking needs a logged-in user and a nonzero target.
									// Otherwise the choice does nothing, not even the delete.
									if (UserUtil.isUserLogin() && finalConv.targetUserId != 0) {
										IM.getInstance().deleteConversation(finalConv.targetUserId);
										listData.remove(position);
										mAdapter.notifyDataSetChanged();

										// Masks the target on behalf of the current user's id.
										FaqHelper.maskMember(MobileUser.getInstance().id, finalConv.targetUserId);
									}
								}
									break;
								default:
									break;
							}
						}
					}).create();
			dialog.show();
		}
	}

	/**
	 * Redraws the rows so the badges that read RedHint counters show their new values. A null
	 * event or one with isRefresh false is ignored, and the mAdapter check covers an event that
	 * arrives before initLv.
	 */
	public void onEventMainThread(RefreshRedPointEvent event) {
		if (event != null) {
			if(event.getIsRefresh()){
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * 消息适配器
	 *
	 */
	public class SMsgLvAdapter extends BaseAdapter {

		/** Resolved color values, looked up once when the adapter is created. */
		private int blueColor = getResources().getColor(R.color.v3_font_l_blue);
		/**
		 * Resolved once when the adapter is constructed; usualColor is for chat titles, blueColor
		 * for the system and reply rows.
		 */
		private int usualColor = getResources().getColor(R.color.v3_font_w_content);

		@Override
		public int getCount() {
			// Reads listData live, so its size changes as soon as the list is changed.
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder = null;
			// Inflates a row and caches its child views in a ViewHolder tag the first time;
			// recycled rows reuse that holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.msg_list_item_v, null);
				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);

				itemHolder.textOneTv = (TextView) convertView.findViewById(R.id.mli_text_one_tv);
				itemHolder.textTwoTv = (EmotionTextView) convertView.findViewById(R.id.mli_text_two_tv);
				itemHolder.textThreeTv = (TextView) convertView.findViewById(R.id.mli_text_three_tv);
				itemHolder.tagTv = (TextView) convertView.findViewById(R.id.mli_tag_tv);
				itemHolder.iconIv = (SimpleDraweeView) convertView.findViewById(R.id.mli_thum_cv);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			IMDBConversationModel data = listData.get(position);
			if (data != null) {
				// Concatenating with "" turns a null title into the text "null" instead of
				// throwing.
				itemHolder.textOneTv.setText("" + data.title);
				itemHolder.textTwoTv.setText(getShowText(data.content));
					try {
						// Times are stored in seconds and multiplied by 1000L as a long to get
						// milliseconds, for example 1500000000 becomes 1500000000000. Any
						// formatting failure shows an empty time.
						String dateTime = IMTimeUtils.getDisplayTime(data.time*1000L);
						itemHolder.textThreeTv.setText(dateTime);
					} catch (Exception e) {
						itemHolder.textThreeTv.setText("");
					}
				//未读消息气泡
				switch (data.type) {
					// Case labels match before default whatever their order, so this branch
					// handles type 1 and unknown types. It shows the row's own unreadCount in a
					// pill at least 15dp wide, for example "12".
					default:
						if (data.unreadCount > 0) {
							itemHolder.tagTv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
							itemHolder.tagTv.getLayoutParams().height = ScreenUtil.dip2px(ConversationListActivity.this, 15);
							itemHolder.tagTv.setMinWidth(ScreenUtil.dip2px(ConversationListActivity.this, 15));
							itemHolder.tagTv.setPadding(5, 0, 5, 0);
							itemHolder.tagTv.setVisibility(View.VISIBLE);
							itemHolder.tagTv.setText("" + data.unreadCount);
						} else {
							itemHolder.tagTv.setVisibility(View.GONE);
						}
						itemHolder.textOneTv.setTextColor(usualColor);
						break;

					// The system row shows a blank 10-unit dot, not a number, whenever
					// RedHint.systemMessageCount is above zero.
					case 2:
						Log.d("dev_tag", "11111111111111 conversation list, system unread: "
								+ RedHint.getInstance().systemMessageCount);
						if (RedHint.getInstance().systemMessageCount > 0) {
							itemHolder.tagTv.getLayoutParams().width = ScreenUtil.sp2px(ConversationListActivity.this,10);
							itemHolder.tagTv.getLayoutParams().height = ScreenUtil.dip2px(ConversationListActivity.this, 10);
							itemHolder.tagTv.setPadding(0, 0, 0, 0);
							itemHolder.tagTv.setVisibility(View.VISIBLE);
							itemHolder.tagTv.setText("");
						} else {
							itemHolder.tagTv.setVisibility(View.GONE);
						}
						itemHolder.textOneTv.setTextColor(blueColor);
						break;
					// The reply row shows RedHint.postMsgNum as a number; that counter is reset
					// once the reply list loads.
					case 9:
						if (RedHint.getInstance().postMsgNum > 0){
							itemHolder.tagTv.getLayoutParams().width = ScreenUtil.sp2px(ConversationListActivity.this,15);
							itemHolder.tagTv.getLayoutParams().height = ScreenUtil.dip2px(ConversationListActivity.this, 15);
							itemHolder.tagTv.setPadding(5, 0, 5, 0);
							itemHolder.tagTv.setVisibility(View.VISIBLE);
							itemHolder.tagTv.setText(""+RedHint.getInstance().postMsgNum);
						}else{
							itemHolder.tagTv.setVisibility(View.GONE);
						}
						itemHolder.textOneTv.setTextColor(blueColor);
						break;
				}
				if (!StringUtil.empty(data.icon)) {
					// The "thumb" suffix is appended straight onto the stored icon URL, with no
					// separator.
					itemHolder.iconIv.setImageURI(Uri.parse(data.icon + "thumb"));
				} else {
					itemHolder.iconIv.setImageURI(Uri.parse(NewImageHelper.getDefaultImageUriStr(R.drawable.default_car)));
				}
			}
			return convertView;
		}


		/**
		 * 获取显示内容
		 */
		private String getShowText(String inputStr) {
			String realStr = "";
			// Blank input gives "". Text not starting with "{" is returned unchanged. JSON text is
			// parsed, and ic 2 or 3 becomes a placeholder label. Any other ic, or a parse that
			// yields null, keeps the raw text. Example: {"ic":3} gives "[语音]".
			if (!StringUtil.emptyAll(inputStr)) {
				realStr = inputStr;
				if (inputStr.trim().startsWith("{")) {
					//目前只判断第一层级
					ImMsgTypeModel imMsgTypeModel = (ImMsgTypeModel) GsonUtil.json2Object(inputStr, ImMsgTypeModel.class);
					if (imMsgTypeModel != null) {
						switch (imMsgTypeModel.ic) {
							case 2:
								realStr = "[图片]";
								break;

							case 3:
								realStr = "[语音]";
								break;

							default:
								realStr = inputStr;// 未知;
								break;
						}
					}
				}
			}
			return realStr;
		}


		/**
		 * Child views of one row, stored as the row view's tag.
		 */
		private class ViewHolder {
			TextView textOneTv, textThreeTv, tagTv;
			EmotionTextView textTwoTv;
			SimpleDraweeView iconIv;
		}
	}

	/**
	 * Gson target used only to read the top-level ic field of JSON message content; no other keys
	 * are mapped.
	 */
	class ImMsgTypeModel {

		//内容表情类型 2图片，3语音
		@Expose
		public int ic;

	}
}
