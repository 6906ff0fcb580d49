/*
 * Shows a car's traffic violations. It posts the plate number and plate colour from the intent's
 * car_data extra, then fills a header and a list from the reply. Reply items are appended to
 * illegalList, which the inner adapter reads row by row. The reply's totals block sets the score,
 * the summary text and a header colour scaled by the unprocessed score. When data arrives, the
 * handler refreshes the list and starts three animators together; once the score count-up ends,
 * the toggle button is enabled and switches the header between processed and unprocessed totals.
 * Tapping a row builds a share text for that violation, and leaving reopens MainActivity if the
 * app manager no longer holds it.
 */
package com.fm1031.app.activity.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.MainActivity;
import com.fm1031.app.activity.member.my.MyIllegalInfo.IllegalDataModel;
import com.fm1031.app.activity.member.my.MyIllegalInfo.IllegalTotal;
import com.fm1031.app.model.IllegalCarData;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.widget.autopage.PullToRefreshListView;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/*
 * 推送违章信息的展示页面
 */
public class MyPushIllegalInfo extends MyActivity
{

	/**
	 * Key under which this screen registers with the app manager and is closed again in exit();
	 * also the log tag.
	 */
	public final static String TAG = "MyPushIllegalInfo";
	public final static int UPDATE = 101;
	/**
	 * The only message kind mHandler acts on.
	 */
	public final static int LOAD_OVER = 102;// 加载完成后通知列表刷新
	@ViewInject(click = "btnClick", id = R.id.nav_left_btn)
	TextView backBtn;

	/**
	 * 动画效果的时间
	 */
	public static final int DURATION = 1200;
	/**
	 * 满分
	 */
	public static final int SCORE_STANDARD = 12;
	/**
	 * 根据满分分割的起始色值
	 */
	private int[] startColor = new int[]
	{ 91, 174, 114 };
	/**
	 * 红色结束色值
	 */
	private int[] redColor = new int[]
	{ 217, 90, 0 };
	/**
	 * 记录显示的背景颜色
	 */
	private int[] bgColor = new int[]
	{ 0, 0 };
	/**
	 * Per-point change of each RGB channel from startColor toward redColor, filled in initData.
	 * Integer division truncates: (217-91)/12 = 10, (90-174)/12 = -7 and (0-114)/12 = -9, so 12
	 * points gives rgb(211, 90, 6) rather than redColor exactly.
	 */
	private int[] rgbStep = new int[]
	{ 0, 0, 0 };

	/**
	 * Counts scoreTv up from 0 to score; its end listener writes the unprocessed summary and
	 * enables switchoverBtn.
	 */
	private ValueAnimator textAnim;
	/**
	 * titleAnim and colorAnim load the same color_anim resource with an ArgbEvaluator, one bound
	 * to the nav bar and one to the header, and both receive bgColor as their values.
	 */
	private ObjectAnimator titleAnim;
	private ObjectAnimator colorAnim;
	@ViewInject(click = "btnClick", id = R.id.nav_container_rl)
	View titleV;
	/** 标题 */
	@ViewInject(click = "btnClick", id = R.id.nav_title_tv)
	TextView titleTv;
	/** 下拉刷新 */
	@ViewInject(id = R.id.vmil_list_lv)
	PullToRefreshListView mPullRefreshListView;
	/** 尾部布局 */
	private View footView;
	/** 显示加载完成 */
	private TextView loadCompletTagTv;
	private ListView illegalLv;
	private MyIllegalInfoAdapter adapter;
	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Totals from the latest reply; null until the first successful response, which is why
	 * switchoverBtn starts disabled.
	 */
	private IllegalTotal total;
	public View headView;
	public TextView headTimeTv;
	public Button switchoverBtn;
	public TextView scoreTv;
	public TextView totalInfoTv;
	/**
	 * Rows behind the adapter; list position = index + 1 because of the header view.
	 */
	private List<IllegalDataModel> illegalList = new LinkedList<IllegalDataModel>();
	/** 控制加载状态的显示 */
	private View loadingTagV;
	public IllegalCarData illegalCarData;
	private boolean isVisibile = true;
	private int penaltySum;
	/**
	 * Unprocessed points parsed from total.undealtpoint; stays 0 if no totals block arrives, which
	 * gives zero-length animations.
	 */
	private int score;
	/**
	 * False until the first toggle, so the header first shows unprocessed totals.
	 */
	private boolean isProcessed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_my_illegal_info_view);
	}

	@Override
	public void doBeforSetUI()
	{
		super.doBeforSetUI();
		// Registration lets exit() close this screen through BaseApp.exitActivity(TAG).
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
	}

	@Override
	public void initUi()
	{
		// The footer holds the loading indicator and the completion text, which LOAD_OVER swaps.
		footView = getLayoutInflater().inflate(
				R.layout.load_complete_text_v, null);
		loadCompletTagTv = (TextView) footView
				.findViewById(R.id.lct_over_tv);
		loadingTagV = footView.findViewById(R.id.lct_load_v);
		illegalLv = mPullRefreshListView.getRefreshableView();// 需要下拉刷新的

		// Both bars start in startColor, the zero-point colour, until the LOAD_OVER animation
		// replaces it.
		titleV.setBackgroundColor(Color.rgb(//
				startColor[0],//
				startColor[1],//
				startColor[2]));//
		titleTv.setTextColor(Color.WHITE);
		headView = getLayoutInflater().inflate(R.layout.my_illegal_head_v,
				null);
		headView.setBackgroundColor(Color.rgb(//
				startColor[0],//
				startColor[1],//
				startColor[2]));//
		headTimeTv = (TextView) headView.findViewById(R.id.miphv_time_tv);
		switchoverBtn = (Button) headView.findViewById(R.id.switchover_btn);
		// Kept disabled until textAnim ends, because setHeadView dereferences total.
		switchoverBtn.setEnabled(false);
		scoreTv = (TextView) headView.findViewById(R.id.score_tv);
		totalInfoTv = (TextView) headView.findViewById(R.id.total_info_tv);

		// Must run after headView and scoreTv exist, since the animators bind to them as targets.
		initAnimator();

	}

	@Override
	public void doGetBundleData()
	{
		super.doGetBundleData();

		// initData reads carNo from this object, so the extra must be present before initData
		// runs.
		illegalCarData = (IllegalCarData) getIntent().getSerializableExtra(
				"car_data");
	}

	private void initAnimator()
	{
		titleAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(
				MyPushIllegalInfo.this, R.animator.color_anim);
		titleAnim.setEvaluator(new ArgbEvaluator());
		titleAnim.setTarget(titleV);
		colorAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(
				MyPushIllegalInfo.this, R.animator.color_anim);
		colorAnim.setEvaluator(new ArgbEvaluator());
		colorAnim.setTarget(headView);
		// Placeholder range; LOAD_OVER resets it to 0..score before starting.
		textAnim = ValueAnimator.ofInt(0, 12);
		textAnim.setTarget(scoreTv);
		textAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{
				Integer animatedValue = (Integer) valueAnimator
						.getAnimatedValue();
				// Appending "" passes a String; setText(int) would treat the number as a resource
				// id.
				scoreTv.setText(animatedValue + "");
			}

		});

		textAnim.addListener(new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator animator)
			{
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				totalInfoTv.setText("累计" + total.undealtCount + "条未处理违章，罚"
						+ total.undealtmoney + "元，扣" + total.undealtpoint
						+ "分");
				switchoverBtn.setEnabled(true);
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{
			}
		});
	}

	@Override
	public void initData()
	{
		super.initData();
		titleTv.setText("" + illegalCarData.carNo);
		titleTv.setCompoundDrawablesWithIntrinsicBounds(0,//
				0,//
				0,//
				0);
		// Compound drawables are cleared and the title is disabled, so it stays a plain label.
		titleTv.setEnabled(false);

		// 注意除的是分割的个数
		rgbStep[0] = (redColor[0] - startColor[0]) / SCORE_STANDARD;
		rgbStep[1] = (redColor[1] - startColor[1]) / SCORE_STANDARD;
		rgbStep[2] = (redColor[2] - startColor[2]) / SCORE_STANDARD;

		adapter = new MyIllegalInfoAdapter();
		// Header and footer are added before setAdapter, which older ListView releases require.
		illegalLv.addHeaderView(headView);
		illegalLv.addFooterView(footView);
		illegalLv.setAdapter(adapter);
		// The only request the screen sends; the reply turns pull-to-refresh off.
		getIllegalInfo();

	}

	@Override
	public void initListener()
	{

		illegalLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// Position 0 is the header, and positions above illegalList.size() fall on
						// the footer; both are ignored.
						if (position == 0)
						{
							return;
						}
						if (position <= illegalList.size())
						{
							int curPos = position - 1;
							String curItemName = illegalList.get(curPos).WFDZ;
							String curItemBehavior = illegalList.get(curPos).WFMS;
							String curItemFine = illegalList.get(curPos).FKJE_MAX;
							String shareTxt = getString(R.string.mtp_share_text);
							// Refreshes the user state so the login check and mobileUser.id are
							// current.
							UserUtil.initUser();
							HashMap<String, String> urlParams = AHttpParams
									.getInstance();
							// The share link carries the row index and the user id, or 0 for
							// guests.
							urlParams.put("id", "" + curPos);
							String shareUrl = "";
							if (UserUtil.isUserLogin())
							{
								urlParams.put("uid", mobileUser.id + "");
							} else
							{
								urlParams.put("uid", "0");
							}
							shareUrl = UrlProduce.getUrl(
									"http://share.traffic-app.example", urlParams);
							// Formats the share string resource with the address, description,
							// maximum fine and link, in that order.
							String shareStr = String.format(shareTxt,
									curItemName,
									curItemBehavior,
									curItemFine,
									shareUrl);

							ShareModel shareInfo = new ShareModel();
							shareInfo.dialogTitle = "分享违章点";
							shareInfo.content = shareStr;
							shareInfo.shareStr = shareInfo.content;
							shareInfo.title = shareStr;
							shareInfo.type = ShareHelper.ShareType.SHARE_URL;
							ShareHelper.begin(MyPushIllegalInfo.this, shareInfo);
						}

					}
				});
		switchoverBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Each click flips the state; the first click shows processed totals on
				// bgColor[0].
				isProcessed = !isProcessed;
				setHeadView(isProcessed);
			}
		});

	}

	/**
	 * The processed view uses bgColor[0], the illegal_star_color resource, and the unprocessed
	 * view uses bgColor[1], derived from score. Both need LOAD_OVER to have filled bgColor and
	 * total to be set.
	 */
	private void setHeadView(boolean isProcessed)
	{
		if (isProcessed)
		{
			titleV.setBackgroundColor(bgColor[0]);
			headView.setBackgroundColor(bgColor[0]);
			switchoverBtn.setText("已处理");
			scoreTv.setText(total.dealedpoint);
			totalInfoTv.setText("累计" + total.dealedCount + "条已处理违章，罚"
					+ total.dealedmoney + "元，扣" + total.dealedpoint
					+ "分");
		} else
		{
			titleV.setBackgroundColor(bgColor[1]);
			headView.setBackgroundColor(bgColor[1]);
			switchoverBtn.setText("未处理");
			scoreTv.setText(total.undealtpoint);
			totalInfoTv.setText("累计" + total.undealtCount + "条未处理违章，罚"
					+ total.undealtmoney + "元，扣" + total.undealtpoint
					+ "分");
		}

	}

	/**
	 * @Description: 获得违章信息 表单：carNo=车牌，carColor=车牌颜色
	 */
	private void getIllegalInfo()
	{
		// Without a connection nothing is sent, and the footer keeps its loading indicator.
		if (NetUtil.isConnected(this, null))
		{
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("carNo", illegalCarData.carNo);
			params.put("carColor", illegalCarData.carColor);
			Log.d(TAG, " params is :" + params.toString());
			getDataResponse = new NewGsonRequest<MyJsonHolder<ArrayList<IllegalDataModel>>>(
					1,
					"http://api.traffic-app.example:81/v33/Weizhang/AndroidLists",
					new TypeToken<MyJsonHolder<ArrayList<IllegalDataModel>>>()
					{
					}, responseListener, errorListener, params);
			// Caching is off, so each open fetches fresh data; tag 1001 lets the queue cancel this
			// request by tag.
			getDataResponse.setShouldCache(false);
			getDataResponse.setTag(1001);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	/**
	 * 网络连接出错回调
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			// Errors only produce a toast; the list and footer stay as they were.
			ALog.e(TAG, "---------------error--------------");
			ToastFactory.toast(MyPushIllegalInfo.this,
					R.string.net_data_error,
					"error");
		}
	};

	/**
	 * 请求成功回调
	 */
	private Response.Listener<MyJsonHolder<ArrayList<IllegalDataModel>>> responseListener = new Response.Listener<MyJsonHolder<ArrayList<IllegalDataModel>>>()
	{
		@Override
		public void onResponse(
				MyJsonHolder<ArrayList<IllegalDataModel>> response)
		{
			// Pull-to-refresh is closed and disabled on every reply, so the page loads only once.
			illegalLv.setVisibility(View.VISIBLE);
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(false);
			// A null reply or a non-200 state stops here and leaves totals and list untouched.
			if (response == null
					|| response.state != 200)
			{
				mPullRefreshListView.setPullToRefreshEnabled(false);
				mPullRefreshListView.onRefreshComplete();
				return;
			}
			Log.d(TAG, response.msg + "------------");
			if (response.total != null)
			{
				total = response.total;
				// score sets both how many colour steps are applied and how long the animations
				// run.
				score = Integer.parseInt(total.undealtpoint);
			}
			else if (total == null)
			{
				// Keeps an earlier total; otherwise an empty one is created so the tally below can
				// increment its counts.
				total = new IllegalTotal();
			}
			if (response.data != null)
			{
				// The counts are tallied from the list only when the server reported both as zero.
				// Every element is added to illegalList, and every element is counted when tallying.
				// The adapter refresh and animations are triggered whenever data is present.
				boolean tallyCounts = total.undealtCount == 0 && total.dealedCount == 0;
				for (int i = 0; i < response.data.size(); i++)
				{
					illegalList.add(response.data.get(i));
					if (tallyCounts)
					{
						// Type "1" is unprocessed, matching the red icon in the adapter.
						if ("1".equals(response.data.get(i).type))
						{
							total.undealtCount++;
						}
						else
						{
							total.dealedCount++;
						}
					}
				}
				// The list refresh and the animations run later, as a separate handler message.
				mHandler.sendEmptyMessage(LOAD_OVER);
			}

			// An empty or missing list shows "暂无违章记录" in the footer instead of "加载完毕".
			if (response.data != null && response.data.size() > 0)
			{
				loadCompletTagTv.setText("加载完毕");
			} else
			{
				loadCompletTagTv.setText("暂无违章记录");
			}
			// The reply's msg serves as the update time shown in the header.
			if (!StringUtil.empty(response.msg))
			{
				headTimeTv.setText("违章更新时间：" + response.msg);
			} else
			{
				headTimeTv.setText("无");
			}

		}
	};

	/**
	 * 刷新ui
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case LOAD_OVER:
				adapter.notifyDataSetChanged();
				loadingTagV.setVisibility(View.GONE);
				loadCompletTagTv.setVisibility(View.VISIBLE);
				// bgColor[0] is both the animation start colour and the processed-state
				// background.
				bgColor[0] = getResources().getColor(R.color.illegal_star_color);
				// Worked example: score 5 gives rgb(91+50, 174-35, 114-45) = rgb(141, 139, 69) and
				// 5 × 100 = 500 ms. Score 0 gives startColor and 0 ms.
				if (score <= SCORE_STANDARD)
				{
					bgColor[1] = Color.rgb(//
							startColor[0] + rgbStep[0] * score,//
							startColor[1] + rgbStep[1] * score,//
							startColor[2] + rgbStep[2] * score);
					titleAnim.setDuration(score * (DURATION / SCORE_STANDARD));
					colorAnim.setDuration(score * (DURATION / SCORE_STANDARD));
					textAnim.setDuration(score * (DURATION / SCORE_STANDARD));

				} else
				{
					// Above 12 the colour is capped at the red resource and the colour animations
					// take 1200 ms, but the count-up keeps 100 ms per point: score 18 gives
					// 6×1200/12 + 1200 = 1800 ms.
					bgColor[1] = getResources().getColor(
							R.color.illegal_red_color);
					titleAnim.setDuration(DURATION);
					colorAnim.setDuration(DURATION);
					textAnim.setDuration(//
							((score - SCORE_STANDARD) * DURATION)//
									/ SCORE_STANDARD//
									+ DURATION);
				}

				// With the two-element bgColor, the bars animate from bgColor[0] to bgColor[1].
				titleAnim.setIntValues(bgColor);
				titleAnim.start();
				colorAnim.setIntValues(bgColor);
				colorAnim.start();
				textAnim.setIntValues(0, score);
				textAnim.start();
				break;
			}
		}
	};

	/**
	 * 分享信息
	 * 
	 * @param context
	 */
	public static void showShareMore(Activity context, String title)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享："
				+ title);
		intent.putExtra(
				Intent.EXTRA_TEXT,
				title);
		context.startActivity(Intent.createChooser(intent, "选择分享"));
	}

	@Override
	public void btnClick(View v)
	{
		// backBtn点击事件
		if (v == backBtn)
		{
			exit();
		}
	}

	private void exit()
	{
		// If MainActivity is not registered, it is started before this screen closes through
		// BaseApp.exitActivity(TAG).
		if (!BaseApp.mApp.getAppManager().containsName(MainActivity.TAG))
		{
			Intent it = new Intent(MyPushIllegalInfo.this, MainActivity.class);
			startActivity(it);
		}
		BaseApp.exitActivity(TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// exit() runs on back key-down, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads illegalList directly; the counts exclude header and footer, whose offset the ListView
	 * applies itself.
	 */
	public class MyIllegalInfoAdapter extends BaseAdapter
	{
		private ViewHolder itemHolder;
		private LayoutInflater mInflater;

		public MyIllegalInfoAdapter()
		{
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return illegalList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return illegalList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Views are inflated once per recycled row and their children cached in a ViewHolder
			// kept as the row's tag.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(MyPushIllegalInfo.this)
						.inflate(R.layout.my_illegal_point_item_v, null);
				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);

				itemHolder.dateTv = (TextView) convertView
						.findViewById(R.id.ipi_day_tv);
				itemHolder.mouthTv = (TextView) convertView
						.findViewById(R.id.ipi_month_tv);
				itemHolder.addressTv = (TextView) convertView
						.findViewById(R.id.ipi_address_tv);
				itemHolder.allTimeTv = (TextView) convertView
						.findViewById(R.id.ipi_time_tv);
				itemHolder.reasonTv = (TextView) convertView
						.findViewById(R.id.ipi_reason_tv);
				itemHolder.timeBgIv = (RelativeLayout) convertView
						.findViewById(R.id.ipi_icon_tv);
				itemHolder.stateTagTv = (TextView) convertView
						.findViewById(R.id.ipi_tag_tv);

			} else
			{
				itemHolder = (ViewHolder) convertView.getTag();
			}

			// 设置内容
			IllegalDataModel data = illegalList.get(position);
			itemHolder.addressTv.setText("" + data.WFDZ);
			// 显示金钱
			String money = data.FKJE_MAX;
			// Trims only when StringUtil.empty reports the fine as non-empty.
			if (!StringUtil.empty(money))
			{
				money = money.trim();
			}
			itemHolder.reasonTv.setText(data.WFMS + "  ,罚" + money + "元"
					+ "扣" + data.WFJFS + "分");
			itemHolder.allTimeTv.setText("" + data.time);
			itemHolder.dateTv.setText("" + data.day);
			itemHolder.mouthTv.setText(data.month + "月");
			// Type "1" shows the red icon and "未处理"; any other value shows green and "已处理".
			if ("1".equals(data.type))
			{
				itemHolder.timeBgIv
						.setBackgroundResource(R.drawable.illegal_red_icon);
				itemHolder.stateTagTv.setText("未处理");
			} else
			{
				itemHolder.timeBgIv
						.setBackgroundResource(R.drawable.illegal_green_icon);
				itemHolder.stateTagTv.setText("已处理");

			}
			return convertView;
		}
	}

	static class ViewHolder
	{
		TextView addressTv;
		TextView allTimeTv;
		TextView reasonTv;
		TextView dateTv;
		TextView mouthTv;
		RelativeLayout timeBgIv;
		TextView stateTagTv;
	}

	/**
	 * Adds the totals block to JsonHolder; responseListener reads state, msg and data from the
	 * base type and total from here.
	 */
	class MyJsonHolder<T> extends JsonHolder<T>
	{
		@Expose
		public IllegalTotal total;
	}
}
