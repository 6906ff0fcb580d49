package com.telbefen.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alletor.app.R;

/**
 * A Loading view to display the state of a loading task.
 * 
 */
public class LoadingFooter {

	/**
	 * Footer view for a list that shows loading progress or an end-of-list message.
	 */
	protected View mLoadingFooter;
	protected State mState = State.Idle;
	private long mAnimationDuration;
    TextView mLoadingText;
    ProgressBar mProgress;
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public LoadingFooter(Context context) {
		mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.telbefen_loading_footer, null);
		// An empty click listener keeps taps on the footer from reaching the list row beneath it.
		mLoadingFooter.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						
					}
				});
		
		mLoadingText = (TextView)mLoadingFooter.findViewById(R.id.telbefen_loading_footer_tv);
		mProgress = (ProgressBar)mLoadingFooter.findViewById(R.id.telbefen_loading_footer_pgb);
		// The duration is read from the platform's short animation time but is not used by the
		// state changes shown.
		mAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

		// mState already starts at Idle, so this call returns early and the view keeps its
		// inflated appearance.
		setState(State.Idle);
	}

	/**
	 * @return the view of the footer
	 */
	public View getView() {
		return mLoadingFooter;
	}

	/**
	 * @return the state of the footer
	 */
	public State getState() {
		return mState;
	}

    /**
     * Delayed change posted to the footer's view, so it runs on the UI thread and is lost if the
     * view is never attached.
     */
    public void setState(final State state, long delay) {
        mLoadingFooter.postDelayed(new Runnable() {
            @Override
            public void run() {
        		setState(state);
            }
        }, delay);
    }	
	/**
	 * Set the state of the footer
	 * 
	 * @param status
	 *            The state of this footer
	 */
	public void setState(final State status) {
		// Setting the current state again is ignored, so the text and views are not reset.
		if (mState == status) {
			return;
		}
		mState = status;
		mLoadingFooter.setVisibility(View.VISIBLE);
		switch (status) {
		case Loading:
			mLoadingText.setText(R.string.aheady_view_loading);
			mLoadingText.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.VISIBLE);
			break;
		case TheEnd:
			mLoadingText.setText(R.string.aheady_view_end);
			mLoadingText.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			break;
		// Idle looks the same as Loading, showing the progress bar and loading text.
		case Idle:
			mLoadingText.setText(R.string.aheady_view_loading);
			mLoadingText.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.VISIBLE);
			break;
		default:
			mLoadingFooter.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * An indicator of a loading task state.
	 * 
	 */
	public enum State {
		Idle, TheEnd, Loading
	}

}
