/*
 * Binds service-business records into list rows. getView reuses the holder tagged on a recycled
 * row, or inflates the layout and caches its child views. It then fills name, address, distance, a
 * five-star rating and a cover image from the record at that position, using data, context and
 * image loader inherited from the base adapter.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.model.ServiceBusinessInfoModel;
import com.fm1031.app.util.StringUtil;

import java.util.List;

public class ServiceBusinessShopAdapter extends TelbefenBaseAdapter<ServiceBusinessInfoModel> {
	 
	
	public ServiceBusinessShopAdapter(Context context, List<ServiceBusinessInfoModel> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;
		
		// A new row is inflated against the parent without attaching it, and its holder is kept as
		// the tag so recycled rows skip the view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.merchant_listview_item_v, parent,
					false);
			itemHolder = new ViewHolder();
			convertView.setTag(itemHolder);

			itemHolder.imageCover = (ImageView) convertView.findViewById(R.id.cover_iv); 
			itemHolder.txtTitle = (TextView) convertView.findViewById(R.id.title_tv);
			itemHolder.leftTagTv = (TextView) convertView.findViewById(R.id.left_tag_tv);
			itemHolder.arg1Tv = (TextView) convertView.findViewById(R.id.attention_count_tv);
			itemHolder.mdDetailDiamondRb = (RatingBar) convertView.findViewById(R.id.md_detail_diamond_rb);
		}else{
			itemHolder = (ViewHolder) convertView.getTag();
		}
		// A null entry leaves the row showing what it was last bound to.
		ServiceBusinessInfoModel item = dataList.get(position);
		
		if (item != null) {
			itemHolder.txtTitle.setText(item.businessName);
			itemHolder.leftTagTv.setText(item.businessAddress);
			itemHolder.arg1Tv.setText(item.businessDistance);
			// businessDrill must parse as an integer string; otherwise the exception is caught and
			// the bar keeps the rating the recycled row last showed.
			try {
				if (Integer.valueOf(item.businessDrill) == 0){
					itemHolder.mdDetailDiamondRb.setNumStars(5);
					itemHolder.mdDetailDiamondRb.setRating(0);
				}else {
					itemHolder.mdDetailDiamondRb.setStepSize(0.5F);
					itemHolder.mdDetailDiamondRb.setNumStars(5);
					// The score is halved onto five stars in half steps, so "7" shows 3.5 stars
					// and "10" shows five.
					itemHolder.mdDetailDiamondRb.setRating(Float.valueOf(item.businessDrill)/2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// With no picture, a null URL still goes through the loader and its display options.
			if (!StringUtil.empty(item.businessPic)) {
				imageLoader.displayImage(
						ImageHelper.getThumbImageUrl(item.businessPic),
						itemHolder.imageCover,
						displayOptions, imageShowAnimate);
			} else {
				imageLoader.displayImage(null, itemHolder.imageCover, displayOptions);
			}
		}
		
		return convertView;

	}

	

	@SuppressWarnings("unused")
	class ViewHolder {
		ImageView imageCover;
		TextView txtTitle;
		TextView leftTagTv;
		RatingBar mdDetailDiamondRb;
		
		TextView arg1Tv;
	}

	
}
