/*
 * Binds BranchShopModel rows into a recycled list item layout: either the layout id passed in or a
 * default layout when none is given. Views are looked up once per inflated row and kept in a
 * ViewHolder tag. Address and price views may be missing from a custom layout, so they are
 * null-checked. Each row shows name, address, car-wash prices, distance, a five-star rating, sales
 * volume and a thumbnail.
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
import com.fm1031.app.model.BranchShopModel;
import com.fm1031.app.util.StringUtil;

import java.util.List;

/**
 * 
 * 描述：分店列表适配器
 */
public class BranchShopAdapter extends TelbefenBaseAdapter<BranchShopModel> {
	
	/**
	 * Zero means no layout was passed; the first getView replaces it with the default layout.
	 */
	private int layoutId;
	
	public BranchShopAdapter(Context context, List<BranchShopModel> data){
		super(context, data);
	}
	
	public BranchShopAdapter(Context context, List<BranchShopModel> data,int layoutId){
		super(context, data);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder itemHolder = null;
		if (view == null) {
			if(this.layoutId == 0){
				this.layoutId = R.layout.branch_merchant_item_v;
			}
			// Inflated against parent without attaching, so the item keeps the layout params
			// declared in its XML.
			view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
			
			itemHolder = new ViewHolder();
			view.setTag(itemHolder);

			itemHolder.imageCover = (ImageView) view.findViewById(R.id.cover_iv);
			itemHolder.nameTv = (TextView) view.findViewById(R.id.title_tv);
			itemHolder.appraisalRb = (RatingBar) view.findViewById(R.id.appraisal_rb);
			itemHolder.volumeTv = (TextView) view.findViewById(R.id.volume_tv);
			itemHolder.addressTv = (TextView) view.findViewById(R.id.address_tv);
			itemHolder.smallPriceTv = (TextView) view.findViewById(R.id.small_price_tv);
			itemHolder.bigPriceTv = (TextView) view.findViewById(R.id.big_price_tv);
			itemHolder.distanceTv = (TextView) view.findViewById(R.id.distance_tv);
			
		} else {
			itemHolder = (ViewHolder) view.getTag();
		}
		BranchShopModel sgm = dataList.get(position);
		if(sgm != null){
			itemHolder.nameTv.setText(sgm.businessName);
			//地址
			if(itemHolder.addressTv != null && !StringUtil.emptyAll(sgm.businessAddress)){
				itemHolder.addressTv.setText(sgm.businessAddress);
			}else if(itemHolder.addressTv != null){
				itemHolder.addressTv.setText("");
			}
			//小车
			if(itemHolder.smallPriceTv != null){
				if(!StringUtil.emptyAll(sgm.priceOne)){
					itemHolder.smallPriceTv.setText("小车清洗" + sgm.priceOne + "元");
				}else{
					itemHolder.smallPriceTv.setText("");
				}
				//大车
				if(!StringUtil.emptyAll(sgm.priceTwo)){
					itemHolder.bigPriceTv.setText("大车清洗" + sgm.priceTwo + "元");
				}else{
					itemHolder.bigPriceTv.setText("");
				}
			}
			itemHolder.distanceTv.setText(sgm.businessDistance);
			try {
				// businessDrill must parse as an integer: "0" shows an empty five-star bar, "4"
				// shows four stars with step 1, while text such as "3.5" or null throws, is caught
				// and printed, and leaves the bar as it was.
				if(Integer.valueOf(sgm.businessDrill) == 0){
					itemHolder.appraisalRb.setNumStars(5);
					itemHolder.appraisalRb.setRating(0);
				}else{
					itemHolder.appraisalRb.setStepSize(1);
					itemHolder.appraisalRb.setNumStars(5);
					itemHolder.appraisalRb.setRating(Float.valueOf(sgm.businessDrill));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A volume of zero shows no text instead of a count of 0.
			if(sgm.volume != 0){
				itemHolder.volumeTv.setText("成交量" + sgm.volume);
			}else{
				itemHolder.volumeTv.setText("");
			}
			if(!StringUtil.empty(sgm.businessPic)){
				imageLoader.displayImage(ImageHelper.getThumbImageUrl(sgm.businessPic), 
						itemHolder.imageCover, displayOptions, imageShowAnimate);
			}else{
				// Clears the thumbnail so a recycled row does not show the previous shop's
				// picture.
				itemHolder.imageCover.setImageBitmap(null);
			}
		}
		
		
		return view;
	}
	
	/**
	 * Holds the views found once per inflated row; fields stay null when the layout lacks that id.
	 */
	class ViewHolder {
		ImageView imageCover;
		TextView nameTv;
		// 评价
		RatingBar appraisalRb;
		// 成交量
		TextView volumeTv;
		// 地址
		TextView addressTv;
		// 小车价格
		TextView smallPriceTv;
		// 大车价格
		TextView bigPriceTv;
		// 距离
		TextView distanceTv;
	}

}
