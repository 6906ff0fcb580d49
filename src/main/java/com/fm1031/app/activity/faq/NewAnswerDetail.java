/*
 * Shows one question with its answers in a paged list, and lets a logged-in user post an answer or
 * reply to one. It also offers follow or unfollow, screenshot, report, copy and delete actions.
 * Loading runs in two phases tracked by loadingState: loadData first calls doGetFirstData, whose
 * success listener replaces question, fills the header through initNewHeadViewData and switches to
 * LOAD_ANSWER; later pages then come from doGetAnswerData. The answers list is shared by
 * AnswerAdapter, the item-click reply flow, the context menu and the delete callback. curAnswer
 * carries the answer being replied to from the item click to getPubAnswerParams, and curAddress
 * carries a street string from reverse geocoding into the publish request.
 */
package com.fm1031.app.activity.faq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.telbefen.app.image.ScreenCapEditActivity;
import com.telbefen.app.view.LoadingFooter;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.client.IM;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.adapter.UrlCoverImageAdapter;
import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.Answer;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.BlackListHelper;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyClipboardManager;
import com.fm1031.app.util.ScreenCapUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.MemberLevelView;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.RightNavPopupMenu;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Fields such as mListView, mSwipeLayout, mPage, mAdapter, navTitleTv and navRightBtn are not
 * declared here and come from AListActivity. The OnTouchListener is used for pubContentEt, and the
 * geocode listener receives the reverse-geocoding result started in onTouch.
 */
public class NewAnswerDetail extends AListActivity implements View.OnTouchListener,
		GeocodeSearch.OnGeocodeSearchListener {
	public static final String TAG = NewAnswerDetail.class.getSimpleName();
	/**
	 * Captured once when the activity is built; addOrDelAttention and acceptAnswer reassign it
	 * from MobileUser.getInstance(), while every other method reads whatever it currently holds.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
    /**
     * Request code for CarFriendDetail opened from the header; onActivityResult copies back
     * is_friend only for this code.
     */
    public static final int FRIEND_DETAIL = 101;
    /**
     * Answers whose role equals this value get a menu with only the copy entry in itemSelect, just
     * as the user's own answers do.
     */
    public static final int SHOP_ROLE = 100;
	/**
	 * The click attribute routes taps on this view to btnClick, which compares the clicked view
	 * against these fields.
	 */
	@ViewInject(id = R.id.qst_content_et, click = "btnClick")
	private EmotionEditText pubContentEt;
	@ViewInject(id = R.id.qst_pub_btn, click = "btnClick")
	private ImageView pubBtn;
	@ViewInject(id = R.id.chat_textditor_ib_emote, click = "btnClick")
	private ImageButton mIbTextDitorEmote;
	@ViewInject(id = R.id.chat_textditor_ib_keyboard, click = "btnClick")
	private ImageButton mIbTextDitorKeyBoard;
	/**
	 * Emotion panel that alternates with the soft keyboard; initData binds it to pubContentEt
	 * through setEditText.
	 */
	@ViewInject(id = R.id.chat_eiv_inputview)
	private EmotionView mInputView;

	private RightNavPopupMenu rightNavPopupMen;
	private FrameLayout emoteV;
	private RelativeLayout topV;
	private LoadingDialog mProgressDialog;
	/**
	 * Static counter, so it is shared by every instance of this screen; initUi resets it to 0. The
	 * hChanBtn click increments it and calls chanFaqMsg only while it is at most 1, so repeated
	 * taps send one request per initUi.
	 */
	private static int chanFlag = 0;
	/**
	 * Binds each element of the activity's answers list to an answer_list_item row; the click
	 * listeners it installs lead to CarFriendDetail, the delete dialog and itemSelect.
	 */
	public class AnswerAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Holds the holder of the row currently being bound; it is overwritten on every getView
		 * call.
		 */
		private ViewHolder itemHolder;
		private int sayToTagColor = getResources().getColor(
				R.color.v3_font_l_blue);

		public AnswerAdapter() {
			super();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Counts only answers; the list header occupies position 0, which is why the
			// item-click and context-menu handlers subtract one from the position.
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
			// Child lookups happen only when a new row is inflated; recycled rows fetch the same
			// holder back from their tag.
			if (view == null) {
				itemHolder = new ViewHolder();
				view = mInflater.inflate(R.layout.answer_list_item, null);
				itemHolder.groupV = view.findViewById(R.id.group_v);
				itemHolder.userHeadRl = (RelativeLayout) view
						.findViewById(R.id.ali_user_head_rl);
				itemHolder.avatarIv = (SimpleDraweeView) view
						.findViewById(R.id.ali_avatar_tv);
				itemHolder.vipTagV = (View) view.findViewById(R.id.user_tag_v);
				itemHolder.uName = (TextView) view
						.findViewById(R.id.ali_uname_tv);
				itemHolder.contentTv = (EmotionTextView) view
						.findViewById(R.id.ali_content_tv);

				itemHolder.createTime = (TextView) view
						.findViewById(R.id.ali_time_tv);
				itemHolder.cityName = (TextView) view
						.findViewById(R.id.ali_city_tv);
				itemHolder.delAnswerBtn = (TextView) view
						.findViewById(R.id.ali_del_tv);
				itemHolder.moreBtn = (TextView) view
                        .findViewById(R.id.item_more_btn);
				view.setTag(itemHolder);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			// This local shadows the activity's curAnswer field and is what the click listeners
			// below capture for this row.
			final Answer curAnswer = answers.get(position);
			if (curAnswer != null) {
				// Answers with an empty avatar show the default_car drawable instead of a
				// thumbnail.
				if (!StringUtil.emptyAll(curAnswer.avatar)) {
					itemHolder.avatarIv.setImageURI(Uri.parse(NewImageHelper
							.getPicThumUrl(curAnswer.avatar)));
				} else {
					itemHolder.avatarIv.setImageURI(Uri.parse(NewImageHelper.getDefaultImageUriStr(R.drawable.default_car)));
				}
				itemHolder.avatarIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NewAnswerDetail.this,CarFriendDetail.class);
						intent.putExtra("car_friend_id", curAnswer.userId);
						intent.putExtra("address", curAnswer.cityCode);
						startActivity(intent);
					}
				});
				// A non-zero authentic value shows the tag view and paints the name blue; zero
				// hides the tag but keeps its space (INVISIBLE).
				if (curAnswer.authentic != 0) {
					itemHolder.vipTagV.setVisibility(View.VISIBLE);
					itemHolder.uName.setTextColor(getResources().getColor(
							R.color.v3_font_l_blue));
				} else {
					itemHolder.vipTagV.setVisibility(View.INVISIBLE);
					itemHolder.uName.setTextColor(getResources().getColor(
							R.color.v3_font_l_content));
				}
				itemHolder.uName.setText(curAnswer.userName);
				// Drawables are cleared before the sex icon is set, so a recycled row never keeps
				// the previous icon; sex 1 gets the male icon and every other value the female
				// one.
				itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				if(1 == curAnswer.sex) {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				} else {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
				String content = curAnswer.content;
				// For toUserName "Bob" and content "hi", length is 4 and the text becomes "@Bob
				// hi", so the color span covers "@Bob" (indices 0 to 3).
				if (!StringUtil.emptyAll(curAnswer.toUserName)) {
					int length = curAnswer.toUserName.length() + 1;
					content = "@" + curAnswer.toUserName + " " + content;
					SpannableStringBuilder style = new SpannableStringBuilder(
							content);
					style.setSpan(new ForegroundColorSpan(sayToTagColor), 0,
							length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					itemHolder.contentTv.setText(style);
				} else {
					itemHolder.contentTv.setText(content);
				}
				itemHolder.createTime.setText(curAnswer.createtime);
				// The author of an answer sees a delete button in place of the city label.
				if (UserUtil.isUserLogin() && UserUtil.isMyself(curAnswer.userId)) {
					itemHolder.cityName.setVisibility(View.GONE);
					itemHolder.delAnswerBtn.setVisibility(View.VISIBLE);
				} else {
					itemHolder.cityName.setText(curAnswer.cityCode);
					itemHolder.delAnswerBtn.setVisibility(View.GONE);
				}
				// The row position is captured so the delete dialog can hand the same index back
				// to onDelAnswerSuccessListeren.
				final int curAnsswerIndex = position;
				itemHolder.delAnswerBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FaqHelper.delAnswerDialog(NewAnswerDetail.this,
								curAnswer.id, question.is_public, curAnsswerIndex,
								TAG, onDelAnswerSuccessListeren);
					}
				});
                itemHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // initUser runs before the login check. isMySelf only selects which menu
                        // itemSelect builds.
                        UserUtil.initUser();
                        if (UserUtil.isUserLogin(NewAnswerDetail.this)) {
                            boolean isMySelf = false;
                            if(UserUtil.isMyself(curAnswer.userId)) isMySelf = true;
                            itemSelect(isMySelf, curAnswer);
                        }
                    }
                });
			}
			return view;
		}
	}
	/**
	 * Plain holder for the views of one answer row, stored in the row's tag.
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
		TextView delAnswerBtn;
        TextView moreBtn;
	}

	/**
	 * Payload of the first-load response; getQuestionDetailSuccessListener reads question and
	 * answer from it, while total and praise are only printed by toString.
	 */
	class PushQuestionData {
		@Expose
		public LinkedList<Answer> answer;
		@Expose
		public Question question;
		@Expose
		public int total;
		@Expose
		public int praise;

		@Override
		public String toString() {
			return "PushQuestionData [answer=" + answer + ", question="
					+ question + ", total=" + total + ", praise=" + praise
					+ "]";
		}

	}
	/**
	 * Views of the list header, looked up once in initCurHeadView and filled in
	 * initNewHeadViewData after every successful first load.
	 */
	public class MyHeadView {
		RelativeLayout headView, headRl;
		TextView hName, hCarName;
		TextView hCreateTime, hCityName;
		EmotionTextView hContent;
		SimpleDraweeView hAvatar;
		View vipTagV;
		NoScrollGridView mGridView;
		TextView hChanBtn;
		TextView hDelBtn;
		TextView hReplyCount;
		TextView browseNum;
		MemberLevelView hLevelV;
	}
	private MyHeadView myHead;
	private Question question;
	private NewGsonRequest<JsonHolder<String>> doPubAnswersRequest;
	private LinearLayout bodyV, sendV;
	private Answer curAnswer;
	private LinkedList<Answer> answers = new LinkedList<Answer>();
	/**
	 * Read from the act_from_nml extra; when true, a successful first load also calls
	 * FaqHelper.doMarkedQuestion with the question passed in the intent.
	 */
	private boolean isActFromNewMsgList = false;
	private String data;
	/**
	 * Handler created on the UI thread, so handleMessage runs there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows question.praise plus one right away (5 becomes "6"), then reloads from the
			// first page so the server's figure replaces it.
			case ZAN_SUCCESS:
				myHead.hChanBtn.setText(String.valueOf(Integer
						.valueOf(question.praise) + 1));
				loadFirst();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Only state 200 with non-empty data counts as success. Code 310 triggers an automatic login,
	 * and the UserUpdateEvent handler further down dismisses the dialog and resubmits through
	 * doMyAnswer. Any other response shows the server message, or a fallback string when it is
	 * empty.
	 */
	private Response.Listener<JsonHolder<String>> pubSuccessListener() {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {
				// The dialog is dismissed and the button re-enabled on every response, undoing the
				// lock that doMyAnswer set.
				mProgressDialog.dismiss();
				pubBtn.setClickable(true);
				if (response.state == 200
						&& !StringUtil.emptyAll(response.data)) {
					// The list reloads from the first page and curAnswer is cleared, so the next
					// post is not sent as a reply.
					loadFirst();
					curAnswer = null;
					pubContentEt.setText("");
					mInputView.setVisibility(View.GONE);
					ViewUtils.setKeyboardVisible(pubContentEt, false);
					ToastFactory.toast(NewAnswerDetail.this,
							R.string.qdh_pub_success, "success", false);
				} else if (310 == response.code) {
					mProgressDialog.setLoadText("正在重新登录...");
					mProgressDialog.show();
					UserHelper.getInstance().autoLogin(NewAnswerDetail.this);
				} else {
					String s = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed)
							: response.msg;
					ToastFactory.toast(NewAnswerDetail.this, s, "failed", false);
				}
			}
		};
	}

	/**
	 * Only the layout is set here; the remaining setup lives in the overridden hooks below.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_detail_v);
    }

	@Override
	protected void setCurAdapter() {
		mAdapter = new AnswerAdapter();
	}
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 2;
	}
	/**
	 * The header starts hidden (GONE) and becomes visible only when initNewHeadViewData runs after
	 * a successful first load.
	 */
	@Override
	protected View initCurHeadView() {
		myHead = new MyHeadView();
		View view = LayoutInflater.from(this).inflate(
				R.layout.question_detail_head, null);
		myHead.headView = (RelativeLayout) view.findViewById(R.id.head_rv);
		myHead.headRl = (RelativeLayout) view
				.findViewById(R.id.qdh_head_p_rl);
		myHead.hName = (TextView) view.findViewById(R.id.qdh_uname_tv);
		myHead.hAvatar = (SimpleDraweeView) view
				.findViewById(R.id.qdh_avatar_iv);
		myHead.vipTagV = (View) view.findViewById(R.id.user_tag_v);
		myHead.hCarName = (TextView) view.findViewById(R.id.qdh_car_name_tv);
		myHead.hContent = (EmotionTextView) view.findViewById(R.id.qdh_content_tv);
		myHead.hContent.enableTagColor(true);
		myHead.hCreateTime = (TextView) view.findViewById(R.id.qdh_time_tv);
		myHead.hCityName = (TextView) view.findViewById(R.id.qdh_city_tv);
		myHead.mGridView = (NoScrollGridView) view
				.findViewById(R.id.qdh_imgs_gv);
		myHead.hDelBtn = (TextView) view.findViewById(R.id.qdh_del_tv);
		myHead.hChanBtn = (TextView) view.findViewById(R.id.qdh_chan_tv);
		myHead.hReplyCount = (TextView) view.findViewById(R.id.qdh_answer_tv);
		myHead.hLevelV = (MemberLevelView) view.findViewById(R.id.qdh_user_level_v);
        myHead.browseNum = (TextView) view.findViewById(R.id.sli_praise_tv);
		myHead.headView.setVisibility(View.GONE);
		// Opens the author's profile for a result so that a follow change made there is written
		// back into question.isFriend.
		myHead.headRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(NewAnswerDetail.this,CarFriendDetail.class);
				intent.putExtra("car_friend_id", question.userId);
				intent.putExtra("address", question.cityCode);
				startActivityForResult(intent,FRIEND_DETAIL);
			}
		});
		// Requires login, and the request is skipped when the question is addressed to the current
		// user (toUserName equals their name) or chanFlag has passed 1.
		myHead.hChanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserUtil.isUserLogin(NewAnswerDetail.this)){
					chanFlag++;
					if(!isMyPrivateMsg(question.toUserName) && chanFlag<=1){
						chanFaqMsg();
					}
				}
			}
		});
		// A question addressed to the current user goes to delPrivateMsg. One they authored with
		// type "13" or "14" (matched by user name) goes to delMaintainFixMsg. Everything else goes
		// to the general delete dialog.
		myHead.hDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isMyPrivateMsg(question.toUserName)){
					FaqHelper.delPrivateMsg(NewAnswerDetail.this, question,TAG);
				}else if(isMyPrivateMsg(question.userName)
						&&("13".equals(question.type)||"14".equals(question.type))){
					FaqHelper.delMaintainFixMsg(NewAnswerDetail.this, question, TAG);
				}else {
					FaqHelper.delQuestionDialog(NewAnswerDetail.this, question,
							TAG);
				}
				
			}
		});
		return view;
	}

    /**
     * Shows a blocking dialog and posts the current user, question id, city code and a fixed
     * content value. Any response, whatever its state, dismisses the dialog and sends ZAN_SUCCESS
     * to mHandler; a network error only dismisses the dialog.
     */
    public void chanFaqMsg() {
    	
    	final LoadingDialog probar = new LoadingDialog(this);
    	probar.setLoadText(R.string.com_pud_uploading);
    	probar.show();
        MobileUser mobileUser = MobileUser.getInstance();
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", mobileUser.id + "");
        params.put("content", "[f_070]");
        params.put("questionId", question.id + "");
        params.put("street", "");
        params.put("cityCode", mobileUser.cityCode);
        Log.e(TAG, " params is :" + params.toString());
        NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(1,
                "http://api.app.example:81/v33/Answer/Praise", new TypeToken<JsonHolder<String>>() {
        }, new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(final JsonHolder<String> response) {
            	probar.dismiss();
                Log.d(TAG, " http response :" + response);
                mHandler.sendEmptyMessage(ZAN_SUCCESS);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	probar.dismiss();
            }
        }, params);
        // Caching is turned off, as on every request in this screen, so each call reaches the
        // server.
        ugr.setShouldCache(false);
        AHttp.getRequestQueue().add(ugr);
    }
    /**
     * Only RESULT_OK from FRIEND_DETAIL is handled; the is_friend extra then replaces
     * question.isFriend, which rightBtnClick and addOrDelAttention read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(Activity.RESULT_OK == resultCode && FRIEND_DETAIL == requestCode){
    		question.isFriend = data.getStringExtra("is_friend");
    	}
    }
	/**
	 * The intent's question seeds the first request with its id and is_public; the success
	 * listener later replaces it but keeps that is_public value.
	 */
	@Override
	public void doGetBundleData() {
		question = (Question) getIntent().getSerializableExtra("question");
		isActFromNewMsgList = getIntent().getBooleanExtra("act_from_nml",
				false);
		data = getIntent().getStringExtra("answer");
	}

	@Override
	public void initUi() {
		super.initUi();
        // Resets the static counter so the hChanBtn action can fire once again on this screen.
        chanFlag = 0;
		bodyV = (LinearLayout) findViewById(R.id.question_detail_v);
		topV = (RelativeLayout) findViewById(R.id.telbefen_head_container);
		sendV = (LinearLayout) findViewById(R.id.send_v);
		emoteV = (FrameLayout) findViewById(R.id.chat_layout_emote);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText(R.string.detail);
		navRightBtn.setText(R.string.ic_snapshoot);
		
		// The snapshot and menu button is hidden for logged-out users, so rightBtnClick cannot be
		// reached without a session.
		if (!UserUtil.isUserLogin()) {
			navRightBtn.setVisibility(View.GONE);
		}

		mProgressDialog = new LoadingDialog(this);
		mInputView.setEditText(this, pubContentEt);
		
		// The geocoder is created here because onTouch may start a lookup as soon as the editor is
		// touched.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}
	@Override
	public void initListener() {
		super.initListener();
		// Position 0 is the header, so answers.get(position - 1) maps list rows to answers.
		// Answers by the current user, or with userId 0, are refused with a toast.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (answers != null && position > 0
						&& (position - 1) < answers.size()) {
					Answer mAnswer = answers.get(position - 1);
					if (0 == mAnswer.userId
							|| mAnswer.userId == Integer
									.valueOf(mobileUser.id)) {
						ToastFactory.toast(NewAnswerDetail.this,
								"你不能对自己回复", "info");
					} else {
						// For userName "Li" the editor gets "@Li" followed by a full-width colon,
						// four characters, with the cursor at index 4; isSayToOther and
						// getPubAnswerParams depend on this prefix.
						String indexString = "@" + mAnswer.userName + "：";
						pubContentEt.setText(indexString);
						pubContentEt.setSelection(indexString.length());
						showKeyBoard();
						curAnswer = mAnswer;
					}
				}
			}
		});
		// Long presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(mListView);

		
		// Swaps the publish icon between its active and normal drawables as the text becomes
		// non-empty or empty.
		pubContentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				Log.e(TAG, "-----textwatch---" + str.length());
				if (!StringUtil.emptyAll(str)) {
					pubBtn.setImageResource(R.drawable.answer_pub_btn_p);
				} else {
					pubBtn.setImageResource(R.drawable.answer_pub_btn_n);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The emote button icon follows the editor's focus.
		pubContentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_normal);
				} else {
					mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_unfocus);
				}
			}
		});
		pubContentEt.setOnTouchListener(this);
	}

	/**
	 * True only when the name is non-empty and equal to the logged-in user's userName.
	 */
	private boolean isMyPrivateMsg(String userName) {
		Log.e(TAG, (userName != null && userName.equals(mobileUser.userName)) + "   || " + userName);
		if (!StringUtil.empty(userName)
				&& userName.equals(mobileUser.userName)) {
			return true;
		}
		return false;
	}
	/**
	 * Page 1 turns on the swipe spinner. loadingState decides the request: READY_LOAD_FIRST
	 * fetches the question with its first answers, and LOAD_ANSWER fetches more answers. While
	 * LOADING_FIRST is set, neither branch runs, so calls made during the first request do
	 * nothing.
	 */
	@Override
	protected void loadData(int next) {
		if(!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "---load data---");
		if (loadingState == READY_LOAD_FIRST) {
			doGetFirstData(next);
		}
		if (loadingState == LOAD_ANSWER && question != null) {
			doGetAnswerData(next);
		}
	}

	/**
	 * Handed to FaqHelper.delAnswerDialog from each row; it removes the answer at the given index
	 * and refreshes the list.
	 */
	private FaqHelper.OnDelAnswerSuccessListener onDelAnswerSuccessListeren = new FaqHelper.OnDelAnswerSuccessListener() {
		@Override
		public void delSuccess(int index) {
			if (answers != null && answers.size() >= index) {
				answers.remove(index);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Saves the current screen, then checks for the snapshot file 400 ms later; if the file is not
	 * there at that moment, nothing opens.
	 */
	private void captureScreen() {
		ScreenCapUtil.GetandSaveCurrentImage(this);
		new Handler().postDelayed(new Runnable() {
					public void run() {
						File file = new File(FileUtil.FILE_MY_SNAPSHOT + "/telbefen__screen.png");
						if (file.exists()) {
							// 打开
							Intent it = new Intent(NewAnswerDetail.this,ScreenCapEditActivity.class);
							startActivity(it);
						} 
					}
				}, 400);
	}
	
	/**
	 * The first entry reads "follow" when isFriend is "0" and "unfollow" otherwise. The report
	 * entry is offered only when the viewer is not the author and the question's role is 0.
	 * Entries 0, 1 and 2 map to addOrDelAttention, captureScreen and reportContent(0), and nothing
	 * runs without login.
	 */
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		Log.i(TAG, "-----rightBtnClick------question:"+question);
		String[] actionsName;
		String actionOne = "关注此人";
		if("0".equals(question.isFriend)){
			actionOne = "关注此人";
		}else{
			actionOne = "取消关注";
		}
		if (question.userId != mobileUser.id && question.role == 0) {
			actionsName = new String[] { actionOne, "截屏分享", "举报该贴" };
		} else {
			actionsName = new String[] { actionOne, "截屏分享" };
		}
		rightNavPopupMen = new RightNavPopupMenu(this,topV, actionsName);
		rightNavPopupMen
				.setOnPopupItemClickListener(new RightNavPopupMenu.OnPopupItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Log.i(TAG, "onItemClick:" + position);
						rightNavPopupMen.dismiss();
						if(UserUtil.isUserLogin(NewAnswerDetail.this))
						switch (position) {
						case 0:
							addOrDelAttention();
							break;
						case 1:
							captureScreen();
							break;
						case 2:
							reportContent(0);
							break;
						}
					}
				});
		rightNavPopupMen.show();
	}
	/**
	 * Refreshes mobileUser first. Users cannot follow their own question when role is 0; otherwise
	 * isFriend "0" follows and any other value unfollows.
	 */
	private void addOrDelAttention() {
		 mobileUser = MobileUser.getInstance();
		if (question.userId == mobileUser.id && question.role == 0) {
			ToastFactory.toast(NewAnswerDetail.this, "你每时每刻都在关注着自己", "info");
		} else if("0".equals(question.isFriend)) {
			attentionFriend();
		}else{
			deleteFriend();
		}
	}
	/**
	 * Posts the user and author ids; the result goes to operationResponseListener and failures to
	 * operationErrorListener.
	 */
	private void attentionFriend() {
		mProgressDialog.setLoadText("正在请求");
    	mProgressDialog.show();
    	HashMap<String, String> params = AHttpParams.getInstance();
    	params.put("userId", mobileUser.id+"");
    	params.put("friendId", question.userId+"");
    	NewGsonRequest<?> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
    			1, "http://api.app.example:81/v33/Friends/Add/",
    			new TypeToken<JsonHolder<String>>() {}, operationResponseListener(),
    			operationErrorListener,params);
    	getDataResponse.setTag(1001);
    	getDataResponse.setShouldCache(false);
    	AHttp.getRequestQueue().add(getDataResponse);
	}
	/**
	 * State 200 flips isFriend from "0" to "1" and shows the server message if one exists. State
	 * 300 with one specific server message calls deleteFriend; other 300 responses show nothing.
	 * All remaining cases show the message, or a fallback.
	 */
	private Response.Listener<JsonHolder<String>> operationResponseListener() {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {
				mProgressDialog.dismiss();
				String msg = null;
				if (null != response) {
					msg = response.msg;
				}
				if (null != response && response.state == 200) {
					if("0".equals(question.isFriend)){
						question.isFriend = "1";
					}
					if (null != msg) {
						ToastFactory.toast(NewAnswerDetail.this, msg, "success");
					}
				}else if (null != response && response.state == 300) {
					if("请勿重复关注".equals(msg)){
						deleteFriend();
					}
				} else {
					if(null == msg)msg ="请求失败";
					ToastFactory.toast(NewAnswerDetail.this, msg, "error");
				}
			}
		};
	}
	
	/**
	 * Mirror of attentionFriend that removes the follow; its responses go to
	 * deleteResponseListener.
	 */
	private void deleteFriend() {
		mProgressDialog.setLoadText("正在请求");
    	mProgressDialog.show();
    	HashMap<String, String> params = AHttpParams.getInstance();
    	params.put("userId", mobileUser.id+"");
    	params.put("friendId", question.userId+"");
    	NewGsonRequest<?> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
    			1, "http://api.app.example:81/v33/Friends/Delete/",
    			new TypeToken<JsonHolder<String>>() {}, deleteResponseListener(),
    			operationErrorListener,params);
    	getDataResponse.setTag(1001);
    	getDataResponse.setShouldCache(false);
    	AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * State 200 flips isFriend from "1" to "0"; every other response shows the server message, or
	 * a fallback.
	 */
	private Response.Listener<JsonHolder<String>> deleteResponseListener() {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {
				mProgressDialog.dismiss();
				String msg = null;
				if (null != response) {
					msg = response.msg;
				}
				if (null != response && response.state == 200) {
					if("1".equals(question.isFriend)){
						question.isFriend = "0";
					}
					if (null != msg) {
						ToastFactory.toast(NewAnswerDetail.this, msg, "success");
					}
				} else {
					if(null == msg)msg ="请求失败";
					ToastFactory.toast(NewAnswerDetail.this, msg, "error");
				}
			}
		};
	}

	/**
	 * Shared network-failure handler for follow and unfollow: it closes the dialog and shows a
	 * generic failure toast.
	 */
	private Response.ErrorListener operationErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			mProgressDialog.dismiss();
			ToastFactory.toast(NewAnswerDetail.this, "请求失败", "error");
		}
	};

	/**
	 * Questions whose is_public is not 1 are never reported. Position 0 reports the question
	 * itself, with the user id and question id.
	 */
	private boolean reportContent(int curPosition) {
		if (question != null && question.is_public != 1) {
			return true;
		}
		if (question != null && curPosition == 0) {
			String qid = question.id;
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", mobileUser.id + "");
			params.put("questionId", qid);
			FaqHelper.reportRubbishMsg(params);
		}
		return false;
	}

	/**
	 * Moves from READY_LOAD_FIRST to LOADING_FIRST when the first request is sent, to LOAD_ANSWER
	 * after any first response, and back to READY_LOAD_FIRST on a network error.
	 */
	private int loadingState = READY_LOAD_FIRST;
	/**
	 * The id is sent only when the question has one, and userId falls back to "0" when no user is
	 * set. The first answer page uses PAGE_SIZE.
	 */
	private void doGetFirstData(int next) {
		loadingState = LOADING_FIRST;
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		if (question != null && !StringUtil.emptyAll(question.id)) {
			params.put("id", question.id + "");
		}
		params.put("pagesize", PAGE_SIZE + "");
		params.put("is_public", FaqHelper.getQuestionState(question) + "");
		params.put("userId",
				StringUtil.isUserEmpty(mobileUser.id) ? "0" : mobileUser.id
						+ "");
		Log.d(TAG, "  获取问题详情参数: " + params.toString());
		NewGsonRequest getFirstDataResponse = new NewGsonRequest<JsonHolder<PushQuestionData>>(
				1, "http://api.app.example:81/v33/Push/QuestionInfoList",
				new TypeToken<JsonHolder<PushQuestionData>>() {
				}, getQuestionDetailSuccessListener(), getQestionErrorListener,
				params);
		getFirstDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getFirstDataResponse);
	}
	/**
	 * Pages after the first send both mPage and lastid, the id of the last loaded answer, or 0
	 * when none are loaded; if the last answer has id 29, lastid is "29".
	 */
	private void doGetAnswerData(int next) {
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("page", String.valueOf(mPage));
		params.put("pagesize", String.valueOf(PAGE_SIZE));
		params.put("id", String.valueOf(question.id));
		params.put("lastid", 0 + "");
        if (answers != null && answers.size() > 0) {
            int lastId = answers.get(answers.size() - 1).id;
            params.put("lastid", lastId + "");
        } 
		params.put("userId",StringUtil.isUserEmpty(mobileUser.id) ? "0" : mobileUser.id + "");
		params.put("is_public",FaqHelper.getQuestionState(question) + "");
		Log.d(TAG, "发布回复参数:" + params.toString());
		getDataResponse = new NewGsonRequest<JsonHolder<LinkedList<Answer>>>(
				1, "http://api.app.example:81/v33/Answer/answerList",
				new TypeToken<JsonHolder<LinkedList<Answer>>>() {},
				getAnswerListSuccessListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Makes the header visible and fills it from question. accept 1 or 0 sets the static
	 * Answer.isCaiNa; any other value leaves it as it was.
	 */
	protected void initNewHeadViewData() {
		myHead.headView.setVisibility(View.VISIBLE);

		if (question.accept == 1) {
			Answer.isCaiNa = true;
		} else if (question.accept == 0) {
			Answer.isCaiNa = false;
		}
		// A four-character level is shown as given, any other non-empty level is shown as "0001",
		// and an empty level leaves the view untouched.
		if(!StringUtil.empty(question.level)){
			if(question.level.length() == 4){
				Log.i(TAG, "--question.level--:"+question.level);
				myHead.hLevelV.setLevel(question.level);
			}else{
				myHead.hLevelV.setLevel("0001");
			}
		}
		// A single picture with an empty URL hides the grid. Otherwise one picture gets a single
		// 480 dp column, two or four get two 90 dp columns, and any other count gets three 60 dp
		// columns; five pictures give three columns.
		if (question.pic != null && question.pic.size() > 0) {
			if (question.pic.size() == 1
					&& StringUtil.empty(question.pic.get(0).pic_url)) {
				myHead.mGridView.setVisibility(View.GONE);
			} else
				myHead.mGridView.setVisibility(View.VISIBLE);
			int resId = R.layout.faq_gv_item_three;
			int count = question.pic.size();
			switch (count) {
			case 1:
				myHead.mGridView.setNumColumns(1);
				resId = R.layout.faq_gv_item_one;
				myHead.mGridView.setColumnWidth(ScreenUtil.dip2px(this, 480));
				break;
			case 2:
			case 4:
				myHead.mGridView.setNumColumns(2);
				resId = R.layout.faq_gv_item_two;
				myHead.mGridView.setColumnWidth(ScreenUtil.dip2px(this, 90));
				break;

			default:
				myHead.mGridView.setNumColumns(3);
				resId = R.layout.faq_gv_item_three;
				myHead.mGridView.setColumnWidth(ScreenUtil.dip2px(this, 60));
				break;
			}
			UrlCoverImageAdapter mAdapter = new UrlCoverImageAdapter(this,
					resId, question.pic);
			myHead.mGridView.setAdapter(mAdapter);
		} else {
			myHead.mGridView.setVisibility(View.GONE);
		}
		// The header avatar uses Brand_logo_name, not the author's avatar, and falls back to
		// default_car when it is empty.
		if (!StringUtil.empty(question.Brand_logo_name)) {
			myHead.hAvatar.setImageURI(Uri.parse(NewImageHelper
					.getPicUrl(question.Brand_logo_name)));
		} else {
			myHead.hAvatar.setImageURI(Uri.parse(NewImageHelper.getDefaultImageUriStr(R.drawable.default_car)));
		}
		if (question.authentic != 0) {
			myHead.vipTagV.setVisibility(View.VISIBLE);
			myHead.hName.setTextColor(getResources().getColor(
					R.color.v3_font_l_blue));
		} else {
			myHead.vipTagV.setVisibility(View.INVISIBLE);
			myHead.hName.setTextColor(getResources().getColor(
					R.color.v3_font_w_content));
		}
		if(1 == question.sex) {
			myHead.hName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
		} else {
			myHead.hName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
		}
		myHead.hName.setText(question.userName);
		// The signature takes precedence over the car series; an empty series shows a placeholder
		// text.
		String carSeries;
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
		// The author, or the user the question is addressed to, sees the view count. The delete
		// button appears for type "1", or for types "13" and "14" only when the viewer is the
		// author, and the hChanBtn control is hidden. Everyone else sees the city and hChanBtn.
		if (UserUtil.isUserLogin()
				&& (UserUtil.isMyself(question.userId) || isMyPrivateMsg(question.toUserName))) {
			Log.i(TAG, "----------bbb\nquestion_type:"+question.type);
			if("1".equals(question.type)){
				Log.i(TAG, "----------ccc");
				myHead.hDelBtn.setVisibility(View.VISIBLE);
			}else if("13".equals(question.type) && mobileUser.id == question.userId){
				Log.i(TAG, "----------ccc");
				myHead.hDelBtn.setVisibility(View.VISIBLE);
			}else if("14".equals(question.type) && mobileUser.id == question.userId){
				Log.i(TAG, "----------ccc");
				myHead.hDelBtn.setVisibility(View.VISIBLE);
			}else {
				Log.i(TAG, "----------ddd");
				myHead.hDelBtn.setVisibility(View.GONE);
			}
			myHead.browseNum.setVisibility(View.VISIBLE);
			myHead.hCityName.setVisibility(View.GONE);
			myHead.browseNum.setText(""+question.view);
			myHead.hChanBtn.setVisibility(View.INVISIBLE);
		} else {
			myHead.hDelBtn.setVisibility(View.GONE);
			myHead.hCityName.setVisibility(View.VISIBLE);
			myHead.browseNum.setText(""+question.view);
			myHead.hChanBtn.setVisibility(View.VISIBLE);
		}
		// Same "@name " prefix as the answer rows, colored with a fixed ARGB value instead of
		// sayToTagColor.
		String newContent = question.content;
		if (!StringUtil.emptyAll(question.toUserName)) {
			int length = question.toUserName.length() + 1;
			newContent = "@" + question.toUserName + " " + newContent;
			SpannableStringBuilder style = new SpannableStringBuilder(
					newContent);
			style.setSpan(
					new ForegroundColorSpan(0xff468ebc), 0,
					length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			myHead.hContent.setText(style);
		} else {
			myHead.hContent.setText(newContent);
		}
		myHead.hCreateTime.setText(question.createtime);
		myHead.hCityName.setText(question.cityCode);
		myHead.hReplyCount.setText(question.count + "");
		myHead.hChanBtn.setText(question.praise + "");
	}


	/**
	 * isRefreshFromTop is captured when the listener is built, which is when the request is sent,
	 * so a page-1 request clears answers even if mPage changes before the reply. mPage increments
	 * and the state moves to LOAD_ANSWER even when the payload is rejected.
	 */
	private Response.Listener<JsonHolder<PushQuestionData>> getQuestionDetailSuccessListener() {
		final boolean isRefreshFromTop = (1 == mPage);
		return new Response.Listener<JsonHolder<PushQuestionData>>() {
			@Override
			public void onResponse(JsonHolder<PushQuestionData> response) {
				if (isRefreshFromTop) {
					answers.clear();
                    mSwipeLayout.setRefreshing(false);
                }
				mPage++;
				loadingState = LOAD_ANSWER;
				Log.e(TAG, "----第一次请求返回值----" + response);
				if (response != null && response.data != null
						&& response.data.question != null
						&& response.data.answer != null
						&& !StringUtil.emptyAll(response.data.question.id)) {
					if (isActFromNewMsgList) {
						FaqHelper.doMarkedQuestion(question);
					}
					// The server copy replaces question, but the is_public value from the intent
					// is kept because later requests and the reply type depend on it.
					int isPublic = question.is_public;
					question = response.data.question;
					question.is_public = isPublic;
					Log.e(TAG, "---head count" + mListView.getHeaderViewsCount());
					// The header fill is posted to run on a later pass of the UI loop, not inline.
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							initNewHeadViewData();
						}
					});

					Log.e(TAG, "---head count" + mListView.getHeaderViewsCount());
					mListView.setAdapter(mAdapter);
					//过滤黑名单
					answers.addAll(BlackListHelper.answerFilter(response.data.answer));
					if (response.data.answer.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					if (response != null) {
						String s = StringUtil.emptyAll(response.msg) ? getString(R.string.nad_get_failed)
								: response.msg;
								ToastFactory.toast(NewAnswerDetail.this, s, "failed", false);
					}
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Returns to READY_LOAD_FIRST so the next loadData call retries the question request instead
	 * of paging answers.
	 */
	public Response.ErrorListener getQestionErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e(TAG, "-----------failed------------");
			loadingState = READY_LOAD_FIRST;
			mSwipeLayout.setRefreshing(false);
			mListView.setState(LoadingFooter.State.Idle);
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Like the first-load listener, it clears on page 1 and always advances mPage. A page with
	 * fewer than PAGE_SIZE - 2 answers ends the list: 10 answers stay Idle, 9 reach TheEnd. An
	 * empty or null page also ends it.
	 */
	private Response.Listener<JsonHolder<LinkedList<Answer>>> getAnswerListSuccessListener() {
		final boolean isRefreshFromTop = (1 == mPage);
		return new Response.Listener<JsonHolder<LinkedList<Answer>>>() {
			@Override
			public void onResponse(JsonHolder<LinkedList<Answer>> response) {
				if (isRefreshFromTop) {
						answers.clear();
						mSwipeLayout.setRefreshing(false);
					}
				mPage++;
				if (response != null && response.data != null
						&& response.data.size() != 0) {
					//过滤黑名单
					answers.addAll(BlackListHelper.answerFilter(response.data));
					if (response.data.size() < (PAGE_SIZE - 2)) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	
	/**
	 * Touching the editor shows the keyboard in place of the emotion panel. It also starts a
	 * reverse geocode when no address is known yet and none is running. Returning false lets the
	 * EditText still handle the touch itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.qst_content_et:
			Log.e(TAG, "---------touch editext -----------");
			mIbTextDitorKeyBoard.setVisibility(View.GONE);
			mIbTextDitorEmote.setVisibility(View.VISIBLE);
			showKeyBoard();
			if(StringUtil.empty(curAddress) && !isGeocoding ){
				isGeocoding = true;
				getAddress();
			}
			break;
		}
		return false;
	}
	
	
	/**
	 * The emote button shows the keyboard button and hides the keyboard; it opens the emotion
	 * panel only when the panel was not already shown. The keyboard button reverses this through
	 * showKeyBoard.
	 */
	@Override
	public void btnClick(View v) {
		if (v == pubBtn) {
			doMyAnswer();
		} else if (v == mIbTextDitorEmote) {
			mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
			mIbTextDitorEmote.setVisibility(View.GONE);
			pubContentEt.requestFocus();
			if(mInputView.isShown()){
				hideKeyBoard();
			}else{
				hideKeyBoard();
				mInputView.setVisibility(View.VISIBLE);
			}
		} else if (v == mIbTextDitorKeyBoard) {
			mIbTextDitorKeyBoard.setVisibility(View.GONE);
			mIbTextDitorEmote.setVisibility(View.VISIBLE);
			showKeyBoard();
		}
	}
	
	/**
	 * The panel is hidden before the keyboard opens, so the two never show at once.
	 */
	protected void showKeyBoard(){
		if(mInputView.isShown()){
			mInputView.setVisibility(View.GONE);
		}
		pubContentEt.requestFocus();
		ViewUtils.setKeyboardVisible(pubContentEt, true);
	}
	
	protected void hideKeyBoard(){
		ViewUtils.setKeyboardVisible(pubContentEt, false);
	}

	/**
	 * Logged-out users are sent to the login screen. Otherwise, text that passes contentFilter is
	 * kept in mPubContent and the publish button stays disabled until a response or error arrives.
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
				doPubAnswersRequest = new NewGsonRequest<JsonHolder<String>>(
						1, "http://api.app.example:81/v33/Answer/answer",
						new TypeToken<JsonHolder<String>>() {},
						pubSuccessListener(), new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mProgressDialog.dismiss();
								pubBtn.setClickable(true);
								ToastFactory.toast(NewAnswerDetail.this, R.string.net_busy, "error");
							}
						}, params);
				doPubAnswersRequest.setShouldCache(false);
				AHttp.getRequestQueue().add(doPubAnswersRequest);

			}
		}
	}

	/**
	 * is_public 0 is sent as 1 and any other value is passed through. street is added only when
	 * location_is_open (default true) is set and geocoding has produced an address.
	 */
	private Map<String, String> getPubAnswerParams() {
		Map<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("content", mPubContent);
		params.put("cityCode", mobileUser.cityCode);
		params.put("questionId", question.id + "");
		params.put("answer_type", "0");
		params.put("answerId", "0");
		int answerType = question.is_public == 0 ? 1 : question.is_public;
		params.put("is_public", answerType + "");
		KV kv = BaseApp.mApp.kv;
		if (KV.getBoolean("location_is_open", true)
				&& !StringUtil.empty(curAddress)) {
			params.put("street", curAddress);
		}
		// For a reply, the "@name" plus full-width colon prefix is stripped, so "@Li：thanks" is
		// sent as "thanks", and toId and answerId point at the target. answer_type starts as the
		// target's role, then role 1 or 6 becomes 5, role 2 becomes 3 and role 4 stays 4.
		if (isSayToOther()) {
			Log.e(TAG, "---curAnswer---:" + curAnswer.toString());
			params.put("toId", curAnswer.userId + "");
			String indexLable = "@" + curAnswer.userName+"："; // 需要去掉的前缀
			String newContent = mPubContent.replace(indexLable, "");
			params.put("content", newContent);
			params.put("answer_type", curAnswer.role + "");
			params.put("answerId", curAnswer.id + "");
			if (curAnswer.role == 1 || curAnswer.role == 6) {
				params.put("answer_type", "5");
			} else if (curAnswer.role == 2) {
				params.put("answer_type", "3");
			}else if(curAnswer.role == 4){
				params.put("answer_type", "4");
			}
			mPubContent = newContent;
		}
		Log.d(TAG, " 发布回复参数:" + params.toString());
		return params;
	}

	/**
	 * A post counts as a reply only while the editor text still starts with "@" plus the target's
	 * name; otherwise curAnswer is dropped, so editing the prefix away turns the post into a plain
	 * answer.
	 */
	private boolean isSayToOther() {
		if (curAnswer != null) {
			String curEditText = pubContentEt.getText().toString();
			String indexLable = "@" + curAnswer.userName;
			Log.e(TAG, "----||----" + indexLable);
			if ((curAnswer != null && curAnswer.userName != null)
					&& curEditText.startsWith(indexLable)) {
				Log.e(TAG, "----||----" + indexLable);
				return true;
			} else {
				curAnswer = null;
			}
		}
		return false;
	}

	/**
	 * Null or empty text is rejected with a toast and false.
	 */
	private boolean contentFilter(String content) {
		if (content == null || content.length() == 0) {
			ToastFactory.toast(this, R.string.qdh_content_null, "info", false);
		} else {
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
		return false;
	}

	private void acceptAnswer(String answerId) {
		HashMap<String, String> params = AHttpParams.getInstance();
		mobileUser = MobileUser.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("answerId", answerId);
		NewGsonRequest<?> acceptRequest = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.app.example:81/v33/Answer/Accept",
				new TypeToken<JsonHolder<String>>() {},
				new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						if (response != null
								&& response.state == 200) {
							question.accept = 1;
							Answer.isCaiNa = true;
							mAdapter.notifyDataSetChanged();
							String msg;
							if (!StringUtil.empty(response.msg)) {
								msg = response.msg;
							} else {
								msg = "成功采纳";
							}
							ToastFactory.toast(NewAnswerDetail.this, msg,
									"success");
						} else {
							String s = !StringUtil.empty(response.msg) ? response.msg
									: "采纳失败";
							ToastFactory.toast(NewAnswerDetail.this, s, "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String msg = "采纳失败";
						ToastFactory.toast(NewAnswerDetail.this, msg, "error");
					}
				}, params);
		acceptRequest.setShouldCache(false);
		AHttp.getRequestQueue().add(acceptRequest);
	}

    /**
     * The full menu has three entries: 0 opens a private conversation with the answer's author, 1
     * copies the content, and 2 reports the answer by its id. For the user's own answer only
     * "copy" is shown, and index 0 copies.
     */
    private void itemSelect(boolean isMySelf,final Answer curAnswer) {
        //to private message   ,copy content && report question.
        String[] strMenus;
        if(isMySelf || curAnswer.role == SHOP_ROLE){
            strMenus= new String[] { "复制"};
        }else{
            strMenus= new String[] { "发私信","复制", "举报"};
        }
        final Answer finalCurAnswer = curAnswer;
        Dialog dialog=new AlertDialog.Builder(this)
                .setCancelable(true)
                .setItems(strMenus,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("DIYDialogActivity", "showDialog---------------------you select "+ which);
                        //copy or inform
                        String copyContent = finalCurAnswer.content;
                        switch (which) {
                            case 1:
                                if (!StringUtil.empty(copyContent)) {
                                    MyClipboardManager.copy(copyContent, NewAnswerDetail.this);
                                }
                                break;
                            case 2:
                                int qid;
                                UserUtil.initUser();
                                qid = finalCurAnswer.id;
                                //举报回复
                                HashMap<String, String> params = AHttpParams.getInstance();
                                params.put("userId", mobileUser.id + "");
                                params.put("answerId", qid + "");
                                FaqHelper.reportRubbishMsg(params);
                                break;
                            case 0:
                                if (isMySelf) {
                                    if (!StringUtil.empty(copyContent)) {
                                        MyClipboardManager.copy(copyContent, NewAnswerDetail.this);
                                    }
                                }else{
                                    IM.getInstance().startPrivateConversation(NewAnswerDetail.this, finalCurAnswer.userId);
                                }
                                break;
                        }
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
    }


    /**
     * Item ids 1 and 2 are the ones onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 1, 0, R.string.copy);
        menu.add(0, 2, 0, R.string.inform);
        menu.setHeaderTitle(R.string.dialog_tag);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

	/**
	 * Menus not built on an adapter view return false. Position 0 maps to the question and
	 * positions 1 to answers.size() map to answers.get(position - 1). Reporting is skipped,
	 * returning true, when the question's is_public is not 1.
	 */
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
		String copyContent;
		switch (item.getItemId()) {
		case 1:
			copyContent = null;
			if (question != null && curPosition == 0) {
				copyContent = question.content;
			}
			if (answers != null && curPosition > 0
					&& curPosition <= answers.size()) {
				copyContent = answers.get(curPosition - 1).content;
			}
			if (!StringUtil.empty(copyContent)) {
				MyClipboardManager.copy(copyContent, this);
			}
			break;
		case 2:
			if (question != null && question.is_public != 1) {
				return true;
			}
			if (question != null && curPosition == 0) {
				String qid = question.id;
				HashMap<String, String> params = AHttpParams.getInstance();
				params.put("userId", mobileUser.id + "");
				params.put("questionId", qid);
				FaqHelper.reportRubbishMsg(params);
			}

			if (answers != null && curPosition > 0
					&& curPosition <= answers.size()) {
				int qid = answers.get(curPosition - 1).id;
				HashMap<String, String> params = AHttpParams.getInstance();
				params.put("userId", mobileUser.id + "");
				params.put("answerId", qid + "");
				FaqHelper.reportRubbishMsg(params);
			}
			break;
		}
		return super.onContextItemSelected(item);
	}


	/**
	 * Receives a failure message string, closes the dialog and shows the message, or the
	 * publish-failed text when it is empty.
	 */
	public void onEventMainThread(String msg) {
		mProgressDialog.dismiss();
		ToastFactory.toast(NewAnswerDetail.this, StringUtil.emptyAll(msg) ? getString(R.string.qdh_pub_failed)
				: msg, "error");
	}

	/**
	 * Follows the automatic login started on code 310 in pubSuccessListener by closing the dialog
	 * and resubmitting the current editor text.
	 */
	public void onEventMainThread(UserUpdateEvent event) {
		mProgressDialog.dismiss();
		doMyAnswer();
	}
	
	/**
	 * curAddress stays null until a reverse geocode succeeds; getPubAnswerParams then sends it as
	 * street.
	 */
	private String mPubContent, curAddress;
	private GeocodeSearch geocoderSearch;
	/**
	 * Set by onTouch before a lookup starts, so only one lookup runs at a time.
	 */
	private boolean isGeocoding = false;
	/**
	 * Reverse-geocodes the device position from LocationUtil within a 200 m radius; the result
	 * arrives in onRegeocodeSearched.
	 */
	public void getAddress() {
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this),
				LocationUtil.getLongitude(this));
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	/**
	 * rCode 0 is treated as success. The address is the district, then the first road's name, then
	 * the "nearby" string resource; any exception while building it is only printed.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				try {
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					StringBuilder sb=new StringBuilder();
					sb.append(regeocodeAddress.getDistrict());
					if (regeocodeAddress.getRoads().size() > 0) {
						Iterator<RegeocodeRoad> iterator = result.getRegeocodeAddress().getRoads().iterator();
						while (iterator.hasNext()) {
							RegeocodeRoad road = iterator.next();
							sb.append(road.getName());
							break;
						}
					}
					sb.append(getString(R.string.nearby));
					curAddress =sb.toString();
					isGeocoding = false;
					Log.e(TAG, "---my postion is--" + curAddress);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Back first closes the emotion panel and consumes the key; otherwise it calls
	 * BaseApp.exitActivity(TAG) and lets the base class handle the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mInputView.isShown()) {
				mInputView.setVisibility(View.GONE);
				return true;
			}
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Page size sent with both the first request and answer-page requests, and used by both
	 * end-of-list checks.
	 */
	private static final int PAGE_SIZE = 12;
	private static final int READY_LOAD_FIRST = 1; //第一次加载
	private static final int LOADING_FIRST = 2; //第一次
	private static final int LOAD_ANSWER = 3;//加载回复
	/**
	 * The message code chanFaqMsg sends to mHandler after its request returns.
	 */
	public static final int ZAN_SUCCESS = 101;
}
