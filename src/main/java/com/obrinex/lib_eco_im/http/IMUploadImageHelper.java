/*
 * Uploads one or many local images by checking each path, re-encoding it into a temporary file and
 * sending that file to the server. The public methods wrap each path and its options in an
 * IMUploadImageUtils.Info and run the blocking steps on a pool thread. verify, compress and
 * upload2server run in that order, and the first step that fails reports an error through the Info
 * and stops. Results reach callers on the UI thread through Info.callback, which also removes the
 * temporary file.
 */
package com.obrinex.lib_eco_im.http;

import com.fm1031.app.util.upload.BitmapProcessor;
import com.obrinex.lib_eco_im.model.IMHttpImageInfo;
import com.obrinex.lib_eco_im.util.IMStringUtils;
import com.obrinex.lib_eco_im.util.LocalNetUtils;
import com.obrinex.lib_eco_im.util.LocalThreadManager;

import java.io.File;

/**
 * 图片上传
 * <p>
 */
public class IMUploadImageHelper {
    static final String TAG = IMUploadImageHelper.class.getSimpleName();

    private IMUploadImageHelper() {
    }

    public static void upload(String path, IMHttpCallback listener) {
        upload(path, listener, null);
    }

    /**
     * Options are copied and adjusted inside Info before the pool thread starts, so later changes
     * to the caller's object do not affect this upload.
     */
    public static void upload(String path, IMHttpCallback listener, UploadOptions options) {
        final IMUploadImageUtils.Info info = new IMUploadImageUtils.Info(path, listener, options);

        LocalThreadManager.runInThreadPool(new Runnable() {
            @Override
            public void run() {
                uploadSync(info);
            }
        });
    }

    //支持多张图片上传
    public static void uploadArray(final String[] paths, UploadArrayListener listener) {
        uploadArray(paths, listener, null);
    }

    public static void uploadArray(final String[] paths, UploadArrayListener listener, final UploadOptions options) {
        // With nothing to upload, the listener is called at once with two null arrays, on the
        // calling thread rather than the UI thread.
        if (paths == null || paths.length == 0) {
            if (listener != null) {
                listener.onUploadComplete(null, null);
            }
            return;
        }

        final IMUploadImageUtils.MultiListener multiListener = new IMUploadImageUtils.MultiListener(paths, listener);

        LocalThreadManager.runInThreadPool(new Runnable() {
            @Override
            public void run() {
                // Paths are prepared one after another on a single pool thread. Only the server
                // request of each runs asynchronously, so several requests can be in flight at
                // once.
                for (String path : paths) {
                    IMUploadImageUtils.Info info = new IMUploadImageUtils.Info(path, multiListener, options);
                    uploadSync(info);
                }
            }
        });
    }

    private static void uploadSync(IMUploadImageUtils.Info info) {
        if (!verify(info)) {
            return;
        }

        if (!compress(info)) {
            return;
        }

        upload2server(info);
    }

    private static boolean verify(IMUploadImageUtils.Info info) {
        boolean valid = true;
        File file = null;
        if (IMStringUtils.isEmpty(info.path)) {
            valid = false;
        } else {
            file = new File(info.path);
            if (!file.exists()) {
                valid = false;
            }
        }

        // File existence is checked first so that the later errors can carry the File. This error
        // has none, which the multi-upload listener records as a null path.
        if (!valid) {
            IMHttpResult result = IMHttpResult.newError("http://media.im.example/upload.php", 106);
            info.callback(result);
            return false;
        }

        if (info.options.compressPath == null) {
            IMHttpResult result = IMHttpResult.newErrorResult("http://media.im.example/upload.php", file, 107);
            info.callback(result);
            return false;
        }

        if (!LocalNetUtils.isNetAvailable()) {
            IMHttpResult result = IMHttpResult.newErrorResult("http://media.im.example/upload.php", file, 102);
            info.callback(result);
            return false;
        }

        return true;
    }

    /**
     * Resizes to the options' maxSize, applies auto-rotation and writes the result with the given
     * quality. With compress off, Info has already set these to 0 and 100.
     */
    private static boolean compress(IMUploadImageUtils.Info info) {
        File tmpFile = new BitmapProcessor(info.path)
                .setMaxSize(info.options.maxSize)
                .setAutoRotate()
                .process()
                .save2file(info.options.compressPath, info.options.quality);

        // Stored before the null check so the callback after the upload can delete the file it
        // names.
        info.tmpFile = tmpFile;

        if (tmpFile == null) {
            IMHttpResult result = IMHttpResult.newErrorResult("http://media.im.example/upload.php", new File(info.path), 107);
            info.callback(result);
            return false;
        }

        return true;
    }

    private static void upload2server(final IMUploadImageUtils.Info info) {
        // The compressed temporary file is sent, not the original. The result goes through
        // info.callback so it lands on the UI thread and triggers cleanup.
        IMUploadRequest req = new IMUploadRequest(IMUploadRequest.Type.IMAGE, info.tmpFile);
        req.requestAsync(new IMHttpCallback() {
            @Override
            public void onRequestComplete(IMHttpResult result) {
                info.callback(result);
            }
        });
    }

    /**
     * Per-upload settings. Info never uses the caller's instance directly; it uses a copy from
     * getCopy, or fresh defaults when none is given.
     */
    public static class UploadOptions {
        public boolean compress = true;
        public boolean compressDelete = true;
        public String compressPath = null;
        public int maxSize = 720;
        public int quality = 75;

        String tag;
        public int orientation = 0;

        /**
         * compressPath and tag are not copied, so each Info starts with a null compressPath and
         * generates its own temporary path.
         */
        UploadOptions getCopy() {
            UploadOptions copy = new UploadOptions();
            copy.compressDelete = this.compressDelete;
            copy.compress = this.compress;
            copy.maxSize = this.maxSize;
            copy.quality = this.quality;
            copy.orientation = this.orientation;
            return copy;
        }
    }

    public interface UploadArrayListener {
        void onUploadComplete(IMHttpImageInfo[] successInfos, String[] failPaths);
    }
}
