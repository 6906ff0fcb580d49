/*
 * Builds its whole screen in code: a bar with back, title and done button above a three-column
 * grid. The photo list is read once from the media store in onCreate. Taps on cells go to toggle,
 * which changes the selected list and then redraws the grid and the done button. selected holds
 * the very objects found in photos, so each cell's check mark is found with contains on the same
 * object.
 */
package com.telbefen.app.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.widget.ToastFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Picks up to "choosableCount" pictures from the device's photo library, newest first. 完成
 * returns them as "selectedList" (ImageInfo: the media id, the file path and its rotation).
 */
public class MyDevicePhotoActivity extends Activity {

	private final ArrayList<ImageInfo> photos = new ArrayList<ImageInfo>();
	private final ArrayList<ImageInfo> selected = new ArrayList<ImageInfo>();
	private int choosableCount;
	private Button doneBtn;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 9 when the caller gives no limit. With a limit of 0 or below, every tap
		// shows the limit toast.
		choosableCount = getIntent().getIntExtra("choosableCount", 9);
		// Loaded before the adapter exists, so the first layout already has every photo.
		loadPhotos();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = new TextView(this);
		title.setText("手机相册");
		title.setGravity(Gravity.CENTER);
		doneBtn = new Button(this);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		bar.addView(back);
		// Zero width with weight 1 gives the title all the space between the two buttons.
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(doneBtn);
		root.addView(bar);

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		// 2 dp in pixels; for example, density 3 gives a 6 px gap.
		int gap = (int) (2 * getResources().getDisplayMetrics().density);
		grid.setHorizontalSpacing(gap);
		grid.setVerticalSpacing(gap);
		adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(photos.get(position));
			}
		});
		// Zero height with weight 1 makes the grid fill the screen below the bar.
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
		// Must run after doneBtn is created; it sets the starting label, e.g. "完成(0/9)", and
		// disables the button.
		updateDone();
	}

	private void loadPhotos() {
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.ORIENTATION };
		// Newest first by date added. The columns are read below by index, in this projection's
		// order: id, path, orientation.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty and the grid blank.
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				ImageInfo info = new ImageInfo();
				info.setId(c.getInt(0));
				info.setData(c.getString(1));
				info.setOrientation(c.getInt(2));
				photos.add(info);
			}
		} finally {
			// Closing in finally releases the cursor even if the loop throws.
			c.close();
		}
	}

	private void toggle(ImageInfo info) {
		// A tap on a picked photo always unpicks it; the limit only blocks adding. With a limit of
		// 9 and 9 picked, a tenth tap shows the toast and changes nothing.
		if (selected.contains(info)) {
			selected.remove(info);
		} else if (selected.size() >= choosableCount) {
			ToastFactory.toast(this, "最多选择" + choosableCount + "张图片", "info");
			return;
		} else {
			selected.add(info);
		}
		// The whole grid is redrawn so the check marks follow selected.
		adapter.notifyDataSetChanged();
		updateDone();
	}

	private void updateDone() {
		doneBtn.setText("完成(" + selected.size() + "/" + choosableCount + ")");
		// Disabled while nothing is picked, so done never returns an empty list.
		doneBtn.setEnabled(!selected.isEmpty());
	}

	private void done() {
		Intent data = new Intent();
		Bundle b = new Bundle();
		// A copy in the order of picking, handed out as the result.
		b.putSerializable("selectedList", new ArrayList<ImageInfo>(selected));
		data.putExtras(b);
		setResult(RESULT_OK, data);
		finish();
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return photos.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell. Child 0 is the picture and child 1 the check mark; the
			// getChildAt calls below depend on that order.
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(MyDevicePhotoActivity.this);
				// Rows are a third of the grid width high, e.g. 360 px for a 1080 px grid. Before
				// the grid is measured, the height falls back to wrap content.
				int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
				cell.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
				ImageView image = new ImageView(MyDevicePhotoActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				TextView mark = new TextView(MyDevicePhotoActivity.this);
				mark.setText("✓");
				mark.setTextColor(Color.WHITE);
				mark.setBackgroundColor(0xcc49cbc9);
				mark.setGravity(Gravity.CENTER);
				int m = (int) (24 * getResources().getDisplayMetrics().density);
				cell.addView(mark, new FrameLayout.LayoutParams(m, m, Gravity.TOP | Gravity.RIGHT));
			}
			ImageInfo info = photos.get(position);
			ImageLoader.getInstance().displayImage("file://" + info.getData(), (ImageView) cell.getChildAt(0));
			cell.getChildAt(1).setVisibility(selected.contains(info) ? View.VISIBLE : View.GONE);
			return cell;
		}
	}
}
