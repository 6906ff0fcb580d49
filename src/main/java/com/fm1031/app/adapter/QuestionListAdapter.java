/*
 * Binds questions to list rows, reusing rows through a ViewHolder stored in each view's tag. Each
 * bind sets the avatar, authentication mark, gender badge, name, time, city and reply count. When
 * status is "1", the content may get a coloured "@name " prefix and a nine-cell picture grid. Any
 * other status shows plain content in the muted colour and hides the grid. Tapping the avatar
 * opens CarFriendDetail for that user.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbefen.app.image.NewImageHelper;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.NineGrid.NineGridLayout;

import java.util.ArrayList;

/**
 * 问答列表适配器
 */
public class QuestionListAdapter extends BaseAdapter {

	private ArrayList<Question> questions;
	private Context context;
	private ViewHolder itemHolder;
	private int sayToTagColor;

	public QuestionListAdapter(Context context, ArrayList<Question> list) {
		this.questions = list;
		this.context = context;
		initArg();
	}

	private void initArg() {
		sayToTagColor = context.getResources().getColor(R.color.v3_font_l_blue);
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View curentView, ViewGroup parent) {
		View view = curentView;
		// Children are looked up only when inflating a new row. A recycled row gets its holder
		// back from the tag; itemHolder always points at the row being bound.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.question_list_item, null);
			itemHolder = new ViewHolder();
			view.setTag(itemHolder);

			itemHolder.avatarIv = (SimpleDraweeView) view.findViewById(R.id.qli_avatar_tv);
			itemHolder.vipTagV = view.findViewById(R.id.user_tag_v);
			itemHolder.uName = (TextView) view.findViewById(R.id.qli_uname_tv);
			itemHolder.sex = (TextView) view.findViewById(R.id.qli_sex_tv);
			itemHolder.content = (EmotionTextView) view.findViewById(R.id.qli_content_tv);
			itemHolder.createTime = (TextView) view.findViewById(R.id.qli_time_tv);
			itemHolder.cityName = (TextView) view.findViewById(R.id.qli_city_tv);
			itemHolder.replyCount = (TextView) view.findViewById(R.id.qli_reply_tv);
			itemHolder.mGridView = (NineGridLayout) view.findViewById(R.id.qli_imgs_gv);
		} else {
			itemHolder = (ViewHolder) view.getTag();
		}
		final Question curQuestrion = questions.get(position);

		// A null entry returns the row without binding any field.
		if (curQuestrion != null) {
			// An empty avatar falls back to a URI for the default_car drawable.
			if (!StringUtil.empty(curQuestrion.avatar)) {
				itemHolder.avatarIv.setImageURI(Uri.parse(NewImageHelper.getPicThumUrl(curQuestrion.avatar)));
			} else {
				itemHolder.avatarIv.setImageURI(Uri.parse(NewImageHelper.getDefaultImageUriStr(R.drawable.default_car)));
			}

			// Non-zero authentic shows the tag and a blue name. Otherwise the tag becomes
			// INVISIBLE, keeping its space so the layout doesn't shift.
			if (curQuestrion.authentic != 0) {
				itemHolder.vipTagV.setVisibility(View.VISIBLE);
				itemHolder.uName.setTextColor(context.getResources().getColor(R.color.v3_font_l_blue));
			} else {
				itemHolder.vipTagV.setVisibility(View.INVISIBLE);
				itemHolder.uName.setTextColor(context.getResources().getColor(R.color.v3_font_l_content));
			}

			// A listener is created per bind and captures curQuestrion, so a recycled row opens
			// the user it currently shows.
			itemHolder.avatarIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CarFriendDetail.class);
					intent.putExtra("car_friend_id", curQuestrion.userId);
					intent.putExtra("address", curQuestrion.cityCode);
					context.startActivity(intent);
				}
			});

			// Only sex 1 gets the male badge; every other value gets the female one.
			if (1 == curQuestrion.sex) {
				itemHolder.sex
						.setBackgroundResource(R.drawable.comment_male);
			} else {
				itemHolder.sex
						.setBackgroundResource(R.drawable.comment_femal);
			}

			itemHolder.uName.setText(curQuestrion.userName);
			itemHolder.createTime.setText(curQuestrion.createtime);
			itemHolder.cityName.setText(curQuestrion.cityCode);

			String content = curQuestrion.content;

			// status is compared as the string "1", not a number.
			if ("1".equals(curQuestrion.status)) {
				itemHolder.content.setTextColor(ViewUtils.getColor(R.color.v3_font_w_content));
				if (!StringUtil.emptyAll(curQuestrion.toUserName)) {
					// "@用户名" 部分着色
					int length = curQuestrion.toUserName.length() + 1;
					content = "@" + curQuestrion.toUserName + " " + content;
					SpannableStringBuilder style = new SpannableStringBuilder(content);
					style.setSpan(new ForegroundColorSpan(sayToTagColor), 0, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					itemHolder.content.setText(style);
				} else {
					itemHolder.content.setText(content);
				}

				// The grid is hidden for a null or empty list and for a single entry whose URL is
				// empty.
				if (curQuestrion.pic != null && curQuestrion.pic.size() > 0) {

					// 只有一张且地址为空时不显示图片
					if (curQuestrion.pic.size() == 1 && StringUtil.empty(curQuestrion.pic.get(0).pic_url)) {
						itemHolder.mGridView.setVisibility(View.GONE);
					} else {
						itemHolder.mGridView.setVisibility(View.VISIBLE);
						// A new adapter per bind makes a recycled row show this question's
						// pictures.
						itemHolder.mGridView.setAdapter(new NineFrescoImageAdapter(itemHolder.mGridView, curQuestrion.pic));
					}
				} else {
					itemHolder.mGridView.setVisibility(View.GONE);
				}
			} else {
				itemHolder.content.setTextColor(ViewUtils.getColor(R.color.v3_font_l_content));
				itemHolder.content.setText(content);
				itemHolder.mGridView.setVisibility(View.GONE);
			}


			// Concatenating with "" makes a String; passing an int to setText would be taken as a
			// resource id.
			itemHolder.replyCount.setText(""+curQuestrion.count);

		}
		return view;
	}

	static class ViewHolder {
		SimpleDraweeView avatarIv;
		View vipTagV;
		TextView uName;
		TextView sex;
		EmotionTextView content;
		TextView createTime;
		TextView cityName;
		NineGridLayout  mGridView;
		TextView replyCount;
	
	}

}
