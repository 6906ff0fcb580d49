/*
 * Activity that lists road-condition posts held in the shared static list Rout.roads. The adapter
 * draws each entry, and a delete button is shown only on posts whose userId matches the logged-in
 * user. Tapping such a row or its delete button opens a confirmation dialog before a delete
 * request is sent. On success, the entry is removed from Rout.roads and the list is refreshed. A
 * long press opens a context menu whose "copy" item puts the post's text on the clipboard.
 */
package com.fm1031.app.activity.rout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.RoadModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyClipboardManager;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class RoadList extends MyActivity {
	public static final String TAG = "RoadList";
	@ViewInject(id=R.id.rl_list_lv)
	ListView roadLv;
	private RoadListAdapter adapter;
	private MobileUser mobileUser=MobileUser.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.road_list_v);
		initData();
		initListView();
		
	}

	@Override
	public void initListener() {
			super.initListener();
			roadLv.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only a logged-in user whose id equals the post's userId gets the delete
					// prompt.
					if(Rout.roads.size()>=position){
						RoadModel curRoad=Rout.roads.get(position);
						if(curRoad!=null && UserUtil.isUserLogin() && mobileUser.id==curRoad.userId){
							delRoad(curRoad.id,position);
						}
					}
				}});
			
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("实时路况");
		navRightBtn.setVisibility(View.GONE);
	}
	
	private void initListView(){
		adapter=new RoadListAdapter();
		roadLv.setAdapter(adapter);
		
		registerForContextMenu(roadLv);
	}
	
	/**
	 * rid is the server id sent in the request; index is the position removed from Rout.roads on
	 * success. The listeners are built here, but the request is sent only after confirmation.
	 */
	private void delRoad(final int rid,final int index){
			final LoadingDialog probar=new LoadingDialog(RoadList.this);
			probar.setLoadText("正在处理");
			Response.Listener<JsonHolder<String >> responseListener=new Response.Listener<JsonHolder<String>>(){

				@Override
				public void onResponse(JsonHolder<String> response) {
					probar.dismiss();
					// A state of 200 means success. Otherwise the server's data text is shown if
					// present, or a generic failure message if not.
					if(response!=null &&response.state==200){
						ToastFactory.toast(RoadList.this,
								"删除成功", "success");
						if(Rout.roads.size()>=index){
							// The entry is removed before notifyDataSetChanged so the adapter's
							// count and rows match the list.
							Rout.roads.remove(index);
						}
						adapter.notifyDataSetChanged();
						
					}else if(response!=null && !StringUtil.empty(response.data)){
						ToastFactory.toast(RoadList.this,
								response.data, "error");
					}else{
						ToastFactory.toast(RoadList.this,
								"删除失败，稍后再试", "error");
					}
				
				}};
			
			Response.ErrorListener errorListener=new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError error) {
					probar.dismiss();
					ToastFactory.toast(RoadList.this,
							"删除失败，稍后再试", "error");
					
				}};
				
			// The positive button is labelled cancel and only closes the dialog; the negative
			// button, labelled confirm, sends the delete.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("你确定要删除该条路况?")
					.setTitle("提示")
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								    // The request carries the current user's id and the post id,
								    // both as strings.
								    HashMap<String, String> params = AHttpParams.getInstance();
									params.put("userId", ""+mobileUser.id);
									params.put("id", ""+rid);
									Log.d(TAG, "del road params :" + params.toString());
									NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.service.example:81/v33/Recruit/Delete",
					                        new TypeToken<JsonHolder<String>>() {
					                        }, responseListener, errorListener, params);
									probar.show();
									// Caching is turned off so a delete response is never reused.
									getDataResponse.setShouldCache(false);
									AHttp.getRequestQueue().add(getDataResponse);
								
									
								}
							});
			Dialog alertDialog = builder.create();
			// With the dialog not cancelable, the user must choose one of the two buttons.
			alertDialog.setCancelable(false);
			alertDialog.show();
	}
	
	
	  @Override
	    public boolean onContextItemSelected(MenuItem item) {
	        boolean result = false;
	        final AdapterView.AdapterContextMenuInfo info;
	       
			// Menus without adapter info fail the cast and return false without further handling.
			try {
				info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				Log.e(TAG, "position is :"+info.position);
			} catch (ClassCastException e) {
				return result;
			}
	        int curPosition = info.position;
	        switch (item.getItemId()) {
	            case 1:{
	            	// The position is bounds-checked before reading the post, and empty content is
	            	// not copied.
	            	if(Rout.roads != null && curPosition>=0&&curPosition<Rout.roads.size()){
	            		String copyContent = Rout.roads.get(curPosition).content;
	            		if(!StringUtil.empty(copyContent)){
	            			MyClipboardManager.copy(copyContent, this);
	            		}
	            		
	            	}
	                break;
		            }
	            default:
	            	break;
	            
	        }
	        // The result comes from the superclass whatever item was chosen.
	        result = super.onContextItemSelected(item);
	        return result;
	    }
	  @Override
	    public void onCreateContextMenu(ContextMenu menu, View v,
	            ContextMenu.ContextMenuInfo menuInfo) {
	    	// Item id 1 matches case 1 in onContextItemSelected.
	    	menu.add(0, 1, 0, "复制");
	    	menu.setHeaderTitle("提示");
	        super.onCreateContextMenu(menu, v, menuInfo);
	    }
	
	public class RoadListAdapter extends BaseAdapter{
		
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		
		@Override
		public int getCount() {
			// The count is read live from Rout.roads, so removals show up after
			// notifyDataSetChanged.
			return Rout.roads.size();
		}

		@Override
		public Object getItem(int position) {
			return Rout.roads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup pview) {
				View rootView=convertView;
				ViewHolder itemHolder=null;
				// A new row is inflated only when there is no recycled view; otherwise its holder
				// is fetched from the tag.
				if(rootView==null){
					rootView=getLayoutInflater().inflate(R.layout.road_list_item, null);
					itemHolder=new ViewHolder();
					rootView.setTag(itemHolder);
					itemHolder.userNameTv=(TextView) rootView.findViewById(R.id.rli_uname_tv);
					itemHolder.contentTv=(TextView) rootView.findViewById(R.id.rli_content_tv);
					itemHolder.timeTv=(TextView) rootView.findViewById(R.id.rli_car_name_tv);
					itemHolder.faceIv=(ImageView)rootView.findViewById(R.id.rli_avatar_tv);
					itemHolder.delBtn=(TextView) rootView.findViewById(R.id.rli_del_tv);
				}else{
					itemHolder=(ViewHolder) rootView.getTag();
				}
				final RoadModel data=Rout.roads.get(position);
				if(data!=null){
					itemHolder.userNameTv.setText(""+data.userName);
					
					// A sex value of "1" shows the male icon; any other value, including null,
					// shows the female icon.
					if("1".equals(data.sex)){
						itemHolder.userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
					}else{
						itemHolder.userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
					}
					itemHolder.contentTv.setText(""+data.content);
					itemHolder.timeTv.setText(""+data.time);					
	
					// An empty avatar falls back to the default image, so a recycled row never
					// keeps another user's picture.
					if (!StringUtil.empty(data.avatar)) {
						imageLoader.displayImage(ImageHelper.getThumbImageUrl(data.avatar), itemHolder.faceIv,
								carLogoOptions, animateFirstListener);
					}else{
						itemHolder.faceIv.setImageResource(R.drawable.default_car);
					}
					Log.e(TAG, " --"+mobileUser.id+"   ||  "+data.userId);
					// The visibility is set on every bind because recycled rows may come from
					// another user's post.
					if(data!=null && UserUtil.isUserLogin() && mobileUser.id==data.userId){
						itemHolder.delBtn.setVisibility(View.VISIBLE);
					}else{
						itemHolder.delBtn.setVisibility(View.GONE);
					}
					final int pos=position;
					// The click listener is set again on each bind so it captures this row's post
					// and position.
					itemHolder.delBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View paramView) {
							delRoad(data.id,pos);
							
						}
					});

				}
				return rootView;
		}
		
		/**
		 * Caches the row's views so findViewById runs only when a row is inflated.
		 */
		private class ViewHolder{
			TextView userNameTv;
			TextView contentTv;
			TextView timeTv;
			ImageView faceIv;
			TextView delBtn;
		}
	}

}
