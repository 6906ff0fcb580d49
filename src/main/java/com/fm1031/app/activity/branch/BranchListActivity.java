/*
 * Lists service outlets of one category in a paged, pull-to-refresh list and opens the detail
 * screen for a tapped row. Each list request combines the category from the launching intent, the
 * sort order picked from the nav popup and the inherited page counter mPage. A page-1 response
 * replaces branchShopList, later pages append to it, and a short page marks the footer as the end.
 * Changing the sort cancels pending list requests, empties the list and reloads from the first
 * page.
 */
package com.fm1031.app.activity.branch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.adapter.BranchShopAdapter;
import com.fm1031.app.model.BranchShopModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.widget.RightNavPopupMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BranchListActivity extends AListActivity{

	private View topV;

	public static final String TAG = "MerchantMoreList";

	/**
	 * Shared with the adapter, so clearing or adding here followed by notifyDataSetChanged updates
	 * the rows.
	 */
	private List<BranchShopModel> branchShopList = new LinkedList<BranchShopModel>();

	private RightNavPopupMenu rightNavPopupMen;

	/**每页数量*/
	private static final int PAGE_SIZE = 15;

	/**
	 * Sent as the type parameter; an intent value of 0 or none falls back to TYPE_WASH.
	 */
	public static final int TYPE_OIL =1,TYPE_KEEP = 2,TYPE_WASH = 3;

	/**
	 * Sent as the sort parameter. sortIndex stays 0 until the user picks an entry, and it is then
	 * sent as "0".
	 */
	public static final int SORT_INDEX_LOC = 1,SORT_INDEX_STAR=2,SORT_INDEX_AMOUNT=3;
	private int sortIndex;
	private int dataType;
	private TextView locationTv;

	MobileUser mobileUser=MobileUser.getInstance();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public static final String BRANCH_LIST_REQUEST = "branch_list_request";

	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_list_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		dataType = getIntent().getIntExtra("dataType", 0);
		if (dataType == 0) dataType = TYPE_WASH;
	}

	@Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		locationTv = (TextView) findViewById(R.id.nav_location_itv);
	}

	@Override
	protected void setCurAdapter() {
		switch (dataType) {
			case TYPE_WASH:
				// Car-wash outlets use their own row layout; the other categories use the
				// adapter's default row.
				mAdapter = new BranchShopAdapter(BranchListActivity.this, branchShopList, R.layout.branch_wach_item_v);
				break;
			default:
				mAdapter = new BranchShopAdapter(BranchListActivity.this, branchShopList);
				break;
		}
		((BranchShopAdapter)mAdapter).setImageLoadOption(ImageDisplayOptionFactory.getInstance(2));
	}

	@Override
	public void initData() {
		super.initData();

		// A category title is filled in only when no title was supplied; a dataType outside the
		// three constants leaves the title empty.
		if (StringUtil.empty(navTitleStr)){
			switch (dataType){
				case TYPE_OIL :navTitleTv.setText("加油网点");break;
				case TYPE_KEEP:navTitleTv.setText("保养网点");break;
				case TYPE_WASH:navTitleTv.setText("洗车网点");break;
			}
		}
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);

		// The popup is built on the first tap and reused afterwards.
		if (rightNavPopupMen == null) {
			rightNavPopupMen = new RightNavPopupMenu(BranchListActivity.this, topV, getResources().getStringArray(R.array.branch_seq));
			rightNavPopupMen.setOnPopupItemClickListener(new RightNavPopupMenu.OnPopupItemClickListener() {
				@Override
				public void onItemClick(int position) {
					Log.i(TAG, "onItemClick:" + position);
					rightNavPopupMen.dismiss();

					boolean isUpdate = false;
					// Menu positions 0, 1 and 2 map to the three sort constants. Picking the
					// current sort again sets no flag, so nothing reloads.
					switch (position) {
						case 0:
							if (sortIndex != SORT_INDEX_LOC) {
								isUpdate = true;
								sortIndex = SORT_INDEX_LOC;
							}
							break;
						case 1:
							if (sortIndex != SORT_INDEX_STAR) {
								isUpdate = true;
								sortIndex = SORT_INDEX_STAR;
							}
							break;
						case 2:
							if (sortIndex != SORT_INDEX_AMOUNT) {
								isUpdate = true;
								sortIndex = SORT_INDEX_AMOUNT;
							}
							break;
						default:
							break;
					}

					if (isUpdate) {
						// Cancels queued requests under this tag so an older response cannot land
						// in the emptied list. The list is then reset before loadFirst starts
						// over.
						AHttp.getRequestQueue().cancelAll(BRANCH_LIST_REQUEST);
						mListView.setState(LoadingFooter.State.Idle, 10L);
						branchShopList.clear();
						mAdapter.notifyDataSetChanged();
						loadFirst();
					}
				}
			});
		}
		rightNavPopupMen.show();

	}
	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions are offset by one before indexing. Position 3 opens
				// branchShopList.get(2), while position 0 or a position past the list end does
				// nothing.
				if (position - 1 < 0 || position - 1 >= branchShopList.size()) {
					return;
				}
				Intent it = new Intent(BranchListActivity.this, BranchDetailsActivity.class);
				it.putExtra("businessId", branchShopList.get(position-1).id);
				startActivity(it);
			}
		});
	}


	@Override
	protected void loadData(int next) {
		// The refresh spinner is started only for the first page and only if it is not already
		// showing.
		if (!mSwipeLayout.isRefreshing() && 1 == next) mSwipeLayout.setRefreshing(true);

		Map<String,String> params = new HashMap<String, String>();
		params.put("page",""+mPage);
		params.put("type", ""+dataType);
		params.put("sort", ""+sortIndex);
		Log.d(TAG, " 列表参数:" + params.toString());
		RequestFactory.BusinessUser.getList(params).requestAsync(new RequestCallback() {
			@Override
			public void onRequestComplete(DataHull datahull) {
				// The list is cleared for page 1 before success is checked, so a failed first load
				// leaves it empty.
				boolean isRefreshFromTop = 1 == mPage ? true : false;
				if (isRefreshFromTop){
					branchShopList.clear();
					mSwipeLayout.setRefreshing(false);
				}

				if (datahull.isRequestSuccess()){
					// mPage advances only on success, so a failed page is requested again with the
					// same number.
					mPage++;
					JsonHolder<ArrayList<BranchShopModel>> jsonHolder = (JsonHolder<ArrayList<BranchShopModel>>) datahull.getParsedData();

					if (jsonHolder.data != null && jsonHolder.data.size() > 0){
						branchShopList.addAll(jsonHolder.data);

						// With PAGE_SIZE 15, a page of 15 leaves the footer idle for the next
						// load, while a page of 9 marks the end.
						if (jsonHolder.data.size() < PAGE_SIZE) mListView.setState(LoadingFooter.State.TheEnd);
						else mListView.setState(LoadingFooter.State.Idle);

					}else
						mListView.setState(LoadingFooter.State.TheEnd);

					mAdapter.notifyDataSetChanged();
				}
				else {
					// On failure the error handler is invoked, the spinner is stopped and the
					// footer is set to the end state, which stops further paging.
					ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
					mSwipeLayout.setRefreshing(false);
					mListView.setState(LoadingFooter.State.TheEnd);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

}
