package com.fm1031.app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telbefen.app.im.view.LinkedEmotionTextView;
import com.telbefen.app.im.view.NoUnderlineSpan;
import com.alletor.app.R;
import com.fm1031.app.model.ReplyShellModel;
import com.fm1031.app.util.StringUtil;

import java.util.LinkedList;

public class ReplyAdapter extends BaseAdapter {

	private static String TAG = ReplyAdapter.class.getSimpleName();
	private Context context;
	private LinkedList<ReplyShellModel> comment = new LinkedList<>();
	private ItemHolder holder;

    private String schemeHost;

	public ReplyAdapter(Context context) {
		this.context = context;
		// The host part of the user links is read once from a string resource.
		schemeHost = context.getString(R.string.scheme_host);
	}

	public void setItems(LinkedList<ReplyShellModel> comments) {
		// Swaps the list reference only; the caller must call notifyDataSetChanged for the list to
		// redraw.
		this.comment = comments;
	}

	@Override
	public int getCount() {
		return comment.size();
	}

	@Override
	public Object getItem(int position) {
		return comment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// New rows set up the link colour and their span once; recycled rows reuse both from the
		// tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.v_item_topic_reply, null);
			holder = new ItemHolder();
			view.setTag(holder);

            holder.content = (LinkedEmotionTextView) view.findViewById(R.id.tv_topic_rely_content);
            holder.content.setLinkTextColor(context.getResources().getColor(R.color.v3_font_l_blue));
            holder.mNoUnderlineSpan = new NoUnderlineSpan();
		} else {
			holder = (ItemHolder) view.getTag();
		}

		final ReplyShellModel curReplyShellModel = comment.get(position);
		if (curReplyShellModel != null) {

            StringBuilder sb = new StringBuilder();
            sb.append("<a href=\"").append("eco").append("://").append(schemeHost).append("/user?uid=").append(encode(curReplyShellModel.userId)).append("\">").append(encode(curReplyShellModel.userName)).append("</a>");
            // An empty toUserId gives "name:". Otherwise the line reads "name对target说:", with both
            // names linked.
            if (StringUtil.emptyAll(curReplyShellModel.toUserId)) {
                sb.append(":");
            } else  {
                sb.append("对").append("<a href=\"").append("eco").append("://").append(schemeHost).append("/user?uid=").append(encode(curReplyShellModel.toUserId)).append("\">").append(encode(curReplyShellModel.toUserName)).append("</a>").append("说:");
            }
            sb.append(encode(curReplyShellModel.content));

            String curStr = sb.toString();
            // Without a link movement method, the anchors would render but would not respond to
            // taps.
            holder.content.setMovementMethod(LinkedEmotionTextView.LocalLinkMovementMethod.getInstance());
            holder.content.setText(Html.fromHtml(curStr));
            // Spans can only be added to a Spannable text, so the type is checked before casting.
            if (holder.content.getText() instanceof Spannable) {
                Spannable s = (Spannable) holder.content.getText();
                s.setSpan(holder.mNoUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
		}

		return view;
	}

	private static String encode(Object value) {
		// String.valueOf accepts any object; htmlEncode then escapes <, >, &, and quotes before
		// the result enters the HTML.
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	private static class ItemHolder {
		LinkedEmotionTextView content;

        NoUnderlineSpan mNoUnderlineSpan;
	}

}
