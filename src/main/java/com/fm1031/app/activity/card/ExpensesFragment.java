/*
 * Shows the current user's prize records as a paged list with pull-to-refresh and load-more,
 * filling the adapter from requests of 15 entries per page. loadData sends the request for page
 * mPage, and its callback adds the results to prizeList. ExpensesAdapter reads prizeList to build
 * rows. mPage is shared with the AListFragment base class: page 1 means a refresh from the top,
 * which clears the list. Each successful response moves mPage on by one. Tapping any row opens
 * BranchAppraisalActivity.
 */
package com.fm1031.app.activity.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListFragment;
import com.fm1031.app.activity.branch.BranchAppraisalActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Prize;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ExpensesFragment extends AListFragment{
	public final String TAG=ExpensesFragment.class.getSimpleName();
	
	/**
	 * Page size is sent with every request and also decides when paging stops: a page with fewer
	 * than 15 entries is taken as the last one.
	 */
	private final int PAGE_SIZE=15;
	private MobileUser mobileUser=MobileUser.getInstance();
	private List<Prize> prizeList=new ArrayList<Prize>();
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);

    /** (non-Javadoc)
     * @see AListFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	Log.e(TAG, "--------------onCreateView--------------");
		View view=inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		initUi(view);
		return view;
    }

    /** (non-Javadoc)
     * @see AListFragment#setCurAdapter()
     */
    @Override
    protected void setCurAdapter() {
    	// The adapter is an inner class, so it reads this fragment's prizeList directly rather
    	// than holding a copy.
    	mAdapter=new ExpensesAdapter();
    }

    /** (non-Javadoc)
     * @see AListFragment#setPreLoadNum()
     */
    @Override
    protected void setPreLoadNum() {
    	PRE_AUOT_LOAD_NUM=4;
    }
    
	/** (non-Javadoc)
	 * @see AListFragment#initListener()
	 */
	@Override
	public void initListener() { 
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> myAdapterView, View view, int position, long id) {
				Log.i(TAG, "position:"+position);
				// The intent carries no extras, so every row opens the same appraisal screen
				// whatever the position.
				UserUtil.initUser();
				Intent intent=new Intent(getActivity(), BranchAppraisalActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/** (non-Javadoc)
	 * @see AListFragment#loadData(int)
	 */
	@Override
	protected void loadData(int next) {
		// The spinner is switched on only for a first-page load that is not already refreshing, so
		// a load-more request or an existing pull gesture is left as is.
		if(!mSwipeLayout.isRefreshing()&&1==next){
			mSwipeLayout.setRefreshing(true);
		}

		RequestFactory.ShakeOff.myPrize(String.valueOf(mPage),
				String.valueOf(PAGE_SIZE)).requestAsync(
				new RequestCallback() {

					@Override
					public void onRequestComplete(final DataHull datahull) {
						// The callback checks mPage as it is when the response arrives, not the
						// next argument. Old rows are cleared only once page-1 data or an error
						// has come back, so the list is not blank while waiting.
						boolean isRefreshFromTop = (1 == mPage);
						if (isRefreshFromTop) {
							prizeList.clear();
							mSwipeLayout.setRefreshing(false);
						}
						if (datahull.isRequestSuccess()) {
							// mPage moves on after any successful response, even an empty one.
							mPage++;
							@SuppressWarnings({ "unchecked" })
							JsonHolder<ArrayList<Prize> > jsonArray = (JsonHolder< ArrayList<Prize> >)  datahull.getParsedData();
							// For example, 15 entries set the footer to Idle so the next page can
							// load; 9 entries are added and mark the end; 0 entries also mark the
							// end.
							if (jsonArray.data.size() != 0) {
								prizeList.addAll(jsonArray.data);
								if (jsonArray.data.size() < PAGE_SIZE) {
									mListView.setState(LoadingFooter.State.TheEnd); // 不会继续自动加载
								} else {
									mListView.setState(LoadingFooter.State.Idle);
								}
							} else {
								mListView.setState(LoadingFooter.State.TheEnd); // 不会继续自动加载
							}
							mAdapter.notifyDataSetChanged();
						} else {
                            // On failure, the error is handled and the spinner stopped, and paging
                            // is halted until the next refresh resets mPage.
                            ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
							mSwipeLayout.setRefreshing(false);
							mListView.setState(LoadingFooter.State.TheEnd); // 不会继续自动加载
							mAdapter.notifyDataSetChanged();
						}
					}
				});


	}

	public class ExpensesAdapter extends BaseAdapter{

    	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

		@Override
		public int getCount() {
			return prizeList.size();
		}

		@Override
		public Object getItem(int position) {
			return prizeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a fresh view gets a new ViewHolder stored in its tag, and a
            // reused view gets its holder back from that tag, so findViewById runs once per
            // inflated row.
            View view=convertView;
            ViewHolder holder=null;
            if(view==null){
            	view=getActivity().getLayoutInflater().inflate(R.layout.card_expenses_item_v, null);
            	holder=new ViewHolder();
            	view.setTag(holder);
            	
            	holder.picIv=(ImageView)view.findViewById(R.id.car_Iv);
            	holder.nameTv=(TextView)view.findViewById(R.id.name_tv);
            	holder.priceTv=(TextView)view.findViewById(R.id.price_tv);
            	holder.timeTv=(TextView)view.findViewById(R.id.time_tv);
            	holder.tagTv=(TextView)view.findViewById(R.id.tag_tv);
            }
            else{
            	holder=(ViewHolder)view.getTag();
            }
            return view;
		}
		
		class ViewHolder{
			ImageView picIv;
			TextView nameTv;
			TextView priceTv;
			TextView timeTv;
			TextView tagTv;
			
		}  
	}
}
