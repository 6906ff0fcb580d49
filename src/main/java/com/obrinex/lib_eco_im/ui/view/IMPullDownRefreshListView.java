/*
 * A ListView with a pull-down refresh header. The header is inflated, measured once, hidden above
 * the top by a negative top padding equal to its height, and added as a header view. onScroll
 * records the first visible item, and onTouchEvent uses it so that tracking starts only when the
 * list is at the top. Drag distance moves the state between DONE, PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH. Lifting the finger in RELEASE_TO_REFRESH calls startRefresh, which notifies
 * the listener. Touches never leave REFRESHING, so the owner must call onRefreshComplete to return
 * to DONE.
 */
package com.obrinex.lib_eco_im.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obrinex.lib_eco_im.R;

public class IMPullDownRefreshListView extends ListView implements AbsListView.OnScrollListener {
	
	private static final int PULL_TO_REFRESH = 2;
	
	private static final int RELEASE_TO_REFRESH = 1;
	
	private static final int REFRESHING = 3;
	
	private static final int DONE = 0;

	private LinearLayout headView;

	/**
	 * Starts at 0, which is DONE.
	 */
	private int state;

	public OnRefreshListener refreshListener;

	private boolean	mIsBack;

	private RotateAnimation animation;

	private RotateAnimation reverseAnimation;

	private boolean	mIsRecorded;

	/**
	 * Serves both as the hidden offset and as the drag distance needed to reach
	 * RELEASE_TO_REFRESH.
	 */
	private int headContentHeight;
	
	private int startY;

	private int mFirstVisibleItem;
	
	private int mVisableCount;
	
	public IMPullDownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Inflated with no parent, so it may lack layout params; measureView supplies defaults.
		headView = (LinearLayout) inflater.inflate(R.layout.im_listview_pull_head, null);
		
		// Measuring here, before any layout pass, makes the height known at construction time.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		int headContentWidth = headView.getMeasuredWidth();
		
		headView.setPadding(0, - headContentHeight, 0, 0);
		headView.invalidate();
		headView.setVisibility(View.GONE);
		addHeaderView(headView);
		setOnScrollListener(this);
		
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(500);
		reverseAnimation.setFillAfter(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem	= firstVisibleItem;
		mVisableCount		= visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@SuppressWarnings("SuspiciousNameCombination")
	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is recorded at most once per gesture, and only when the list is at its top.
			// ACTION_UP clears the flag.
			if (mFirstVisibleItem == 0 && !mIsRecorded) {
				mIsRecorded = true;
				startY = (int)event.getY();
			}
			break;
			
		case MotionEvent.ACTION_UP:
			
			// Outside REFRESHING, a release while pulling collapses the header, while a release
			// past the threshold starts the refresh.
			if (state != REFRESHING) {
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				if (state == RELEASE_TO_REFRESH) {
					startRefresh();
				}
			}
				
			mIsRecorded = false;
			mIsBack = false;
				
			break;
			
		case MotionEvent.ACTION_MOVE:
			int tempY = (int)event.getY();
			
			// Covers drags that begin mid-list and reach the top: startY is taken at the first
			// move seen at the top.
			if (!mIsRecorded && mFirstVisibleItem == 0) {
				mIsRecorded = true;
				startY = tempY;
			}
			
			if (state != REFRESHING  && mIsRecorded) {
				// Damps the finger travel to two thirds using integer math. For example, 90 px
				// gives 60, and -1 gives 0 because division truncates toward zero.
				int diffY = (tempY - startY) * 2/3;
				
				// The three checks run in order within a single move. Moving from DONE to
				// PULL_TO_REFRESH happens last, so reaching RELEASE_TO_REFRESH takes a further
				// move. Example: header height 60 and diffY 70 from DONE gives PULL_TO_REFRESH now
				// and RELEASE_TO_REFRESH on the next move.
				if (state == RELEASE_TO_REFRESH) {
					if (diffY < headContentHeight && diffY > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					else if (diffY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}

				if (state == PULL_TO_REFRESH) {
					if (diffY >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						mIsBack = true;
						changeHeaderViewByState();
					}
					else if (diffY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				
				if (state == DONE && diffY > 0) {
					state = PULL_TO_REFRESH;
					changeHeaderViewByState();
				}
				
				// The top padding tracks the drag as diffY minus the height. Example: height 60
				// and diffY 30 give -30, revealing half the header.
				if (state == PULL_TO_REFRESH) {
					headView.setPadding(0, - headContentHeight + diffY, 0, 0);
					headView.invalidate();
				}

				if (state == RELEASE_TO_REFRESH) {
					headView.setPadding(0, diffY - headContentHeight, 0, 0);
					headView.invalidate();
				}
			}
			
			break;
		}
		// Every event still goes to ListView, so normal scrolling continues during a pull.
		return super.onTouchEvent(event);
	}
	
	/**
	 * The header is VISIBLE only in REFRESHING, with a fixed 20 px top padding. In both pull
	 * states it stays GONE even though its padding is updated.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
			case RELEASE_TO_REFRESH:
				headView.setVisibility(View.GONE);
				break;
			case PULL_TO_REFRESH:
				headView.setVisibility(View.GONE);
				break;
			case REFRESHING:
				headView.setPadding(0, 20, 0, 0);
				headView.invalidate();
				headView.setVisibility(View.VISIBLE);
				break;
			case DONE:
				headView.setPadding(0, - headContentHeight, 0, 0);
				headView.invalidate();
				headView.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * The refresh owner calls this when its work ends; no touch path leaves REFRESHING.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}
	
	/**
	 * The state changes before the listener runs, so touch events during the listener's work find
	 * REFRESHING and make no changes.
	 */
	public void startRefresh() {
		state = REFRESHING;
		changeHeaderViewByState();
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		
		// A parent spec of 0 is unspecified mode with size 0, so the width is not bounded by any
		// real parent.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 , params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		// A positive layout height is passed only as a size hint; the spec mode is still
		// unspecified.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.UNSPECIFIED);
		} 
		else {
			// A non-positive height is measured with an unspecified spec so the content decides it.
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}	

}
