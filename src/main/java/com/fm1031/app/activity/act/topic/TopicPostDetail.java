/*
 * Shows one topic post and its replies as a list with the post as a header row, and lets the user
 * reply, praise, delete, copy and message other users. Loading is a small state machine. The first
 * load asks for the post detail, which brings the first page of replies. Later loads, driven by
 * `loadingState` and `mPage`, ask only for more replies. A failed detail request sets the state
 * back so the next load retries. A tap on a reply stores it in `curAnswer` and prefixes the input
 * with "@name：". Publishing reads that field to decide whether the reply is aimed at that person.
 * A touch on the input starts one reverse-geocode lookup, whose text is later sent as the street
 * of a reply.
 */
package com.fm1031.app.activity.act.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionEditText;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.telbefen.app.im.view.EmotionView;
import com.telbefen.app.image.NewImageHelper;
import com.telbefen.app.view.LoadingFooter.State;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.ui.view.IMVoiceIconView;
import com.obrinex.lib_eco_im.util.IMTimeUtils;
import com.obrinex.lib_eco_im.voice.VoiceManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.faq.FaqHelper;
import com.fm1031.app.activity.faq.FaqHelper.OnDelAnswerSuccessListener;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.adapter.UrlCoverImageAdapter;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ReplyShellModel;
import com.fm1031.app.model.TopicPostItemModel;
import com.fm1031.app.model.User;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyClipboardManager;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.MemberLevelView;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements the touch listener for the reply input box and the geocode listener that receives
 * reverse-lookup results started by `getAddress`.
 */
public class TopicPostDetail extends AListActivity implements OnTouchListener, OnGeocodeSearchListener {
	public final static String TAG = TopicPostDetail.class.getSimpleName();
	/**
	 * Set while the detail request is in flight. `loadData` matches neither of its branches in
	 * this state, so further loads are ignored until the response or error listener moves the
	 * state on.
	 */
	private static final int LOADING_FIRST = 2;
	/**
	 * 加载问题答案列表
	 */
	private static final int LOAD_ANSWER = 3;

	/**
	 * Sent as the reply page size. The first response's reply count is compared against it to
	 * decide whether more pages exist.
	 */
	private static final int PAGE_SIZE = 12;

	/**
	 * Null until a detail response arrives with a non-empty id. The header, praise, delete, reply
	 * and paging code all read it after that.
	 */
	private TopicPostItemModel question;

	private User mobileUser = MobileUser.getInstance();

	/**
	 * Backing list for `AnswerAdapter`. The list header takes position 0, so list position p maps
	 * to `answers[p - 1]` in the click and context-menu handlers.
	 */
	private ArrayList<ReplyShellModel> answers = new ArrayList<ReplyShellModel>();

	private LoadingDialog mProgressDialog;

	/**
	 * Read from the "act_from_nml" intent extra, defaulting to false.
	 */
	private boolean isActFromNewMsgList = false;

	private NewGsonRequest<JsonHolder<String>> doPubAnswersRequest;

	private GeocodeSearch geocoderSearch;

	/**
	 * Keeps reverse geocoding to one lookup at a time. `onTouch` sets it before calling
	 * `getAddress`, and a successful result clears it.
	 */
	private boolean isGeocoding = false;

	private String mPubContent;

	/**
	 * Street text built by `onRegeocodeSearched`. It stays empty until a lookup succeeds and is
	 * only sent when location use is enabled.
	 */
	private String curAddress;

	/**
	 * Post id from the "topic_post_id" intent extra, sent as "id" in the detail request.
	 */
	private String topicPostId;

	private ReplyShellModel curAnswer;

	/**
	 * Initial load state. `loadData` also compares its `next` argument with this value (1) to
	 * decide whether to show the refresh spinner.
	 */
	private static final int READY_LOAD_FIRST = 1;

	private int loadingState = READY_LOAD_FIRST;

	/**
	 * Layout containers looked up in `initUi`.
	 */
	private LinearLayout bodyV;

	private RelativeLayout topV;

	private LinearLayout sendV;

	/**
	 * Holder for the header views, created in `initCurHeadView`. Listeners that use it only run
	 * after the header exists.
	 */
	private MyHeadView myHead;

	/**
	 * Clicks on this field are routed to `btnClick` through the `ViewInject` annotation.
	 */
	@ViewInject(id = R.id.qst_content_et, click = "btnClick")
	private EmotionEditText pubContentEt;

	@ViewInject(id = R.id.qst_pub_btn, click = "btnClick")
	private ImageView pubBtn;

	/**
	 * @Description 录音播放监听
	 */
	private VoiceManager mVoiceManager = VoiceManager.getInstance();

	/**
	 * Toggles playback of the header's voice clip. The header gets its audio source in
	 * `initNewHeadViewData`.
	 */
	private View.OnClickListener mVoiceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			myHead.voice.togglePlay();
		}
	};

	// Emotion
	@ViewInject(id = R.id.chat_textditor_ib_emote, click = "btnClick")
	private ImageButton mIbTextDitorEmote;

	/**
	 * Hidden while the keyboard is up and shown while the emotion panel is up. It swaps visibility
	 * with `mIbTextDitorEmote`.
	 */
	@ViewInject(id = R.id.chat_textditor_ib_keyboard, click = "btnClick")
	private ImageButton mIbTextDitorKeyBoard;

	/**
	 * Emotion picker panel. It is bound to `pubContentEt` in `initData` and hidden whenever the
	 * keyboard is shown.
	 */
	@ViewInject(id = R.id.chat_eiv_inputview)
	private EmotionView mInputView;

	/**
	 * Sets the layout and initialises the shared voice manager. `onDestroy` releases the manager
	 * for this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.question_detail_v);

		mVoiceManager.init(this);
	}

	@Override
	public void doGetBundleData() {
		topicPostId = getIntent().getStringExtra("topic_post_id");
		isActFromNewMsgList = getIntent().getBooleanExtra("act_from_nml", false);
		if (StringUtil.emptyAll(topicPostId)) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVoiceManager.release(this);
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new AnswerAdapter();
	}

	// 用来定义预加载的页数
	@Override
	protected void setPreLoadNum() {
		// Sets how many items from the end of the list trigger an automatic load of the next page.
		PRE_AUOT_LOAD_NUM = 2;
	}

	@Override
	protected View initCurHeadView() {

		myHead = new MyHeadView();
		View view = LayoutInflater.from(this).inflate(R.layout.topic_detail_header, null);

		myHead.headView = (RelativeLayout) view.findViewById(R.id.head_rv);
		myHead.headRl = (RelativeLayout) view.findViewById(R.id.qdh_head_p_rl);
		myHead.hName = (TextView) view.findViewById(R.id.qdh_uname_tv);
		myHead.hAvatar = (SimpleDraweeView) view.findViewById(R.id.qdh_avatar_iv);
		myHead.vipTagV = view.findViewById(R.id.user_tag_v);
		myHead.hCarName = (TextView) view.findViewById(R.id.qdh_car_name_tv);
		myHead.hContent = (EmotionTextView) view.findViewById(R.id.qdh_content_tv);
		// Turns on tag colouring for the post body text.
		myHead.hContent.enableTagColor(true);
		myHead.hCreateTime = (TextView) view.findViewById(R.id.qdh_time_tv);
		myHead.hCityName = (TextView) view.findViewById(R.id.qdh_city_tv);
		myHead.mGridView = (NoScrollGridView) view.findViewById(R.id.qdh_imgs_gv);
		myHead.hDelBtn = (TextView) view.findViewById(R.id.qdh_del_tv);
		myHead.hChanBtn = (TextView) view.findViewById(R.id.qdh_chan_tv);// 点赞
		myHead.hReplyCount = (TextView) view.findViewById(R.id.qdh_answer_tv);
		myHead.hLevelV = (MemberLevelView) view.findViewById(R.id.qdh_user_level_v);

		myHead.browseNum = (TextView) view.findViewById(R.id.sli_praise_tv);

		myHead.voiceLayout = view.findViewById(R.id.qli_voice_layout);
		myHead.voice = (IMVoiceIconView) view.findViewById(R.id.qli_voice);
		myHead.voiceLength = (TextView) view.findViewById(R.id.qli_voice_length);

		myHead.voiceLayout.setOnClickListener(mVoiceClickListener);

		myHead.headView.setVisibility(View.GONE);
		// Opens the poster's profile for a result, using the `FRIEND_DETAIL` request code.
		myHead.headRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopicPostDetail.this, CarFriendDetail.class);
				intent.putExtra("car_friend_id", question.userId);
				// onActivityResult handles FRIEND_DETAIL by copying "is_friend" back into question.
				startActivityForResult(intent, FRIEND_DETAIL);
			}

		});

		// Praise needs a logged-in user and a loaded post before it sends the request.
		myHead.hChanBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserUtil.isUserLogin(TopicPostDetail.this)) {
					if (question != null) {
						chanFaqMsg();
					}
				}
			}
		});

		// Deletes the whole post after confirmation. The second listener is the confirm action.
		// The first only dismisses the dialog.
		myHead.hDelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFactory.getConfirmDialog(TopicPostDetail.this, "提示", "确定要删除!", "确定", "取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The progress dialog stays up until the delete request completes,
								// whether it succeeds or fails.
								final LoadingDialog probar = new LoadingDialog(TopicPostDetail.this);
								probar.setLoadText(R.string.com_pud_uploading);
								probar.show();

								String pid = question.id;
								RequestFactory.Topic.delPost(pid).requestAsync(new RequestCallback() {
									@Override
									public void onRequestComplete(DataHull datahull) {
										probar.dismiss();

										if (datahull.isRequestSuccess()) {
											// On success the activity is closed through the app's
											// activity registry, keyed by `TAG`.
											BaseApp.exitActivity(TAG);
										} else {
											// A failed delete is passed to the shared JSON error
											// handler, and the screen stays open.
											ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
										}
									}
								});

							}
						}, false).show();
			}
		});

		return view;
	}

	/**
	 * 点赞
	 */
	public void chanFaqMsg() {
		final LoadingDialog probar = new LoadingDialog(this);
		probar.setLoadText(R.string.com_pud_uploading);
		probar.show();

		RequestCallback requestCallback = new RequestCallback() {
			@Override
			public void onRequestComplete(DataHull datahull) {
				probar.dismiss();

				if (datahull.isRequestSuccess()) {
					JsonHolder<String> data = (JsonHolder<String>) datahull.getParsedData();

					zanSuccess(data);
				}
			}
		};

		// `isPraise` greater than 0 means the current user has praised the post.
		if (question.isPraise > 0) {
			RequestFactory.Topic.cancelPraise(question.id).requestAsync(requestCallback);
		} else {
			RequestFactory.Topic.postPraise(question.id).requestAsync(requestCallback);
		}
	}

	/**
	 * On server state 200, flips the local praise flag and count from their current values rather
	 * than reading them from the response. Example: isPraise 1 and praise_count 5 become 0 and 4,
	 * with the unpressed background. Any other state shows the server message if it has one.
	 */
	private void zanSuccess(JsonHolder<String> data) {
		String msg = data.msg;

		if (data.state == 200) {
			if (question.isPraise > 0) {
				question.isPraise = 0;
				question.praise_count--;
				myHead.hChanBtn.setBackgroundResource(R.drawable.faq_chan_num);
			} else {
				question.isPraise = 1;
				question.praise_count++;
				myHead.hChanBtn.setBackgroundResource(R.drawable.faq_chan_num_p);
			}

			// Refreshes the count shown on the praise button after the local change.
			myHead.hChanBtn.setText(String.valueOf(question.praise_count));

		} else {
			if (!StringUtil.empty(msg)) {
				ToastFactory.toast(TopicPostDetail.this, msg, "failed");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			/**
			 * 车友详情
			 */
			case FRIEND_DETAIL:
				question.isFriend = data.getStringExtra("is_friend");
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void initUi() {
		super.initUi();
		// Looks up the container views from the activity layout after the base class builds its
		// own views.
		bodyV = (LinearLayout) findViewById(R.id.question_detail_v);
		topV = (RelativeLayout) findViewById(R.id.telbefen_head_container);
		sendV = (LinearLayout) findViewById(R.id.send_v);

		// emote
		emoteV = (FrameLayout) findViewById(R.id.chat_layout_emote);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText(R.string.detail);
		navRightBtn.setText(R.string.ic_snapshoot);
		navRightBtn.setVisibility(View.GONE);

		// 游客模式下不显示
		if (!UserUtil.isUserLogin()) {
			navRightBtn.setVisibility(View.GONE);
		}

		mProgressDialog = new LoadingDialog(this);

		// emote
		mInputView.setEditText(this, pubContentEt);

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	public void initListener() {
		super.initListener();
		// Taps on reply rows prepare an @-reply. Position 0 is the header and is ignored, and
		// position p selects `answers[p - 1]`. Example: tapping the first reply (position 1) fills
		// "@name：" from `answers[0]`, puts the cursor at the end and remembers that reply in
		// `curAnswer`. The user's own replies only show a toast.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (answers != null && position > 0 && position - 1 < answers.size()) {
					// 排除
					ReplyShellModel mAnswer = answers.get(position - 1);
					if (UserUtil.isMyself(mAnswer.userId)) {
						// 不能对自己回复
						ToastFactory.toast(TopicPostDetail.this, "你不能对自己回复", "info");
					} else {
						// 预显示@用户XXX
						String indexString = "@" + mAnswer.userName + "：";
						pubContentEt.setText(indexString);
						pubContentEt.setSelection(indexString.length());

						showKeyBoard();
						curAnswer = mAnswer;
					}
				}
			}
		});

		// Lets long presses on list rows open the copy menu built in `onCreateContextMenu`.
		registerForContextMenu(mListView);
		// Switches the publish button image on each edit. It shows the active image when the text
		// is non-empty by `emptyAll`, and the inactive image otherwise.
		pubContentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				Log.e(TAG, "-----textwatch---" + str.length());
				if (!StringUtil.emptyAll(str)) {
					pubBtn.setImageResource(R.drawable.answer_pub_btn_p);
				} else {
					pubBtn.setImageResource(R.drawable.answer_pub_btn_n);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		// Dims the emotion button icon while the input box does not have focus.
		pubContentEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_normal);
				} else {
					mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_unfocus);
				}
			}
		});

		// Touches on the input box go to `onTouch`, which shows the keyboard and may start the
		// location lookup.
		pubContentEt.setOnTouchListener(this);

	}

	@Override
	protected void loadData(int next) {
		// 检测是否要刷新数据
		if (!mSwipeLayout.isRefreshing() && READY_LOAD_FIRST == next) {
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG, "---load data---");
		if (loadingState == READY_LOAD_FIRST) {
			// 加载首页数据
			doGetFirstData(next);
		}

		if (loadingState == LOAD_ANSWER && question != null) {
			// 加载评论
			doGetAnswerData(next);
		}

	}

	/**
	 * Error path for operation requests. It closes the progress dialog and shows a generic failure
	 * toast.
	 */
	private Response.ErrorListener operationErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			mProgressDialog.dismiss();
			ToastFactory.toast(TopicPostDetail.this, "请求失败", "error");
		}
	};

	/**
	 * When the detail request fails, sets the state back to `READY_LOAD_FIRST` so the next
	 * `loadData` retries the detail, and stops the refresh spinner and footer.
	 */
	public Response.ErrorListener getQestionErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e(TAG, "-----------failed------------");
			loadingState = READY_LOAD_FIRST;
			mSwipeLayout.setRefreshing(false);

			mListView.setState(State.Idle);
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Handles a delete response. On state 200 it turns an `isFriend` value of "1" into "0" and
	 * shows the server message. Otherwise it shows that message, or a default failure text when
	 * the response or message is null.
	 */
	private Response.Listener<JsonHolder<String>> deleteResponseListener() {
		return new Response.Listener<JsonHolder<String>>() {

			@Override
			public void onResponse(JsonHolder<String> response) {
				mProgressDialog.dismiss();

				String msg = null;
				if (response != null) {
					msg = response.msg;
				}

				if (response != null && response.state == 200) {
					if ("1".equals(question.isFriend)) {
						question.isFriend = "0";
					}
					if (msg != null) {
						ToastFactory.toast(TopicPostDetail.this, msg, "success");
					}
				} else {
					if (msg == null) {
						msg = "请求失败";
					}
					ToastFactory.toast(TopicPostDetail.this, msg, "error");
				}
			}
		};
	}

	/***
	 * 首帖FQA多一次服务器请求
	 * 
	 * @param next
	 */
	private void doGetFirstData(int next) {
		// The state changes before the request is queued, so `loadData` calls made while it is
		// pending start no second detail request.
		loadingState = LOADING_FIRST;

		Log.e(TAG, "当前页码：" + next);
		Map<String, String> params = AHttpParams.getInstance();
		params.put("id", topicPostId);
		// The detail request carries the post id, page size and current user id. The literal "12"
		// matches `PAGE_SIZE`.
		params.put("pagesize", "12");
		params.put("userId", MobileUser.getInstance().id + "");

		Log.d(TAG, "  获取问题详情参数: " + params.toString());
		NewGsonRequest<JsonHolder<TopicPostItemModel>> getFirstDataResponse = new NewGsonRequest<JsonHolder<TopicPostItemModel>>(
				1, "http://api.topics.example:81/v33/Topic/postDetail",
				new TypeToken<JsonHolder<TopicPostItemModel>>() {
				}, getQuestionDetailSuccessListener(), getQestionErrorListener, params);

		// Disables caching so every load reads fresh data from the server.
		getFirstDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getFirstDataResponse);
	}

	/**
	 * Requests one page of replies for the loaded post. "lastid" is the id of the last reply held,
	 * or "0" when none are held. Example: with 12 replies loaded, the 12th reply's id is sent with
	 * the current `mPage`.
	 */
	private void doGetAnswerData(int next) {

		Log.e(TAG, "当前页码：" + next);
		Map<String, String> params = AHttpParams.getInstance();
		params.put("page", String.valueOf(mPage));
		params.put("pagesize", String.valueOf(PAGE_SIZE));
		params.put("postId", String.valueOf(question.id));

		params.put("lastid", "0");
		if (answers != null && answers.size() > 0) {
			String lastId = answers.get(answers.size() - 1).id;
			params.put("lastid", "" + lastId);
		}

		// An empty user id is sent as "0", otherwise as the current user's id.
		params.put("userId", StringUtil.isUserEmpty(mobileUser.id) ? "0" : "" + mobileUser.id);

		Log.d(TAG, "获取回复列表参数:" + params.toString());
		// Uses the request and error-listener fields of the base list activity, so its paging
		// error handling applies to reply pages.
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ReplyShellModel>>>(1,
				"http://api.topics.example:81/v33/Topic/replyList",
				new TypeToken<JsonHolder<ArrayList<ReplyShellModel>>>() {
				}, getAnswerListSuccessListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Fills the header from `question` and makes it visible. It may only run after `question` is
	 * set.
	 */
	protected void initNewHeadViewData() {
		myHead.headView.setVisibility(View.VISIBLE);

		// A 4-character level is shown as is. Any other non-empty level shows "0001", and an empty
		// level leaves the level view unchanged.
		if (!StringUtil.empty(question.level)) {
			if (question.level.length() == 4) {
				Log.i(TAG, "--question.level--:" + question.level);
				myHead.hLevelV.setLevel(question.level);
			} else {
				myHead.hLevelV.setLevel("0001");
			}
		}

		// Hides the image grid when there are no pictures, or only one with an empty URL. In the
		// one-empty-URL case the adapter is still set on the hidden grid.
		if (question.pic != null && question.pic.size() > 0) {
			if (question.pic.size() == 1 && StringUtil.empty(question.pic.get(0).pic_url)) {
				myHead.mGridView.setVisibility(View.GONE);
			} else {
				myHead.mGridView.setVisibility(View.VISIBLE);
			}

			UrlCoverImageAdapter mAdapter;
			int columnWidth;
			int resId;

			// 定义图片布局
			int count = question.pic.size();
			switch (count) {
			case 1:
				columnWidth = 480;
				myHead.mGridView.setNumColumns(1);
				resId = R.layout.faq_gv_item_one;
				myHead.mGridView.setColumnWidth(ScreenUtil.dip2px(this, columnWidth));
				break;
			case 2:
			case 4:
				columnWidth = 90;
				myHead.mGridView.setNumColumns(2);
				resId = R.layout.faq_gv_item_two;
				myHead.mGridView.setColumnWidth(ScreenUtil.dip2px(this, columnWidth));
				break;
			default:
				columnWidth = 60;
				myHead.mGridView.setNumColumns(3);
				resId = R.layout.faq_gv_item_three;
				myHead.mGridView.setColumnWidth(ScreenUtil.dip2px(this, columnWidth));
				break;
			}

			mAdapter = new UrlCoverImageAdapter(this, resId, question.pic);
			myHead.mGridView.setAdapter(mAdapter);

		} else {
			myHead.mGridView.setVisibility(View.GONE);
		}

		// avatar
		myHead.hAvatar.setImageURI(Uri.parse(NewImageHelper.getPicThumUrl(question.avatar, R.drawable.default_car)));
		// Authenticated users get the tag view and a blue name, and others get a hidden tag and
		// the normal content colour.
		if (1 == question.authentic) {
			myHead.vipTagV.setVisibility(View.VISIBLE);
			myHead.hName.setTextColor(getResources().getColor(R.color.v3_font_l_blue));
		} else {
			myHead.vipTagV.setVisibility(View.INVISIBLE);
			myHead.hName.setTextColor(getResources().getColor(R.color.v3_font_w_content));
		}

		// Sex value 1 shows the male icon after the name. Every other value shows the female icon.
		if (1 == question.sex) {
			myHead.hName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
		} else {
			myHead.hName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
		}

		// user name
		myHead.hName.setText(question.userName);

		// 普通用戶
		String carSeries;
		// The subtitle shows the signature when present, otherwise the car series, with "未知车型"
		// when the series is empty.
		if (StringUtil.emptyAll(question.series)) {
			carSeries = "未知车型";
		} else {
			carSeries = question.series;
		}

		if (StringUtil.empty(question.signature)) {
			myHead.hCarName.setText(carSeries);
		} else {
			myHead.hCarName.setText(question.signature);
		}

		Log.i(TAG, "----------aaa");
		// The poster, or the user the post is addressed to, sees the delete button instead of the
		// city and praise button.
		if (UserUtil.isMyself(question.userId) || isMyPrivateMsg(question.toUserName)) {
			// 本人发帖不允许赞
			myHead.hDelBtn.setVisibility(View.VISIBLE);
			myHead.hCityName.setVisibility(View.GONE);
			myHead.hChanBtn.setVisibility(View.INVISIBLE);
		} else {
			// 别人不允修改
			myHead.hDelBtn.setVisibility(View.GONE);
			myHead.hCityName.setVisibility(View.VISIBLE);
			myHead.hChanBtn.setVisibility(View.VISIBLE);
		}

		if (question.isPraise > 0) {
			myHead.hChanBtn.setBackgroundResource(R.drawable.faq_chan_num_p);
		} else {
			myHead.hChanBtn.setBackgroundResource(R.drawable.faq_chan_num);
		}

		if (null != question.audio) {
			// 语音消息
			myHead.voiceLayout.setVisibility(View.VISIBLE);
			// Shows the clip length with a seconds suffix. Example: voiceLen 8 displays as 8s".
			myHead.voiceLength.setText(question.audio.voiceLen + "s\"");
			myHead.voice.setAudioSource("http://audio.topics.example/get.php?id=" + question.audio.voiceKey);
		} else {
			myHead.voiceLayout.setVisibility(View.GONE);
		}

		// When the post is addressed to someone, the body is prefixed with "@name " and the
		// "@name" part is coloured. Example: name "Lee" gives length 4, which colours "@Lee" but
		// not the space after it. Empty content hides the body view.
		String newContent = question.content;
		if (!StringUtil.emptyAll(newContent)) {
			if (!StringUtil.emptyAll(question.toUserName)) {
				int length = question.toUserName.length() + 1;
				newContent = "@" + question.toUserName + " " + newContent;

				SpannableStringBuilder style = new SpannableStringBuilder(newContent);
				style.setSpan(new ForegroundColorSpan(0xff468ebc), 0, length,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				myHead.hContent.setText(style);
			} else {
				myHead.hContent.setText(newContent);
			}
			myHead.hContent.setVisibility(View.VISIBLE);
		} else {
			myHead.hContent.setVisibility(View.GONE);
		}
		// create time
		myHead.hCreateTime.setText(question.createtime);
		myHead.hCityName.setText(question.cityCode);

		// Shows the reply count and praise count from the server values.
		myHead.hReplyCount.setText(question.count + "");
		myHead.hChanBtn.setText(question.praise_count + "");

	}

	/**
	 * True only when the name equals the current user's name. An empty name always gives false.
	 */
	private boolean isMyPrivateMsg(String userName) {
		if (StringUtil.empty(userName)) {
			return false;
		} else {
			return mobileUser.userName.equals(userName);
		}
	}

	/**
	 * `isRefreshFromTop` is captured when the request is built, from `mPage` being 1. On response
	 * the listener clears old replies if that was true, advances the page and moves to
	 * `LOAD_ANSWER` whatever the content, so later loads fetch reply pages.
	 */
	private Response.Listener<JsonHolder<TopicPostItemModel>> getQuestionDetailSuccessListener() {
		final boolean isRefreshFromTop = (1 == mPage);
		return new Response.Listener<JsonHolder<TopicPostItemModel>>() {
			@Override
			public void onResponse(JsonHolder<TopicPostItemModel> response) {

				if (isRefreshFromTop) {
					answers.clear();
					mSwipeLayout.setRefreshing(false);
				}

				mPage++;
				loadingState = LOAD_ANSWER;

				Log.e(TAG, "----第一次请求返回值----" + response);

				// A detail counts as valid only with a non-empty post id. Otherwise the failure
				// message is shown and the list is marked as ended.
				if (response != null && response.data != null && !StringUtil.emptyAll(response.data.id)) {
					// have
					if (isActFromNewMsgList) {
					}

					question = response.data;
					initNewHeadViewData();
					if (response.data.reply != null) {
						// The adapter is attached only when the detail holds a reply list, so the
						// list is filled after the header is ready.
						mListView.setAdapter(mAdapter);
						answers.addAll(response.data.reply);
						// A short first page means no more replies. Example: 5 replies against a
						// page size of 12 marks the end, and 12 leaves the footer idle.
						if (response.data.reply.size() < PAGE_SIZE) {
							mListView.setState(State.TheEnd);
						}else {
							mListView.setState(State.Idle);
						}
					}
				} else {
					if (response != null) {
						String s = StringUtil.emptyAll(response.msg) ? getString(R.string.nad_get_failed)
								: response.msg;
						ToastFactory.toast(TopicPostDetail.this, s, "failed", false);
					}
					mListView.setState(State.TheEnd);

				}

				mAdapter.notifyDataSetChanged();
			}
		};

	}

	/****************************************************** 回复Lis ********************************************************/
	private Response.Listener<JsonHolder<ArrayList<ReplyShellModel>>> getAnswerListSuccessListener() {
		final boolean isRefreshFromTop = (1 == mPage);
		return new Response.Listener<JsonHolder<ArrayList<ReplyShellModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<ReplyShellModel>> response) {

				if (isRefreshFromTop) {
					answers.clear();
					mSwipeLayout.setRefreshing(false);
				}

				mPage++;
				if (response != null && response.data != null && response.data.size() != 0) {
					answers.addAll(response.data);

					if (response.data.size() < 10) {
						mListView.setState(State.TheEnd);
					}else {
						mListView.setState(State.Idle);
					}
				} else {
					mListView.setState(State.TheEnd);
				}

				mAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.qst_content_et:
				Log.e(TAG, "---------touch editext -----------");

				mIbTextDitorKeyBoard.setVisibility(View.GONE);
				mIbTextDitorEmote.setVisibility(View.VISIBLE);

				showKeyBoard();
				// 定位
				if (StringUtil.empty(curAddress) && !isGeocoding) {
					isGeocoding = true;
					getAddress();
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Re-enables the publish button first. State 200 reloads from the first page and clears the
	 * reply target, text, emotion panel and keyboard. Code 310 only shows a re-login message.
	 * Anything else shows the server message or a default failure text.
	 */
	private Response.Listener<JsonHolder<String>> pubSuccessListener() {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {

				mProgressDialog.dismiss();
				pubBtn.setClickable(true);
				if (response.state == 200) {
					// success
					loadFirst();
					// clear
					curAnswer = null;
					pubContentEt.setText("");
					// emote
					mInputView.setVisibility(View.GONE);
					ViewUtils.setKeyboardVisible(pubContentEt, false);
					ToastFactory.toast(TopicPostDetail.this, R.string.qdh_pub_success, "success", false);
				} else if (310 == response.code) {
					mProgressDialog.setLoadText("正在重新登录...");
					mProgressDialog.show();
				} else {
					String s = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed)
							: response.msg;
					ToastFactory.toast(TopicPostDetail.this, s, "failed", false);
				}
			}// end response

		};
	}

	@Override
	public void btnClick(View v) {
		if (v == pubBtn) {
			doMyAnswer();
		} else if (v == mIbTextDitorEmote) {
			// Emotion
			mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
			mIbTextDitorEmote.setVisibility(View.GONE);

			pubContentEt.requestFocus();
			// Both branches hide the keyboard. The panel is made visible only when it is not
			// already shown.
			if (mInputView.isShown()) {
				hideKeyBoard();
			} else {
				hideKeyBoard();
				mInputView.setVisibility(View.VISIBLE);
			}

		} else if (v == mIbTextDitorKeyBoard) {

			// Emotion
			mIbTextDitorKeyBoard.setVisibility(View.GONE);
			mIbTextDitorEmote.setVisibility(View.VISIBLE);
			showKeyBoard();

		}
	}

	/**
	 * emote
	 * 
	 */
	protected void showKeyBoard() {
		// Hides the emotion panel before raising the keyboard so that the two are not shown
		// together.
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		}
		pubContentEt.requestFocus();
		ViewUtils.setKeyboardVisible(pubContentEt, true);
	}

	protected void hideKeyBoard() {
		ViewUtils.setKeyboardVisible(pubContentEt, false);
	}

	/**
	 * @Description 回复问题
	 * 
	 */
	private void doMyAnswer() {
		if (!UserUtil.isUserLogin()) {
			ToastFactory.toast(this, R.string.no_login, "info", false);
			Intent it = new Intent(this, Login.class);
			startActivity(it);
		} else {
			String curContent = pubContentEt.getText().toString();
			if (contentFilter(curContent)) {
				mPubContent = curContent;
				mProgressDialog.setLoadText("正在发布");
				mProgressDialog.show();

				pubBtn.setClickable(false);
				Map<String, String> params = getPubAnswerParams();
				doPubAnswersRequest = new NewGsonRequest<JsonHolder<String>>(1,
						"http://api.topics.example:81/v33/Topic/reply", new TypeToken<JsonHolder<String>>() {
						}, pubSuccessListener(), new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								mProgressDialog.dismiss();
								pubBtn.setClickable(true);
								ToastFactory.toast(TopicPostDetail.this, R.string.net_busy, "error");
							}
						}, params);
				doPubAnswersRequest.setShouldCache(false);
				AHttp.getRequestQueue().add(doPubAnswersRequest);
			}
		}
	}

	private Map<String, String> getPubAnswerParams() {
		Map<String, String> params = AHttpParams.getInstance();

		params.put("userId", "" + mobileUser.id);
		params.put("content", mPubContent);
		params.put("postId", "" + question.id);

		// 判断用户是否允许获取坐标
		KV kv = BaseApp.mApp.kv;
		if (kv.getBoolean("location_is_open", true) && !StringUtil.empty(curAddress)) {
			params.put("street", curAddress);
		}

		if (isSayToOther()) {
			// 对他人回复
			Log.e(TAG, "---curAnswer---:" + curAnswer.toString());
			params.put("toId", "" + curAnswer.id);

			String indexLable = "@" + curAnswer.userName + "：";
			String newContent = mPubContent.replace(indexLable, "");
			params.put("content", newContent);
			mPubContent = newContent;
		}

		Log.d(TAG, " 发布回复参数:" + params.toString());
		return params;
	}

	/**
	 * True only when a reply target is set and the input still starts with "@" plus that user's
	 * name. If the user deleted the prefix, the target is dropped and the text is sent as a plain
	 * reply.
	 */
	private boolean isSayToOther() {
		if (curAnswer != null) {
			String curEditText = pubContentEt.getText().toString();
			String indexLable = "@" + curAnswer.userName;
			Log.e(TAG, "----||----" + indexLable);

			if (curAnswer == null || curAnswer.userName == null || !curEditText.startsWith(indexLable)) {
				curAnswer = null;
				return false;
			} else {
				Log.e(TAG, "----||----" + indexLable);
				return true;
			}
		}

		return false;
	}

	private boolean contentFilter(String content) {
		if (null == content || content.length() == 0) {
			ToastFactory.toast(this, R.string.qdh_content_null, "info", false);
			return false;
		}

		if (curAnswer != null) {
			String title = "@" + curAnswer.userName + ":";
			int title_legth = title.length();
			if (content.length() == title_legth) {
				ToastFactory.toast(this, "您还没有填写评论内容", "info", false);
				return false;
			}
		}

		return true;
	}

	/**
	 * @Description 对答案操作,回复为content.
	 * @param isMySelf
	 * @param curAnswer
	 */
	private void itemSelect(final boolean isMySelf, final ReplyShellModel curAnswer) {
		String[] strMenus;
		// SHOP_ROLE and the user's own replies offer only "copy". Others offer "private
		// message" first, so `which` means different items in the two cases.
		if (isMySelf || curAnswer.role == SHOP_ROLE) {
			strMenus = new String[] { "复制" };
		} else {
			strMenus = new String[] { "发私信", "复制" };
		}

		Dialog dialog = new AlertDialog.Builder(this).setCancelable(true).setItems(strMenus,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e("DIYDialogActivity", "showDialog---------------------you select " + which);
						// Both menu layouts copy the reply's own content. Empty content is not
						// copied.
						String copyContent = curAnswer.content;
						switch (which) {
						case 0:
							// When isMySelf is true, index 0 is "copy". When role is 100 but the
							// reply is not the user's own, index 0 is also "copy".
							if (isMySelf || curAnswer.role == SHOP_ROLE) {
								if (!StringUtil.empty(copyContent)) {
									MyClipboardManager.copy(copyContent, TopicPostDetail.this);
								}
							} else {
								// 不是本人才允许私信
								IM.getInstance()
										.startPrivateConversation(TopicPostDetail.this, Integer.valueOf(curAnswer.userId));
							}
							break;
						case 1:
							if (!StringUtil.empty(copyContent)) {
								MyClipboardManager.copy(copyContent, TopicPostDetail.this);
							}
							break;
						}
						// The dialog is closed after any choice.
						dialog.cancel();
					}
				}).create();
		dialog.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, R.string.copy);

		menu.setHeaderTitle(R.string.dialog_tag);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			Log.e(TAG, "position is :" + info.position);
		} catch (ClassCastException e) {
			return false;
		}

		int curPosition = info.position;
		switch (item.getItemId()) {
		case 1:
			String copyContent = null;
			// 正文
			if (question != null && curPosition == 0) {
				copyContent = question.content;
			}

			// 回复
			if (answers != null && curPosition > 0 && curPosition <= answers.size()) {
				copyContent = answers.get(curPosition - 1).content;
			}

			if (!StringUtil.empty(copyContent)) {
				MyClipboardManager.copy(copyContent, TopicPostDetail.this);
			}
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * @Description 发表失败
	 */
	public void onEventMainThread(String msg) {
		mProgressDialog.dismiss();
		ToastFactory.toast(this, StringUtil.emptyAll(msg) ? getString(R.string.qdh_pub_failed) : msg, "error");
	}

	// 举报
	private boolean reportContent() {
		Log.e(TAG, "---举报question");
		if (question != null) {
			String qid = question.id;
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", "" + mobileUser.id);
			params.put("questionId", "" + qid);
			FaqHelper.reportRubbishMsg(params);
		}
		return false;
	}

	/**
	 * @Description Listview
	 */
	public class AnswerAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * The @-name colour is resolved once, when the adapter is created.
		 */
		private int sayToTagColor = getResources().getColor(R.color.v3_font_l_blue);

		public AnswerAdapter() {
			this.mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return answers.size();
		}

		@Override
		public Object getItem(int position) {
			return answers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				itemHolder = new ViewHolder();
				view = mInflater.inflate(R.layout.answer_list_item, null);
				itemHolder.groupV = view.findViewById(R.id.group_v);
				itemHolder.userHeadRl = (RelativeLayout) view.findViewById(R.id.ali_user_head_rl);
				itemHolder.avatarIv = (SimpleDraweeView) view.findViewById(R.id.ali_avatar_tv);
				itemHolder.vipTagV = view.findViewById(R.id.user_tag_v);
				itemHolder.uName = (TextView) view.findViewById(R.id.ali_uname_tv);
				itemHolder.contentTv = (EmotionTextView) view.findViewById(R.id.ali_content_tv);
				itemHolder.createTime = (TextView) view.findViewById(R.id.ali_time_tv);
				itemHolder.cityName = (TextView) view.findViewById(R.id.ali_city_tv);
				itemHolder.delAnswerBtn = (TextView) view.findViewById(R.id.ali_del_tv);
				itemHolder.moreBtn = (TextView) view.findViewById(R.id.item_more_btn);
				view.setTag(itemHolder);

			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			// Final so the row's click listeners act on this reply even after the holder is
			// reused.
			final ReplyShellModel curAnswer = answers.get(position);
			if (curAnswer != null) {
				// icon
				itemHolder.avatarIv
						.setImageURI(Uri.parse(NewImageHelper.getPicThumUrl(curAnswer.avatar)));
				itemHolder.avatarIv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TopicPostDetail.this, CarFriendDetail.class);
						intent.putExtra("car_friend_id", curAnswer.userId);
						intent.putExtra("address", curAnswer.cityCode);
						startActivity(intent);
					}
				});

				if (1 == curAnswer.authentic) {
					itemHolder.vipTagV.setVisibility(View.VISIBLE);
					itemHolder.uName.setTextColor(getResources().getColor(R.color.v3_font_l_blue));
				} else {
					itemHolder.vipTagV.setVisibility(View.INVISIBLE);
					itemHolder.uName.setTextColor(getResources().getColor(R.color.v3_font_l_content));
				}

				// name
				itemHolder.uName.setText(curAnswer.userName);
				itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				if (1 == curAnswer.sex) {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male,
							0);
				} else {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal,
							0);
				}

				// content
				String content = curAnswer.content;
				// Same @-prefix colouring as the header. Only "@" plus the name,
				// `toUserName.length() + 1` characters, is coloured.
				if (!StringUtil.emptyAll(curAnswer.toUserName)) {
					int length = curAnswer.toUserName.length() + 1;
					content = "@" + curAnswer.toUserName + " " + content;

					SpannableStringBuilder style = new SpannableStringBuilder(content);
					style.setSpan(new ForegroundColorSpan(sayToTagColor), 0, length,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					itemHolder.contentTv.setText(style);
				} else {
					itemHolder.contentTv.setText(content);
				}

				// `createtime` is in seconds and is multiplied by 1000 to get the milliseconds the
				// time formatter takes.
				String curTime = IMTimeUtils.getDisplayTime(curAnswer.createtime * 1000l);
				itemHolder.createTime.setText(curTime);

				// The user's own replies show a delete button in place of the city.
				if (UserUtil.isMyself(curAnswer.userId)) {
					itemHolder.cityName.setVisibility(View.GONE);
					itemHolder.delAnswerBtn.setVisibility(View.VISIBLE);
				} else {
					itemHolder.cityName.setText(curAnswer.cityCode);
					itemHolder.delAnswerBtn.setVisibility(View.GONE);
				}

				final int curAnsswerIndex = position;
				itemHolder.delAnswerBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row is removed from the list only after the server confirms the
						// delete. Cancelling the dialog or a failed delete keeps it.
						DialogFactory.getConfirmDialog(TopicPostDetail.this, "提示", "确定要删除!", "确定", "取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										RequestFactory.Topic.delReply(question.id, curAnswer.id).requestAsync(new RequestCallback(){
											@Override
											public void onRequestComplete(DataHull datahull) {
												if (!datahull.isRequestSuccess()) {
													ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
												} else {
													// Removes by object rather than by index, so other
													// rows added or removed meanwhile do not change
													// which reply goes.
													answers.remove(curAnswer);
													mAdapter.notifyDataSetChanged();
												}
											}
										});
									}
								}, false).show();
					}
				});
				itemHolder.moreBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The more-menu needs a logged-in user. `isMySelf` chooses between the
						// copy-only menu and the private-message menu.
						if (UserUtil.isUserLogin(TopicPostDetail.this)) {
							boolean isMySelf = false;
							if (UserUtil.isMyself(curAnswer.userId)) {
								isMySelf = true;
							}
							itemSelect(isMySelf,curAnswer);
						}
					}
				});
			}
			return view;
		}
	}

	// 定位start
	public void getAddress() {
		// Builds a reverse-geocode query at the device's stored position with a radius of 200. The
		// answer arrives asynchronously in `onRegeocodeSearched`.
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(TopicPostDetail.this),
				LocationUtil.getLongitude(TopicPostDetail.this));
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	// 地址转换时的回调
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Result code 0 is treated as success. The address is the district plus the first road's
		// name plus the "nearby" suffix. Example: district D and first road R give "DR" followed
		// by that suffix.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				try {
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					StringBuilder sb = new StringBuilder();
					sb.append(regeocodeAddress.getDistrict());
					if (regeocodeAddress.getRoads().size() > 0) {
						Iterator<RegeocodeRoad> iterator = result.getRegeocodeAddress().getRoads().iterator();
						while (iterator.hasNext()) {
							RegeocodeRoad road = iterator.next();
							sb.append(road.getName());
							// Only the first road is used.
							break;
						}
					}

					sb.append(getString(R.string.nearby));
					curAddress = sb.toString();
					isGeocoding = false;
					Log.e(TAG, "---my postion is--" + curAddress);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 定位end

	/**
	 * emote
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the emotion panel is open, back closes it and consumes the key. Otherwise the
		// activity is removed from the app's registry before default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mInputView.isShown()) {
				mInputView.setVisibility(View.GONE);
				return true;
			} else {
				BaseApp.exitActivity(TAG);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holder for the row being bound. It is shared across `getView` calls.
	 */
	private ViewHolder itemHolder;
	private FrameLayout emoteV;

	/**
	 * Caches one row's views so recycled rows skip the view lookups.
	 */
	static class ViewHolder {
		View groupV;
		RelativeLayout userHeadRl;
		SimpleDraweeView avatarIv;
		View vipTagV;
		TextView uName;
		EmotionTextView contentTv;
		TextView createTime;
		TextView cityName;
		TextView moreBtn;
		TextView delAnswerBtn;
	}

	/**
	 * Removes the reply at the given index and refreshes the list, but only when the index is
	 * within `answers`.
	 */
	private OnDelAnswerSuccessListener onDelAnswerSuccessListeren = new OnDelAnswerSuccessListener() {
		
		@Override
		public void delSuccess(int index) {
			if (answers != null && answers.size() > index) {
				answers.remove(index);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Groups the header's views so `initNewHeadViewData` and the listeners can reach them after
	 * inflation.
	 */
	public class MyHeadView {
		RelativeLayout headView;
		RelativeLayout headRl;
		SimpleDraweeView hAvatar;
		TextView hName;
		View vipTagV;
		TextView hCarName;
		EmotionTextView hContent;
		TextView hCreateTime;
		TextView hCityName;
		NoScrollGridView mGridView;
		TextView hDelBtn;
		TextView hChanBtn;
		TextView hReplyCount;
		MemberLevelView hLevelV;

		TextView browseNum;

		View voiceLayout;
		IMVoiceIconView voice;
		TextView voiceLength;
	}

	/**
	 * Replies with this role get a copy-only menu in `itemSelect`, without the private-message
	 * item.
	 */
	public static final int SHOP_ROLE = 100;
	/**
	 * Request code for the profile screen. Its result updates `question.isFriend`.
	 */
	public static final int FRIEND_DETAIL = 101;
}
