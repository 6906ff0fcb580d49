/*
 * Searches circles by name as the user types and shows the matches in a paged, pull-to-refresh
 * list; while the search box is empty it instead shows a two-tab pager of anchor and top circles.
 * Each text change restarts paging at page 1 and cancels any search still in flight. The response
 * listener fills the shared sMsgsList, advances mPage and sets the list footer state, and
 * SMsgLvAdapter draws rows from that same list. Tapping a row opens the circle detail screen with
 * the circle's id.
 */
package com.fm1031.app.activity.faq.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;
import com.telbefen.app.view.vi.TitleProvider;
import com.telbefen.app.view.vi.UnderlinePageIndicator;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ListViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CircleSearchActivity extends FragmentActivity  implements SwipeRefreshLayout.OnRefreshListener{
	/**
	 * TAG
	 */
	public static final String TAG = CircleSearchActivity.class.getSimpleName();
	/**
	 * 默认列表大小
	 */
	public static final int PAGE_SIZE = 12;
	private TextView navLeftBtn;
	private TextView navTitleTv;
	private TextView navRightBtn;
	private EditText searchEt;	//搜索框
	private View recommendV;	///精彩推荐布局
	private TextView anchorTv;	//主播圈子tv
	private TextView topTv;		//热门圈子tv
	private ViewPager mPager;	//圈子ViewPager
	private UnderlinePageIndicator mIndicator;
	private MyPrizesAdapter pageAdapter;
	/**
	 * 列表视图
	 */
	protected SwipeRefreshLayout mSwipeLayout;
	protected PageListView mListView;
	protected BaseAdapter mAdapter;
	/**
	 * 分页信息
	 */
	protected int mPage = 1;
	/**
	 * 自定加载更多数量
	 */
	protected int PRE_AUOT_LOAD_NUM = 0;
	/**
	 * 图片加载器
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions option = ImageDisplayOptionFactory
			.getInstance(1);
	/**
	 * Shared result list: the response listener fills and clears it, the row adapter reads it, and
	 * the item click handler looks up ids in it.
	 */
	private ArrayList <CircleInfoModel> sMsgsList=new ArrayList <CircleInfoModel>();
	private static final String[] TITLES = new String[] { "主播圈子","热门圈子"};
	private static final int ANCHOR_INDEX=0;
	private static final int TOP_INDEX=1;
	/**
	 * Holds the latest search so a newer search can cancel it before sending its own.
	 */
	private NewGsonRequest<?> searchReauest;
	/**
	 * 网络请求相应监听器
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.i(TAG, "------errorListener-------");
			mSwipeLayout.setRefreshing(false);
			mListView.setState(LoadingFooter.State.TheEnd);
			mAdapter.notifyDataSetChanged();
		}
	};
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Views are looked up before the pager, listeners and list are wired, and the pager
		// adapter is built in initBase before initViewPage attaches it.
		super.onCreate( savedInstanceState );
		setContentView(R.layout.search_faq_circle_v);
		
		initBase();
		initUi();
		initViewPage();
		initData();
		initListener();
		initListView();
	}

	private void initBase() {
		BaseApp.mApp.getAppManager().putActivity( TAG, this );
		pageAdapter = new MyPrizesAdapter(getSupportFragmentManager());
	}
	
	public void initUi(){
		navLeftBtn=(TextView) findViewById(R.id.nav_left_btn);
		navTitleTv=(TextView) findViewById(R.id.nav_title_tv);
		navRightBtn=(TextView) findViewById(R.id.nav_right_btn);
		navRightBtn.setVisibility(View.GONE);
		searchEt=(EditText) findViewById(R.id.search_et);
		recommendV=findViewById(R.id.recommend_v);
		anchorTv=(TextView) findViewById(R.id.indicator_anchor_tv);
		topTv=(TextView) findViewById(R.id.indicator_top_tv);
		mPager=(ViewPager) findViewById(R.id.pager);
		mSwipeLayout=(SwipeRefreshLayout) findViewById(R.id.telbefen_srl);
		mListView=(PageListView) findViewById(R.id.telbefen_lv);
		navRightBtn.setVisibility(View.GONE);
		navTitleTv.setText("搜索圈子");
		mIndicator=(UnderlinePageIndicator) findViewById(R.id.mindicator);
	}
	
	/**
	 * 初始化ViewPage
	 */
	private void initViewPage(){
		mPager.setAdapter(pageAdapter);
		mIndicator.setViewPager(mPager);
		// Highlights the label of the selected tab and dims the other one; only the two known
		// indices are handled.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected( int position ) {
				if(position==ANCHOR_INDEX){
					anchorTv.setTextColor(getResources().getColor(R.color.v3_font_light));
					topTv.setTextColor(getResources().getColor(R.color.v3_font_l_content));
				}else if(position==TOP_INDEX){
					topTv.setTextColor(getResources().getColor(R.color.v3_font_light));
					anchorTv.setTextColor(getResources().getColor(R.color.v3_font_l_content));
				}
			}
			
			@Override
			public void onPageScrolled( int position, float positionOffset,
					int positionOffsetPixels ) {
			}
			
			@Override
			public void onPageScrollStateChanged( int state ) {
			}
		});
		
		mPager.setCurrentItem(0);
		// With two pages, a limit of one keeps both fragments alive while switching tabs.
		mPager.setOffscreenPageLimit(1);
	}
	
	public void initListener(){
		searchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtil.empty(s.toString())){
					recommendV.setVisibility(View.VISIBLE);
					mSwipeLayout.setVisibility(View.GONE);
				}else{
					mSwipeLayout.setVisibility(View.VISIBLE);
					recommendV.setVisibility(View.GONE);
					loadFirst();
				}
			}
		});
		
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				BaseApp.exitActivity(TAG);
			}
		});
		
		View.OnClickListener mListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v==anchorTv){
					mIndicator.setCurrentItem(ANCHOR_INDEX);
				}else if(v==topTv){
					mIndicator.setCurrentItem(TOP_INDEX);
				}
			}
		};
		anchorTv.setOnClickListener(mListener);
		topTv.setOnClickListener(mListener);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has a header view, so adapter positions are shifted by the header
				// count; tapping the header gives -1 and is ignored, as is any index past the
				// loaded results.
				int i=position - mListView.getHeaderViewsCount();
				Log.i(TAG,
						"----positon-----"+i);
				if (i >= 0
						&& sMsgsList.size() > i) {
					Intent intent = new Intent(CircleSearchActivity.this,
							CircleDetailDataActivity.class);
					intent.putExtra("circleId", ""+sMsgsList.get(i).getId());
					startActivity(intent);
				}
			}
		});
	}
	
	private void initData(){
		
	}
	
	/**
	 * 初始化列表视图
	 */
	public void initListView() {
		// The adapter and preload count come from overridable hooks and must be set before they
		// are handed to the list below.
		setCurAdapter();
		setPreLoadNum();
		mListView.addHeaderView(initCurHeadView());
		mListView.setAdapter(mAdapter);
		mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
			@Override
			public void onLoadNext() {
				loadNext();
			}
		});
		mListView.setPreNum(PRE_AUOT_LOAD_NUM);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.telbefen_pcolor_one,
				R.color.telbefen_pcolor_two, R.color.telbefen_pcolor_three,
				R.color.telbefen_pcolor_foure);

	}

	/**
	 * 子类复写设置列表数量
	 */
	protected void setPreLoadNum() {

	}

	/**
	 * 子类复写设置列表头布局
	 * 
	 * @return
	 */
	protected View initCurHeadView() {
		// Empty placeholder header; subclasses may return a real one, and the click handler
		// already offsets positions by the header count.
		View header = new View(this);
		return header;
	}

	@Override
	public void onRefresh() {
		loadFirst();
	}

	/**
	 * 滚动到下一页
	 */
	protected void loadNext() {
		// mPage already points at the page after the last one received, so this requests the
		// following page.
		loadData(mPage);
	}

	/**
	 * 重新加载第一页
	 */
	protected void loadFirst() {
		mPage = 1;
		loadData(mPage);
	}

	/**
	 * 加载第一页同时滚动到顶部
	 */
	public void loadFirstAndScrollToTop() {
		ListViewUtils.smoothScrollListViewToTop(mListView);
		loadFirst();
	}

	/**
	 * 设置适配器
	 */
	protected void setCurAdapter() {
		mAdapter = new SMsgLvAdapter();
	}

	/**
	 * 加载数据
	 * 
	 * @param next
	 */
	protected void loadData( int next ) {
		// The pull-to-refresh spinner is shown only for a first-page load; later pages rely on the
		// list footer instead.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		String postUrl = "http://api.circleapp.example:81/v33/Circle/Search/";
		params.put("name",searchEt.getText().toString());
		Log.d( TAG, " 搜索圈子列表参数:" + params.toString() );
		// The page sent is taken from mPage, which loadFirst and the last response keep current.
		params.put( "pagesize", ""+PAGE_SIZE );
		params.put( "page", ""+ mPage );
		if (null != searchReauest) {
			searchReauest.cancel();
		}
		// The response listener is built here, at send time, so it captures the page this request
		// is for.
		searchReauest =new NewGsonRequest<>( 1,
				postUrl, new TypeToken<JsonHolder<ArrayList <CircleInfoModel>>>() {},
				responseListener(), this.errorListener, params );
		
		searchReauest.setShouldCache( false );
		searchReauest.setTag( 1001 );
		AHttp.getRequestQueue().add( searchReauest );
	}

	/**
	 * 得到响应处理器
	 * 
	 * @return
	 */
	private Response.Listener<JsonHolder<ArrayList <CircleInfoModel>>> responseListener() {
		// Captured when the request is built: a first-page request clears the old results on
		// arrival, while a later page is appended.
		final boolean isRefreshFromTop = 1 == mPage;
		final int requestPage = mPage;
		return new Response.Listener<JsonHolder<ArrayList <CircleInfoModel>>>() {
			@Override
			public void onResponse( JsonHolder<ArrayList <CircleInfoModel>> response ) {
				Log.i(TAG,
						"----------response----------:" + response);
				if (isRefreshFromTop) {
					sMsgsList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// Example: page 1 returns 12 items, so mPage becomes 2 and the footer goes Idle;
				// page 2 then returns 5 items, fewer than PAGE_SIZE, so the footer goes TheEnd and
				// no further page is requested.
				mPage = requestPage + 1;
				// A null holder, null data or an empty page all end paging without adding rows.
				if (null == response || null == response.data
						|| 0 == response.data.size()) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					sMsgsList.addAll(response.data);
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

	/**
	 * Two-tab pager adapter over TITLES; the overrides after getCount only delegate to the base
	 * class.
	 */
	class MyPrizesAdapter extends FragmentPagerAdapter implements
			TitleProvider {

		private int mCount = TITLES.length;

		public MyPrizesAdapter( FragmentManager fm ) {
			super(fm);
		}

		@Override
		public String getTitle( int position ) {
			// Wraps the position, so for example position 3 maps to index 1.
			return TITLES[position % TITLES.length];
		}

		@Override
		public CharSequence getPageTitle( int position ) {
			return TITLES[position];
		}

		@Override
		public Fragment getItem( int position ) {
			// Returns a new fragment for the two known tab indices and null for any other
			// position.
			Fragment fragment = null;
			switch (position) {
			case ANCHOR_INDEX:
				fragment = new EmceeCircleFragment();
				break;
			case TOP_INDEX:
				fragment = new TopCircleFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		public void setCount( int count ) {
			// Only counts from 1 to 10 are accepted; anything else is ignored with no refresh.
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}

		public void destroyItem( ViewGroup container, int position,
				Object object ) {
			super.destroyItem(container, position, object);
		}

		public void finishUpdate( ViewGroup container ) {
			super.finishUpdate(container);
		}

		public Object instantiateItem( ViewGroup container, int position ) {
			return super.instantiateItem(container, position);
		}

		public void restoreState( Parcelable state, ClassLoader loader ) {
			super.restoreState(state, loader);
		}

		public Parcelable saveState() {
			return super.saveState();
		}

		public void startUpdate( ViewGroup container ) {
			super.startUpdate(container);
		}

	}
	
	/**
	 * Row adapter over sMsgsList, using a view holder stored in each row's tag so recycled rows
	 * skip the lookups.
	 */
	public class SMsgLvAdapter extends BaseAdapter {
		private class ViewHolder {
			TextView textOneTv;
			EmotionTextView textTwoTv;
			TextView textThreeTv;
			ImageView iconIv;
			TextView tagTv;
		};

		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		private int usualColor;

		public SMsgLvAdapter() {
			usualColor = getResources().getColor(R.color.v3_font_w_content);
		}

		@Override
		public int getCount() {
			return sMsgsList.size();
		}

		@Override
		public Object getItem( int position ) {
			return sMsgsList.get(position);
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			View view = convertView;
			ViewHolder itemHolder;
			// A fresh row is inflated and its child views are cached in the holder; a recycled row
			// reuses the holder from its tag.
			if (null == view) {
				view = getLayoutInflater().inflate(R.layout.msg_circle_item_v,
						null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);

				itemHolder.textOneTv = (TextView) view
						.findViewById(R.id.mli_text_one_tv);
				itemHolder.textTwoTv = (EmotionTextView) view
						.findViewById(R.id.mli_text_two_tv);
				itemHolder.textThreeTv = (TextView) view
						.findViewById(R.id.mli_text_three_tv);
				itemHolder.textThreeTv.setVisibility(View.VISIBLE);
				itemHolder.tagTv=(TextView) view.findViewById(R.id.mli_tag_tv);
				itemHolder.iconIv = (ImageView) view
						.findViewById(R.id.mli_thum_cv);

			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			CircleInfoModel data = sMsgsList
					.get(position);
			// Because rows are recycled, each branch below sets both the shown and the hidden
			// state so a reused row never keeps the previous circle's badge or image.
			if (null != data) {
				itemHolder.textOneTv.setText(""+data.getName());
				itemHolder.textTwoTv.setText("已生成"+data.getCount()+"条内容");
				itemHolder.textThreeTv.setText(data.getNumber()+"人");
				// The count badge appears only when the tag number is positive.
				if(0<data.getTagNum()){
					itemHolder.tagTv.setVisibility(View.VISIBLE);
					itemHolder.tagTv.setText(""+data.getTagNum());
				}else{
					itemHolder.tagTv.setVisibility(View.GONE);
				}
				if(0<data.getTagNum()){
					// Badge is 15dp tall and at least 15dp wide, and grows with its text via
					// wrap-content width and 5px side padding.
					itemHolder.tagTv.getLayoutParams().width=ViewGroup.LayoutParams.WRAP_CONTENT;
					itemHolder.tagTv.getLayoutParams().height=ScreenUtil.dip2px(
							CircleSearchActivity.this, 15f);
					itemHolder.tagTv.setMinWidth(ScreenUtil.dip2px(
							CircleSearchActivity.this, 15f));
					itemHolder.tagTv.setPadding(5, 0, 5, 0);
					itemHolder.tagTv.setVisibility(View.VISIBLE);
					itemHolder.tagTv.setText(""+data.getTagNum());
				}else{
					itemHolder.tagTv.setVisibility( View.GONE );
				}
				itemHolder.textOneTv.setTextColor(usualColor);
				// A non-empty picture id is turned into an image URL and loaded asynchronously; an
				// empty one falls back to the default person drawable.
				if (!StringUtil.empty(data.getPic())) {
					String tmpImgUrl="http://media.circleapp.example/get.php?id="+data.getPic();
					imageLoader.displayImage(tmpImgUrl, itemHolder.iconIv,
							option, animateFirstListener);
				}else{
					itemHolder.iconIv.setImageResource(R.drawable.default_person);
				}
			}
			return view;
		}
		
	}
}
