/*
 * Captures the activity's whole window by drawing its decor view into an ARGB_8888 bitmap, then
 * writes it as PNG into the snapshot directory under the same file name each time. Nothing is
 * captured before layout has given the view a size. Write failures are only logged, and the bitmap
 * is always recycled.
 */
package com.fm1031.app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏: 把当前界面存成 FileUtil.FILE_MY_SNAPSHOT/telbefen__screen.png, 截图编辑页从那里读取
 */
public class ScreenCapUtil {
	private static final String TAG = "ScreenCapUtil";

	public static void GetandSaveCurrentImage(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		int width = decorView.getWidth();
		int height = decorView.getHeight();
		if (width <= 0 || height <= 0) {
			Log.e(TAG, "view not laid out, nothing captured");
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decorView.draw(new Canvas(bitmap));
		FileOutputStream fos = null;
		try {
			File dir = new File(FileUtil.FILE_MY_SNAPSHOT);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			fos = new FileOutputStream(new File(dir, "telbefen__screen.png"));
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
		} catch (Exception e) {
			Log.e(TAG, "save snapshot failed: " + e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Recycled in finally so the full-screen bitmap is freed even when saving fails.
			bitmap.recycle();
		}
	}
}
