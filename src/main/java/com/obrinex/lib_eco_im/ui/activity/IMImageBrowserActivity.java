/*
 * Shows a swipeable full-screen gallery of image URIs passed in the launching intent, starting at
 * the requested URI, with a top action bar and a bottom button bar over the pages. onCreate reads
 * the URI list and Options from the intent extras. ImagePaperAdapter turns each URI into a
 * FileTouchImageView, and tapping it toggles both bars through hideShowFunctionBar. The shared
 * mUIHandler schedules the automatic hide after the bars are shown, and it carries the result
 * toast back from the background save. Saving copies the current page's file from the image
 * loader's disk cache when present, otherwise downloads it, into the gallery folder and then scans
 * it.
 */
package com.obrinex.lib_eco_im.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinex.lib_eco_im.R;
import com.obrinex.lib_eco_im.http.IMHttpFactory;
import com.obrinex.lib_eco_im.ui.base.IMBaseActivity;
import com.obrinex.lib_eco_im.ui.view.IvGalleryBigImg.BasePagerAdapter;
import com.obrinex.lib_eco_im.ui.view.IvGalleryBigImg.FileTouchImageView;
import com.obrinex.lib_eco_im.ui.view.IvGalleryBigImg.GalleryViewPager;
import com.obrinex.lib_eco_im.util.IMFileUtils;
import com.obrinex.lib_eco_im.util.LocalPathUtils;
import com.obrinex.lib_eco_im.util.LocalThreadManager;
import com.obrinex.lib_eco_im.util.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看大图
 */
@SuppressWarnings("unchecked")
public class IMImageBrowserActivity extends IMBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys: the path list is read as a String ArrayList, the current path as a String
     * and the options as a Serializable Options object.
     */
    public static final String BUNDLE_KEY_PATH_LIST = "IMImageBrowserActivity.uri_list";
    public static final String BUNDLE_KEY_CURRENT_PATH = "IMImageBrowserActivity.uri_current";
    public static final String BUNDLE_KEY_GALLEY_OPTIONS = "IMImageBrowserActivity.options";

    /**
     * 自动隐藏功能bar的延时
     */
    private static final int FUNCTION_BAR_HIDE_DELAY = 4000;

    /**
     * Created along with the activity, so it is bound to the main thread; it runs the delayed
     * auto-hide and brings the save toast back from the worker thread.
     */
    private Handler mUIHandler = new Handler();

    private TextView mTvPageIdx;
    private GalleryViewPager mPager;
    private List<String> mImgUris;
    private View mActionBar;
    private View mBottomBtn1;
    private View mButtonBar;
    private Options mOptions;

    /**
     * show function bar
     */
    private Animation mAnimActionBarShow;
    private Animation mAnimBottomBarShow;

    /**
     * hide function bar
     */
    private Animation mAnimActionBarHide;
    private Animation mAnimBottomBarHide;

    /**
     * 存储 FileTouchImageView
     */
    private Map<String, SoftReference<FileTouchImageView>> imageMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_image_browser);

        Bundle bundle = getIntent().getExtras();
        String currentUri = bundle.getString(IMImageBrowserActivity.BUNDLE_KEY_CURRENT_PATH);
        mImgUris = bundle.getStringArrayList(IMImageBrowserActivity.BUNDLE_KEY_PATH_LIST);
        // A missing options extra falls back to the defaults, which show both the save button and
        // the action bar.
        mOptions = (Options) getIntent().getSerializableExtra(BUNDLE_KEY_GALLEY_OPTIONS);
        if (mOptions == null) {
            mOptions = new Options();
        }

        mAnimActionBarShow = AnimationUtils.loadAnimation(this, R.anim.im_slide_top_out);
        mAnimBottomBarShow = AnimationUtils.loadAnimation(this, R.anim.im_slide_bottom_in);

        mAnimActionBarHide = AnimationUtils.loadAnimation(this, R.anim.im_slide_top_in);
        mAnimBottomBarHide = AnimationUtils.loadAnimation(this, R.anim.im_slide_bottom_out);

        mPager = (GalleryViewPager) getView(R.id.im_activity_image_browser_pager);
        mTvPageIdx = (TextView) getView(R.id.im_activity_image_browser_page_idx);
        mActionBar = getView(R.id.im_activity_image_browser_action_bar);
        mButtonBar = getView(R.id.im_activity_image_browser_btn_bar);
        mBottomBtn1 = getView(R.id.im_activity_image_browser_btn1);

        findViewById(R.id.im_activity_image_browser_action_bar_back).setOnClickListener(this);
        mBottomBtn1.setOnClickListener(this);

        // 是否显示保存到本地
        mBottomBtn1.setVisibility(mOptions.enableSaveToLocal ? View.VISIBLE : View.INVISIBLE);

        // An unknown or absent current URI opens on the first page; the counter is one-based, so
        // index 2 of 5 images shows "3/5".
        int currentIdx = mImgUris.indexOf(currentUri);
        if (currentIdx == -1) {
            currentIdx = 0;
        }
        mTvPageIdx.setText(currentIdx + 1 + "/" + mImgUris.size());
        mPager.setAdapter(new ImagePaperAdapter(this, mImgUris));
        // Keeps one page on each side alive, so at most three FileTouchImageViews are attached at
        // a time.
        mPager.setOffscreenPageLimit(1);
        mPager.setCurrentItem(currentIdx);
        // The listener is added after setCurrentItem, so the first page's save button follows only
        // enableSaveToLocal, while later selections also check the URI.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                String uri = mImgUris.get(position);
                // Null URIs and URIs starting with file or drawable count as local, so the save
                // button is hidden for them; every other URI falls back to the option.
                if (uri == null
                        || uri.startsWith("file") || uri.startsWith("drawable")) {
                    Log.d("IMImageBrowserActivity, not a remote uri, hid <SaveToLocal> btn. " + uri);
                    mBottomBtn1.setVisibility(View.INVISIBLE);
                } else {
                    mBottomBtn1.setVisibility(mOptions.enableSaveToLocal ? View.VISIBLE : View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The counter refreshes on each scroll state change rather than on selection,
                // reading the pager's current item at that moment.
                mTvPageIdx.setText((mPager.getCurrentItem() + 1) + "/" + mImgUris.size());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageMap = null;
        System.gc();
    }

    public void finish() {
        super.finish();
        // Applies the exit animation to every finish, including the back button handled in
        // onClick.
        overridePendingTransition(0, R.anim.im_image_browser_exit);
    }

    public void onClick(View v) {
        int clickedId = v.getId();
        if (clickedId == R.id.im_activity_image_browser_action_bar_back) {
            finish();
        } else if (clickedId == R.id.im_activity_image_browser_btn1) {
            // Saves whichever page the pager shows at the moment of the click.
            saveImageToLocal(mImgUris.get(mPager.getCurrentItem()));
        }
    }

    private class ImagePaperAdapter extends BasePagerAdapter {

        public ImagePaperAdapter(Context context, List<String> resources) {
            super(context, resources);
        }

        /**
         * Each time the pager settles on a page, stores that page's inner image view in the
         * pager's mCurrentView field; the cast relies on every page object being the
         * FileTouchImageView that instantiateItem returns.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            ((GalleryViewPager) container).mCurrentView = ((FileTouchImageView) object).getImageView();
        }

        /**
         * Reuses a view from imageMap only while its soft reference still holds it; otherwise
         * builds a new full-size FileTouchImageView for the URI. The click listener is set again
         * in both cases, so every page toggles the bars.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FileTouchImageView touchImageView = null;

            String url = mResources.get(position);
            if (imageMap.containsKey(url)) {
                SoftReference<FileTouchImageView> softReference = imageMap.get(url);
                if (softReference.get() != null) {
                    touchImageView = softReference.get();
                }
            }
            if (touchImageView == null) {
                touchImageView = new FileTouchImageView(mContext);
                touchImageView.setUri(mResources.get(position));
                touchImageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            touchImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideShowFunctionBar();
                }
            });
            // Inserted at index 0 and returned as the page object, which setPrimaryItem later
            // casts back.
            container.addView(touchImageView, 0);
            return touchImageView;
        }

    }

    /**
     * Posted FUNCTION_BAR_HIDE_DELAY, 4000 ms, after the bars are shown.
     */
    private Runnable mHideFunctionBarRunnable = new Runnable() {

        @Override
        public void run() {
            hideFunctionBar();
        }
    };

    /**
     * The action bar changes only when Options.showActionBar is set, while the bottom bar is
     * always hidden. Visibility becomes GONE as soon as the animation starts.
     */
    private void hideFunctionBar() {
        if (mOptions.showActionBar) {
            mActionBar.startAnimation(mAnimActionBarHide);
            mActionBar.setVisibility(View.GONE);
        }
        mButtonBar.startAnimation(mAnimBottomBarHide);
        mButtonBar.setVisibility(View.GONE);
    }

    private void showFunctionBar() {
        if (mOptions.showActionBar) {
            mActionBar.startAnimation(mAnimActionBarShow);
            mActionBar.setVisibility(View.VISIBLE);
        }
        mButtonBar.startAnimation(mAnimBottomBarShow);
        mButtonBar.setVisibility(View.VISIBLE);
    }

    /**
     * The bottom bar's visibility decides the direction. Hiding cancels any pending auto-hide.
     * Showing first removes the old callback, so repeated taps keep a single timer, and then
     * schedules a hide 4000 ms later.
     */
    private void hideShowFunctionBar() {
        if (mButtonBar.getVisibility() == View.VISIBLE) {
            hideFunctionBar();
            mUIHandler.removeCallbacks(mHideFunctionBarRunnable);
        } else {
            showFunctionBar();
            mUIHandler.removeCallbacks(mHideFunctionBarRunnable);
            mUIHandler.postDelayed(mHideFunctionBarRunnable, FUNCTION_BAR_HIDE_DELAY);
        }
    }

    /**
     * Runs the file work on the thread pool; if getGalleryDirWithToast returns null, it stops
     * there and this method shows no toast.
     */
    private void saveImageToLocal(final String uri) {
        LocalThreadManager.runInThreadPool(new Runnable() {

            @Override
            public void run() {
                // 图片保存本地，使得扫描可收录
                String imgSavePath = LocalPathUtils.getGalleryDirWithToast();
                if (imgSavePath != null) {
                    // Names the file by the current time, for example dir/im_12345.jpg when
                    // currentTimeMillis returns 12345.
                    String targetPath = imgSavePath + "/im_" + System.currentTimeMillis() + ".jpg";

                    boolean success = false;
                    // Tries the image loader's disk cache first; an absent cache file or a failed
                    // copy falls back to an HTTP download of the same URI to the same path.
                    File cacheFile = ImageLoader.getInstance().getDiskCache().get(uri);
                    if (cacheFile != null && cacheFile.exists()) {
                        success = IMFileUtils.copyFile(cacheFile, new File(targetPath));
                    }
                    if (!success) {
                        success = IMHttpFactory.download(uri, targetPath).request().isSuccess();
                    }

                    final String finalMsg;
                    if (success) {
                        // The success text receives the folder path with a trailing slash.
                        finalMsg = getString(R.string.im_image_Browser_download_success, imgSavePath + "/");
                        IMFileUtils.scanFile(IMImageBrowserActivity.this, targetPath);
                    } else {
                        finalMsg = getString(R.string.im_image_Browser_download_fail);
                    }

                    // Toasts must be shown from the main thread, so the message is posted through
                    // mUIHandler.
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(IMImageBrowserActivity.this, finalMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Unchecked cast to whatever view type the caller assigns the result to; the class-level
     * SuppressWarnings covers it.
     */
    private <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    /**
     * Passed under BUNDLE_KEY_GALLEY_OPTIONS; it is Serializable so it can travel as an intent
     * extra.
     */
    public static class Options implements Serializable {
        /**
         * 是否显示保存到本地功能.默认显示
         */
        public boolean enableSaveToLocal = true;

        /**
         * 是否显示actionBar.默认显示
         */
        public boolean showActionBar = true;
    }
}
