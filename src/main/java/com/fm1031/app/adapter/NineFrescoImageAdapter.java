/*
 * Feeds a list of ImageInfoModel into a NineGridLayout. The grid calls initItemView to create
 * cells and displayItemView to bind each one. All cells share one click listener, which asks the
 * grid for the cell's position and either forwards the click to an OnItemClickListener or opens
 * UrlPicBrowser at that position. The adapter attaches itself to the grid only when given a
 * non-empty list.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telbefen.app.image.NewImageHelper;
import com.telbefen.app.image.UrlPicBrowser;
import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.widget.NineGrid.NineGridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：九宫格图片适配器
 */
public class NineFrescoImageAdapter implements NineGridLayout.NineGridAdapter {

    private List<ImageInfoModel> mImageList;
    private NineGridLayout mGrid;

    private OnItemClickListener mOnItemClickListener;
    /**
     * Resolves the position from the grid at click time, so one listener serves every cell.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mGrid.getPositionByView(v);
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClicked(v, NineFrescoImageAdapter.this, position);
            } else {
                startImageBrowser(mImageList, position);
            }
        }
    };

    public interface OnItemClickListener {
        void onItemClicked(View v, NineFrescoImageAdapter adapter, int position);
    }

    public NineFrescoImageAdapter(NineGridLayout grid, List<ImageInfoModel> imgList) {
        mGrid = grid;
        // A non-empty list attaches this adapter to the grid here; the single-argument constructor
        // passes null and leaves the grid alone.
        setImageModels(imgList);
    }

    public NineFrescoImageAdapter(NineGridLayout grid) {
        this(grid, null);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    /**
     * 为adapter设置图片url数据
     *
     * @param imageUris
     */
    public void setImageModels(List<ImageInfoModel> imageUris) {
        mImageList = imageUris;
        // Null or empty input only replaces the stored list and does not call setAdapter on the
        // grid.
        if (mImageList != null && mImageList.size() != 0) {
            mGrid.setAdapter(this);
        }
    }

    /**
     * 获取图片 list
     */
    public List<ImageInfoModel> getImageModels() {
        return mImageList;
    }

    @Override
    public int getCount() {
        // Requires a non-null list; this is only reached once setImageModels has attached the
        // adapter.
        return mImageList.size();
    }

    @Override
    public ImageInfoModel getData(int position) {
        return mImageList.get(position);
    }

    @Override
    public View initItemView(Context context) {
        SimpleDraweeView draweeView = (SimpleDraweeView) View.inflate(context, R.layout.item_simple_drawee, null);
        // Clicks from every cell go through the shared listener, which decides between the
        // callback and the browser.
        draweeView.setOnClickListener(mOnClickListener);  // 代理onclick
        return draweeView;
    }

    @Override
    public void displayItemView(View view, final int position, int total) {
        ImageInfoModel model = getData(position);
        SimpleDraweeView img = (SimpleDraweeView) view;
        // A single picture keeps its shape: FIT_CENTER plus an aspect ratio of pic_height over
        // pic_width written into the grid's layout params. Several pictures use CENTER_CROP
        // instead.
        if (total == 1) {
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            NineGridLayout.LayoutParams lp = (NineGridLayout.LayoutParams) img.getLayoutParams();
            lp.aspectHW = model.pic_height / model.pic_width;
            img.setLayoutParams(lp);
        } else {
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Loads a thumbnail URL; the drawable resource is passed to the helper along with the
        // picture URL.
        String lowImg = NewImageHelper.getPicThumUrl(model.pic_url, R.drawable.default_gray_img_drawable);
        img.setImageURI(Uri.parse(lowImg));
    }

    /**
     * 功能描述：启动图片浏览器
     *
     * @param imgList
     * @param position
     */
    private void startImageBrowser(List<ImageInfoModel> imgList, int position) {
        // Copies into an ArrayList because Bundle.putSerializable needs a Serializable, which the
        // List interface is not.
        ArrayList<ImageInfoModel> list = new ArrayList<ImageInfoModel>(imgList.size());
        list.addAll(imgList);
        Intent intent = new Intent(mGrid.getContext(), UrlPicBrowser.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ImageInfoModelList", list);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        mGrid.getContext().startActivity(intent);
    }
}
