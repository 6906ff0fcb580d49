/*
 * Binds CirclePostModel entries into list rows showing avatar, user name, content, time, city and
 * a grid of pictures. The delete button is shown only when the post's userId matches the current
 * MobileUser id. A leading @name in the content is colored. Clicks on the avatar, the name and the
 * delete button are passed to OnAvatarClick or OnDelListener with the row position, so both
 * setters must be called before the user taps a row. The picture grid's column count and column
 * width depend on the number of pictures.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.model.CirclePostModel;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.NoScrollGridView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CircleContentListAdatper extends TelbefenBaseAdapter<CirclePostModel> {
	/**
	 * Singleton fetched when the adapter is created; its id is compared as text in getView.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private OnDelListener onDelListener;
	private OnAvatarClick onAvatarClick;

	/**
	 * Field initializers run after the superclass constructor has set mContext, so the color
	 * lookup can use it.
	 */
	private int sayToTagColor = mContext.getResources().getColor(R.color.v3_font_l_blue);

	public CircleContentListAdatper(Context context, List<CirclePostModel> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder itemHolder = null;

		if (view == null) {
			// Inflated without a parent, so root layout params from the XML are not applied.
			view = LayoutInflater.from(mContext).inflate(R.layout.circle_post_item, null);
			itemHolder = new ViewHolder();
			view.setTag(itemHolder);
			itemHolder.avatarIv = (ImageView) view.findViewById(R.id.qli_avatar_tv);
			itemHolder.uName = (TextView) view.findViewById(R.id.qli_uname_tv);
			itemHolder.deleteTv = (TextView) view.findViewById(R.id.qli_delete_tv);
			itemHolder.content = (EmotionTextView) view.findViewById(R.id.qli_content_tv);
			itemHolder.createTime = (TextView) view.findViewById(R.id.qli_time_tv);
			itemHolder.cityName = (TextView) view.findViewById(R.id.qli_city_tv);
			itemHolder.mGridView = (NoScrollGridView) view.findViewById(R.id.qli_imgs_gv);
		} else {
			itemHolder = (ViewHolder) view.getTag();
		}

		final CirclePostModel data = dataList.get(position);
		final int curPosition = position;
		if (data != null) {
			itemHolder.uName.setText(data.userName);
			itemHolder.uName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAvatarClick.onClick(curPosition);
				}
			});
			// 头像
			if (!StringUtil.empty(data.avatar)) {
				final String pic_url = ImageHelper.getBrandLogoPath(data.avatar);
				imageLoader.displayImage(pic_url, itemHolder.avatarIv, displayOptions, imageShowAnimate);
			}
			itemHolder.avatarIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAvatarClick.onClick(curPosition);
				}
			});
			// The numeric id is turned into a string for comparison, e.g. id 42 matches userId
			// "42".
			if (data.userId.equals(mobileUser.id+"")) {
				itemHolder.deleteTv.setVisibility(View.VISIBLE);
				itemHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDelListener.onDelListener(curPosition);
					}
				});
			} else
				itemHolder.deleteTv.setVisibility(View.INVISIBLE);
			// Written back into the model, so each bind of this row appends another space. The
			// space gives the pattern the whitespace it needs after a mention that ends the text,
			// e.g. "@bob" becomes "@bob ".
			data.content = data.content + " ";
			if (!StringUtil.empty(data.content)) {
				itemHolder.content.setVisibility(View.VISIBLE);
				// Matches only at the very start: for "@bob hi " the group is "@bob " with its
				// trailing space, length 5.
				Pattern p = Pattern.compile("(^@\\S+)\\s");// 匹配@开头的
				Matcher m = p.matcher(data.content);
				if (m.find()) {
					String matchStr = m.group(0);
					SpannableStringBuilder style = new SpannableStringBuilder(data.content);
					// Colors characters 0 to the match length; the inclusive end means text
					// inserted right after the span takes its color.
					style.setSpan(new ForegroundColorSpan(sayToTagColor), 0, matchStr.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					itemHolder.content.setText(style);
				} else {
					itemHolder.content.setText(data.content);
				}
			} else {
				itemHolder.content.setVisibility(View.GONE);
				itemHolder.content.setText("");
			}
			itemHolder.createTime.setText(data.createTime);
			itemHolder.cityName.setText(data.cityCode);

			if (data.pic != null && data.pic.size() > 0) {
				// A single picture with an empty URL hides the grid, but the grid is still set up
				// below.
				if (data.pic.size() == 1 && StringUtil.empty(data.pic.get(0).pic_url)) {
					itemHolder.mGridView.setVisibility(View.GONE);
				} else
					itemHolder.mGridView.setVisibility(View.VISIBLE);
				int layout = 0;
				// 1 picture gives one column of 480 px; 2 or 4 give two columns of 86 dp; 3 and 5
				// or more give three columns of 60 dp.
				switch (data.pic.size()) {
				case 1:
					itemHolder.mGridView.setNumColumns(1);
					layout = R.layout.faq_gv_item_one;
					itemHolder.mGridView.setColumnWidth(480);
					break;
				case 2:
				case 4:
					itemHolder.mGridView.setNumColumns(2);
					layout = R.layout.faq_gv_item_two;
					itemHolder.mGridView.setColumnWidth(ScreenUtil.dip2px(mContext, 86));
					break;
				default:
					itemHolder.mGridView.setNumColumns(3);
					layout = R.layout.faq_gv_item_three;
					itemHolder.mGridView.setColumnWidth(ScreenUtil.dip2px(mContext, 60));
					break;
				}
				// A new grid adapter is built on every bind, with the item layout chosen above.
				UrlCoverImageAdapter mAdapter = new UrlCoverImageAdapter(mContext, layout, data.pic);
				itemHolder.mGridView.setAdapter(mAdapter);
			} else {
				itemHolder.mGridView.setVisibility(View.GONE);
			}
		}

		return view;
	}

	static class ViewHolder {
		ImageView avatarIv;
		TextView uName;
		TextView deleteTv;
		EmotionTextView content;
		TextView createTime;
		TextView cityName;
		NoScrollGridView mGridView;
	}

	public interface OnDelListener {
		void onDelListener(int post);
	}

	public void setOnDelListener(OnDelListener onDelListener) {
		this.onDelListener = onDelListener;
	}

	public interface OnAvatarClick {
		void onClick(int post);
	}

	public void setOnAvatarClick(OnAvatarClick onAvatarClick) {
		this.onAvatarClick = onAvatarClick;
	}

}
