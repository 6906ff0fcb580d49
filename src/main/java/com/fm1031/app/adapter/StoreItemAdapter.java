/*
 * Binds store records into list rows. getCount, getItem and getItemId index straight into the list
 * given to the constructor, which is kept by reference. getView inflates the store_item layout
 * only for rows that are not recycled and caches the children in a tagged holder. initializeViews
 * then fills title, rating, complaint count, satisfaction percentage and cover image. setRate
 * builds a two-colour satisfaction label from the context's colour resources.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.model.StoreModel;
import com.fm1031.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class StoreItemAdapter extends BaseAdapter {

	/**
	 * getCount and getItem read this list live, so the adapter and the caller share the same
	 * contents.
	 */
	private List<StoreModel> objects = new ArrayList<StoreModel>();
	
	private LayoutInflater layoutInflater;
	
	private Context context;
	
	public StoreItemAdapter(Context context, List<StoreModel> objects) {
		this.context = context;
		this.objects = objects;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public StoreModel getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id follows the slot rather than the store if
		// the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.store_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.itemBody = (LinearLayout) convertView.findViewById(R.id.item_body);
			viewHolder.coverIv = (ImageView) convertView.findViewById(R.id.cover_iv);
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
			viewHolder.appraisalRb = (RatingBar) convertView.findViewById(R.id.appraisal_rb);
			viewHolder.complaintCountTv = (TextView) convertView.findViewById(R.id.complaint_count_tv);
			viewHolder.probabilityTv = (TextView) convertView.findViewById(R.id.probability_tv);
			// The holder is attached only on first inflation; recycled rows get it back from the
			// tag in the call below.
			convertView.setTag(viewHolder);
		}
		
		initializeViews((StoreModel) getItem(position), (ViewHolder)convertView.getTag());
		return convertView;

	}

	/**
	 * Writes each displayed field of the store into the holder's views; a null store leaves the
	 * recycled row showing its previous contents.
	 */
	private void initializeViews(StoreModel store, ViewHolder itemHolder) {
		if (store != null) {
			itemHolder.titleTv.setText(store.businessName);
			itemHolder.appraisalRb.setNumStars(5);

			try {
				// A drill value of "0" shows a default of three stars; any other integer string is
				// shown as-is on the five-star bar, and a non-integer string is caught, leaving
				// the bar's previous rating.
				if (Integer.valueOf(store.businessDrill) == 0){
					itemHolder.appraisalRb.setRating(3);
				}else {
					itemHolder.appraisalRb.setRating(Float.valueOf(store.businessDrill));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Volume and rate are joined into the labels as text, so a rate of 95 yields
			// "满意度：95%".
			itemHolder.complaintCountTv.setText("投诉量：" + store.volume);
			setRate(itemHolder.probabilityTv, "满意度：", (store.rate + "%"));
			itemHolder.probabilityTv.setText("满意度：" + (store.rate + "%"));
			if(!StringUtil.empty(store.businessPic)){
				itemHolder.coverIv.setImageURI(Uri
						.parse(ImageHelper.getThumbImageUrl(store.businessPic)));
			}else{
				itemHolder.coverIv.setImageBitmap(null);
			}
		}
	}
	
	/**
	 * The split between the two colours sits one character before the title's end: with title
	 * "满意度：" (4 chars) and rate "95%", the first span covers 0–3 and the second 3–6 of the
	 * 7-character text.
	 */
	private void setRate(TextView mTextView, String title, String rate){
		SpannableStringBuilder span = new SpannableStringBuilder(title + rate);
		//颜色
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.v3_font_l_content));
		ForegroundColorSpan normalSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.v3_font_jacinth));
		
		//替换颜色
		span.setSpan(blackSpan, 0, title.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(normalSpan, title.length()-1, title.length()+rate.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextView.setText(span);
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	protected class ViewHolder {
		private LinearLayout itemBody;
		private ImageView coverIv;
		private TextView titleTv;
		private RatingBar appraisalRb;
		private TextView complaintCountTv;
		private TextView probabilityTv;
	}
}
