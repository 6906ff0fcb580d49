/*
 * Shows every image from the device's external media store in a three-column grid, newest first,
 * with an optional camera cell at position 0 that shifts image indexes by one. In single mode a
 * tap returns that one path at once; in multi mode taps toggle paths in resultList up to maxCount,
 * and the nav right button returns them. A photo taken with the camera is appended to the
 * selection and returned straight away. The result always leaves as RESULT_OK with the selected
 * paths under select_result.
 */
package com.fm1031.app.activity.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.image.CameraUtil;
import com.fm1031.app.widget.ToastFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 从相册选择图片(可拍照).
 * 传入: show_camera 是否显示拍照, max_select_count 最多可选数量, select_count_mode 0单选 1多选;
 * 返回: select_result 选中图片的路径列表.
 */
public class MultiImageSelectorActivity extends MyActivity {
    public static final String TAG = "MultiImageSelectorActivity";

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /** 拍照的请求码, 与 CameraUtil.startCamera 一致 */
    private static final int REQUEST_CAMERA = 1;

    private GridView imageGv;
    private boolean showCamera;
    private int maxCount;
    private int mode;

    /**
     * Paths of existing image files, in media-store order; filled once in initData.
     */
    private ArrayList<String> images = new ArrayList<String>();
    /**
     * Selected paths in the order they were picked; this same list is placed in the result intent.
     */
    private ArrayList<String> resultList = new ArrayList<String>();
    /**
     * Set by openCamera and read when the camera returns, so the file's existence can be checked.
     */
    private String cameraPath;
    private ImageAdapter mAdapter = new ImageAdapter();
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_image_selector_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        // Defaults when extras are absent: camera cell shown, at most 9 images, multi mode.
        showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
    }

    @Override
    public void initUi() {
        super.initUi();
        imageGv = (GridView) findViewById(R.id.mis_image_gv);
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("选择图片");
        if (mode == MODE_MULTI) {
            refreshDoneBtn();
        } else {
            // Single mode needs no done button, since a tap finishes the screen.
            navRightBtn.setVisibility(View.GONE);
        }
        // Loaded synchronously before the adapter is attached, so the first grid layout already
        // has the images.
        loadImages();
        imageGv.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        super.initListener();
        imageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    openCamera();
                    return;
                }
                // With the camera cell, grid position 3 maps to images index 2; without it,
                // positions match indexes.
                String path = images.get(showCamera ? position - 1 : position);
                if (mode == MODE_SINGLE) {
                    resultList.clear();
                    resultList.add(path);
                    finishWithResult();
                } else if (resultList.contains(path)) {
                    resultList.remove(path);
                    refreshDoneBtn();
                    mAdapter.notifyDataSetChanged();
                } else if (resultList.size() >= maxCount) {
                    ToastFactory.toast(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片", "info");
                } else {
                    resultList.add(path);
                    refreshDoneBtn();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        // An empty selection is ignored, so the button cannot return an empty result.
        if (resultList.size() > 0) {
            finishWithResult();
        }
    }

    private void refreshDoneBtn() {
        // Example label: 3 of 9 selected reads 完成(3/9).
        navRightBtn.setText("完成(" + resultList.size() + "/" + maxCount + ")");
    }

    /**
     * 读取相册图片, 新的在前
     */
    private void loadImages() {
        images.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Skips rows that have no path or whose file no longer exists on disk.
                    if (path != null && new File(path).exists()) {
                        images.add(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void openCamera() {
        cameraPath = CameraUtil.getFileName();
        CameraUtil.startCamera(this, cameraPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs the matching request code, an OK result and the written file; otherwise the grid
        // stays open unchanged.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraPath != null
                && new File(cameraPath).exists()) {
            // Added to any paths already picked, and the screen returns at once.
            resultList.add(cameraPath);
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are a third of the screen width; for example, 1080 px gives 360 px squares.
            int size = ScreenUtil.getScreenWidth(MultiImageSelectorActivity.this) / 3;
            FrameLayout cell = (FrameLayout) convertView;
            // A new cell gets the ImageView as child 0 and the tag TextView as child 1; the
            // getChildAt lookups below rely on that order when cells are reused.
            if (cell == null) {
                cell = new FrameLayout(MultiImageSelectorActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                ImageView iv = new ImageView(MultiImageSelectorActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(iv, new FrameLayout.LayoutParams(size, size));
                TextView tag = new TextView(MultiImageSelectorActivity.this);
                tag.setTextColor(0xffffffff);
                tag.setBackgroundColor(0x88000000);
                tag.setPadding(8, 4, 8, 4);
                cell.addView(tag, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ImageView iv = (ImageView) cell.getChildAt(0);
            TextView tag = (TextView) cell.getChildAt(1);
            if (showCamera && position == 0) {
                // Clears any image a reused cell may still show from an earlier photo.
                iv.setImageDrawable(null);
                iv.setBackgroundColor(0xff333333);
                tag.setText("拍照");
                tag.setVisibility(View.VISIBLE);
            } else {
                String path = images.get(showCamera ? position - 1 : position);
                iv.setBackgroundColor(0xffeeeeee);
                imageLoader.displayImage("file://" + path, iv);
                tag.setText("已选");
                // The 已选 tag is visible only on selected images, so notifyDataSetChanged after a
                // toggle redraws it.
                tag.setVisibility(resultList.contains(path) ? View.VISIBLE : View.GONE);
            }
            return cell;
        }
    }
}
