/*
 * Lists the user's consumption records in pages of 12, fetched through
 * RequestFactory.Charge.tradeList and kept in newMsgList. loadData requests page mPage. Its
 * callback clears the list and all JPush notifications when the response is for page 1, then adds
 * entries and sets the footer state. NewMsgLvAdapter renders each record with amount, name,
 * picture and time, plus a review tag. The tag is inert when the record is already reviewed;
 * otherwise it opens BranchAppraisalActivity with the record attached as "consume_data".
 */
package com.fm1031.app.activity.card;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telbefen.app.image.NewImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.branch.BranchAppraisalActivity;
import com.fm1031.app.model.ConsumeModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyTradeLogList extends AListActivity{
	/**
	 * Value of ConsumeModel.is_comment that means the record has already been reviewed; any other
	 * value shows the clickable review tag.
	 */
	public final static int CONSUME_COMMENTED=1;
	public static final String TAG=MyTradeLogList.class.getSimpleName();
	private List<ConsumeModel> newMsgList=new LinkedList<ConsumeModel>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}
	 
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
	}
	
	@Override
	protected void setCurAdapter() {
		mAdapter=new NewMsgLvAdapter();
	}
	
	@Override
	public void initData() {
		super.initData();
		// A title passed in through navTitleStr wins; when it is empty the default
		// consumption-detail title is shown.
		if(StringUtil.empty(navTitleStr)){
			navTitleTv.setText("消费明细");
		}else{
			navTitleTv.setText(navTitleStr);
		}
		navRightBtn.setVisibility(View.GONE);
	}
	
	@Override
	protected void loadData(int next) {
		if(!mSwipeLayout.isRefreshing()&&1==next){
			mSwipeLayout.setRefreshing(true);
		}
		
		// The page size 12 here must match the less-than-12 check below, which decides that the
		// last page has been reached.
		RequestFactory.Charge.tradeList(String.valueOf(mPage), String.valueOf(12)).requestAsync(new RequestCallback() {
			
			@Override
			public void onRequestComplete(final DataHull datahull) {
				boolean isRefreshFromTop=(1==mPage);
				if(isRefreshFromTop){
					newMsgList.clear();
					mSwipeLayout.setRefreshing(false);
					// Notifications are cleared only on a page-1 response, that is, on opening or
					// a pull-to-refresh.
					JPushInterface.clearAllNotifications(MyTradeLogList.this);
				}
				
				if(datahull.isRequestSuccess()){
					@SuppressWarnings("unchecked")
					JsonHolder<ArrayList<ConsumeModel> > tradeLogList=(JsonHolder<ArrayList<ConsumeModel> >) datahull.getParsedData();
					// A null holder, null data or an empty page ends paging without advancing
					// mPage.
					if(tradeLogList==null || tradeLogList.data==null || tradeLogList.data.size()==0){
						mListView.setState(LoadingFooter.State.TheEnd);
					}else{
						mPage++;
						newMsgList.addAll(tradeLogList.data);
						
						// For example, a full page of 12 sets Idle and moves mPage from 1 to 2; a
						// page of 5 is added and marks the end.
						if(tradeLogList.data.size()<12){
							mListView.setState(LoadingFooter.State.TheEnd);
						}else{
							mListView.setState(LoadingFooter.State.Idle);
						}
					}
					
					mAdapter.notifyDataSetChanged();
				}
				else{
					// On failure the spinner stops and paging halts until a refresh, but rows
					// already loaded are kept.
					ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
					mSwipeLayout.setRefreshing(false);
					mListView.setState(LoadingFooter.State.TheEnd);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	 
	public class NewMsgLvAdapter extends BaseAdapter{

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

		/**
		 * These overrides keep BaseAdapter's defaults: a single view type, so any recycled row
		 * fits any position.
		 */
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
            View view=convertView;
            ViewHolder holder=null;
            if(view==null){
            	view=getLayoutInflater().inflate(R.layout.card_expenses_item_v, null);
            	holder=new ViewHolder();
            	view.setTag(holder);
            	
            	holder.picIv=(SimpleDraweeView)view.findViewById(R.id.car_Iv);
            	holder.nameTv=(TextView)view.findViewById(R.id.name_tv);
            	holder.priceTv=(TextView)view.findViewById(R.id.price_tv);
            	holder.timeTv=(TextView)view.findViewById(R.id.time_tv);
            	holder.tagTv=(TextView)view.findViewById(R.id.tag_tv);
            } 
            else{
				holder = (ViewHolder) view.getTag();
            }
            
            final ConsumeModel item=newMsgList.get(position);
            // A null entry skips binding, leaving whatever the recycled view last showed.
            if(item!=null){
            	holder.priceTv.setText("消费金额  "+item.money+"元");
                holder.nameTv.setText(item.name);
                holder.picIv.setImageURI(Uri.parse(NewImageHelper.getPicUrl(item.pic)));
                holder.timeTv.setText(item.createtime);
                // Both branches set text, colour, background and clickability, because a recycled
                // tag may still carry the other state. setClickable(false) stops a listener left
                // from an earlier row from firing.
                if (item.is_comment==CONSUME_COMMENTED){
                    holder.tagTv.setText("已评价");
                    holder.tagTv.setTextColor(MyTradeLogList.this.getResources().getColor( R.color.v3_font_l_content));
                    holder.tagTv.setBackgroundResource(R.drawable.gray_stroke_shape);
                    holder.tagTv.setClickable(false);
                }else{
                    holder.tagTv.setText("去评价");
                    holder.tagTv.setTextColor(MyTradeLogList.this.getResources().getColor (R.color.v3_font_jacinth));
                    holder.tagTv.setBackgroundResource(R.drawable.jacinth_stroke_shape);
                    holder.tagTv.setClickable(true);
                    // The listener captures this row's final item, so each tap opens the appraisal
                    // for the record it was bound with.
                    holder.tagTv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent it = new Intent(MyTradeLogList.this, BranchAppraisalActivity.class);
                            // This putExtra call compiles only because ConsumeModel is
                            // Serializable or Parcelable, and the receiver reads it back under the
                            // key "consume_data".
                            it.putExtra("consume_data", item);
                            MyTradeLogList.this.startActivity(it);
                        }
                    });
                }

            }
            return view;
		}
 
		class ViewHolder{
			SimpleDraweeView picIv;
			TextView nameTv;
			TextView priceTv;
			TextView timeTv;
			TextView tagTv;
			
		}  
	}
}
