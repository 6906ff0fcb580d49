/*
 * Shows a picker of hosts in an expandable list, fetched by a single POST request and returned to
 * the caller as a result. The group titles (groupTitles) and the per-group lists (compereList) are
 * shared fields that the adapter reads by the same group index. doBeforSetUI loads a two-title
 * array first. A successful response switches to the three-title array and appends exactly three
 * lists, so title index and list index line up. Tapping a child packs its id, role and name into
 * "pub_2_info" on the launching intent, sets RESULT_OK and exits through BaseApp.exitActivity.
 */
package com.fm1031.app.activity.faq;

import android.content.Intent;
import android.os.Bundle;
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
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.Compere;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.PubToObjectItem;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompereList extends MyActivity {

	public static final String TAG = "CompereList";
	
	@ViewInject(click="btnClick",id=R.id.clv_loading_pb)
	ProgressBar loadingProBar;
	@ViewInject(id=R.id.clv_list_lv)
	ExpandableListView compereEbLv;
	
	/**
	 * Image loading is shared with the adapter, which uses this loader and these options for every
	 * avatar.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(1);
	
	private CompereListAdapter adapter;
	
	/**
	 * The adapter takes its group count from this array, so it must never have more entries than
	 * compereList has lists.
	 */
	private String[] groupTitles;
	
	/**
	 * One inner list per group, in the order nowEmcee, emcee, service; it starts empty and is
	 * filled only by the success callback.
	 */
	private List<List<Compere>> compereList = new ArrayList<List<Compere>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compere_list_v);
	}

	@Override
	public void doBeforSetUI() {
		groupTitles = getResources().getStringArray(R.array.compere_two_group);
	}

	@Override
	public void initData() {
		super.initData();
		this.navTitleTv.setText("主持人");
		this.navRightBtn.setVisibility(View.GONE);
		
		getCompereData();
	}

	@Override
	public void initListener() {
		super.initListener();
		compereEbLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Guards clicks that arrive before the data has loaded, when compereList is still
				// empty.
				if(groupPosition < compereList.size()) {
					Compere curCompere = compereList.get(groupPosition).get(childPosition);
					// The result reuses the intent this activity was started with, so any extras
					// the caller put in are returned alongside "pub_2_info".
					Intent intent = getIntent();
					intent.putExtra("pub_2_info", new PubToObjectItem(curCompere.id,curCompere.role,curCompere.name));
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					setResult(RESULT_OK, intent);
					BaseApp.exitActivity(TAG);
				}
				// Returning false leaves the click unconsumed even though the result has already
				// been set.
				return false;
			}
			
		});
	}

	private void getCompereData() {
		// Progress bar and list are toggled in opposite directions here; both callbacks swap them
		// back whether the request succeeds or fails.
		ViewUtils.setGone(false, loadingProBar);
		ViewUtils.setGone(true, compereEbLv);
		
		HashMap<String,String> params = AHttpParams.getInstance();
		
		Log.d(TAG, "获取主持人列表请求参数： " + params.toString());
		
		// 1 = POST
		NewGsonRequest<JsonHolder<CompereHolder>> getDataResponse = new NewGsonRequest<JsonHolder<CompereHolder>>(1, "http://api.app.example:81/v33/Emcee/android_lists", new TypeToken<JsonHolder<CompereHolder>>(){}, new Response.Listener<JsonHolder<CompereHolder>>(){

			@Override
			public void onResponse(JsonHolder<CompereHolder> response) {
				Log.d(TAG,"主持人信息： " + response.toString());
				ViewUtils.setGone(false, compereEbLv);
				ViewUtils.setGone(true, loadingProBar);
				// Any other state, or null data, leaves compereList empty and sets no adapter, so
				// the list shows nothing.
				if(response.state == 200 &&  response.data != null) {
					
					groupTitles = getResources().getStringArray(R.array.compere_three_group);
					
					// An empty placeholder is added whenever a section is null or empty so later
					// sections keep their index; for example, if nowEmcee is null, group 0 is
					// empty but emcee still lands at index 1.
					if(response.data.nowEmcee != null && response.data.nowEmcee.size() > 0) {
						compereList.add(response.data.nowEmcee);
					}else {
						compereList.add(new ArrayList<Compere>());
					}
					
					if(response.data.emcee != null && response.data.emcee.size() > 0 ) {
						compereList.add(response.data.emcee);
					}else {
						compereList.add(new ArrayList<Compere>());
					}
					if(response.data.service != null && response.data.service.size() > 0) {
						compereList.add(response.data.service);
					}else {
						compereList.add(new ArrayList<Compere>());
					}
					
					Log.e(TAG, compereList.toString() + "--------");
					
					adapter = new CompereListAdapter();
					compereEbLv.setAdapter(adapter);
					// All three groups are expanded so every section shows open on first display.
					compereEbLv.expandGroup(0);
					compereEbLv.expandGroup(1);
					compereEbLv.expandGroup(2);
				}
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ViewUtils.setGone(false, compereEbLv);
				ViewUtils.setGone(true, loadingProBar);
			}
			
		}, params);
		// With caching off, every call goes to the network rather than Volley's response cache;
		// the tag lets the queue cancel this request by tag.
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	class CompereHolder {
		@Expose
		public List<Compere> service;
		@Expose
		public List<Compere> emcee;
		@Expose
		public List<Compere> nowEmcee;
		@Override
		public String toString() {
			return "JsonHolder [service=" + service + ", emcee=" + emcee + "]";
		}
	}
	
	/**
	 * Reads the activity's groupTitles and compereList directly, so the two must stay
	 * index-aligned while the adapter is attached.
	 */
	public class CompereListAdapter extends BaseExpandableListAdapter{
		
		/**
		 * Reassigned on every getChildView call to the holder of the row currently being bound.
		 */
		private ViewHolder itemHolder;
		
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

		@Override
		public int getGroupCount() {
			return groupTitles.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Throws if groupTitles has more entries than compereList has lists.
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
			// Ids are just positions, which is why hasStableIds reports false.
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
			// A new header is inflated on each call; convertView is not reused for groups.
			View view = getLayoutInflater().inflate(R.layout.compere_group_item, null);
			final TextView title = (TextView) view.findViewById(R.id.cgi_title_tv);
			// The "" + concatenation turns a null title into the text "null" instead of throwing.
			title.setText(""+groupTitles[groupPosition]);
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only once
			// per inflated row.
			if(view == null) {
				view = getLayoutInflater().inflate(R.layout.compere_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				
				itemHolder.userNameTv =  (TextView) view.findViewById(R.id.civ_name_tv);
				itemHolder.programTv =  (TextView) view.findViewById(R.id.civ_column_tv);
				itemHolder.faceIv= (ImageView) view.findViewById(R.id.civ_avatar_iv);
			}else {
				itemHolder = (ViewHolder) view.getTag();
			}
			
			Compere compere = compereList.get(groupPosition).get(childPosition);
			
			// A null entry skips binding, leaving whatever the recycled row last displayed.
			if(compere !=  null) {
				Log.e(TAG, "----------data:" + compere.toString());
				itemHolder.userNameTv.setText(""+compere.name);
				itemHolder.programTv.setText(""+compere.note);
				// An empty head falls back to the default drawable; without this, a recycled row
				// would keep the previous host's avatar.
				if(!StringUtil.empty(compere.head)) {
					imageLoader.displayImage(ImageHelper.getCompereHeadThumb(compere.head), itemHolder.faceIv,options,animateFirstListener);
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
		
		private class ViewHolder {
			ImageView faceIv;
			TextView userNameTv;
			TextView programTv;
		}
	}

}
