/*
 * Copies a file byte for byte and asks the media scanner to index a path; both stream closes go
 * through a helper that swallows close errors.
 */
package com.obrinex.lib_eco_im.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * To 文件工具
 */
public final class IMFileUtils {

    private IMFileUtils() {}

    /**
     * Returns true only when the whole source was read and written; on any IOException it logs and
     * returns false, and the destination may then be partly written. An existing destination is
     * overwritten.
     */
    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e("IMFileUtils, copy " + src + " to " + dst + " fail", e);
            return false;
        } finally {
            closeSilently(in);
            closeSilently(out);
        }
    }

    /**
     * 通知媒体库收录该文件，使其出现在相册中
     */
    public static void scanFile(Context context, String path) {
        // The application context is passed, so the scan holds no activity; both callbacks are
        // null, so the caller learns nothing of the result.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    private static void closeSilently(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
