/*
 * On every scroll callback it checks the footer's state and how near the end the visible rows are.
 * When both allow it, it marks the footer Loading and asks the listener for the next page. The
 * footer state is the only guard against repeated loads.
 */
package com.telbefen.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that pages: a LoadingFooter sits at its end, and when the last visible row comes
 * within preNum rows of the end while the footer is Idle, the footer turns to Loading and
 * OnLoadNextListener.onLoadNext is called. The request callbacks must put the footer back to
 * Idle (more pages) or TheEnd (no more) with setState; nothing loads while it is Loading or
 * TheEnd, and nothing loads while the list holds only its header and footer views.
 */
public class PageListView extends ListView implements AbsListView.OnScrollListener {

	private LoadingFooter mLoadingFooter;
	private OnLoadNextListener mLoadNextListener;
	/**
	 * With 0, loading starts only when the footer, the last item, is visible. For example, with
	 * first 10, visible 5 and total 15, 10 + 5 + 0 = 15 >= 15, so the next page loads.
	 */
	private int mPreNum = 0;

	public PageListView(Context context) {
		super(context);
		init();
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mLoadingFooter = new LoadingFooter(getContext());
		// The footer is added before any adapter is set, so it always counts in totalItemCount and
		// in getFooterViewsCount.
		addFooterView(mLoadingFooter.getView());
		// A ListView keeps one scroll listener, so a later setOnScrollListener call from outside
		// replaces this one and stops paging.
		setOnScrollListener(this);
	}

	public void setLoadNextListener(OnLoadNextListener listener) {
		mLoadNextListener = listener;
	}

	public OnLoadNextListener getmLoadNextListener() {
		return mLoadNextListener;
	}

	public LoadingFooter getLoadingFooter() {
		return mLoadingFooter;
	}

	/** How many rows before the end the next page starts loading. */
	public void setPreNum(int preNum) {
		mPreNum = preNum;
	}

	public void setState(LoadingFooter.State state) {
		mLoadingFooter.setState(state);
	}

	public void setState(LoadingFooter.State state, long delay) {
		mLoadingFooter.setState(state, delay);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		LoadingFooter.State state = mLoadingFooter.getState();
		if (state == LoadingFooter.State.Loading || state == LoadingFooter.State.TheEnd) {
			return;
		}
		// The header-plus-footer test stops a load when the adapter is empty and only the footer
		// shows. With preNum 3, first 8, visible 4 and total 15, 8 + 4 + 3 = 15 >= 15, so it loads
		// three rows early.
		if (firstVisibleItem + visibleItemCount + mPreNum >= totalItemCount && totalItemCount != 0
				&& totalItemCount != getHeaderViewsCount() + getFooterViewsCount()
				&& mLoadNextListener != null) {
			// Loading is set before the listener runs, so a scroll callback that arrives during
			// onLoadNext returns at once.
			mLoadingFooter.setState(LoadingFooter.State.Loading);
			mLoadNextListener.onLoadNext();
		}
	}

	public interface OnLoadNextListener {
		void onLoadNext();
	}
}
