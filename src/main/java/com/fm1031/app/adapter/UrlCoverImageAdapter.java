/*
 * Shows a list of images from URL-based image models as thumbnails, and opens UrlPicBrowser at the
 * tapped position. When the list holds exactly one image and the context is not CarFriendDetail,
 * the image view is sized to the model's pixel dimensions. Empty URLs leave the cell blank and not
 * clickable.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.image.UrlPicBrowser;
import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.StringUtil;

import java.util.ArrayList;

public class UrlCoverImageAdapter extends BaseAdapter {
	private static final String TAG = UrlCoverImageAdapter.class.getSimpleName();
	private Context context;
	private int layoutResId;
	private ArrayList<ImageInfoModel> pics;
	
	/**
	 * The list is kept by reference, so later changes to it show up after the adapter is notified.
	 */
	public UrlCoverImageAdapter(Context mContext,int resource,ArrayList<ImageInfoModel> picInfos){
		context = mContext;
		layoutResId = resource;
		pics = picInfos;
	}
	
	private int getLayoutResId(int type){
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ImageHolder itemHolder;
		if(view==null){
			view = LayoutInflater.from(context).inflate(layoutResId, null);
			itemHolder = new ImageHolder();
			view.setTag(itemHolder);
			itemHolder.image = (SimpleDraweeView) view.findViewById(R.id.image);
			// The sizing is applied only when a view is first inflated; a recycled view keeps the
			// size it was given then.
			if( pics.size()==1 && !(this.context instanceof CarFriendDetail) ) {
				ImageInfoModel info = pics.get(0);
				ViewGroup.LayoutParams layoutParams = itemHolder.image.getLayoutParams();
				layoutParams.width = (int) info.pic_width;
				layoutParams.height = (int) info.pic_height;
			}
		}else{
			itemHolder = (ImageHolder)view.getTag();
		}
		
		// If the URL is empty, any previous image and click listener on a reused view are cleared.
		if(!StringUtil.empty(pics.get(position).pic_url)){
			String curImg = ImageHelper.getThumbImageUrl(pics.get(position).pic_url);
			itemHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override	
				public void onClick(View v) {
					// The browser gets a copy of the list without a trailing empty-URL entry.
					// position is passed unchanged, so it still points to the same image.
					Intent intent = new Intent(context,UrlPicBrowser.class);  
		            Bundle bundle=new Bundle();
		            ArrayList<ImageInfoModel> imgList=new ArrayList<ImageInfoModel>();
		            imgList.addAll(pics);
		            if(StringUtil.empty(imgList.get(imgList.size()-1).pic_url))
		            	imgList.remove(imgList.size()-1);
		            
		            bundle.putSerializable("ImageInfoModelList", imgList);
		            bundle.putInt("position", position);
		            intent.putExtras(bundle);
		            context.startActivity(intent);
				}
			});
			itemHolder.image.setImageURI(Uri.parse(curImg));
		}else{
			itemHolder.image.setOnClickListener(null);
			itemHolder.image.setImageURI((Uri) null);
		}
		
		return view;
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	
	/**
	 * Caches the image view lookup in the view tag, so findViewById runs only once per inflated
	 * view.
	 */
	public static class ImageHolder{
		SimpleDraweeView image;
	}
	
}
