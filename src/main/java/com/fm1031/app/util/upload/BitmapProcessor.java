/*
 * Produces a scaled-down, clockwise-rotated bitmap from either a file path or an existing Bitmap,
 * and can write the result as a JPEG file. The setters only record settings and return this for
 * chaining. process() then builds the result, and getBitmap and save2file throw
 * IllegalStateException if called before it. A path source is shrunk while decoding by an integer
 * sample size and then rotated. A Bitmap source is scaled exactly to fit the limits, never
 * enlarged, and rotated in the same matrix.
 */
package com.fm1031.app.util.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.fm1031.app.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap处理工具类</br>
 * 本类使用必须分为两步：</br>
 * 1、设置相关配置：{@link #setMaxWidth}、{@link #setMaxHeight}、{@link #setMaxSize}、{@link #setOrientation}</br>
 * 2、调用{@link #process}后获取结果：{@link #getBitmap}、{@link #save2file(String)}
 */
public class BitmapProcessor {
	private static final String TAG = BitmapProcessor.class.getSimpleName();

	/**
	 * Source kind chosen by the constructor; process() branches on it.
	 */
	private static final int FROM_PATH = 1;
	private static final int FROM_BITMAP = 2;

	/** 源图片地址 */
	private String mPath;
	/** 来源 */
	private int mFrom;
	/**
	 * For a path source this is filled in by process() with the decoded image.
	 */
	private Bitmap mOriginBitmap;
	/**
	 * Zero means no limit on that side.
	 */
	private int mMaxWidth = 0;
	private int mMaxHeight = 0;
	/** 顺时针方向旋转 */
	private int mOrientation = 0;
	private Bitmap mBitmap;
	/**
	 * Set by process(); getBitmap and save2file refuse to run while it is false.
	 */
	private boolean mProcessed = false;

	/**
	 * 构造方法
	 * 
	 * @param path
	 */
	public BitmapProcessor(String path) {
		mPath = path;
		mFrom = FROM_PATH;
	}

	/**
	 * 构造方法
	 * 
	 * @param bitmap
	 */
	public BitmapProcessor(Bitmap bitmap) {
		mOriginBitmap = bitmap;
		mFrom = FROM_BITMAP;
	}

	/**
	 * 配置最大宽<br/>
	 * 图片的宽度大于最大宽度才进行缩小，否则保持原来的大小
	 * 
	 * @param maxWidth
	 * @return
	 */
	public BitmapProcessor setMaxWidth(int maxWidth) {
		mMaxWidth = maxWidth;
		return this;
	}

	/**
	 * 配置最大高<br/>
	 * 图片的高度大于最大高度才进行缩小，否则保持原来的大小
	 * 
	 * @param maxHeight
	 * @return
	 */
	public BitmapProcessor setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
		return this;
	}

	/**
	 * 同时配置最大宽、高
	 * 
	 * @param maxSize
	 * @return
	 */
	public BitmapProcessor setMaxSize(int maxSize) {
		mMaxWidth = maxSize;
		mMaxHeight = maxSize;
		return this;
	}

	/**
	 * 配置图片旋转<br/>
	 * 旋转必须位于修改的最后一步，而且只能设置一次。<br/>
	 * 旋转后的图片尺寸是 <code>当前</code> 确定后的长宽调转
	 * 
	 * @param orientation
	 *        从正上方开始旋转的角度，顺时针
	 * @return
	 */
	public BitmapProcessor setOrientation(int orientation) {
		// Any degree value is accepted; a path source skips rotation when the value is a multiple
		// of 360.
		mOrientation = orientation;
		return this;
	}

	/**
	 * 按源图片的EXIF方向配置旋转(仅对路径来源有效)
	 */
	public BitmapProcessor setAutoRotate() {
		if (mFrom == FROM_PATH) {
			try {
				// Only the three plain rotation tags map to an angle; every other EXIF value,
				// flips included, gives 0.
				int o = new ExifInterface(mPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				mOrientation = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
						: o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
						: o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			} catch (IOException e) {
				// If the EXIF read fails, the previously set orientation is kept.
				Log.e(TAG, "read exif fail: " + e);
			}
		}
		return this;
	}

	/**
	 * 只能调用一次 </br>
	 * 修改处理完成之后，执行此方法才会对外可访问最终的bitmap
	 */
	public BitmapProcessor process() {
		if (mFrom == FROM_PATH) {
			// BitmapFactory.decodeFile gives null for an unreadable file; mBitmap is then null
			// too, and save2file returns null.
			mOriginBitmap = decodeBitmapForSize(mPath, mMaxWidth, mMaxHeight);

			if (mOrientation % 360 != 0 && mOriginBitmap != null) {
				Matrix matrix = new Matrix();
				matrix.postRotate(mOrientation);
				mBitmap = Bitmap.createBitmap(mOriginBitmap, 0, 0, mOriginBitmap.getWidth(), mOriginBitmap.getHeight(),
						matrix, true);
			} else {
				mBitmap = mOriginBitmap;
			}
		} else if (mFrom == FROM_BITMAP) {
			// 计算缩放比例
			float scale = 1f;
			int width = mOriginBitmap.getWidth();
			int height = mOriginBitmap.getHeight();

			// If only one limit is set, the other is 0 and its ratio is taken as 1, so only the set
			// limit applies.
			if (mMaxWidth != 0 || mMaxHeight != 0) {
				// Example: a 1440x900 bitmap with both limits at 720 gives scaleW 0.5 and scaleH
				// 0.8, so scale is 0.5 and the output is 720x450.
				float scaleW = mMaxWidth != 0 ? (float) mMaxWidth / width : 1f;
				float scaleH = mMaxHeight != 0 ? (float) mMaxHeight / height : 1f;
				float scaleTmp = scaleW < scaleH ? scaleW : scaleH;
				// Capping at 1 means a bitmap already inside the limits keeps its size.
				scale = scaleTmp < 1f ? scaleTmp : 1;
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// postRotate follows postScale in one matrix, so createBitmap scales and rotates in a
			// single pass with filtering on.
			matrix.postRotate(mOrientation);
			mBitmap = Bitmap.createBitmap(mOriginBitmap, 0, 0, width, height, matrix, true);
		}

		mProcessed = true;
		return this;
	}

	public Bitmap getBitmap() {
		checkNotProcessed();
		return mBitmap;
	}

	public File save2file(String path) {
		return save2file(path, 100);
	}

	/**
	 * 把处理完的图片另存为其他文件，原文件不作为。<br/>
	 * 此方法会创建盛放此文件的目录（如果不存在）
	 * 
	 * @param path
	 *        存储的路径，包含文件名
	 * @param quality
	 *        0～100
	 * @return 返回新地址的File对象 {@link File}
	 */
	public File save2file(String path, int quality) {
		Log.e(TAG, "---path:" + path);
		checkNotProcessed();

		// A missing result bitmap or an empty path both give null, the same as a write failure.
		if (mBitmap == null || TextUtils.isEmpty(path)) {
			return null;
		}

		File file = new File(path);
		File dir = file.getParentFile();
		// getParentFile is null for a bare file name, and then no directory is created.
		if (dir != null && !dir.exists()) {
			if (!dir.mkdirs()) {
				Log.e(TAG, "saveBitmap, mkdir for parent fail");
				return null;
			}

		}

		// 保存文件
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			// Always encoded as JPEG, whatever extension the path has.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap fail", e);
			return null;
		}
		return file;
	}

	private void checkNotProcessed() {
		if (!mProcessed) {
			throw new IllegalStateException("bitmap not processed yet");
		}
	}

	@Override
	public String toString() {
		return "BitmapProcessor{" +
				"mPath='" + mPath + '\'' +
				", mFrom=" + mFrom +
				", mMaxWidth=" + mMaxWidth +
				", mMaxHeight=" + mMaxHeight +
				", mOrientation=" + mOrientation +
				'}';
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// //// 以下工具附属类，勿迁移到其他地方
	// ////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private static Bitmap decodeBitmapForSize(String path, int maxWidth, int maxHeight) {
		// 二次采样的配置
		BitmapFactory.Options option = new BitmapFactory.Options();

		// The bounds pass and sampling run only when both limits are non-zero; otherwise the file
		// is decoded at full size.
		if (maxWidth != 0 && maxHeight != 0) {
			// This pass fills only outWidth and outHeight; no pixels are decoded.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, option);
			option.inSampleSize = calculateInSampleSize(option, maxWidth, maxHeight);

			option.inJustDecodeBounds = false;// 加载到内存
		}

		// RGB_565 uses two bytes per pixel and keeps no alpha.
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		option.inPurgeable = true;
		option.inInputShareable = true;

		return BitmapFactory.decodeFile(path, option);
	}

	/**
	 * 计算缩放比例
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// width is read from outHeight and height from outWidth, and the checks below pair them
		// the same way: outHeight against reqHeight, and outWidth against reqWidth.
		int width = options.outHeight;
		int height = options.outWidth;
		int inSampleSize = 1;

		if (width > reqHeight || height > reqWidth) {

			if (height > width) {
				// Example: a 4000x3000 file with both limits at 720 has height 4000 > width 3000,
				// so inSampleSize = round(3000/720) = 4 and the decoded image is 1000x750.
				inSampleSize = Math.round((float) width / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) height / (float) reqWidth);
			}
		}

		// 不超过8时向上取2的幂，否则取8的倍数
		if (inSampleSize <= 8) {
			// Examples: 3 becomes 4 and 5 becomes 8; a rounded 0 becomes 1, because pow2 starts at
			// 1.
			int pow2 = 1;
			while (pow2 < inSampleSize) {
				pow2 *= 2;
			}
			inSampleSize = pow2;
		} else {
			// Example: 12 becomes (12+7)/8*8 = 16.
			inSampleSize = (inSampleSize + 7) / 8 * 8;
		}

		return inSampleSize;
	}

}
