/*
 * Resolves directories on external storage for cached images, camera shots and the public gallery,
 * creating them on demand. When storage is unmounted or a directory cannot be made, a toast is
 * posted through LocalThreadManager and null is returned. It also maps a picked Uri to a file path
 * and checks whether a file decodes as an image. init must run first, and LocalThreadManager must
 * be initialised for the toast.
 */
package com.obrinex.lib_eco_im.util;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * To 本地路径: image cache, camera and gallery directories on the external storage.
 * The *WithToast methods tell the user and return null when the storage cannot be used.
 */
public final class LocalPathUtils {

    private static Application sApp;

    private LocalPathUtils() {}

    public static void init(Application app) {
        sApp = app;
    }

    /**
     * True if the directory already exists or mkdirs creates it; a regular file at that path makes
     * it false.
     */
    public static boolean ensureDirExists(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static String getImageCacheWithToast() {
        File base = isStorageMounted() ? sApp.getExternalCacheDir() : null;
        return dirWithToast(base == null ? null : new File(base, "image"));
    }

    /**
     * 拍照保存的文件路径 (文件尚不存在)
     */
    public static String getCameraPathWithToast() {
        File base = isStorageMounted() ? sApp.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
        String dir = dirWithToast(base);
        // The name is IMG_ followed by the current millisecond time and .jpg; only the directory
        // is created here.
        return dir == null ? null : new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    public static String getGalleryDirWithToast() {
        File base = isStorageMounted() ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) : null;
        return dirWithToast(base == null ? null : new File(base, "eco_im"));
    }

    /**
     * file:// 直接取路径, content:// 从媒体库查询
     */
    public static String getPathFromUri(Activity activity, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Only the DATA column is requested; a null cursor, an empty result or any exception
            // leaves the result null, and the cursor is closed in every case.
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e("LocalPathUtils, query path of " + uri + " fail", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public static boolean isImageFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are allocated; a file that does not decode as an
        // image leaves outWidth and outHeight non-positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String dirWithToast(File dir) {
        if (dir == null || !ensureDirExists(dir.getAbsolutePath())) {
            // callers run on pool threads too, so the toast goes through the UI thread
            LocalThreadManager.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(sApp, "存储卡不可用", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
        return dir.getAbsolutePath();
    }
}
