/*
 * Shows a string array as a single-choice list, marking the chosen row with a visible tag view.
 * The title, items and starting index come from intent extras read in doGetBundleData; initUi
 * finds the views, initData attaches the adapter and initListener moves the mark on taps. The
 * chosen index lives in the position field, which both the adapter and the click listener read.
 */
package com.fm1031.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.MyActivity;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.bravalor.czfw.app.R;

public class SingleSelection extends MyActivity {
	private String title;
	private String[] selectionData;
	private int position;
	private ListView singleLv;
	private SelectionAdapter adapter;
	private View topV;
	private View bodyV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_selection_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		title = getIntent().getStringExtra("title");
		selectionData = getIntent().getStringArrayExtra("selectionData");
		// Defaults to 0, so the first item is marked when the caller passes no index.
		position = getIntent().getIntExtra("position", 0);

	}

	@Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		bodyV = findViewById(R.id.body_v);
		navRightBtn.setVisibility(View.GONE);
		if (!StringUtil.empty(title)) {
			navTitleTv.setText(title);
		}
		singleLv = (ListView) findViewById(R.id.single_lv);
	}

	@Override
	public void initData() {
		super.initData();
		// With a null, empty or single-entry array no adapter is set and the list stays blank.
		if (selectionData != null && selectionData.length > 1) {
			adapter = new SelectionAdapter(this, R.layout.single_selection_item_v, selectionData);
			singleLv.setAdapter(adapter);
		}
	}

	class SelectionAdapter extends ArrayAdapter<String> {

		public SelectionAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.single_selection_item_v, null);
				holder.txtContent = (TextView) convertView.findViewById(R.id.single_content);
				holder.txtTag = (TextView) convertView.findViewById(R.id.ok_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The parameter shadows the field, hence the qualified outer reference; a recycled row
			// may carry an old mark, so it must be hidden here as well as shown.
			if (position == SingleSelection.this.position) {
				holder.txtTag.setVisibility(View.VISIBLE);
			} else {
				holder.txtTag.setVisibility(View.GONE);
			}
			holder.txtContent.setText(selectionData[position]);

			return convertView;
		}

	}

	@Override
	public void initListener() {
		super.initListener();
		singleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "onItemClick");
				// child views are indexed relative to the first visible row
				View currentItem = parent.getChildAt(SingleSelection.this.position - parent.getFirstVisiblePosition());
				// A row scrolled off screen has no child view: with the old choice at 2 and first
				// visible row 5 the index is -3, getChildAt returns null and the stale mark is
				// skipped; getView clears it when that row is rebound.
				if (currentItem != null) {
					ViewHolder holderRecordItem = (ViewHolder) currentItem.getTag();
					holderRecordItem.txtTag.setVisibility(View.GONE);
				}
				ViewHolder holderNewItem = (ViewHolder) view.getTag();
				holderNewItem.txtTag.setVisibility(View.VISIBLE);
				// Stored after the views are updated so later getView calls mark the new row.
				SingleSelection.this.position = position;

			}
		});
	}

	public final class ViewHolder {

		TextView txtContent;

		TextView txtTag;
	}
}
