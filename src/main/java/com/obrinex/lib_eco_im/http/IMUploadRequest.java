/*
 * Specialises IMHttpRequest into a single-file multipart POST. The constructor picks the endpoint
 * and the Gson target type from the upload Type. writeBody replaces the form body with one
 * multipart part, and getUploadData puts the File into every result, success or error, so a reply
 * can be matched to its file. It runs through request() or requestAsync like any other request.
 */
package com.obrinex.lib_eco_im.http;

import com.obrinex.lib_eco_im.constant.Api;
import com.obrinex.lib_eco_im.model.IMHttpImageInfo;
import com.obrinex.lib_eco_im.model.IMHttpJsonHolder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;

/**
 * Uploads one file to the media server as the multipart field "media". An image answers an
 * IMHttpImageInfo, a voice clip the key of the stored file.
 */
public class IMUploadRequest extends IMHttpRequest {

    /**
     * Each constant pairs an upload endpoint with the MIME type written into the part header.
     */
    public enum Type {
        IMAGE(Api.Media.IMAGE_UPLOAD, "image/jpeg"),
        AUDIO(Api.Media.VOICE_UPLOAD, "audio/amr");

        private final String url;
        private final String contentType;

        Type(String url, String contentType) {
            this.url = url;
            this.contentType = contentType;
        }
    }

    /**
     * Written after "--" to open the part and followed by a trailing "--" to close the body; the
     * Content-Type header names the same string.
     */
    private static final String BOUNDARY = "----eco_im_upload_boundary";

    private final Type mUploadType;
    private final File mFile;

    public IMUploadRequest(Type type, String path) {
        this(type, new File(path));
    }

    public IMUploadRequest(Type type, File file) {
        // An empty parameter map is passed because the overriding writeBody never reads params.
        // The anonymous TypeToken subclasses keep the generic argument at runtime, so Gson knows
        // which data type the envelope wraps.
        super(type.url, Collections.<String, String>emptyMap(), type == Type.IMAGE
                ? new TypeToken<IMHttpJsonHolder<IMHttpImageInfo>>() {}.getType()
                : new TypeToken<IMHttpJsonHolder<String>>() {}.getType());
        mUploadType = type;
        mFile = file;
    }

    @Override
    protected void writeBody(HttpURLConnection conn) throws IOException {
        // Set before getOutputStream, which commits the headers.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = conn.getOutputStream();
        InputStream in = new FileInputStream(mFile);
        try {
            // For an image file a.jpg this yields the boundary line
            // "------eco_im_upload_boundary", the disposition line naming "media" and "a.jpg",
            // "Content-Type: image/jpeg", a blank line, the file bytes, and finally
            // "------eco_im_upload_boundary--".
            String head = "--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"media\"; filename=\"" + mFile.getName() + "\"\r\n"
                    + "Content-Type: " + mUploadType.contentType + "\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            copy(in, out);
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } finally {
            // Both streams are closed even when reading the file or writing fails; the exception
            // still propagates to request(), which reports ERR_REQUEST_FAIL.
            in.close();
            out.close();
        }
    }

    @Override
    protected Object getUploadData() {
        return mFile;
    }
}
