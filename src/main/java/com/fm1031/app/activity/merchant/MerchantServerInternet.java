/*
 * Shows a discover screen with two parts: a header grid of discover actions and a paged list of
 * recommended items below it. The grid's actions come from the DiscoverHelper singleton, and
 * initHeadData appends an extra "更多" entry to them. initData hands mHandler to that helper, so a
 * LOAD_DATA_OVER message rebuilds the grid. loadData requests one page of recommendations, and
 * responseListenerSug appends the results, advances mPage and sets the list footer state. List
 * clicks open a detail screen chosen by the item's type; grid clicks clear any "new" badge, save
 * it, and then run the action.
 */
package com.fm1031.app.activity.merchant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.MainActivity;
import com.fm1031.app.activity.discover.activity.RadioActivityDetail;
import com.fm1031.app.activity.discover.activity.SuggestGoodAdapter;
import com.fm1031.app.activity.discover.shake.ShakeCheats;
import com.fm1031.app.activity.dynamic.DiscoverActionHelper;
import com.fm1031.app.activity.pay.MipcaActivityCapture;
import com.fm1031.app.activity.web.RecommendDetailWeb;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.SuggestGoodModel;
import com.fm1031.app.util.DiscoverHelper;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.widget.BadgeView;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商家-服务VC
 * 
 * */
public class MerchantServerInternet extends AListActivity implements
		View.OnClickListener {

	public static final String TAG = MerchantServerInternet.class
			.getSimpleName();
	/**
	 * Message code that DiscoverHelper can post to mHandler once its data is ready; the handler
	 * answers it by rebuilding and redrawing the header grid.
	 */
	public static final int LOAD_DATA_OVER = 102;
	private GridView gridView;
	private View headView;
	/**
	 * Shared with the SuggestGoodAdapter: responseListenerSug fills it page by page, and list
	 * clicks index it with position - 1.
	 */
	private ArrayList<SuggestGoodModel> suggestInfos = new ArrayList<SuggestGoodModel>();
	private DiscoverItemAdapter mAdapterds; // 发现适配器
	/**
	 * Reassigned from DiscoverHelper on each initHeadData call; the grid click handler rewrites
	 * its contents from actions before calling DiscoverHelper.saveData.
	 */
	private List<DiscoverModel> discoverData; // 发现数据源

	/**
	 * Grid data: the discover entries followed by one appended "更多" entry, which the adapter
	 * expects at index 7.
	 */
	private List<DiscoverModel> actions = new ArrayList<DiscoverModel>();
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1); // 加载图片监听
	private ImageLoader imageLoader = ImageLoader.getInstance(); // 加载图片
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
			.getInstance(1); // 显示图片参数

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_OVER:
				// Reloads actions from the helper before notifying, so the grid redraws the new
				// entries rather than the old list.
				initHeadData();
				mAdapterds.notifyDataSetChanged();
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initUi() {
		super.initUi();
	}

	@Override
	public void configListView() {
		// Adds 50dp of bottom padding, converted to pixels for the screen density, so the last
		// rows can scroll up above that strip.
		mListView.setPadding(0, 0, 0,
				ScreenUtil.dip2px(MerchantServerInternet.this, 50.0F));
	}

	@Override
	protected void setCurAdapter() {
		// The adapter is built over suggestInfos, so appending to that list and calling
		// notifyDataSetChanged is how new pages appear.
		mAdapter = new SuggestGoodAdapter(MerchantServerInternet.this,
				suggestInfos);
	}
	@Override
	public void initData() {
		super.initData();
		navRightBtn.setText(R.string.ic_qcode);
		navTitleTv.setText("发现");
		navLeftBtn.setVisibility(View.GONE);
		// initHeadData also runs in initCurHeadView; each call clears actions before refilling, so
		// repeated calls do not duplicate entries.
		initHeadData();
		// Registers this screen's handler so DiscoverHelper can post LOAD_DATA_OVER when its data
		// changes.
		DiscoverHelper.getInstace().mHandler = mHandler;

	}
	
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		Intent it = new Intent(MerchantServerInternet.this,
				MipcaActivityCapture.class);
		startActivity(it);
	}

	@Override
	protected View initCurHeadView() {
		headView = getLayoutInflater().inflate(
				R.layout.tab_service_nojn_head_v_internet, null);
		gridView = (GridView) headView.findViewById(R.id.gridview);
		initHeadData();
		// The adapter wraps the actions list itself, so refilling actions and calling
		// notifyDataSetChanged updates the grid.
		mAdapterds = new DiscoverItemAdapter(this,
				R.layout.discover_item_v, actions);
		gridView.setAdapter(mAdapterds);

		return headView;
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item index is position - 1, so position 3 maps to suggestInfos[2]; positions
				// that map outside suggestInfos are ignored.
				if (position - 1 < 0 || position - 1 >= suggestInfos.size()) {
					return;
				}
				SuggestGoodModel sgm = suggestInfos.get(position - 1);
				int orderId = sgm.id;
				String orderType = sgm.type;

				Intent intent = new Intent();

				// The type string is parsed to an int that picks the target screen. Type 1 opens
				// product details, 2 a radio activity, 3 ShakeCheats, 4 merchant details and 5 a
				// web page with share data; any other value returns without starting anything.
				if (1 == StringUtil.toInt(orderType)) {
					intent.putExtra("suggestId", "" + orderId);
					intent.setClass(MerchantServerInternet.this,
							ProductDetailsActivity.class);

				} else if (2 == StringUtil.toInt(orderType)) {
					// Types 2 and 3 pass id as an int, while types 1 and 4 pass string extras, so
					// each receiving screen must read the matching type.
					intent.putExtra("id", orderId);
					intent.setClass(MerchantServerInternet.this,
							RadioActivityDetail.class);

				} else if (3 == StringUtil.toInt(orderType)) {
					intent.putExtra("id", orderId);
					intent.setClass(MerchantServerInternet.this,
							ShakeCheats.class);

				} else if (4 == StringUtil.toInt(orderType)) {
					intent.putExtra("businessId", ""+orderId);
					intent.setClass(MerchantServerInternet.this,
							MerchantDetailsActivity.class);

				} else if (5 == StringUtil.toInt(orderType)) {
					intent.setClass(MerchantServerInternet.this,
							RecommendDetailWeb.class);
					intent.putExtra(
							"cur_url",
							sgm.url);
					if (!StringUtil.empty(sgm.title)) {
						intent.putExtra("title", sgm.title);
					}
					ShareModel shareModel = new ShareModel();
					shareModel.title = sgm.title;
					// The share link is shareUrl with the item id and the current user's id added
					// as parameters by UrlProduce.
					HashMap<String, String> p = AHttpParams.getInstance();
					p.put("id", "" + sgm.id);
					p.put("uid", "" + MobileUser.getInstance().id);
					shareModel.url = UrlProduce.getUrl(
							sgm.shareUrl, p);
					// If shareUrl contains the host named here, the raw shareUrl is shared without
					// the added parameters.
					if(sgm.shareUrl.contains("www.wemart.cn")){
						shareModel.url = sgm.shareUrl;
					}
					shareModel.content = shareModel.title;
					if (!StringUtil.empty(sgm.pic)) {
						// pic is used as an id appended to the image query URL, and imgUrl stays
						// unset when pic is empty.
						shareModel.imgUrl = "http://media.carservice.example/get.php?id="+
								sgm.pic;
					}
					// The share text is the title followed directly by the link, with no separator
					// between them.
					shareModel.shareStr = (shareModel.content + shareModel.url);
					shareModel.type = ShareHelper.ShareType.SHARE_URL;
					intent.putExtra("shareModel", shareModel);

				} else {
					return;
				}

				startActivity(intent);			

			}
		});

		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only entries with a non-empty newTag clear their badge. The first seven actions,
				// which leave out the appended "更多" at index 7, are written back to discoverData
				// and saved, and then the parent MainActivity refreshes its red hint. The cast
				// requires this screen to be hosted inside MainActivity.
				if (!StringUtil.empty(actions.get(position).newTag)) {
					actions.get(position).isNew = false;
					actions.get(position).newTag = null;
					mAdapterds.notifyDataSetChanged();
					discoverData.clear();
					discoverData.addAll(actions.subList(0, 7));
					DiscoverHelper.getInstace().saveData();
					((MainActivity) getParent()).updateServiceRedHint();
				}

				// Runs on every grid click, including the "更多" entry, whose url is "more".
				DiscoverActionHelper.doDiscoverAction(
						MerchantServerInternet.this, actions.get(position));

			}
		});
	}

	/**
	 * headData
	 * */
	private void initHeadData() {
		discoverData = DiscoverHelper.getInstace().getDiscoverData();
		Log.e(TAG, "---initHeadData----discoverData:"+discoverData);

		// If the helper has no data, the method returns and actions keeps its previous contents.
		if (discoverData == null)
			return;
		actions.clear();
		actions.addAll(discoverData);
		// Builds the synthetic "更多" entry with type 2 and url "more", always placed last.
		DiscoverModel infoModel = new DiscoverModel();
		infoModel.describe = "";
		infoModel.icon = "";
		infoModel.id = "";
		infoModel.name = "更多";
		infoModel.type = 2;
		infoModel.url = "more";
		actions.add(infoModel);
	}

	@Override
	protected void loadData(int next) {

		// Shows the refresh spinner only for page-1 loads that are not already refreshing.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);

		HashMap<String, String> params = AHttpParams.getInstance();
		
		// The page parameter carries the requested page number next.
		params.put("page", "" + next);

		Log.d(TAG, " 参数:" + params.toString());

		NewGsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>> getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>>(
				1, "http://api.carservice.example:81/v33/Index/Recommend", new TypeToken<JsonHolder<ArrayList<SuggestGoodModel>>>() {
				}, responseListenerSug(), errorListener, params);
		getDataResponse.setShouldCache(false);
		// Groups the request under tag 1001 on the shared queue.
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>> responseListenerSug() {
		// Captured when the listener is built, which happens while loadData creates the request,
		// so it reflects mPage at request time. For example, a request made at mPage 1 clears the
		// list on response, and mPage then becomes 2.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>>() {

			@Override
			public void onResponse(JsonHolder<ArrayList<SuggestGoodModel>> response) {
				if (isRefreshFromTop) {
					suggestInfos.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances on every response, including empty ones.
				mPage++;
				Log.i(TAG, String.valueOf(response));
				// A null response or empty data ends the list.
				if (null == response || null == response.data
						|| 0 == response.data.size()) {
					mListView.setState(LoadingFooter.State.TheEnd);
					// Shows the server's msg when it is non-empty, otherwise the default failure
					// text.
					String s = (null == response || StringUtil.emptyAll(response.msg)) ? "获取数据失败" : response.msg;
					ToastFactory.toast(MerchantServerInternet.this,
							s, "failed", false);
				} else {
					suggestInfos.addAll(response.data);
					// A page of fewer than 12 items is treated as the last. Exactly 12 leaves the
					// footer Idle so another page can load; for example, pages of 12 and then 5
					// end the list after the second.
					if (12 > response.data.size()) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		actions.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The back key-down is always consumed and handed to ExitDoubleClick with a 2500 ms
			// window, so the default back behaviour never runs.
			ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
			isHandled = true;
		} else
			isHandled = super.onKeyDown(keyCode, event);

		return isHandled;
	}

	/** 发现模块 适配器 */
	public class DiscoverItemAdapter extends ArrayAdapter<DiscoverModel> {

		/**
		 * Layout resource inflated for each new grid cell.
		 */
		private int resourceId;

		public DiscoverItemAdapter(Context context, int resource,
				List<DiscoverModel> objects) {
			super(context, resource, objects);
			resourceId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolders itemHolder;
			if (view == null) {
				view = getLayoutInflater().inflate(resourceId, null);
				itemHolder = new ViewHolders();

				view.setTag(itemHolder);
				itemHolder.imageCover = (ImageView) view
						.findViewById(R.id.action_cover_iv);
				itemHolder.txtName = (TextView) view
						.findViewById(R.id.action_name_tv);
				itemHolder.mliTagTv = (TextView) view
						.findViewById(R.id.mli_tag_tv);
			} else {
				// Reuses the holder stored in the recycled view's tag, which skips the
				// findViewById lookups.
				itemHolder = (ViewHolders) view.getTag();
			}

			DiscoverModel action = getItem(position);
			// Index 7 is the "更多" slot; every other entry loads its thumbnail, but only when icon
			// is non-empty.
			if (action != null && position != 7) {// 不是最后一个元素，最后一个元素为更多不动态显示
				if (!StringUtil.empty(action.icon)) {
					imageLoader.displayImage(
							ImageHelper.getThumbImageUrl(action.icon),
							itemHolder.imageCover, carLogoOptions,
							animateFirstListener);
				}
				itemHolder.txtName.setText(action.name);
			}
			if (action != null && position == 7) {// 更多手动设置
				itemHolder.imageCover.setImageResource(R.drawable.merchant_more_ic);
				itemHolder.txtName.setText(action.name);
			}
			// Both branches set the drawable and the colour, so a recycled cell drops highlighting
			// left over from an earlier entry.
			if (action.isNew && !StringUtil.empty(action.newTag)) {
				itemHolder.txtName.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.discover_tag_drawable, 0, 0, 0);
				itemHolder.txtName.setTextColor(getResources().getColor(
						R.color.v3_font_jacinth));
			} else {
				itemHolder.txtName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);
				itemHolder.txtName.setTextColor(getResources().getColor(
						R.color.v3_font_w_content));
			}

			return view;
		}

		public class ViewHolders {
			ImageView imageCover;
			TextView txtName;
			BadgeView badgeView;
			TextView mliTagTv;
		}

	}

}
