/*
 * Shows a paged list of car-friend users and, while the search box holds text, swaps the list's
 * adapter for a plain list of matching user names. Every text change clears old suggestions and
 * calls loadFirst. loadData then picks one of two POST requests by whether the box is empty. The
 * list request's listener fills mCarFriendList and sets the loading footer state. The search
 * request's listener builds a SelectionAdapter from the returned names. Both listeners clear on
 * page 1 and advance mPage, and selectData is shared between the text watcher and
 * SelectionAdapter.
 */
package com.fm1031.app.activity.msg;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.NewImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.ASearchListFragment;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.CarFriendModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("all")
public class SearchFriendFragment extends ASearchListFragment {

	public static final String TAG = "SearchFriendFragment";
	public static final int OVER_THIS_INFO_TAG = 0x0001;

	/**
	 * Backing data for CarFriendAdapter: cleared by a page-1 response and appended to by later
	 * pages.
	 */
	private List<CarFriendModel> mCarFriendList = new ArrayList<CarFriendModel>(); 
	/**
	 * Sent as numPerPage and used to spot the last page: a response with fewer than 15 items sets
	 * the footer to TheEnd.
	 */
	private final int PAGE_SIZE = 15;  

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v3_slist_fg_usual_v, null);
		// The background colour is looked up by the name "v3_main_bg" in the current theme
		// package, so skins can override it.
		String skinPkgName = BaseApp.mApp.themePackageName;
		view.setBackgroundColor(ReflectionUtil.color(getActivity(), skinPkgName,
				"v3_main_bg"));

		initUi(view);  
		return view;
	}


	@Override
	public void initListener() {
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				if (StringUtil.emptyAll(s.toString())) {
					searchBtn.setVisibility(View.GONE);
				}
				// 默认就清空之前的 Adapter
				if (null != selectData)  {
					selectData = new String[0];
					// 默认清空关联的
					mListView.setAdapter( new SelectionAdapter(getActivity(), 0, selectData));
				} 
				// Runs on every keystroke; loadData then reads the box again to choose between the
				// list and the suggestion request.
				loadFirst();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});  

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {  
				int itemPosition = position - 1;

			}
		});

	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new CarFriendAdapter(); 
	} 
	 

	// 自定义
	public class CarFriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCarFriendList.size();  
		}

		@Override
		public Object getItem(int position) {
			return mCarFriendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder itemHolder = null;
			// Rows are inflated once and recycled; the holder stored in the tag saves repeated
			// findViewById calls.
			if (convertView == null) { 
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.car_friend_item_v, null);

				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);

				itemHolder.carLogoIv = (SimpleDraweeView) convertView.findViewById(R.id.cfli_thum_iv);
				itemHolder.midTv = (TextView) convertView.findViewById(R.id.cfli_mid_tv);
				itemHolder.rightTv = (TextView) convertView.findViewById(R.id.cfli_right_tv); 
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			CarFriendModel data = mCarFriendList.get(position);
			if (data != null) { 
				itemHolder.midTv.setText(StringUtil.getRealStr(data.userName, "未知用户"));
				itemHolder.rightTv.setText(StringUtil.getRealStr(data.series, "未知"));  
				// 图片
				itemHolder.carLogoIv.setImageURI(Uri.parse( NewImageHelper
						.getPicThumUrl(data.avatar,
								R.drawable.default_car)));
				// 按性别显示图标
				if (1 == data.sex) {
					itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				} else {
					itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
			}
			return convertView;
		}
	}

	static class ViewHolder {
		SimpleDraweeView carLogoIv;
		TextView midTv;
		TextView rightTv;
	}   

	@Override
	public void configListView() {
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}
	
	@Override 
	protected void setPreLoadNum() {  
		PRE_AUOT_LOAD_NUM = 4;
	}

	
	@Override
	protected void loadData(int next) {
		if (!mSwipeLayout.isRefreshing()) {
			if (1 == next) {
				mSwipeLayout.setRefreshing(true);   
			}
		}

		Log.e(TAG, "当前页码：" + next);

		HashMap<String, String> params = AHttpParams.getInstance();
			 
		params.put("page", mPage + ""); 
		// Empty box: member list request with page size. Text present: suggestion request with the
		// keyword and no page size.
		if (!isSearchRequest()) {
			params.put("numPerPage", PAGE_SIZE + "");  
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CarFriendModel>>>( 
					1,
					"http://api.app.example:81/v33/User/AuthUser", // 车友列表接口
					new TypeToken<JsonHolder<ArrayList<CarFriendModel>>>() {},
					responseListener(), errorListener,
					params);
		} else { 
			String uNameStr = searchEt.getText().toString();
			params.put("keyword", uNameStr);
			getDataResponse = new NewGsonRequest<JsonHolder<LinkedList<UserNameTagModel>>>(
					1,
					"http://api.app.example:81/v33/Questions/GetUserName", // 关联车友
					new TypeToken<JsonHolder<LinkedList<UserNameTagModel>>>(){}, 
						new Response.Listener<JsonHolder<LinkedList<UserNameTagModel>>>() {
						 // Captured when the listener is built, so the response is judged by the
						 // page that was current when the request was sent, not when it arrives.
						 final boolean isRefreshFromTop = (1 == mPage);

						@Override
						public void onResponse(
								JsonHolder<LinkedList<UserNameTagModel>> response) {
							if (isRefreshFromTop) {
				    			mCarFriendList.clear(); 
				    			// 结束刷新
				    			mSwipeLayout.setRefreshing(false);
				    		} 
				    		// mPage advances on every response, whether or not it carried data.
				    		++mPage; 
				    		Log.i(TAG, "----------response:" + response);
				    		
				    		// Each returned userName is copied into an array in order, and a new
				    		// SelectionAdapter replaces whatever adapter the list had.
				    		if (null != response && null != response.data) {
				    			// 取出每项的值
				    			String[] strData = new String[response.data.size()];
								for (int i = 0; i < strData.length; i++) {
									// 装载用户名 
									strData[i] = response.data.get(i).userName;
								}
				    			
								// 向ListView传递数据
								mListView.setAdapter( new SelectionAdapter(getActivity(), 0, strData));
				    		}							
						}
					}, errorListener, params); 
		} // 搜索关联
		
		Log.i(TAG, "---参数---:" + params); 

		getDataResponse.setTag(1001);
		// Caching is off, so each keystroke or page gets a fresh server result.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	
	private boolean isSearchRequest() {
		// Null or empty text counts as a list request, not a search.
		return !TextUtils.isEmpty(searchEt.getText());
	}

	// 返回刷新响应监听
	private Response.Listener<JsonHolder<ArrayList<CarFriendModel>>> responseListener() {
		// Read when loadData builds the request, not when the response comes back; this fixes
		// whether the reply replaces the list or appends to it.
		final boolean isRefreshFromTop = (1 == mPage);
		Response.Listener<JsonHolder<ArrayList<CarFriendModel>>> listener = new Response.Listener<JsonHolder<ArrayList<CarFriendModel>>>() {

			@Override
			public void onResponse(JsonHolder<ArrayList<CarFriendModel>> response) {
				Log.i(TAG, "----onResponse------response:" + response);
				if (isRefreshFromTop) {
	    			mCarFriendList.clear(); 
	    			// 结束刷新
	    			mSwipeLayout.setRefreshing(false);
	    		} 
	    		++mPage; 
				
				// Example: 15 items leaves the footer Idle so another page can load, 9 items sets
				// TheEnd, and a null or empty reply also sets TheEnd.
				if (null != response && null != response.data && 0 != response.data.size() ) {
					mCarFriendList.addAll(response.data);
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					mListView.setState(LoadingFooter.State.TheEnd);
				}

				mAdapter.notifyDataSetChanged(); //数据变化通知刷新
			} 
		};
		return listener;
	}

	/**
	 * Shared state: set by every SelectionAdapter constructor and reset by the text watcher;
	 * getView indexes into it.
	 */
	private String[] selectData ;

	/**
	 * 搜索关联列表项：用户名显示
	 * */
	public final class SViewHolder {  //定义文本框数据显示对象 
		TextView txtContent;
		TextView txtTag;
	} 
	
	/**
	 * 搜索关联列表适配器
	 * */
	class SelectionAdapter extends ArrayAdapter<String> {
		
	 
		public SelectionAdapter(Context context, int singleSelectionItemV,
				String[] objects) {
			super(context, singleSelectionItemV, objects);
			//把数据交给全局变量继续管理
			selectData = objects ;  
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SViewHolder SViewHolder = null;//先初始化一个对象 
			Log.i(TAG, "------position------:" + position);
			if (convertView == null) {
				SViewHolder = new SViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.single_selection_item_v, null);
				
				SViewHolder.txtContent = (TextView) convertView.findViewById(R.id.single_content);
				SViewHolder.txtTag = (TextView) convertView.findViewById(R.id.ok_btn);
				convertView.setTag(SViewHolder);
			}
			else {//如果不为空 
				SViewHolder = (SViewHolder) convertView.getTag();
			} 

			SViewHolder.txtContent.setText(selectData[position]); 
			return convertView;
		} 
	} 

	
	
	/**
	 * 用来接收搜索关联
	 * */
	class UserNameTagModel {

		@Expose
		public int userId;
		@Expose
		public String userName; 

	}

}
