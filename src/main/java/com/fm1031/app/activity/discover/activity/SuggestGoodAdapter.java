/*
 * Renders suggested goods as rows with a cover image, a title and a tag-and-price area whose text
 * and visibility depend on the item's numeric type. Row views are recycled: a ViewHolder stored in
 * the view's tag caches the child views. Every field a row can show is reset on each bind, except
 * for the branch of types not handled. The image loader, display options and loading listener are
 * instance fields shared by all rows.
 */
package com.fm1031.app.activity.discover.activity;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.model.SuggestGoodModel;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SuggestGoodAdapter extends BaseAdapter {

	private ArrayList<SuggestGoodModel> myList;

	private Context mContext;
	
	public SuggestGoodAdapter(Context context, ArrayList<SuggestGoodModel> listData) {
		this.mContext = context;
		this.myList = listData;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the model.
		return position;
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;
		View view = convertView;
		// Inflation and child lookup happen only when there is no recycled view; afterwards the
		// holder is read back from the tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.suggest_good_item_v, parent, false);
			itemHolder = new ViewHolder();
			view.setTag(itemHolder);
			itemHolder.imageCover = (ImageView) view.findViewById(R.id.cover_iv);
			itemHolder.txtTitle = (TextView) view.findViewById(R.id.title_tv);
			itemHolder.leftTagTv = (TextView) view.findViewById(R.id.left_tag_tv);
			itemHolder.arg1Tv = (TextView) view.findViewById(R.id.arg1_tv);
			itemHolder.arg2Tv = (TextView) view.findViewById(R.id.arg2_tv);
		} else {
			itemHolder = (ViewHolder) view.getTag();
		}

		SuggestGoodModel sgm = myList.get(position);
		// A null entry leaves the view with whatever a recycled row already showed.
		if (sgm == null) return view;
		itemHolder.txtTitle.setText(sgm.title);
		// arg1 is always painted red and set raw first; type 1 then overwrites it with a "￥"
		// prefix.
		itemHolder.arg1Tv.setTextColor(mContext.getResources().getColor(R.color.v3_font_red));
		itemHolder.arg1Tv.setText(sgm.arg1);
		
		
		// Type 1 shows both prices, and types 2 to 5 set a source label and hide the prices. Any
		// other value, including one StringUtil.toInt cannot parse, leaves the tag text and
		// visibility as the recycled view had them.
		if (1 == StringUtil.toInt(sgm.type)) {
			itemHolder.arg1Tv.setText("￥" + sgm.arg1);
			itemHolder.leftTagTv.setText("车友价:");
			itemHolder.arg2Tv.setText("￥" + sgm.arg2);
			itemHolder.arg1Tv.setVisibility(View.VISIBLE);
			itemHolder.arg2Tv.setVisibility(View.VISIBLE);
		} else if (2 == StringUtil.toInt(sgm.type)) {
			itemHolder.leftTagTv.setText("来源：电台活动");
			itemHolder.arg1Tv.setVisibility(View.GONE);
			itemHolder.arg2Tv.setVisibility(View.GONE);
		} else if (3 == StringUtil.toInt(sgm.type)) {
			itemHolder.leftTagTv.setText("来源：摇一摇");
			itemHolder.arg1Tv.setVisibility(View.GONE);
			itemHolder.arg2Tv.setVisibility(View.GONE);
		} else if (4 == StringUtil.toInt(sgm.type)) {
			itemHolder.leftTagTv.setText("来源：特约商户");
			itemHolder.arg1Tv.setVisibility(View.GONE);
			itemHolder.arg2Tv.setVisibility(View.GONE);
		} else if (5 == StringUtil.toInt(sgm.type)) {
			itemHolder.leftTagTv.setText("来源：精彩推荐");
			itemHolder.arg1Tv.setVisibility(View.GONE);
			itemHolder.arg2Tv.setVisibility(View.GONE);
		} 

		// A non-empty arg2 is drawn struck through. Otherwise the flags are cleared to 0, since
		// the paint stays with the recycled view.
		if (!StringUtil.empty(sgm.arg2)) {
			itemHolder.arg2Tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		} else {
			itemHolder.arg2Tv.getPaint().setFlags(0);
		}
		
		if (!StringUtil.empty(sgm.pic)) {
			imageLoader.displayImage(ImageHelper.getThumbImageUrl(sgm.pic), 
					itemHolder.imageCover, 
					options, 
					animateFirstListener);
		} else {
			// Resource 0 clears the image so a recycled row does not keep its previous cover.
			itemHolder.imageCover.setImageResource(0);
		}
	
		return view;
	}
	
	/**
	 * Options and listener come from factories keyed by number and are reused for every row.
	 */
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	
	public class ViewHolder {
		ImageView imageCover;
		TextView leftTagTv;
		TextView txtTitle;
		TextView arg1Tv;
		TextView arg2Tv;
	}
	
	
	
}
