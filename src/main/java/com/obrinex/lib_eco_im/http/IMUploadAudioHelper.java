/*
 * Uploads an audio file by passing its path to an asynchronous audio upload request, which reports
 * to the callback.
 */
package com.obrinex.lib_eco_im.http;

/**
 * 语音上传
 * <p>
 */
public class IMUploadAudioHelper {
    private IMUploadAudioHelper() {
    }

    public static void upload(String path, IMHttpCallback callback) {
        IMUploadRequest req = new IMUploadRequest(IMUploadRequest.Type.AUDIO, path);
        req.requestAsync(callback);
    }
}
