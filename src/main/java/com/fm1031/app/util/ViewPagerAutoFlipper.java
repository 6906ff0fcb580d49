/*
 * Advances a ViewPager to the next page on a timer, wrapping from the last page to the first, by
 * posting a Runnable on the pager itself. The flipper registers itself as the page-change listener
 * so it can track the current position, the scroll state and when a page was last selected. A page
 * selected too recently blocks the next flip. startAutoFlip must be called to begin flipping. The
 * Runnable stops itself and unregisters once the pager has no window.
 */
package com.fm1031.app.util;

import android.support.v4.view.ViewPager;

import java.util.concurrent.TimeUnit;

public class ViewPagerAutoFlipper implements ViewPager.OnPageChangeListener {
	//默认循环时间为3秒
    private static final long DEFAULT_FLIP_INTERVAL = TimeUnit.SECONDS.toMillis( 3 );

    private ViewPager mViewPager;
    private boolean mAutoFlip = false;
    /**
     * Last page index reported by onPageSelected; the next flip targets the index after it.
     */
    private int mPosition;

    private long mFlipInterval = DEFAULT_FLIP_INTERVAL;
    /**
     * Wall-clock time of the latest page selection, from either a swipe or an automatic flip; 0
     * means none since construction or reset.
     */
    private long mLastFlipTime;
    private int mScrollState = 0;


    /**
     * Construct a ViewPagerAutoFlipper.
     *
     * @param container ViewPager should inform the ViewPagerAutoFlipper.
     */
    public ViewPagerAutoFlipper( ViewPager container ) {
        this.mViewPager = container;
        container.addOnPageChangeListener( this );
        mPosition = container.getCurrentItem();
    }

    /**
     * Get an instance of ViewPagerAutoFlipper.
     *
     * @param container a viewpager want to auto flip.
     * @return an instance of ViewPagerAutoFlipper.
     */
    public static ViewPagerAutoFlipper newInstance( ViewPager container ) {
        return new ViewPagerAutoFlipper( container );
    }

    /**
     * Set the interval of flipping.
     *
     * @param interval a positive interval in milliseconds.
     */
    public ViewPagerAutoFlipper setInterval( long interval ) {
        if ( interval <= 0 ) {
            throw new IllegalArgumentException( "interval should be positive" );
        }

        this.mFlipInterval = interval;
        return this;
    }

    /**
     * Whether the viewpager is flipping.
     *
     * @return true if is flipping.
     */
    public boolean isAutoFlip() {
        return mAutoFlip;
    }

    public void startAutoFlip() {
        if ( mViewPager != null ) {
            mAutoFlip = true;
            // Removing first keeps at most one flip pending, even if start is called repeatedly.
            mViewPager.removeCallbacks( mFlipRunnable );
            mViewPager.postDelayed( mFlipRunnable, mFlipInterval );
        }
    }

    public void stopAutoFlip() {
        mAutoFlip = false;
        if ( mViewPager != null ) {
            mViewPager.removeCallbacks( mFlipRunnable );
        }
    }

    /**
     * If your viewpager need refresh its adapter, you should also call this method.
     */
    public void resetAutoFlip() {
        if ( mViewPager != null ) {
            mViewPager.removeCallbacks( mFlipRunnable );
            // Removing before adding keeps this listener registered only once.
            mViewPager.removeOnPageChangeListener( this );
            mViewPager.addOnPageChangeListener( this );
            mPosition = mViewPager.getCurrentItem();
            // Setting the time to 0 means the first run is not blocked. mAutoFlip is left as it
            // is, so flips continue only if startAutoFlip was called.
            mLastFlipTime = 0;
            mScrollState = 0;
            mViewPager.postDelayed( mFlipRunnable, mFlipInterval );
        }
    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

    }

    @Override
    public void onPageSelected( int position ) {
        mPosition = position;
        mLastFlipTime = System.currentTimeMillis();
    }

    @Override
    public void onPageScrollStateChanged( int state ) {
        mScrollState = state;
    }

    private boolean canAutoFlip() {
        boolean can = false;
        if ( mViewPager != null && mViewPager.getAdapter() != null ) {
            long now = System.currentTimeMillis();
            long interval = now - mLastFlipTime;

            // A selection less than the interval minus 300 ms ago blocks this flip. For example,
            // with 3000 ms, a selection 1000 ms ago gives 1000 < 2700, so this returns false. The
            // 300 ms slack lets a run that arrives slightly early still flip.
            if ( interval < mFlipInterval - 300 ) {
                mViewPager.removeCallbacks( mFlipRunnable );
                mViewPager.postDelayed( mFlipRunnable, mFlipInterval - interval );
            } else if ( mAutoFlip && mScrollState == ViewPager.SCROLL_STATE_IDLE ) {
                can = true;
            }
        }

        return can;
    }

    private Runnable mFlipRunnable = new Runnable() {
        @Override
        public void run() {
            if ( mViewPager == null ) {
                stopAutoFlip();
            } else if ( mViewPager.getWindowToken() == null ) {
                stopAutoFlip();
                mViewPager.removeOnPageChangeListener( ViewPagerAutoFlipper.this );
            } else {
                if ( canAutoFlip() ) {
                    int count = mViewPager.getAdapter().getCount();
                    int position = mPosition + 1 == count ? 0 : mPosition + 1;
                    mViewPager.setCurrentItem( position );
                }

                // While flipping is on, reposting a full interval here replaces any shorter delay
                // that canAutoFlip posted.
                if ( mAutoFlip ) {
                    mViewPager.removeCallbacks( mFlipRunnable );
                    mViewPager.postDelayed( mFlipRunnable, mFlipInterval );
                }
            }
        }
    };
}
