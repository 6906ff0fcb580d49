/*
 * Lets the user turn a picture in 90-degree steps and save the result to a new file whose path is
 * returned to the caller. doGetBundleData reads the source path from the "PATH" extra. initData
 * then starts a background thread that loads a down-scaled bitmap and passes it to the main thread
 * through a Handler, which hides the progress bar and shows the image. The rotate buttons swap
 * mBitmap for a rotated copy. The right navigation button writes mBitmap to theThumbnail and
 * returns it under "path" with RESULT_OK, so both fields must have been set by the loading thread
 * first.
 */
package com.telbefen.app.image;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.widget.ToastFactory;
import com.zm.telbefen.annotation.view.ViewInject;

import java.io.File;
import java.io.IOException;

public class ImageEdit extends MyActivity{
	public static final String TAG = "ImageEdit";
	private String mImagePath;
	/**
	 * The bitmap on screen; each rotation replaces it with a new copy, and saving writes whatever
	 * it holds at that moment.
	 */
	private Bitmap mBitmap;
	/**
	 * Output path built on the loading thread: the temp image directory string joined directly to
	 * "cops_" plus the source file name, so photo.jpg becomes <tmp>cops_photo.jpg.
	 */
	private String theThumbnail;
	public static final int CAMERA_CROP_DATA = 2501;
	private boolean isVisibile = true;

	@ViewInject(id=R.id.icv_img_iv)
	ImageView mImageIv;
	@ViewInject(id=R.id.icv_left_iv,click="btnClick")
	ImageView mLeftRotateBtn;
	@ViewInject(id=R.id.icv_right_iv,click="btnClick")
	ImageView mRightRotateBtn;
	@ViewInject(id=R.id.icv_progress)
	ProgressBar loadingPba;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_crop_v);
	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		mImagePath = getIntent().getStringExtra("PATH");
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("调整方向");
		// Loading starts only after the source path has been read in doGetBundleData.
		compressImageThread();
	}
	
	@Override
	protected void leftBtnClick(View v) {
		super.leftBtnClick(v);
		overridePendingTransition(0, R.anim.roll_down);
	}
	
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		saveCurBitmap();
	}
	
	public void btnClick(View v) {
		if (v == mLeftRotateBtn) {
			rotateImg(-90);
		}else if (v == mRightRotateBtn) {
			rotateImg(90);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void compressImageThread() {
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				// If loading failed, no message is ever sent, so the progress bar stays visible
				// and the image stays hidden.
				if (msg.what == 1 && msg.obj != null) {
					loadingPba.setVisibility(View.GONE);
					mImageIv.setImageBitmap((Bitmap)msg.obj);
					mImageIv.setVisibility(View.VISIBLE);
				}
			}
		};
		
		new Thread(){
			public void run() {
				String largeFileName = FileUtil.getFileName(mImagePath);
				String savePath = ImageUtils.getTmpImgPath();
				File savedir = new File(savePath);
				// Creates the temp directory tree so the later save into theThumbnail has a folder
				// to write to.
				if (!savedir.exists()) {
					savedir.mkdirs();
				}

				String thumbFileName = "cops_" + largeFileName;
				theThumbnail = savePath + thumbFileName;
				// Load a down-scaled bitmap of the source image
				try {
					Log.e(TAG, "---------compress image------");
					mBitmap = ImageUtils.getSmallBitmap(mImagePath);
					Log.e(TAG, "-----------after compress is :"
							+ theThumbnail);
				} catch (Exception e) {
					ToastFactory.toast(ImageEdit.this, "图片保存失败", "success");
					e.printStackTrace();
				}
				
				// Only a successfully loaded bitmap is posted; the Handler was created on the UI
				// thread, so the view updates happen there.
				if (mBitmap != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = mBitmap;
					handler.sendMessage(msg);
				}
				
			}
		}.start();
	}
	
	/**
	 * 保存当前图片
	 */
	private void saveCurBitmap() {
		try {
			// Writes the current, possibly rotated, bitmap at quality 60 over the path chosen
			// during loading.
			ImageUtils.saveImageToSD(ImageEdit.this, theThumbnail, mBitmap, 60);
			Log.e(TAG, "--------保存图片成功------");
			// Reuses the launching intent, so the caller gets its own extras back with the new
			// file path added.
			Intent it = getIntent();
			it.putExtra("path", theThumbnail);
			setResult(RESULT_OK,it);
			BaseApp.exitActivity("ImageEdit");
			overridePendingTransition(0, R.anim.roll_down);
		} catch (IOException e) {
			ToastFactory.toast(ImageEdit.this, "图片保存失败", "success");
			Log.e(TAG, "-------压缩图片失败------");
		}
	}

	/**
	 * 按角度旋转当前图片
	 * @param degrees 旋转角度
	 */
	private void rotateImg(int degrees){
		// Rotation is ignored until the background load has produced a bitmap.
		if (mBitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		// With filtering on, a 90 or -90 turn swaps the sides of the copy, so an 800x600 bitmap
		// becomes 600x800.
		Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
		mBitmap = resizedBitmap;
		mImageIv.setImageBitmap(mBitmap);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on key-down and consumed without calling setResult, so nothing written
		// here reaches the caller.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity("ImageEdit");
			overridePendingTransition(0, R.anim.roll_down);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
