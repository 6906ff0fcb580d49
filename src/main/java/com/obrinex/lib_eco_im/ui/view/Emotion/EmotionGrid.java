/*
 * Shows the emotion set as pages of grids in a ViewPager with a dot indicator, and reports taps to
 * a listener. The inner pager adapter splits all emotion resource ids from EmotionHandler into
 * pages. On each page the last cell is kept for a delete key. It also derives the cell and grid
 * sizes from the screen width, so the pager height fits the rows exactly. Taps go from the image
 * views to the adapter's click handler, then to onEmotionClick and the registered listener.
 * setEmotionEditText wires that listener to an EmotionEditText's insert and delete.
 */
package com.obrinex.lib_eco_im.ui.view.Emotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrinex.lib_eco_im.R;

public class EmotionGrid extends LinearLayout {
    private Context mContext;
    private ViewPager mPager;
    private EmotionPageIndicator mIndicator;

    /**
     * Row and column counts are read from attributes before the adapter is built, because the
     * adapter fixes its paging and sizes in its constructor.
     */
    private int mRowCount = DEFAULT_ROW_COUNT;
    private int mColumnCount = DEFAULT_COLUMN_COUNT;

    /**
     * Select codes sent to the listener; SELECT_DELETE is also stored as the tag of the delete
     * cell so that onClick can tell it apart from a resource id.
     */
    public final static int SELECT_DELETE = -1;
    public final static int SELECT_EMOTION = 0;

    public final static int DEFAULT_ROW_COUNT = 3;
    public final static int DEFAULT_COLUMN_COUNT = 7;

    private EmotionIconSelectListener mListener;

    public EmotionGrid(Context context) {
        super(context);
        mContext = context;
        initView(context, null);
    }

    public EmotionGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(mContext).inflate(R.layout.im_emotion_layout, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        boolean showIndicator = true;
        int indicatorMargin = 0;

        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmotionGrid);
            mRowCount = typedArray.getInt(R.styleable.EmotionGrid_rowCount, DEFAULT_ROW_COUNT);
            mColumnCount = typedArray.getInt(R.styleable.EmotionGrid_columnCount, DEFAULT_COLUMN_COUNT);
            showIndicator = typedArray.getBoolean(R.styleable.EmotionGrid_showIndicator, true);
            indicatorMargin = (int) typedArray.getDimension(R.styleable.EmotionGrid_indicatorMargin, 0);
            typedArray.recycle();
        }

        mIndicator = (EmotionPageIndicator) findViewById(R.id.im_emotion_grid_page_indicator);
        mPager = (ViewPager) findViewById(R.id.im_emotion_grid_view_pager);

        EmotionAdapter adapter = new EmotionAdapter(this, mRowCount, mColumnCount);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(0);
        // The pager is given the exact height the adapter computed for one full page, so rows are
        // neither clipped nor padded.
        mPager.getLayoutParams().height = adapter.mGridHeight;

        mIndicator.setViewPager(mPager);
        mIndicator.setFillColor(Color.WHITE);
        mIndicator.setPageColor(Color.parseColor("#7b7b7c"));

        // A zero margin leaves the margin from the inflated layout unchanged.
        if(indicatorMargin != 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIndicator.getLayoutParams();
            params.setMargins(0, indicatorMargin, 0, 0);
        }

        if (!showIndicator) {
            mIndicator.setVisibility(GONE);
        }
    }

    private void onEmotionClick(int selectCode, int resId, String emotion) {
        if (null != mListener) {
            mListener.onEmotionIconSelected(selectCode, resId, emotion);
        }
    }

    public void setOnEmotionItemClickListener(EmotionIconSelectListener listener) {
        mListener = listener;
    }

    /**
     * Replaces any listener set earlier: delete taps call editor.delete(), and emotion taps insert
     * the tapped code at the editor's cursor.
     */
    public void setEmotionEditText(final EmotionEditText editor) {

        setOnEmotionItemClickListener(new EmotionIconSelectListener() {
            @Override
            public void onEmotionIconSelected(int selectCode, int emotionResId, String emotion) {
                if (selectCode == SELECT_DELETE) {
                    editor.delete();
                } else {
                    if (selectCode == SELECT_EMOTION) {
                        editor.insertEmotion(emotion);
                    }
                }
            }
        });
    }

    public interface EmotionIconSelectListener {
        void onEmotionIconSelected(int selectCode, int emotionResId, String emotion);
    }

    /**
     * Builds one GridView page per group of emotions. It caches at most one destroyed page in
     * mViewHolder and hands it to the next instantiateItem call.
     */
    private static class EmotionAdapter extends PagerAdapter implements View.OnClickListener {
        private int mCount;
        /**
         * One row per page with rows*columns entries. Unused slots, including the final delete
         * slot, stay 0.
         */
        private int[][] mDrawablePageId;
        private int[] mDrawableResId;
        private EmotionGrid mEmotionGrid;

        private int mRowCount;
        private int mColumnCount;
        /**
         * Emotions per page, one fewer than the cell count because the last cell holds delete: 3x7
         * gives 20.
         */
        private int mPageCount;

        private Context mContext;

        private ViewHolder mViewHolder;
        /**
         * Base spacing unit in pixels; the cell, padding and spacing sizes are all multiples of
         * it.
         */
        private int mRate = 0;
        private int mItemSize = 0;
        private int mGridHeight = 0;

        private static class ViewHolder {
            GridView gridView;
            EmotionListAdapter adapter;
        }

        public EmotionAdapter(EmotionGrid grid, int rowCount, int columnCount) {
            mEmotionGrid = grid;
            mContext = grid.getContext();
            mRowCount = rowCount;
            mColumnCount = columnCount;
            // Requires rowCount*columnCount to be at least 2, otherwise the page-count division in
            // initData divides by zero.
            mPageCount = mRowCount * mColumnCount - 1;
            initData();
        }

        private void initData() {
            // Ensures the handler maps are loaded before the ids are read.
            EmotionHandler.init(mContext);
            mDrawableResId = EmotionHandler.getEmotionResIds();

            // Ceiling division: 45 emotions at 20 per page leaves 5 over, so 3 pages.
            if (mDrawableResId.length % mPageCount > 0) {
                mCount = (mDrawableResId.length / mPageCount) + 1;
            } else {
                mCount = mDrawableResId.length / mPageCount;
            }

            mDrawablePageId = new int[mCount][mRowCount * mColumnCount];
            for (int i = 0; i < mCount; i++) {
                // j stops before the last cell, so index rows*columns-1 of every page stays 0 and
                // becomes the delete key.
                for (int j = 0; j < mPageCount; j++) {

                    //最后一页可能不满,索引超出mDrawableResId长度时停止
                    if (mPageCount * i + j < mDrawableResId.length) {
                        mDrawablePageId[i][j] = mDrawableResId[mPageCount * i + j];
                    } else {
                        break;
                    }
                }
            }

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // A row is 9 units per cell, 1 between cells and 2 of padding on each side, so
            // columns*10+3 units. A 1080px width with 7 columns gives 1080/73 = 14.
            mRate = dm.widthPixels / (mColumnCount * 10 + 3);
            mItemSize = mRate * 9;
            // With unit 14 and 3 rows: 126*3 + 14*2 + 14*4 = 462px, covering the cells, the gaps
            // between rows and the top and bottom padding.
            mGridHeight = mItemSize * mRowCount + mRate * (mRowCount - 1) + mRate * 4;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        /**
         * Pages are keyed by their ViewHolder, so the holder's GridView identifies the page.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            ViewHolder holder = (ViewHolder) object;
            return view == holder.gridView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView;
            ViewHolder holder;
            EmotionListAdapter adapter;

            // Reuses the last destroyed page's view and adapter, then clears the cache so that the
            // same view is never handed out twice.
            if (mViewHolder != null) {
                gridView = mViewHolder.gridView;
                adapter = mViewHolder.adapter;
                holder = mViewHolder;
                mViewHolder = null;
            } else {

                gridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.im_emotion_grid, null);
                gridView.setScrollContainer(false);
                gridView.setPadding(mRate * 2, mRate * 2, mRate * 2, mRate * 2);
                gridView.setHorizontalSpacing(mRate);
                gridView.setVerticalSpacing(mRate);
                adapter = new EmotionListAdapter();

                holder = new ViewHolder();
                holder.gridView = gridView;
                holder.adapter = adapter;
                holder.gridView.setNumColumns(mColumnCount);
            }
            // Runs for both new and reused pages so that the grid always shows this position's
            // ids.
            adapter.setData(mDrawablePageId[position]);
            gridView.setAdapter(adapter);
            container.addView(gridView);

            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Keeps the removed page for reuse by the next instantiateItem.
            mViewHolder = (ViewHolder) object;
            container.removeView(mViewHolder.gridView);
        }

        private class EmotionListAdapter extends BaseAdapter {
            int[] resIds;

            public void setData(int[] resIds) {
                this.resIds = resIds;
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return resIds != null ? resIds.length : 0;
            }

            @Override
            public Object getItem(int position) {
                return this.resIds[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Builds a fresh ImageView per cell, each tagged with its resource id for onClick.
             * Zero entries stay invisible, except the last cell, which shows the delete icon
             * tagged SELECT_DELETE.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView img = new ImageView(mContext);
                img.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
                img.setPadding(mRate, mRate, mRate, mRate);
                img.setOnClickListener(EmotionAdapter.this);
                img.setTag(this.resIds[position]);
                img.setVisibility(View.INVISIBLE);
                if (this.resIds[position] != 0) {
                    img.setImageResource(this.resIds[position]);
                    img.setVisibility(View.VISIBLE);
                } else {
                    if (position == this.resIds.length - 1) {
                        img.setTag(SELECT_DELETE);
                        img.setImageResource(R.drawable.im_ic_delete);
                        img.setVisibility(View.VISIBLE);
                    }
                }
                return img;
            }
        }

        /**
         * Converts the tapped cell's tag into a listener call. Invisible empty cells carry tag 0
         * and are ignored.
         */
        @Override
        public void onClick(View v) {
            int resId = (Integer) v.getTag();
            if (resId == SELECT_DELETE) {
                mEmotionGrid.onEmotionClick(SELECT_DELETE, 0, "");
            } else if (resId != 0) {
                mEmotionGrid.onEmotionClick(SELECT_EMOTION, resId, EmotionHandler.getEmotionCode(resId));
            }
        }
    }
}
