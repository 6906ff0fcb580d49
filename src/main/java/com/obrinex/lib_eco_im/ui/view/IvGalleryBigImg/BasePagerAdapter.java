/*
 * A PagerAdapter over a list of image uri strings where each page's key object is its View.
 * isViewFromObject compares identity and destroyItem removes that view. A subclass's
 * instantiateItem must therefore add its view to the container and return that same view.
 * mCurrentPosition tracks the page the pager last made primary.
 */
package com.obrinex.lib_eco_im.ui.view.IvGalleryBigImg;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a gallery, one per image uri; subclasses make the page views in instantiateItem.
 */
public class BasePagerAdapter extends PagerAdapter {

    protected final Context mContext;
    protected final List<String> mResources;
    /**
     * Stays -1 until the pager first calls setPrimaryItem, which it repeats on every update.
     */
    protected int mCurrentPosition = -1;

    public BasePagerAdapter(Context context, List<String> resources) {
        mContext = context;
        mResources = resources;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentPosition = position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of throwing.
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
