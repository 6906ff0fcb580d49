/*
 * Binds a list of ActivityModel entries to card rows for a ListView, showing each entry's title,
 * date and quota count, a status badge and a cover image. getView recycles rows through the
 * ViewHolder kept in the row's tag, so each row's child views are looked up only once. Card taps
 * are passed, together with the row position, to the OnCardViewClick set through
 * setOnCardViewClick.
 */
package com.fm1031.app.activity.discover.activity;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.model.ActivityModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.widget.recycleview.OnCardViewClick;

import java.util.ArrayList;

public class ActivityLvAdapter extends BaseAdapter {
	public static final String TAG = ActivityLvAdapter.class.getSimpleName();
	/**
	 * Kept by reference and not copied, so the caller's later changes show after
	 * notifyDataSetChanged. getCount reads its size directly, so it must not be null.
	 */
	private ArrayList<ActivityModel> activityList;
	private Context mContext;
	/**
	 * Read when a row is bound, so a callback set after rows are drawn reaches only rows bound
	 * after that.
	 */
	private   OnCardViewClick onCardViewClick;
	public void setOnCardViewClick(OnCardViewClick onCardViewClick) {
		this.onCardViewClick = onCardViewClick;
	}
	public ActivityLvAdapter(Context context, ArrayList<ActivityModel> actList) {
		this.mContext = context;
		this.activityList = actList;
	}

	@Override
	public int getCount() {
		return this.activityList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.activityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an item's id changes when items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;
		// A null convertView means there is no row to recycle. In that case a new row is inflated
		// and its child views are cached in a ViewHolder on its tag; otherwise the cached holder
		// is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.activity_apply_item, null);
			itemHolder = new ViewHolder();
            convertView.setTag(itemHolder);
            itemHolder.cv = (CardView) convertView.findViewById(R.id.cv_cv);
			itemHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
			itemHolder.timeCount = (TextView) convertView.findViewById(R.id.txt_timeCount);
			itemHolder.coverIv = (SimpleDraweeView) convertView.findViewById(R.id.img_activity);
			itemHolder.statusIv = (ImageView) convertView.findViewById(R.id.img_begin);
        } else {
        	itemHolder = (ViewHolder) convertView.getTag();
        }

		ActivityModel data = this.activityList.get(position);
		if (data != null) {
			itemHolder.title.setText("" + data.title);
			itemHolder.timeCount.setText(data.date + " | " + data.number + "名额");
			// Status 1, 0 and 2 each pick their own badge drawable; any other value sets no badge
			// here.
			if (data.status == 1) {
				itemHolder.statusIv.setImageResource(R.drawable.discover_activity_status_doing);
			} else if (data.status == 0) {
				itemHolder.statusIv.setImageResource(R.drawable.discover_activity_status_over);
			}else if (data.status == 2) {
				itemHolder.statusIv.setImageResource(R.drawable.discover_activity_status_stop);
			}
			
			if(data.pic_cover!=null&&data.pic_cover.size()>0){
				String tmpImgUrl = "http://media.radioapp.example/get.php?id=" + data.pic_cover.get(0).pic_url;
				Log.i(TAG, "tmpImgUrl:"+tmpImgUrl);
				itemHolder.coverIv.setImageURI(Uri.parse(tmpImgUrl));
			}else{
				itemHolder.coverIv.setImageURI(Uri.parse("res:///"+R.drawable.default_pic_1_1));
			}
			
			// A new listener is attached on every bind, so the position it captures matches the
			// item now shown in this recycled row.
			if(onCardViewClick!=null){
				itemHolder.cv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						onCardViewClick.onClick(v, position);
						
					}
				});
			}
			
		}
		return convertView;
	}
private class ViewHolder {
	CardView cv;
	TextView title;
	TextView timeCount;
	SimpleDraweeView coverIv;
	ImageView statusIv;
}
}
