/*
 * File and bitmap helpers for pictures. They manage the temporary directory for camera, crop and
 * compressed images, turn picked Uris into file paths, and make reduced copies. Others write
 * JPEGs, register them with the gallery, and free bitmaps held by views. Scaled copies go through
 * BitmapProcessor for resizing and rotation. getSmallBitmap decodes with power-of-two subsampling
 * so the full-size image is never loaded.
 */
package com.fm1031.app.util.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.upload.BitmapProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files: the temporary picture directory, paths behind picked Uris, scaled copies and
 * saving.
 */
public class ImageUtils {

    /** Longest side of getSmallBitmap's result, in pixels. */
    private static final int SMALL_MAX_SIZE = 800;

    /**
     * The directory for camera, crop and compressed pictures, ending with "/"; made if missing.
     */
    public static String getTmpImgPath() {
        File dir = new File(FileUtil.FILE_TMP_IMG);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return FileUtil.FILE_TMP_IMG;
    }

    /**
     * Deletes the files in the temporary picture directory.
     */
    public static void cleanTmpImage() {
        File[] files = new File(FileUtil.FILE_TMP_IMG).listFiles();
        // listFiles returns null when the directory is missing or unreadable, in which case there
        // is nothing to delete.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Only plain files are deleted; subdirectories and their contents stay.
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    /**
     * The file path of a file:// Uri, or null for any other Uri (see getAbsoluteImagePath).
     */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * The file path of a media content Uri (as the gallery returns), or null when it has none.
     */
    public static String getAbsoluteImagePath(Activity context, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // Queries only the DATA column, which holds the file path for MediaStore image Uris.
            // The cursor is closed in finally even when a path is returned.
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no DATA column, rather than
                // returning null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes a JPEG copy of srcPath to destPath whose longer side is at most maxSize, at the given
     * quality.
     */
    public static void createImageThumbnail(Context context, String srcPath, String destPath, int maxSize,
                                            int quality) throws IOException {
        // Orientation 0 means no rotation.
        createImageThumbnail(context, srcPath, destPath, maxSize, quality, 0);
    }

    /**
     * As above, turned clockwise by orientation degrees.
     */
    public static void createImageThumbnail(Context context, String srcPath, String destPath, int maxSize,
                                            int quality, int orientation) throws IOException {
        // BitmapProcessor does the scaling and rotation. A null file from save2file is turned into
        // an IOException, so callers handle a single kind of failure.
        File out = new BitmapProcessor(srcPath)
                .setMaxSize(maxSize)
                .setOrientation(orientation)
                .process()
                .save2file(destPath, quality);
        if (out == null) {
            throw new IOException("thumbnail not written: " + srcPath + " -> " + destPath);
        }
    }

    /**
     * The picture decoded at a reduced size (longer side about 800 px or less).
     */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving again still leaves the longer side at 800 or more.
        // Example: for 4000x3000 the checks see 2000 and 1000 and pass, then 500 and stop, so the
        // sample is 4 and the result is 1000x750. An unreadable file leaves the bounds at -1, so
        // the sample stays 1 and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= SMALL_MAX_SIZE) {
            sample *= 2;
        }
        // The first pass read only the size; clearing the flag makes this pass allocate the
        // pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the bitmap as a JPEG file at path.
     */
    public static void saveImageToSD(Context context, String path, Bitmap bitmap, int quality) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // Creates missing parent directories so a path under a new folder can be written.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG drops any alpha channel; quality runs from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            // Closed in finally so the stream is released even when compress or flush throws.
            out.close();
        }
    }

    /**
     * Registers a saved picture with the system gallery.
     */
    public static void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserts a MediaStore row pointing at the existing file, always with a JPEG MIME type.
        BaseApp.mApp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The watermark scaled by the factor.
     */
    public static Bitmap scaleWatermark(Bitmap watermark, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // filter true smooths the scaled pixels, and the source watermark bitmap is left as it
        // was.
        return Bitmap.createBitmap(watermark, 0, 0, watermark.getWidth(), watermark.getHeight(), matrix, true);
    }

    /**
     * Drops the image view's bitmap and frees it.
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The drawable is detached before recycling so the view never draws a recycled bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Skips bitmaps that are already recycled. Only BitmapDrawable content is freed; other
            // drawables are just detached.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
