/*
 * Shows a list of Comment rows with an avatar, a sex icon, the commenter's pet name, origin, time
 * and the comment text. Avatars are loaded through Universal Image Loader with memory and disc
 * caching, or replaced by a default drawable when the comment has no avatar id. When a comment is
 * addressed to a pet, the text gets an "对@name说:" prefix, and the prefix up to "说" is coloured
 * with a span. One listener instance per adapter fades an image in the first time its URI finishes
 * loading, using a URI record shared by all listeners in the process.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.model.Comment;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter
{
	private ArrayList<Comment> comment;
	private CommentListItemHolder holder;
	private Context context;
	private static String TAG = "CommentListAdapter";// log信息
	private DisplayImageOptions options;// 图片缓存管理策略，自由配置
	/**
	 * Passed to every displayImage call, so the fade-in decision is made per image URI.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public CommentListAdapter(ArrayList<Comment> data, Context mContext)
	{
		this.comment = data;
		this.context = mContext;
		initImgLoading();// 加载图片相关的初始化
	}

	/**
	 * 加载图片时的配置参数
	 */

	private void initImgLoading()
	{

		// Built once in the constructor and shared by all rows.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.build();

	}

	@Override
	public int getCount()
	{
		return comment.size();
	}

	@Override
	public Object getItem(int position)
	{
		return comment.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_list_item, null);
			holder = new CommentListItemHolder();
			convertView.setTag(holder);
			holder.content = (TextView) convertView.findViewById(R.id.cli_content_tv);
			holder.cSource = (TextView) convertView.findViewById(R.id.cli_source_tv);
			holder.cAvatar = (ImageView) convertView.findViewById(R.id.cli_avatar_iv);
			holder.cSex = (ImageView) convertView.findViewById(R.id.cli_sex_iv);
			holder.cPurpose = (TextView) convertView.findViewById(R.id.cli_purpose_tv);
			holder.time = (TextView) convertView.findViewById(R.id.cli_time_tv);

			holder.cFrom = (TextView) convertView.findViewById(R.id.cli_from_tv);
		}
		else
		{
			holder = (CommentListItemHolder) convertView.getTag();
		}

		Comment curComment = this.comment.get(position);
		if (curComment != null)
		{
			// Both branches set the avatar, so a recycled row does not keep the previous comment's
			// picture; the requested URI is the media address, then the avatar id, then the suffix
			// "thumb".
			if (!StringUtil.empty(curComment.source_avatar))
			{
				imageLoader.displayImage("http://media.example/get.php?id="
						+ curComment.source_avatar + "thumb", holder.cAvatar,
						options, animateFirstListener);
			}
			else
			{
				holder.cAvatar.setImageResource(R.drawable.default_car);
			}

			// Only the exact string "1" gives the male icon; any other value, null included, gives
			// the female icon.
			if ("1".equals(curComment.source_sex))
			{
				holder.cSex.setImageResource(R.drawable.comment_male);
			}
			else
			{
				holder.cSex.setImageResource(R.drawable.comment_femal);
			}
			holder.cFrom.setText(curComment.origin);
			holder.time.setText(curComment.createtime);
			holder.cSource.setText(curComment.source_pet_name);
			String content = curComment.Business_comment_content;
			// /对宠物说
			if (!StringUtil.emptyAll(curComment.purpose_pet_name))
			{
				// The offset covers "对@", the name and "说": a name "Tom" gives 3 + 3 = 6, which
				// colours "对@Tom说" and leaves ":" and the comment in the default colour.
				int length = curComment.purpose_pet_name.length() + 3;
				Log.d(TAG, "pet_name length: " + length);
				content = "对@" + curComment.purpose_pet_name + "说" + ":" + content;
				Log.d(TAG, "content: " + content);
				SpannableStringBuilder style = new SpannableStringBuilder(content);
				// The colour is a fully opaque ARGB value.
				style.setSpan(new ForegroundColorSpan(0xff6FA5D6), 0, length,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.content.setText(style);
			}
			else
			{
				// Plain text replaces any span left on a recycled row.
				holder.content.setText(content);
			}

		}
		return convertView;
	}

	private static class CommentListItemHolder
	{
		TextView type;
		TextView pName;
		TextView spName;
		TextView time;
		TextView cSource;
		ImageView cAvatar;
		TextView cFrom;
		TextView cPurpose;
		TextView content;
		ImageView cSex;

	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{
		/**
		 * Static and synchronized, so all listeners share it and each URI fades in only once for
		 * the life of the process; entries are never removed here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					// The 500 ms fade runs only on the first completed load; later loads of the
					// same URI, including from cache, appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
