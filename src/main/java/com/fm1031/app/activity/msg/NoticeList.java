/*
 * Lists announcements in pages of 12. loadData sends page mPage through the shared request queue,
 * and the listener from responseListener clears noticeList on page 1, appends results, advances
 * mPage and sets the footer. NoticeLvAdapter draws each row from noticeList and wires its card to
 * onCardViewClick. That click handler builds a detail URL and a ShareModel for the chosen notice
 * and opens AdWebDetail with them.
 */
package com.fm1031.app.activity.msg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Notice;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.recycleview.OnCardViewClick;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NoticeList extends AListActivity{

	public static final String TAG = "NoticeList";
	
	/**
	 * Read only for the uid placed in share links.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	
	/**
	 * Shared by the response listener, which fills it, and by the adapter and click handler, which
	 * read it.
	 */
	private List<Notice> noticeList = new LinkedList<Notice>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v3_list_usual_v);
	}
	@Override
	protected void setCurAdapter() {
		mAdapter = new NoticeLvAdapter();
	}
	@Override
	public void initData() {
		super.initData();
		
		// A title already in navTitleStr is kept; the default string is used only when it is
		// empty.
		if(StringUtil.empty(navTitleStr)){
			navTitleTv.setText(getString(R.string.info_title));
		}
		navRightBtn.setVisibility(View.GONE);
		
		// Removes the divider lines between the card rows.
		mListView.setDivider(null);
	}
	@Override
	protected void loadData(int nextPageLoading) {
		if(!mSwipeLayout.isRefreshing() && 1 == nextPageLoading){
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码："+nextPageLoading);
		HashMap<String, String> params = AHttpParams.getInstance();
		// Must match the 12 checked in the response listener, or a full page would be read as the
		// last one.
		params.put("pagesize", "12");
		//参数页码
		params.put("page", mPage + "");
		Log.d(TAG, " 获取公告列表参数:" + params.toString());
		// The anonymous TypeToken subclass keeps the generic type JsonHolder<ArrayList<Notice>> at
		// run time, so Gson can parse the reply into it.
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Notice>>>(1, "http://api.noticeapp.example:81/v33/Announce/lists", new TypeToken<JsonHolder<ArrayList<Notice>>>() { }, responseListener(), errorListener, params);
		// Caching is off, so each page, including a refresh of page 1, is fetched again rather
		// than served from a cache.
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	private com.zm.telbefen.http.Response.Listener<JsonHolder<ArrayList<Notice>>> responseListener() {
		
		// Captured when the listener is built, just before the request is queued, so it reflects
		// the page being requested even though mPage changes later.
		final boolean loadFromTop = (1 == mPage);
		
		return new Response.Listener<JsonHolder<ArrayList<Notice>>>() {
			
			@Override
			public void onResponse(JsonHolder<ArrayList<Notice>> response) {
				
				if(loadFromTop){
					noticeList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				/*		页码加1				*/ 
				mPage ++;

				// A null response, null data or an empty list all end paging; mPage has still been
				// advanced above.
				if(null!= response && null!= response.data && 0 != response.data.size()){
					
					noticeList.addAll(response.data);
					
					// For example, 8 notices is short of the 12 requested, so this is the last
					// page; exactly 12 leaves the footer idle for another load.
					if(response.data.size()<12){
						mListView.setState(LoadingFooter.State.TheEnd);
					}else{
						mListView.setState(LoadingFooter.State.Idle);
					}
				}else{
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}
	
	public class NoticeLvAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View cView = convertView;

			ViewHolder itemHolder;
			if(cView==null){
				cView = getLayoutInflater().inflate(R.layout.notice_list_item, null);
				itemHolder = new ViewHolder();
				// Unlike the system notice list, the holder here sits in the plain tag.
				cView.setTag(itemHolder);
				
				itemHolder.title = (TextView)cView.findViewById(R.id.nli_title_tv);
				itemHolder.time =  (TextView)cView.findViewById(R.id.nli_time_tv);
				itemHolder.coverIv = (SimpleDraweeView)cView.findViewById(R.id.nli_thum_iv);
				itemHolder.contentTv = (TextView) cView.findViewById(R.id.nli_content_tv);
				itemHolder.cv = (CardView)cView.findViewById(R.id.cv_cv);
			}else{
				itemHolder = (ViewHolder)cView.getTag();
			}
			
			// ----------------- 生成列表 ---------------------
			
			final Notice data = noticeList.get(position);
			
			if(data!=null){
				// Concatenating with an empty string makes a null title show as the text null.
				// createtime is shown as stored, unformatted.
				itemHolder.title.setText(""+data.title);
				itemHolder.time.setText(""+data.createtime);
				// The cover image URL is built by appending the notice's pic value as the id
				// parameter.
				String tmpImgUrl = "http://media.noticeapp.example/get.php?id="+data.pic;
				itemHolder.coverIv.setImageURI(Uri.parse(tmpImgUrl));
				itemHolder.contentTv.setText(data.content);
				
                //设置 点击监听器
				if(onCardViewClick!=null){
					// A new listener is set on every bind, so a recycled card reports the position
					// of the row it now shows.
					itemHolder.cv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onCardViewClick.onClick(v, position);
						}
					});
				}

			}
			
			return cView;
		}
		
		private class ViewHolder{
	    	CardView cv;
	    	TextView title;
	    	TextView time;
	    	SimpleDraweeView coverIv;
	    	TextView contentTv;
	    }
		
	}
	
	/**
	 * Handles card clicks: for a notice with a non-zero id it builds the detail URL and share data
	 * and opens the web detail screen.
	 */
	private OnCardViewClick onCardViewClick = new OnCardViewClick() {
		
		@Override
		public void onClick(View v, int position) {
			
			// Notices whose id is 0 are not opened.
			if (noticeList.size() >= position && noticeList.get(position).id != 0) {
				Notice cuNotice = noticeList.get(position);
				Intent it = new Intent(NoticeList.this, AdWebDetail.class);
				HashMap<String, String> params = AHttpParams.getInstance();
				/*	公告id号		*/
				params.put("id", "" + cuNotice.id);
				
				/* 创建 分享model */
				ShareModel shareInfo = new ShareModel();
				shareInfo.dialogTitle = getString(R.string.dialogTitle);
				
				if(null != cuNotice){
					shareInfo.content = cuNotice.title;
					HashMap<String, String> shareParams = AHttpParams.getInstance();
					shareParams.put("id", "" + cuNotice.id);
					//补上 用户id
					UserUtil.initUser();
					// initUser runs just before this check so that it sees the current login
					// state; a logged-out user is sent as uid 0.
					if(UserUtil.isUserLogin()){
						shareParams.put("uid", "" + mobileUser.id);
					}else{
						shareParams.put("uid", "" + 0);
					}
					
					//分享内容中所需的链接
					shareInfo.url = UrlProduce.getUrl("http://api.noticeapp.example:81/v33/Announce/detailShare", shareParams);
					//分享内容
					shareInfo.shareStr = shareInfo.content + shareInfo.url;
					// The share text is the title followed directly by the share link, with no
					// separator.
					shareInfo.title = cuNotice.title;
					shareInfo.imgUrl = "http://media.noticeapp.example/get.php?id=" + cuNotice.pic;
					shareInfo.type =  ShareHelper.ShareType.SHARE_URL;
					
					it.putExtra("shareModel", shareInfo);
					
				}
				
				// The detail link carries only the notice id, while the share link also carries
				// uid.
				String tmpUrl = UrlProduce.getUrl("http://api.noticeapp.example:81/v33/Announce/detail", params);
				//开启网页标题
				it.putExtra("title", cuNotice.title);
				Log.e(TAG, "url is :" + tmpUrl);
				// AdWebDetail receives the page title and its URL under the keys title and
				// cur_url.
				it.putExtra("cur_url", tmpUrl);
				startActivity(it);
			}
		}
	}; 

}
