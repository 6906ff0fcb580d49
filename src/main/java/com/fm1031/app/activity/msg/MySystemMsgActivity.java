/*
 * Shows system notices as a paged list. loadData asks SystemMessageManager for page mPage, and its
 * callback appends the results to payNoticeList, advances mPage and sets the footer state. The
 * inner adapter reads that same list to draw each row, and the item click handler maps a list
 * position back into it. Leaving through the nav button or the back key goes through exit, which
 * reopens MainActivity if it is not already running.
 */
package com.fm1031.app.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.MainActivity;
import com.fm1031.app.model.SystemNotice;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MessageManager.SystemMessageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 我的消息----系统通知
 */
public class MySystemMsgActivity extends AListActivity{
	
	public static final String TAG = "MySystemMsgActivity";
	
	/**
	 * 类型 1系统公告
	 */
	public static final int TYPE_ANNOUNCE = 1;
	/**
	 * 类型 2投诉意见动态
	 */
	public static final int TYPE_COMPLAIN_PROGRESS = 2;
	/**
	 * 类型 3热点推送
	 */
	public static final int TYPE_COMPLAIN_HOT = 3;
	/**
	 * 类型 4优惠券和活动订单报名
	 */
	public static final int TYPE_ACTIVITY_SELECT = 4;
	/**
	 * 类型 5购物成功
	 */
	public static final int TYPE_SHOPPING_SUCCESS = 5;
	/**
	 * 类型 6商家使用优惠券
	 */
	public static final int TYPE_COUPON_USE = 6;
	
	private String reservaId;
	/**
	 * Backing list shared by the load callback, which clears and appends to it, and by the adapter
	 * and click handler, which only read it.
	 */
	private List<SystemNotice> payNoticeList = new LinkedList<SystemNotice>();
	
	int status;

	/**
	 * Number of the first page; a load of this page shows the spinner, and a reply for it replaces
	 * the rows instead of appending.
	 */
	private static final int SYSTEM_STATUS = 1;
	
	/**
	 * Size of a full page; a reply shorter than this marks the end of the data.
	 */
	private static final int PAGE_SIZE = 15;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v3_list_usual_v);
	}
	@Override
	public void initData() {
		super.initData();
		
		navTitleTv.setText("系统通知");
		navRightBtn.setVisibility(View.GONE);
	}
	@Override
	protected void setCurAdapter() {
		mAdapter = new MsgPayLvAdapter();
	}
	@Override
	public void configListView() {
		mListView.setDividerHeight(0);
	}
	@Override
	protected void loadData(int nextPageLoading) {
		// The spinner is turned on only for a first-page load, and only when it is not already
		// showing.
		if(!mSwipeLayout.isRefreshing() && SYSTEM_STATUS == nextPageLoading){
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码："+nextPageLoading);
		// The request uses mPage, not nextPageLoading; the log above only records the latter.
		SystemMessageManager.getSystemMessage(mPage, new SystemMessageManager.SystemMessageCallback() {
			
			@Override
			public void onGetSystemMessages(List<SystemNotice> systemMessages) {
				
				// Decided from mPage when the reply arrives: on page 1 the old rows are dropped
				// and the spinner stopped.
				boolean loadFromTop = (SYSTEM_STATUS == mPage);
				if(loadFromTop){
					payNoticeList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				/*		页码加1				*/ 
				mPage ++;

				//为了下边认为没有处理 适配器上数据显示完毕，在内容为null时赋列表初始值
				if(null == systemMessages){
					systemMessages = new ArrayList<SystemNotice>();
				}
				
				if(0 != systemMessages.size()){
					
					payNoticeList.addAll(systemMessages);
					
					// For example, 10 notices is fewer than 15, so the footer shows the end;
					// exactly 15 leaves it idle so another page can load, even if that page then
					// comes back empty.
					if(systemMessages.size()<PAGE_SIZE){
						mListView.setState(LoadingFooter.State.TheEnd);
					}else{
						mListView.setState(LoadingFooter.State.Idle);
					}
				}else{
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				
				// Runs for every reply, including empty ones, so a refresh that returns nothing
				// still clears the shown rows.
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void initListener() {
		super.initListener();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped and the rest are shifted down by one, so list position 1
				// maps to payNoticeList index 0.
				if(position > 0 && payNoticeList.size() >= position){
					SystemNotice sysNotice = payNoticeList.get(position-1);
					Intent itSysNotice = new Intent();
					
					switch(sysNotice.type){
						default:
							
							break;
					}
				}
				
			}
		});
	}
	
	@Override
	protected void leftBtnClick(View v) {
		exit();
	}

	/**
	 * 退出处理
	 */
	private void exit() {
		// MainActivity is started first when the app manager holds nothing under its tag, so
		// closing this screen leaves the main screen behind it.
		if(!BaseApp.mApp.getAppManager().containsName(MainActivity.TAG)){
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}
		BaseApp.exitActivity(TAG);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After exit the key is still passed to super, so the default back handling also runs.
		if(keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getAction() == KeyEvent.ACTION_DOWN){
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class MsgPayLvAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return payNoticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return payNoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cView = convertView;
			
			final SystemNotice data = payNoticeList.get(position);
			ViewHolderNS itemHolderNS;

			if(cView==null){
				cView = getLayoutInflater().inflate(R.layout.notice_default_item_v, null);
				itemHolderNS = new ViewHolderNS();
				// The holder is stored under a resource id key rather than the plain tag, and is
				// read back with the same key when the view is reused.
				cView.setTag(R.id.sys_msg_one,itemHolderNS);
				itemHolderNS.layoutV = cView.findViewById(R.id.sys_msg_bg_v);
				itemHolderNS.titleTv = (TextView)cView.findViewById(R.id.title_tv);
				itemHolderNS.contentTv = (TextView)cView.findViewById(R.id.content_tv);
				itemHolderNS.timeTv = (TextView)cView.findViewById(R.id.time_tv);
				Log.e(TAG, "----------load----view----------");
			}else{
				itemHolderNS = (ViewHolderNS)cView.getTag(R.id.sys_msg_one);
			}
			
			if(data !=null){
				
				// Types 1 and any unlisted value get the blue background, 2 red and 5 green; 3, 4
				// and 6 fall to the default.
				switch (data.type) {
				case TYPE_ANNOUNCE:
					itemHolderNS.layoutV.setBackgroundResource(R.drawable.sys_layer_list_blue);
					break;
				case TYPE_COMPLAIN_PROGRESS:
					itemHolderNS.layoutV.setBackgroundResource(R.drawable.sys_layer_list_red);
					break;
				case TYPE_SHOPPING_SUCCESS:
					itemHolderNS.layoutV.setBackgroundResource(R.drawable.sys_layer_list_green);
					break;

				default:
					itemHolderNS.layoutV.setBackgroundResource(R.drawable.sys_layer_list_blue);
					break;
				}
				
				itemHolderNS.titleTv.setText(data.title);
				itemHolderNS.contentTv.setText(data.content);
				// createtime is in seconds and Date takes milliseconds, so it is multiplied by
				// 1000; the long literal keeps the product out of int range. For example 60
				// becomes 60000 ms, one minute after the epoch, shown in the default time zone.
				itemHolderNS.timeTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(data.createtime * 1000l)));

			}
			
			return cView;
		}
		
		private class ViewHolderNS{
			View layoutV;
			TextView titleTv;
			TextView contentTv;
			TextView timeTv;
		}
		
	}

}
