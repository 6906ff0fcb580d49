/*
 * Shows the signed-in user's block list page by page and lets them unblock one entry. loadData
 * posts the user id, page and page size to the list endpoint. responseListener clears the list on
 * page 1, appends the results, advances mPage and sets the footer to TheEnd when fewer than
 * PAGE_SIZE rows come back. Tapping a row opens a confirmation dialog whose confirm button posts
 * to the delete endpoint, and removeListener drops that row locally on a 200 state.
 * BlackListLvAdapter renders blackList and applies skin colors to each newly inflated row.
 */
package com.fm1031.app.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.model.BlackListUser;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.my.AjaxParams;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 黑名单
 */
public class BlackList extends AListActivity {

	public static final String TAG = "BlackList";
	/**
	 * Rows requested per page; a page shorter than this marks the end of the list.
	 */
	private static final int PAGE_SIZE = 15;
	
	/**
	 * Backing data for BlackListLvAdapter; it is filled by responseListener and shrunk by
	 * removeListener.
	 */
	private List<BlackListUser> blackList = new LinkedList<BlackListUser>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);
	private LoadingDialog probar;
	
	/** 已登录用户信息 */
	MobileUser mobileUser = MobileUser.getInstance();
	
	/** 换肤时需改色的布局 */
	View bodyV, topV;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.v3_list_usual_v);
	 }
	
	@Override
	public void initUi() {
		super.initUi();
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
		
		if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg_two"));
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
		}
	}
	
	@Override
	protected void setCurAdapter() {
		mAdapter = new BlackListLvAdapter();
	}
	
	@Override
	public void initData() {
		super.initData();
		
		navTitleTv.setText("我屏蔽的人");
		navRightBtn.setVisibility(View.GONE);
		
		probar = new LoadingDialog(this);
	}
	
	@Override
	public void initListener() {
		super.initListener();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		     // Position 0 is skipped, and every other position maps to blackList index position -
		     // 1, so tapping position 3 opens the dialog for index 2.
		     if(position > 0 && blackList.size() >= position){
		       // Entries whose blackId is 0 open no dialog.
		       if(blackList.get(position - 1).blackId == 0) return;
		       final int blackId = blackList.get(position - 1).blackId;
		       showDelDialog(position - 1, blackId);
		     }
		    }
		});
	}
	

	@Override
	protected void loadData(int page) {
		// Only the first page shows the swipe spinner; later pages rely on the list footer.
		if (!mSwipeLayout.isRefreshing() && 1 == page) {
			mSwipeLayout.setRefreshing(true);
		}
		
		Log.e(TAG, "当前页码：" + page);
		// 参数
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", ""+mobileUser.id);
		// The page sent is mPage, which responseListener advances by one after each response.
		params.put("page", ""+mPage);
		params.put("pagesize", "" + PAGE_SIZE);
		Log.d(TAG, "获取黑名单参数:" + params.toString());
		
		// Gson请求
		getDataResponse = new NewGsonRequest<JsonHolder<List<BlackListUser>>>(1,
				"http://api.app.example:81/v33/BlackList/Lists", 
				new TypeToken<JsonHolder<List<BlackListUser>>>() {}, 
				responseListener(), errorListener, params);
		
		// Caching is off so each page is fetched fresh, and tag 1001 marks this request in the
		// queue.
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<List<BlackListUser>>> responseListener() {
		// Captured when the listener is built, before mPage is advanced, so it still knows whether
		// it answers page 1 after mPage changes.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<List<BlackListUser>>>() {
			@Override
			public void onResponse(JsonHolder<List<BlackListUser>> response) {
				if (isRefreshFromTop) {
					blackList.clear();
					
					mSwipeLayout.setRefreshing(false);
				} 
				// Advanced on every response, including an empty one, so the next loadData asks
				// for the following page.
				mPage++;
				
				// Null, missing or empty data ends paging; a full page of 15 leaves the footer
				// idle for another load, while 9 rows sets TheEnd.
				if (response != null && response.data != null && response.data.size() != 0) {
					blackList.addAll(response.data);
					if (response.data.size() < PAGE_SIZE) {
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
	 * position is already the blackList index, shifted by one in the item click handler.
	 */
	private void showDelDialog(final int position, final int blackId){
		new AlertDialog.Builder(BlackList.this)
			 .setMessage("你确定要将该车友从我屏蔽的人中移除吗？")
			 .setTitle("提示")
			 .setIcon(android.R.drawable.ic_dialog_info)
			 .setPositiveButton("取消",
			   new DialogInterface.OnClickListener() {
			    
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			     dialog.dismiss();
			     
			    }
			   })
			 .setNegativeButton("确定",
			   new DialogInterface.OnClickListener() {
			    
			    @Override
			    public void onClick(DialogInterface dialog,
			      int which) {
			     dialog.dismiss();
			     probar.setLoadText("正在处理");
			     AjaxParams params = new AjaxParams();
			     params.put("userId", ""+mobileUser.id);
			     params.put("blackId", ""+blackId);
			     Log.d(TAG, "params is :" + params.toString());
			     
			     //移除黑名单
			     removeBlackList(position, blackId);
			    }
			   })
			 .setCancelable(false).create().show();
	}
	
	/** 移除黑名单 */
	private void removeBlackList(final int position, final int blackId){
		// 参数
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", ""+mobileUser.id);
		params.put("blackId", ""+blackId);
		Log.d(TAG, "删除黑名单参数 :" + params.toString());
		
		// Gson请求删除黑名单
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.app.example:81/v33/BlackList/Delete", 
				new TypeToken<JsonHolder<String>>() {}, 
				removeListener(position, blackId), errorListener, params);
		
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<String>> removeListener(final int position, final int blackId) {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {
				// The loading dialog is dismissed first on every response, success or not.
				probar.dismiss();
				// Success is judged only by state 200; otherwise the server's data string is shown
				// as the error if present, else a generic message.
				if (response != null && response.state == 200) {
					ToastFactory.toast(BlackList.this, "删除成功", "success");
					if(blackList != null && blackList.size() >= position){
						// Removes by the index captured when the dialog opened; the list is not
						// reloaded from the server.
						blackList.remove(position);	
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if (response != null && !StringUtil.empty(response.data)) {
						ToastFactory.toast(BlackList.this, response.data, "error");
					} else {
						ToastFactory.toast(BlackList.this, "删除失败，稍后再试", "error");
					}
				}
			}
		};
	}
	
	/**
	 * Adapter over blackList; getItemId returns the position itself as the id.
	 */
	public class BlackListLvAdapter extends BaseAdapter {

		private ImageLoadingListener  animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		
		@Override
		public int getCount() {
			return blackList.size();
		}

		@Override
		public Object getItem(int position) {
			return blackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder;
			View itemView = convertView;
			// Rows are recycled: a new row is inflated with its TextViews cached in a ViewHolder
			// tag, and skin colors are set only at inflation because recycled rows keep them.
			if (itemView == null) {
				itemView = getLayoutInflater().inflate(R.layout.black_list_item, null);
				itemHolder = new ViewHolder();
				itemView.setTag(itemHolder);
				
				itemHolder.name = (TextView)itemView.findViewById(R.id.black_list_name);
				itemHolder.time = (TextView)itemView.findViewById(R.id.black_list_time);
				 
				if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
					itemView.setBackgroundDrawable(ReflectionUtil.drawable(getApplicationContext(), skinPkgName, "default_list_item_selector"));
					itemHolder.name.setTextColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_font_w_content"));
					itemHolder.time.setTextColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_font_l_content"));
				}
			} else {
				itemHolder = (ViewHolder) itemView.getTag();
			}
			
			BlackListUser data = blackList.get(position);
			if(data != null){
				// String concatenation accepts userName and createtime of any type, and a null
				// value shows as the text null.
				itemHolder.name.setText("" + data.userName);
				itemHolder.time.setText("" + data.createtime);
			}
			
			return itemView;
		}
		
		private class ViewHolder {
			TextView name;
			TextView time;
		}
	}
}
