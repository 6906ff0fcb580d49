/*
 * Keeps the list of chosen image paths and rebuilds the whole row of thumbnails from it after
 * every change. Every change goes through changed, which redraws the row and then hands the
 * listener a copy, so outside code cannot alter the panel's own list. Picking needs setActivity to
 * have been called. The host activity must also forward its onActivityResult here, because the
 * picker is started from that activity with REQUEST_IMAGE.
 */
package com.fm1031.app.widget.RichInput;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fm1031.app.activity.common.MultiImageSelectorActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The picture panel of the rich input: the chosen pictures in a row, each with a × to drop it,
 * and a + cell that opens MultiImageSelectorActivity for the rest of the MAX_COUNT. Every change
 * of the list goes to the ImageSelectChangeListener.
 */
public class RIImageSelector extends HorizontalScrollView {

	public static final int MAX_COUNT = 9;
	/**
	 * The request code that a forwarded result must carry for onActivityResult to accept it.
	 */
	public static final int REQUEST_IMAGE = 201;

	private final LinearLayout row;
	/**
	 * Paths in the order they were chosen; when adding from the picker, no more than MAX_COUNT are
	 * kept.
	 */
	private final ArrayList<String> images = new ArrayList<String>();
	private Activity activity;
	private ImageSelectChangeListener listener;
	private final int cellSize;
	private final int gap;

	public RIImageSelector(Context context) {
		this(context, null);
	}

	public RIImageSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = context.getResources().getDisplayMetrics().density;
		cellSize = (int) (72 * dp);
		gap = (int) (8 * dp);
		row = new LinearLayout(context);
		row.setPadding(gap, gap, gap, gap);
		addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Builds the initial row, which with no images holds only the + cell.
		refresh();
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setImageSelectChangeListener(ImageSelectChangeListener listener) {
		this.listener = listener;
	}

	/** Shows these pictures (file paths) instead of the current ones. */
	public void setData(ArrayList<String> paths) {
		// The given list is copied in, so later changes to paths do not reach the panel; a null
		// list just clears it.
		images.clear();
		if (paths != null) {
			images.addAll(paths);
		}
		changed();
	}

	/** Takes the pictures picked in MultiImageSelectorActivity. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, another request code or missing data leaves the list and the listener
		// untouched.
		if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		ArrayList<String> picked = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
		if (picked == null) {
			return;
		}
		for (String path : picked) {
			// Paths already chosen are skipped, and once nine are held the rest of the pick is
			// dropped. For example, with 7 held and 4 new ones picked, only the first 2 are kept.
			if (images.size() < MAX_COUNT && !images.contains(path)) {
				images.add(path);
			}
		}
		// The listener is told even when nothing was added.
		changed();
	}

	private void changed() {
		refresh();
		if (listener != null) {
			listener.onImageSelectChanged(new ArrayList<String>(images));
		}
	}

	private void refresh() {
		// Views are rebuilt from scratch rather than updated, so the row always matches images
		// exactly. The cost is that every thumbnail is loaded again.
		row.removeAllViews();
		for (final String path : images) {
			FrameLayout cell = new FrameLayout(getContext());
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The entries are file paths, so the file scheme is prefixed to form the URI the image
			// loader displays.
			ImageLoader.getInstance().displayImage("file://" + path, image);
			cell.addView(image, new FrameLayout.LayoutParams(cellSize, cellSize));
			TextView remove = new TextView(getContext());
			remove.setText("×");
			remove.setTextColor(Color.WHITE);
			remove.setBackgroundColor(0x99000000);
			remove.setGravity(Gravity.CENTER);
			remove.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the first entry equal to this path and rebuilds the row, which
					// discards this cell itself.
					images.remove(path);
					changed();
				}
			});
			// The × button covers the top-right third of the thumbnail.
			cell.addView(remove, new FrameLayout.LayoutParams(cellSize / 3, cellSize / 3, Gravity.TOP | Gravity.RIGHT));
			addCell(cell);
		}
		// The + cell disappears once the list is full, so the picker is never opened with zero
		// slots left.
		if (images.size() < MAX_COUNT) {
			TextView add = new TextView(getContext());
			add.setText("+");
			add.setTextSize(30);
			add.setGravity(Gravity.CENTER);
			add.setTextColor(Color.parseColor("#999999"));
			add.setBackgroundColor(Color.parseColor("#eeeeee"));
			add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pick();
				}
			});
			addCell(add);
		}
	}

	private void addCell(View cell) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellSize, cellSize);
		lp.rightMargin = gap;
		row.addView(cell, lp);
	}

	private void pick() {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
		// Asks only for the remaining slots, for example 9 − 3 held = 6, so the picker's limit
		// matches what onActivityResult will keep.
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, MAX_COUNT - images.size());
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
		activity.startActivityForResult(intent, REQUEST_IMAGE);
	}

	public interface ImageSelectChangeListener {
		void onImageSelectChanged(ArrayList<String> imageList);
	}
}
