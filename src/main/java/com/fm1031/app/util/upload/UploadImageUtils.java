/*
 * Carries one image upload from start to finish: Info holds the path, listener and adjusted
 * options, VolleyListener turns the server's text answer or network error into an UploadResponse,
 * and both paths end in Info.callback, which posts the result to the main thread. MultiListener
 * can be the listener of several Infos at once and gathers their responses into one success array
 * and one failure array. The error numbers set here are the ones listed on UploadResponse.
 */
package com.fm1031.app.util.upload;

import android.text.TextUtils;

import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.util.LinkedList;

/**
 * The state of one image upload (Info), the server-answer handling (VolleyListener) and the
 * collecting of several uploads (MultiListener), for UploadImageHelper.
 */
class UploadImageUtils {

    private static final String TAG = "UploadImageUtils";

    /**
     * Collects one result per path and tells the array listener, on the main thread, once every
     * path has reported.
     */
    static class MultiListener implements UploadListener {
        /**
         * Both lists grow in arrival order, which follows completion order and not the order of
         * the paths.
         */
        private final LinkedList<ImageInfoModel> successImages = new LinkedList<ImageInfoModel>();
        private final LinkedList<String> failedPaths = new LinkedList<String>();
        private final UploadImageHelper.UploadArrayListener listener;
        private final int total;

        MultiListener(String[] paths, UploadImageHelper.UploadArrayListener listener) {
            // Only the number of paths is kept; completion is decided by counting responses, not
            // by matching them to paths.
            this.total = paths.length;
            this.listener = listener;
        }

        /** Called on the main thread by Info, so the lists need no locking. */
        @Override
        public void onUploadComplete(UploadResponse response) {
            if (response.isSuccess()) {
                successImages.add((ImageInfoModel) response.getResult());
            } else {
                failedPaths.add(response.source);
            }
            // Fires once the count of reported responses reaches total; with three paths, for
            // example, it fires on the third response whatever mix of successes and failures came
            // in.
            if (successImages.size() + failedPaths.size() == total && listener != null) {
                listener.onUploadComplete(successImages.toArray(new ImageInfoModel[successImages.size()]),
                        failedPaths.toArray(new String[failedPaths.size()]));
            }
        }
    }

    /**
     * State of one upload. tmpFile, when something has set it, is the compressed copy that
     * callback deletes afterwards if compressDelete is on.
     */
    static class Info {
        final String path;
        final int type;
        final UploadListener listener;
        final UploadImageHelper.UploadOptions options;
        File tmpFile;

        Info(String path, int type, UploadListener listener, UploadImageHelper.UploadOptions options) {
            this.path = path;
            this.type = type;
            this.listener = listener;
            // path is assigned first because getAdjustedOptions reads it to build the compressed
            // file's name.
            this.options = getAdjustedOptions(options);
        }

        /**
         * Reports a failure that happened before the server answered.
         */
        void informError(int error) {
            // statusCode stays 0 and result stays null, so isSuccess is false for every
            // informError response.
            UploadResponse res = new UploadResponse();
            res.source = path;
            res.error = error;
            Log.e(TAG, "upload fail, " + res);
            callback(res);
        }

        /**
         * Tells the listener on the main thread, then deletes the compressed copy if asked to.
         */
        void callback(final UploadResponse response) {
            // The listener and the file deletion run in the same posted task, so the deletion
            // comes only after the listener has returned.
            GlobalThreadManager.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUploadComplete(response);
                    }
                    if (options.compressDelete && tmpFile != null) {
                        tmpFile.delete();
                    }
                }
            });
        }

        /**
         * A copy of the caller's options (defaults when null); without compression the picture
         * keeps its size and full quality. Each upload gets its own compressed file.
         */
        private UploadImageHelper.UploadOptions getAdjustedOptions(UploadImageHelper.UploadOptions option) {
            UploadImageHelper.UploadOptions adjusted;
            if (option == null) {
                adjusted = new UploadImageHelper.UploadOptions();
            } else {
                // The caller's object is copied, so the per-upload changes below never reach it;
                // tag is then taken from the original directly.
                adjusted = option.getCopy();
                adjusted.tag = option.tag;
                if (!adjusted.compress) {
                    adjusted.maxSize = 0;
                    adjusted.quality = 100;
                }
            }
            if (!TextUtils.isEmpty(path)) {
                // The name joins the temp image directory, "upload_", the current nanoTime and the
                // source file's name, for example "upload_123456789_a.jpg", so two uploads of the
                // same picture get different files. An empty path leaves compressPath as it came.
                adjusted.compressPath = ImageUtils.getTmpImgPath() + "upload_" + System.nanoTime() + "_"
                        + new File(path).getName();
            }
            return adjusted;
        }
    }

    /**
     * Handles the server's answer to one image upload: JSON {state, data: image info}.
     */
    static class VolleyListener implements Response.Listener<String>, Response.ErrorListener {
        private final Info info;

        VolleyListener(Info info) {
            this.info = info;
        }

        @Override
        public void onResponse(String response) {
            // The anonymous TypeToken subclass keeps the generic type JsonHolder<ImageInfoModel>,
            // so Gson builds data as an ImageInfoModel rather than a plain map.
            JsonHolder<ImageInfoModel> holder = GsonUtil.fromJson(response,
                    new TypeToken<JsonHolder<ImageInfoModel>>() {
                    });
            UploadResponse res = new UploadResponse();
            res.source = info.path;
            // This method only runs when the server answered with a body, so 200 is recorded
            // without reading it from the response.
            res.statusCode = 200;
            // The checks run in order: an unparsable answer gives 302, state 310 gives 301 even
            // when data is present, and only then does missing data give 303.
            if (holder == null) {
                res.error = 302;
            } else if (holder.state == 310) {
                res.error = 301;
            } else if (holder.data == null) {
                res.error = 303;
            } else {
                res.result = holder.data;
            }
            if (res.error != 0) {
                Log.e(TAG, "upload fail, " + res);
            }
            info.callback(res);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            UploadResponse res = new UploadResponse();
            res.source = info.path;
            // Every network-level failure maps to 201; statusCode stays 0 when no HTTP response
            // came back at all, such as on a timeout.
            res.error = 201;
            if (error.networkResponse != null) {
                res.statusCode = error.networkResponse.statusCode;
            }
            Log.e(TAG, "upload fail, " + res, error);
            info.callback(res);
        }
    }
}
