/*
 * Shows one ImageInfoModel picture in a zoomable PhotoView. A thumbnail is requested as soon as
 * the view is created, and the full picture is requested once, the first time the page is both
 * visible and has its view. newInstance stores the model in the arguments and onCreate reads it
 * back. initUI finds the PhotoView, and both onViewCreated and setUserVisibleHint go through
 * lazyLoad to request the full image.
 */
package com.telbefen.app.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alletor.app.R;
import com.fm1031.app.abase.NewAFragment;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicFragment extends NewAFragment {
    public static final String TAG = PicFragment.class.getSimpleName();
    private ImageInfoModel imageInfo;

    public static PicFragment newInstance(ImageInfoModel imageInfo) {
        PicFragment f = new PicFragment();
        Bundle args = new Bundle();
        args.putSerializable("imageInfo", imageInfo);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check, so the fragment is expected to come from
        // newInstance.
        imageInfo = (ImageInfoModel) getArguments().getSerializable("imageInfo");
        if (null != imageInfo) {
            if (StringUtil.emptyAll(imageInfo.pic_url)) {
            }
        }
    }

    /**
     * Stays true until the full image has been requested, so repeated visibility hints do not
     * reload it.
     */
    private boolean isFirstVisibile = true;
    private PhotoView simpleDraweeView;
    private PhotoViewAttacher mAttacher;

    @Override
    protected void initUI(View view) {
        super.initUI(view);
        simpleDraweeView = (PhotoView) view.findViewById(R.id.photo_iv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_item_v, null);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The thumbnail request comes first and the full-size request follows if the page is
        // already visible; both target the same view, so the later request is the one meant to end
        // up shown.
        loadThumbImage();
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint may arrive before the view exists; lazyLoad's null check then defers the load
        // to onViewCreated.
        lazyLoad();
    }

    private void loadThumbImage() {
        ImageLoader.getInstance().displayImage(NewImageHelper.getPicThumUrl(imageInfo.pic_url), simpleDraweeView);
    }

    private void lazyLoad() {
        // All three conditions must hold. For example, a visible hint before the view is created
        // is skipped, and onViewCreated then finds the hint still true and loads.
        if (getUserVisibleHint() && isFirstVisibile && null != simpleDraweeView) {
            ImageLoader.getInstance().displayImage(NewImageHelper.getPicUrl(imageInfo.pic_url), simpleDraweeView);
            isFirstVisibile = false;
        }
    }

}
