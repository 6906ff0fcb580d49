/*
 * Shows a car's traffic-violation records and a points summary for the current user's city, plate
 * and colour. The base activity's hooks build the views and animators first, then set up the list
 * and send the request, then attach the listeners; initData must run after initUi because it uses
 * the list and header views. The response listener stores the summary, parses the unprocessed
 * points into score, appends the records and posts LOAD_OVER to mHandler. The handler refreshes
 * the adapter, derives the header colours and durations from score and starts the animators. When
 * the score animation ends, the toggle button is enabled so the header can switch between
 * unprocessed and processed summaries.
 */
package com.fm1031.app.activity.member.my;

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
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 我的违法记录.
 */
public class MyIllegalInfo extends MyActivity
{
	/**
	 * Also the key under which the activity is registered with the app manager and later removed
	 * on back.
	 */
	public static final String TAG = "MyIllegalInfo";
	public static final int UPDATE = 101;
	/**
	 * Message code that the response listener sends to mHandler once the records are in
	 * illegalList.
	 */
	public static final int LOAD_OVER = 102;
	/**
	 * Points at which the header reaches full red and the divisor for the per-point colour step;
	 * scores up to this value animate at 100 ms per point.
	 */
	public static final int SCORE_STANDARD = 12;
	public static final int DURATION = 1200; // 动画持续时间
	
	private MyIllegalInfoAdapter adapter;
	private boolean isProcessed;
	private List<IllegalDataModel> illegalList;
	public MobileUser user = MobileUser.getInstance();

	public TextView headTimeTv;
	public TextView scoreTv;
	public TextView totalInfoTv;
	public Button switchoverBtn;
	public View headView;
	private View footView;
	private View titleV; // 顶部导航view
	private TextView loadCompletTagTv; // 底层加载完毕标识
	private View loadingTagV; // 加载图标
	/**
	 * RGB parts of the header colour at zero points; redColor gives the parts the step moves
	 * toward per point.
	 */
	private int[] startColor = new int[] { 91, 174, 114 }; // 开始颜色
	private int[] redColor = new int[] { 217, 90, 0 }; // 结束颜色
	/**
	 * Index 0 is the processed-view colour and index 1 the score-derived unprocessed colour; both
	 * are set in LOAD_OVER and also serve as the colour animators' start and end values.
	 */
	private int[] bgColor = new int[] { 0, 0 }; // 背景色
	/**
	 * Per-point colour change, truncated by integer division: (217-91)/12 = 10, (90-174)/12 = -7,
	 * (0-114)/12 = -9.
	 */
	private int[] rgbStep = new int[] { 0, 0, 0 }; // 每次使用的渐变色步长

	private ObjectAnimator titleAnim; // 导航颜色动画
	private ObjectAnimator colorAnim; // 显示view颜色动画
	private ValueAnimator textAnim; // 分数动画
	private PullToRefreshListView mPullRefreshListView;
	private ListView illegalLv;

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
		// Shared by the adapter and the item click listener, so it must exist before initData
		// attaches the adapter.
		illegalList = new LinkedList<IllegalDataModel>();
		// Registered under TAG so that BaseApp.exitActivity(TAG) in onKeyDown can find it.
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
	}

	@Override
	public void initUi()
	{
		super.initUi();
		titleV = findViewById(R.id.nav_container_rl);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.vmil_list_lv);
		// Footer inflated without a parent; its loading view stays visible until LOAD_OVER hides
		// it and shows the status text.
		footView = getLayoutInflater().inflate(R.layout.load_complete_text_v, null);
		loadCompletTagTv = (TextView)footView.findViewById(R.id.lct_over_tv);
		loadingTagV = footView.findViewById(R.id.lct_load_v);

		illegalLv = mPullRefreshListView.getRefreshableView();
		// The title bar and header start in startColor until the data arrives and the animators
		// take over.
		titleV.setBackgroundColor(Color.rgb(startColor[0], startColor[1], startColor[2]));
		navTitleTv.setTextColor(Color.WHITE);
		navLeftBtn.setTextColor(Color.WHITE);
		navRightBtn.setTextColor(Color.WHITE);

		headView = getLayoutInflater().inflate(R.layout.my_illegal_head_v, null);
		headView.setBackgroundColor(Color.rgb(startColor[0], startColor[1], startColor[2]));
		headTimeTv = (TextView)headView.findViewById(R.id.miphv_time_tv);
		switchoverBtn = (Button)headView.findViewById(R.id.switchover_btn);
		// Kept disabled until the score animation ends, because setHeadView reads total, which is
		// only set by a successful response.
		switchoverBtn.setEnabled(false);
		scoreTv = (TextView)headView.findViewById(R.id.score_tv);
		totalInfoTv = (TextView)headView.findViewById(R.id.total_info_tv);

		// Must come after titleV, headView and scoreTv are looked up, because the animators target
		// them.
		initAnimator();
	}

	/**
	 * 初始化动画.
	 */
	private void initAnimator()
	{
		// Both colour animators load the same XML but are separate instances, so each drives its
		// own view; ArgbEvaluator blends packed colours channel by channel rather than as plain
		// integers.
		titleAnim = (ObjectAnimator)AnimatorInflater.loadAnimator(this, R.animator.color_anim);
		titleAnim.setEvaluator(new ArgbEvaluator());
		titleAnim.setTarget(titleV);

		colorAnim = (ObjectAnimator)AnimatorInflater.loadAnimator(this, R.animator.color_anim);
		colorAnim.setEvaluator(new ArgbEvaluator());
		colorAnim.setTarget(headView);

		// 分数数字动画
		textAnim = ValueAnimator.ofInt(0, 12);
		textAnim.setTarget(scoreTv);
		textAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// Each frame shows the current integer, so the number counts up in step with the
				// colour change.
				int value = (Integer)animation.getAnimatedValue();
				scoreTv.setText(value + "");
			}
		});
		textAnim.addListener(new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator animator)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				// Shows the unprocessed summary from total once counting is done and only then
				// allows toggling.
				totalInfoTv.setText("累计" + total.undealtCount + "条未处理违章，罚" + total.undealtmoney + "元，扣"
						+ total.undealtpoint + "分");
				switchoverBtn.setEnabled(true);
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{
			}
		});
	}

	@Override
	public void initData()
	{
		// Reloads the user singleton before reading the plate number for the title.
		UserUtil.initUser();
		user = MobileUser.getInstance();
		navTitleTv.setText(user.carNo);

		rgbStep[0] = (redColor[0] - startColor[0]) / SCORE_STANDARD;
		rgbStep[1] = (redColor[1] - startColor[1]) / SCORE_STANDARD;
		rgbStep[2] = (redColor[2] - startColor[2]) / SCORE_STANDARD;

		adapter = new MyIllegalInfoAdapter();
		// Header and footer are added before setAdapter, which ListView on older platform versions
		// requires.
		illegalLv.addHeaderView(headView);
		illegalLv.addFooterView(footView);
		illegalLv.setAdapter(adapter);
		// Sent only after the adapter exists, so the response can notify it.
		getIllegalInfo();
	}

	@Override
	public void initListener()
	{
		super.initListener();
		illegalLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 去掉头部
				if (position != 0 && position <= illegalList.size())
				{
					int i = position - 1;
					String curItemName = illegalList.get(i).WFDZ;
					String curItemBehavior = illegalList.get(i).WFMS;
					String curItemFine = illegalList.get(i).FKJE_MAX;
					String shareTxt = getString(R.string.mtp_share_text);
					HashMap<String,String> params = AHttpParams.getInstance();
					// The share link carries the list index i and the user id.
					params.put("id",i+"");
					params.put("uid",user.id+"");
					String shareUlr = UrlProduce.getUrl("http://share.carservice.example",params);
					// The string resource receives address, description, fine and link in that
					// order.
					String shareStr = String.format(shareTxt,curItemName,curItemBehavior,curItemFine,shareUlr);
					ShareModel shareInfo = new ShareModel();
					shareInfo.dialogTitle = "分享违章点";
					shareInfo.content = shareStr;
					shareInfo.shareStr = shareInfo.content;
					shareInfo.title = shareStr;
					shareInfo.type = ShareHelper.ShareType.SHARE_URL;
					ShareHelper.begin(MyIllegalInfo.this,shareInfo);
				}
			}
		});

		switchoverBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Flips the view and redraws the header directly with the colours already
				// computed; nothing is animated.
				isProcessed = !isProcessed;
				setHeadView(isProcessed);
			}
		});
	}

	/**
	 * 根据是否处理设置头部View.
	 */
	private void setHeadView(boolean isProcessed)
	{
		// The processed branch uses the resource colour in bgColor[0], and the unprocessed branch
		// uses the score-derived bgColor[1].
		if(isProcessed)
		{
			titleV.setBackgroundColor(bgColor[0]);
			headView.setBackgroundColor(bgColor[0]);
			switchoverBtn.setText("已处理");
			scoreTv.setText(total.dealedpoint);
			totalInfoTv.setText("累计" + total.dealedCount + "条已处理违章，罚" + total.dealedmoney + "元，扣" + total.dealedpoint + "分");
		}
		else
		{
			titleV.setBackgroundColor(bgColor[1]);
			headView.setBackgroundColor(bgColor[1]);
			switchoverBtn.setText("未处理");
			scoreTv.setText(total.undealtpoint);
			totalInfoTv.setText("累计" + total.undealtCount + "条未处理违章，罚" + total.undealtmoney + "元，扣"
					+ total.undealtpoint + "分");
		}
		
	}

	/**
	 * Unprocessed points parsed from the server summary; this value drives the header colour and
	 * all animation durations.
	 */
	private int score; // 扣分
	private int penaltySum; // 罚金

	/**
	 * 获取违章信息请求.
	 */
	private void getIllegalInfo()
	{
		// When offline, no request is sent and the footer keeps showing its loading view.
		if(NetUtil.isConnected(this, null))
		{
			// Reads the city, plate and colour from a freshly reloaded local user; this local
			// variable shadows the field of the same name.
			UserUtil.initUser();
			MobileUser user = MobileUser.getInstance();
			Map<String,String> params = AHttpParams.getInstance();
			params.put("citycode", user.cityCode);
			params.put("carNo",user.carNo);
			params.put("carColor", user.carColor);
			
			Log.d(TAG, " params is :" + params.toString());
			// The TypeToken gives Gson the full generic type, so the reply parses into a
			// MyJsonHolder holding a list of IllegalDataModel.
			getDataResponse = new NewGsonRequest<MyJsonHolder<ArrayList<IllegalDataModel>>>(1,
					"http://api.carservice.example:81/v33/Weizhang/AndroidLists",
					new TypeToken<MyJsonHolder<ArrayList<IllegalDataModel>>>()
					{
					}, responseListener, errorListener,params);

			// Caching is off, so each visit fetches fresh records.
			getDataResponse.setShouldCache(false);
			getDataResponse.setTag(1001);
			
			AHttp.getRequestQueue().add(
					getDataResponse);
		}

		
	}

	/**
	 * 请求失败回调.
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			// Only logs and shows a toast; the refresh indicator, footer and disabled button are
			// left as they are.
			ALog.e(TAG, "---------------error--------------");
			ToastFactory.toast(MyIllegalInfo.this, R.string.net_data_error, "error");
		}
	};

	/**
	 * 数据回调.
	 */
	private Response.Listener<MyJsonHolder<ArrayList<IllegalDataModel>>> responseListener = new Response.Listener<MyJsonHolder<ArrayList<IllegalDataModel>>>()
	{

		@Override
		public void onResponse(MyJsonHolder<ArrayList<IllegalDataModel>> response)
		{
			// Runs for any reply and turns pull-to-refresh off, so the page loads at most once.
			illegalLv.setVisibility(View.VISIBLE);
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(false);
			if (response != null && response.state == 200)
			{
				Log.d(TAG, response.msg + "------------");
				if (response.total != null)
				{
					total = response.total;
					// 更新头部
					score = Integer.parseInt(total.undealtpoint);
				}
				else if (total == null)
				{
					// With no summary in the reply and none kept from before, an empty summary
					// gives the recount below an object to increment.
					total = new IllegalTotal();
				}

				// Items are always added and the header animated. When the server reports zero
				// dealt and undealt counts, both counts are rebuilt from the item types, with "1"
				// meaning unprocessed.
				if (response.data != null)
				{
					// Decided once before the loop so the increments inside it don't stop the
					// recount; for types "1", "0", "1" it gives undealtCount 2 and dealedCount 1.
					boolean recount = total.undealtCount == 0 && total.dealedCount == 0;
					for (int i = 0; i < response.data.size(); i++)
					{
						illegalList.add(response.data.get(i));
						if (recount)
						{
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
					// Posted after all records are appended, so the adapter refresh and the
					// animations see the full list.
					mHandler.sendEmptyMessage(LOAD_OVER);
				}

				// A null data list also falls to the no-records text.
				if (response.data != null && response.data.size() > 0)
				{
					loadCompletTagTv.setText("加载完毕");
				}
				else
				{
					loadCompletTagTv.setText("暂无违章记录");
				}

				// 更新违章日期
				if (!StringUtil.empty(response.msg))
				{
					headTimeTv.setText("违章更新时间：" + response.msg);
				}
				else
				{
					headTimeTv.setText("无");
				}
			}
			else
			{
				// For a null or non-200 reply nothing else is updated, so the header keeps its
				// start colour and the toggle stays disabled.
				mPullRefreshListView.setPullToRefreshEnabled(false);
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};

	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case LOAD_OVER:
				adapter.notifyDataSetChanged();
				loadingTagV.setVisibility(View.GONE);
				loadCompletTagTv.setVisibility(View.VISIBLE);

				// For score 5: bgColor[1] = rgb(91+50, 174-35, 114-45) = (141,139,69) and every
				// duration is 500 ms. For score 0 it is startColor with duration 0. For score 15
				// it is the red resource, colour 1200 ms, text 1200 + 3*1200/12 = 1500 ms, keeping
				// 100 ms per point.
				bgColor[0] = getResources().getColor(R.color.illegal_star_color);
				if (score <= SCORE_STANDARD)
				{
					bgColor[1] = Color.rgb(startColor[0] + rgbStep[0] * score, startColor[1] + rgbStep[1] * score,
							startColor[2] + rgbStep[2] * score);
					titleAnim.setDuration(score * 100);
					colorAnim.setDuration(score * 100);
					textAnim.setDuration(score * 100);
				}
				else
				{
					bgColor[1] = getResources().getColor(R.color.illegal_red_color);
					titleAnim.setDuration(DURATION);
					colorAnim.setDuration(DURATION);
					textAnim.setDuration(DURATION + (score - SCORE_STANDARD) * DURATION / SCORE_STANDARD);
				}

				// The array is passed as the value list, so each colour animator goes from
				// bgColor[0] to bgColor[1].
				titleAnim.setIntValues(bgColor);
				titleAnim.start();
				colorAnim.setIntValues(bgColor);
				colorAnim.start();
				textAnim.setIntValues(0, score);
				textAnim.start();
				break;

			default:
				break;
			}

		};
	};

	// ==================================内部类==================================//

	/**
	 * 违章信息数据模型.
	 */
	public class IllegalDataModel
	{
		@Expose
		public String WFDZ; // 违法地址
		@Expose
		public String WFMS; // 违法描述
		@Expose
		public String FKJE_MAX; // 罚款金额
		@Expose
		public int WFJFS; // 扣分
		/**
		 * Any value other than "1", including null, counts as processed both in the recount and in
		 * the adapter.
		 */
		@Expose
		public String type; // 标识 类别 1标识未处理 0标识已经处理
		@Expose
		public String month; // 显示的日期月
		@Expose
		public String day; // 日期日期
		@Expose
		public String time; // 显示的标题时间

		@Override
		public String toString()
		{
			return "IllegalDataModel [WFDZ=" + WFDZ + ", WFMS=" + WFMS + ", FKJE_MAX=" + FKJE_MAX + ", WFJFS=" + WFJFS
					+ ", type=" + type + ", month=" + month + ", day=" + day + ", time=" + time + "]";
		}

	}

	/**
	 * json数据模型.
	 * 
	 * @param <T>
	 */
	class MyJsonHolder<T> extends JsonHolder<T>
	{
		/**
		 * The summary sits beside data in the same JSON object, which is why the holder is
		 * extended.
		 */
		@Expose
		public IllegalTotal total;
	}

	/**
	 * Null until the first successful reply supplies a summary or the empty fallback is made.
	 */
	private IllegalTotal total;

	/**
	 * 违章信息汇总.
	 */
	public static class IllegalTotal implements Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Counts are ints, while money and points are strings: points are parsed in the response
		 * listener and passed straight to setText elsewhere.
		 */
		@Expose
		public String undealtmoney; // 未处理罚款
		@Expose
		public int undealtCount; // 未处理违法条数
		@Expose
		public String undealtpoint; // 未处理扣分
		@Expose
		public int dealedCount; // 已处理条数
		@Expose
		public String dealedmoney; // 已处理罚款
		@Expose
		public String dealedpoint; // 已处理扣分
	}

	/**
	 * 列表适配器.
	 */
	public class MyIllegalInfoAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * Holder of the row being bound, overwritten on each getView call.
		 */
		private ViewHolder itemHolder;

		@Override
		public int getCount()
		{
			// Counts only records; ListView wraps the adapter with the header and footer, hence
			// the offset in the click listener.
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
		public View getView(int position, View view, ViewGroup parent)
		{

			// New rows store their holder in the view tag, so recycled rows skip the findViewById
			// lookups.
			if (view == null)
			{
				view = LayoutInflater.from(MyIllegalInfo.this).inflate(R.layout.my_illegal_point_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				// 控件初始化
				itemHolder.dateTv = (TextView)view.findViewById(R.id.ipi_day_tv);
				itemHolder.mouthTv = (TextView)view.findViewById(R.id.ipi_month_tv);
				itemHolder.addressTv = (TextView)view.findViewById(R.id.ipi_address_tv);
				itemHolder.allTimeTv = (TextView)view.findViewById(R.id.ipi_time_tv);
				itemHolder.reasonTv = (TextView)view.findViewById(R.id.ipi_reason_tv);
				itemHolder.timeBgIv = (RelativeLayout)view.findViewById(R.id.ipi_icon_tv);
				itemHolder.stateTagTv = (TextView)view.findViewById(R.id.ipi_tag_tv);
			}
			else
			{
				itemHolder = (ViewHolder)view.getTag();
			}

			IllegalDataModel data = illegalList.get(position);
			itemHolder.addressTv.setText("" + data.WFDZ);

			String money = data.FKJE_MAX;
			// Only non-empty amounts are trimmed; a null amount is concatenated as is.
			if(!StringUtil.empty(money))
				money = money.trim();
			itemHolder.reasonTv.setText(data.WFMS + "  ,罚" + money + "元扣" + data.WFJFS + "分");
			itemHolder.allTimeTv.setText("" + data.time);
			itemHolder.dateTv.setText("" + data.day);
			itemHolder.mouthTv.setText(data.month + "月");

			if ("1".equals(data.type)) // 未处理
			{
				itemHolder.timeBgIv.setBackgroundResource(R.drawable.illegal_red_icon);
				itemHolder.stateTagTv.setText("未处理");
			}
			else
			{
				itemHolder.timeBgIv.setBackgroundResource(R.drawable.illegal_green_icon);
				itemHolder.stateTagTv.setText("已处理");
			}
			return view;
		}

	}

	/**
	 * 用于控件复用.
	 */
	static class ViewHolder
	{
		/** 标题日期. */
		TextView dateTv; // 显示日期
		/** 标题月份. */
		TextView mouthTv;
		/** 违章地址. */
		TextView addressTv;
		/** 总时间. */
		TextView allTimeTv;
		/** 违章原因. */
		TextView reasonTv;
		/** 时间背景. */
		RelativeLayout timeBgIv;
		/** 已处理标志. */
		TextView stateTagTv;
	}

	/**
	 * 分享更多
	 */
	public static void showShareMore(Activity context, String title)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + title);
		intent.putExtra(Intent.EXTRA_TEXT, title);
		context.startActivity(Intent.createChooser(intent, "选择分享"));
	}

	@Override
	protected void rightBtnClick(View v)
	{
		super.rightBtnClick(v);
		// The right nav button opens the plate-switching screen with a slide-in transition.
		Intent intent  = new Intent(this, SwitchCarNum.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// On the back key's ACTION_DOWN the activity is removed through its TAG registration, and
		// default key handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				BaseApp.exitActivity(TAG);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
