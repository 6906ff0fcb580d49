/*
 * Support types for the image uploader. Info carries one image's path, callback, adjusted options
 * and temporary file through verify, compress and upload. MultiListener gathers many such results
 * into one array callback. Info.callback posts each result to the UI thread, runs the listener,
 * then deletes the temporary file and its directory when compressDelete is set. Because every
 * result passes through that post, MultiListener's lists are only modified on the UI thread.
 */
package com.obrinex.lib_eco_im.http;

import android.text.TextUtils;

import com.obrinex.lib_eco_im.model.IMHttpImageInfo;
import com.obrinex.lib_eco_im.model.IMHttpJsonHolder;
import com.obrinex.lib_eco_im.util.LocalPathUtils;
import com.obrinex.lib_eco_im.util.LocalThreadManager;
import com.obrinex.lib_eco_im.util.Log;

import java.io.File;
import java.util.LinkedList;
import java.util.UUID;

class IMUploadImageUtils {

    /**
     * total is the number of paths. Completion is detected by counting results rather than by
     * tracking which path reported.
     */
    static class MultiListener implements IMHttpCallback {
        private LinkedList<IMHttpImageInfo> successImages;
        private LinkedList<String> failedPaths;


        private IMUploadImageHelper.UploadArrayListener listener;
        private int total;

        MultiListener(String[] paths, IMUploadImageHelper.UploadArrayListener listener) {
            successImages = new LinkedList<IMHttpImageInfo>();
            failedPaths = new LinkedList<String>();

            this.total = paths.length;
            this.listener = listener;
        }

        @Override
        public void onRequestComplete(IMHttpResult result) {
            if (result.isSuccess()) {
                // A successful result's parsed data is cast to a holder of image info, and its
                // data object is what ends up in the success array.
                IMHttpJsonHolder<IMHttpImageInfo> json = (IMHttpJsonHolder<IMHttpImageInfo>) result.getParsedData();
                IMHttpImageInfo model = json.data;
                successImages.add(model);
            } else {
                // On failure, upload data is normally a File. An error built without a file, such as
                // the empty-path case, is recorded with a null path.
                File file = (File) result.getUploadData();
                failedPaths.add(file == null ? null : file.getAbsolutePath());
            }

            final int success = successImages.size();
            final int failed = failedPaths.size();

            // Example: with three paths, two successes and one failure, the third result makes 2 +
            // 1 == 3, and the arrays are built with sizes 2 and 1.
            if (success + failed == total) {
                // The sizes are captured as finals before posting, and the arrays are filled in
                // arrival order, not path order.
                LocalThreadManager.runInUiThread(new Runnable() {
                    @Override
                    public void run() {

                        IMHttpImageInfo[] successInfos = new IMHttpImageInfo[success];
                        String[] failPaths = new String[failed];
                        successImages.toArray(successInfos);
                        failedPaths.toArray(failPaths);

                        // listener is null-checked here, like the single-image callback.
                        if (listener != null) {
                            listener.onUploadComplete(successInfos, failPaths);
                        }
                    }
                });
            }
        }
    }

    static class Info {
        File tmpFile;
        String path;
        IMHttpCallback listener;

        IMUploadImageHelper.UploadOptions options;

        Info(String path, IMHttpCallback listener, IMUploadImageHelper.UploadOptions options) {
            this.path = path;
            this.listener = listener;

            this.options = getAdjustedOptions(options);
        }

        void callback(final IMHttpResult result) {
            if (listener != null) {
                LocalThreadManager.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestComplete(result);
                        // Deletion comes after the listener returns, so the listener can still
                        // read the temporary file.
                        deleteTmpIfNeeded();
                    }
                });
            }
        }

        private void deleteTmpIfNeeded() {
            if (options.compressDelete) {
                deleteTmpFile();
            }
        }

        /**
         * Removes the compressed file and then its parent, the per-image directory made by
         * generateCompressFilePath. Returns false at the first delete that fails.
         */
        private boolean deleteTmpFile() {
            if (tmpFile != null) {
                if (tmpFile.exists() && !tmpFile.delete()) {
                    return false;
                }

                File parent = tmpFile.getParentFile();
                if (parent.exists() && !parent.delete()) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Null options give the defaults, with compression on. Otherwise a copy is used, and with
         * compress off, maxSize 0 and quality 100 are set for the processor.
         */
        private IMUploadImageHelper.UploadOptions getAdjustedOptions(IMUploadImageHelper.UploadOptions option) {
            IMUploadImageHelper.UploadOptions options;

            if (option == null) {
                options = new IMUploadImageHelper.UploadOptions();
            } else {
                options = option.getCopy();

                if (!options.compress) {
                    options.maxSize = 0;
                    options.quality = 100;
                }
            }

            // The copy never carries compressPath, so this branch always runs for copied options.
            if (options.compressPath == null) {
                options.compressPath = generateCompressFilePath();
            }

            return options;
        }

        private String generateCompressFilePath() {
            // A null return here leaves compressPath null, which verify reports as an error.
            if (TextUtils.isEmpty(path)) {
                return null;
            }

            File file = new File(path);
            String cacheDir = LocalPathUtils.getImageCacheWithToast();
            if (cacheDir == null) {
                return null;
            }

            // Each image gets its own directory named after its file name plus a random suffix,
            // holding one file named "1". For example, a.jpg maps to <cache>/a.jpg_<random>/1.
            File tmpDir = new File(cacheDir, file.getName() + "_" + UUID.randomUUID().toString());
            if (!LocalPathUtils.ensureDirExists(tmpDir.getAbsolutePath())) {
                Log.d("upload image, generateCompressFilePath, tmp dir create fail");
                return null;
            }

            File compressFile = new File(tmpDir, "1");
            return compressFile.getAbsolutePath();
        }
    }
}
