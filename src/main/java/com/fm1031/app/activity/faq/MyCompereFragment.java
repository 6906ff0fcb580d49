/*
 * Shows hosts in an expandable list split into titled groups, and opens a host's detail screen
 * when a child row is tapped. Each onStart loads the group titles, sends one request and installs
 * the child click listener. The progress bar stays up until the reply or an error arrives. A
 * successful reply fills compereList with exactly three child lists, swaps in the three-group
 * titles and builds a fresh CompereListAdapter that reads both. When a skin package name other
 * than the app's own is set, backgrounds and text colours are looked up by name in that package.
 */
package com.fm1031.app.activity.faq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.model.Compere;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCompereFragment extends Fragment {

	public static final String TAG = "MyCompereFragment";
	
	private ExpandableListView compereEbLv;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(1);
	
	/**
	 * Read by getGroupCount and getGroupView. The titles start from compere_two_group and are
	 * replaced by compere_three_group once data arrives, so their length must match compereList's
	 * size whenever an adapter is attached.
	 */
	private String[] groupTitles;

	private boolean isVisibile = true;
	
	/**
	 * Factory that stores tag in the fragment arguments under the key cf_type.
	 */
	public static final MyCompereFragment newInstance(String tag) {
		MyCompereFragment f = new MyCompereFragment();
		Bundle bundle = new Bundle(1);
		bundle.putString("cf_type", tag);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreate--------------");
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onAttach(Activity activity) {
		Log.e(TAG, "--------------onAttach--------------");

		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e(TAG, "-------------onActivityCreated--------------");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreateView--------------");
		// Read once per view creation; the adapter reuses it when styling its rows.
		skinPkgName = BaseApp.mApp.themePackageName;
		View view = inflater.inflate(R.layout.compere_eblist_v, null);
		
		compereEbLv = (ExpandableListView) view.findViewById(R.id.clv_list_lv);
		loadingProBar = (ProgressBar) view.findViewById(R.id.clv_loading_pb);
		
		// A skin applies only when the name is non-empty and differs from this app's package; the
		// colour is then looked up by resource name in that package.
		if (!StringUtil.empty(skinPkgName)
				&& !getActivity().getPackageName().equals(skinPkgName)) {
			view.setBackgroundColor(ReflectionUtil.color(getActivity(),
					skinPkgName, "v3_main_bg"));
		}
		
		return view;
	}

	@Override
	public void onStart() {
		// Runs on every start, so coming back to the fragment sends a new request and, on success,
		// rebuilds the adapter.
		initBase();
		initListen();
		super.onStart();
	}
	
	private void initBase() {
		// The two-group titles are set before the request goes out; the adapter is created only on
		// success, where these titles are replaced.
		groupTitles = getActivity().getResources().getStringArray(R.array.compere_two_group);
		doGetCompereData();
	}
		
	private ProgressBar loadingProBar;
	private CompereListAdapter adapter;
	
	private void initListen() {
		compereEbLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Only groupPosition is range-checked; childPosition comes from the adapter, so it
				// lies within that group's list.
				if(groupPosition < compereList.size()) {
					Compere curCompere = compereList.get(groupPosition).get(childPosition);
					// 跳转到车友信息界面
					Intent it = new Intent(getActivity(),
							CarFriendDetail.class);
					it.putExtra("car_friend_id", curCompere.id);
					startActivity(it);
				}
				
				// Returning false leaves the click unconsumed, so the list's own default
				// child-click handling still runs.
				return false;
			}
		});
	}
	
	private void doGetCompereData() {
		// Shows the progress bar and hides the list until the reply or error listener swaps them
		// back.
		ViewUtils.setGone(false, loadingProBar);
		ViewUtils.setGone(true, compereEbLv);
		
		HashMap<String, String> params = AHttpParams.getInstance();
		Log.d(TAG, "主持人请求信息： " + params.toString());
		NewGsonRequest<JsonHolder<CompereList.CompereHolder>> getDataResponse 
		= new NewGsonRequest<JsonHolder<CompereList.CompereHolder>>(
				1, "http://api.app.example:81/v33/Emcee/android_lists",
				new TypeToken<JsonHolder<CompereList.CompereHolder>>() {
				}, new Response.Listener<JsonHolder<CompereList.CompereHolder>>() {
					@Override
					public void onResponse(JsonHolder<CompereList.CompereHolder> response) {
						Log.d(TAG, "主持人信息： " + response.toString());
						ViewUtils.setGone(false, compereEbLv);
						ViewUtils.setGone(true, loadingProBar);
						// A reply with a state other than 200, or with no data, still hides the
						// spinner but leaves the previous adapter, or none, in place.
						if(200 == response.state && null != response.data) {
							groupTitles = getResources().getStringArray(R.array.compere_three_group);
							compereList.clear();
							
							// Each of the three sections always adds one list, empty when missing,
							// so groups 0, 1 and 2 exist for getChildrenCount and expandGroup. For
							// example, a reply with only emcee gives sizes 0, n, 0.
							if(null != response.data.nowEmcee && response.data.nowEmcee.size() > 0) {
								compereList.add(response.data.nowEmcee);
							} else {
								compereList.add(new ArrayList<Compere>());
							}
							
							if(null != response.data.emcee && response.data.emcee.size() > 0) {
								compereList.add(response.data.emcee);
							} else {
								compereList.add(new ArrayList<Compere>());
							}
							
							if(null != response.data.service && response.data.service.size() > 0) {
								compereList.add(response.data.service);
							} else {
								compereList.add(new ArrayList<Compere>());
							}
							Log.e(TAG, compereList.toString() + "--------");
							// A new adapter is attached on each success, and all three groups are
							// expanded so every host shows without tapping a header.
							adapter = new CompereListAdapter();
							compereEbLv.setAdapter(adapter);
							compereEbLv.expandGroup(0);
							compereEbLv.expandGroup(1);
							compereEbLv.expandGroup(2);
						} 
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the visibility is restored; compereList and any attached
						// adapter stay as they were.
						ViewUtils.setGone(false, compereEbLv);
						ViewUtils.setGone(true, loadingProBar);
					}
				}, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	/**
	 * Outer index is the group and inner index the child; the list is cleared and refilled with
	 * three lists on each successful reply.
	 */
	private List<List<Compere>> compereList = new ArrayList<List<Compere>>();
	private String skinPkgName;
	public class CompereListAdapter extends BaseExpandableListAdapter {
		/**
		 * Shared across getChildView calls, but reassigned on each call and used only within it.
		 */
		private ViewHolder itemHolder;
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		
		@Override
		public int getGroupCount() {
			// The group count follows groupTitles while child counts come from compereList, so the
			// two sizes must agree.
			return groupTitles.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return compereList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupTitles[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return compereList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Group headers are inflated fresh on every call and convertView is not reused, so the
			// skin colours are applied each time.
			View view = getActivity().getLayoutInflater().inflate(R.layout.compere_group_item,
					null);
			TextView title = (TextView) view.findViewById(R.id.cgi_title_tv);
			// Concatenating with an empty string turns a null title into the text null.
			title.setText(""+groupTitles[groupPosition]);
			Log.i(TAG, "---skinPkgName:" + skinPkgName);
			if (!StringUtil.empty(skinPkgName)
					&& !getActivity().getPackageName().equals(skinPkgName)) {
				view.setBackgroundColor(ReflectionUtil.color(getActivity(),
						skinPkgName, "compere_group_background"));
				title.setTextColor(ReflectionUtil.color(getActivity(),
						skinPkgName, "v3_font_l_content"));
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final View view;
			if (convertView == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.compere_item_v,
						null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.userNameTv = (TextView)view.findViewById(R.id.civ_name_tv);

//				获取到所有控制项：
				itemHolder.programTv = (TextView) view.findViewById(R.id.civ_column_tv);
				itemHolder.faceIv = (ImageView) view.findViewById(R.id.civ_avatar_iv);
				// Skin colours are applied only when a row is first inflated; recycled rows keep
				// them, along with the holder in their tag.
				if (!StringUtil.empty(skinPkgName)
						&& !getActivity().getPackageName().equals(skinPkgName)) {
					view.setBackgroundDrawable(ReflectionUtil.drawable(
							getActivity(), skinPkgName,
							"default_list_item_selector"));
					itemHolder.userNameTv.setTextColor(ReflectionUtil.color(getActivity(),
							skinPkgName, "v3_font_w_content"));
					itemHolder.programTv.setTextColor(ReflectionUtil.color(getActivity(),
							skinPkgName, "v3_font_l_content"));
				}
			} else {
				view = convertView;
				itemHolder = (ViewHolder) view.getTag();
			}
			final Compere data = compereList.get(groupPosition).get(childPosition);
			if(data != null) {
				// Name and note are concatenated with an empty string, so null values show as the
				// text null.
				itemHolder.userNameTv.setText(""+data.name);
				itemHolder.programTv.setText(""+data.note);
				// The default drawable is set when head is empty, so a recycled row does not keep
				// the previous host's picture.
				if (!StringUtil.emptyAll(data.head)) {
					imageLoader.displayImage(
							ImageHelper.getCompereHeadThumb(data.head), itemHolder.faceIv,
							options, animateFirstListener);
				} else {
					itemHolder.faceIv.setImageResource(R.drawable.default_car);
				}
			}
			
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * Caches one child row's name, program and avatar views.
		 */
		private class ViewHolder {
			TextView userNameTv, programTv;
			ImageView faceIv;
		}
	}
}
