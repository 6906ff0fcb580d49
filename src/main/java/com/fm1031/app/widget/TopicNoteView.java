/*
 * initUi rebuilds all rows from a TopicNoteDetail each time it is called and keeps that detail for
 * the click handlers. The view's own clickable flag acts as a one-shot latch. It starts true only
 * for a detail the user has not voted on, and the first accepted row tap clears it before
 * reporting. Results appear only after the caller passes in a detail with is_vote 1.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fm1031.app.model.TopicNoteDetail;
import com.fm1031.app.model.TopicNoteItem;

/**
 * The options of one vote in a topic. Before the user has voted each option is a row to tap:
 * the tap reports (voteId, optionId) once. After voting (is_vote 1) every row shows its share of
 * the votes as a bar and its count, the chosen option (vote_option) marked.
 */
public class TopicNoteView extends LinearLayout {

	private OnCheckedChangeListener listener;
	private TopicNoteDetail detail;

	public TopicNoteView(Context context) {
		this(context, null);
	}

	public TopicNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public void initUi(TopicNoteDetail detail) {
		this.detail = detail;
		// Clears earlier rows so that repeated calls do not stack options.
		removeAllViews();
		// Re-arms the latch for a fresh unvoted detail and keeps it off for a voted one.
		setClickable(detail.is_vote != 1);
		// A detail without options leaves the view empty, but the detail is still stored.
		if (detail.option == null) {
			return;
		}
		float dp = getResources().getDisplayMetrics().density;
		for (final TopicNoteItem item : detail.option) {
			OptionRow row = new OptionRow(getContext());
			boolean voted = detail.is_vote == 1;
			// Checked only after voting and compared with equals, so the tick and highlight appear
			// only for the recorded choice.
			boolean chosen = voted && item.optionId != null && item.optionId.equals(detail.vote_option);
			String text = (chosen ? "✓ " : "") + item.data;
			if (voted) {
				// Rounded to the nearest percent, so 1 of 3 votes gives 33 and 2 of 3 gives 67. A
				// total of 0 gives 0% and an empty bar instead of dividing by zero.
				int percent = detail.total > 0 ? Math.round(item.num * 100f / detail.total) : 0;
				text += "  " + item.num + "票 (" + percent + "%)";
				// share stays 0 before voting, so unvoted rows draw no bar.
				row.share = detail.total > 0 ? item.num / (float) detail.total : 0;
			}
			row.setText(text);
			row.setTextColor(chosen ? Color.parseColor("#49cbc9") : Color.parseColor("#333333"));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the detail stored by the latest initUi, not the one in place when the
					// row was built. After the first accepted tap, further taps are ignored until
					// initUi runs again.
					if (isClickable() && TopicNoteView.this.detail.is_vote != 1 && listener != null) {
						setClickable(false);
						listener.onCheckedChanged(TopicNoteView.this.detail.voteId, item.optionId);
					}
				}
			});
			// Rows are a fixed 40 dp high, with 6 dp above each.
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * dp));
			lp.topMargin = (int) (6 * dp);
			addView(row, lp);
		}
	}

	/** One option: its text over a bar as long as its share of the votes. */
	private static class OptionRow extends TextView {
		/**
		 * The fraction of all votes, from 0 to 1; the bar's width is this times the row width.
		 */
		float share;
		private final Paint barPaint = new Paint();
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		OptionRow(Context context) {
			super(context);
			setGravity(Gravity.CENTER_VERTICAL);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			setPadding(pad, 0, pad, 0);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			barPaint.setColor(Color.parseColor("#3349cbc9"));
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setColor(Color.parseColor("#dddddd"));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The bar is drawn first, then a one-pixel frame, then the text on top. For example,
			// share 0.25 on a 400 px row fills 100 px.
			canvas.drawRect(0, 0, getWidth() * share, getHeight(), barPaint);
			canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, framePaint);
			super.onDraw(canvas);
		}
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(String voteId, String optionId);
	}
}
