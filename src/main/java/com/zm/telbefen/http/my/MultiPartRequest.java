/*
 * Builds a multipart/form-data body from an AjaxParams, sends it, and returns the answer body as
 * text. getBodyContentType and getBody must use the same boundary, so both read the one constant.
 * The whole body is built in memory: the text fields, then each file read fully from disk. It
 * closes with the boundary followed by two dashes. Decoding and delivery of the answer work the
 * same way as in AStringRequest.
 */
package com.zm.telbefen.http.my;

import com.zm.telbefen.http.NetworkResponse;
import com.zm.telbefen.http.ParseError;
import com.zm.telbefen.http.Request;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Uploads the fields and files of an AjaxParams as multipart/form-data and delivers the answer's
 * body as a string.
 */
public class MultiPartRequest extends Request<String> {
    /**
     * Each part opens with "--" plus this string, and the body ends with "--" plus this string
     * plus "--".
     */
    private static final String BOUNDARY = "----AjaxParamsBoundary7d93b1c2e4f";
    /**
     * Multipart framing uses CRLF line ends, so a bare "\n" would not separate the headers from
     * the data.
     */
    private static final String CRLF = "\r\n";

    private final Response.Listener<String> mListener;
    private final AjaxParams mParams;

    public MultiPartRequest(int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, AjaxParams params) {
        super(method, url, errorListener);
        mListener = listener;
        mParams = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> e : mParams.urlParams.entrySet()) {
                // Each text part is a boundary line, a name header, a UTF-8 plain-text type, a
                // blank line, then the value and a line end.
                write(out, "--" + BOUNDARY + CRLF
                        + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF
                        + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                        + e.getValue() + CRLF);
            }
            for (Map.Entry<String, AjaxParams.FilePart> e : mParams.fileParams.entrySet()) {
                AjaxParams.FilePart part = e.getValue();
                write(out, "--" + BOUNDARY + CRLF
                        + "Content-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + part.file.getName() + "\"" + CRLF
                        + "Content-Type: " + part.contentType + CRLF + CRLF);
                // The file bytes go in unchanged. The CRLF written after them belongs to the next
                // boundary line, not to the file data.
                out.write(readFile(part));
                write(out, CRLF);
            }
            write(out, "--" + BOUNDARY + "--" + CRLF);
        } catch (IOException e) {
            // getBody declares no checked exception, so a file that can no longer be read escapes
            // as an unchecked RuntimeException that wraps the IOException.
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    private static byte[] readFile(AjaxParams.FilePart part) throws IOException {
        InputStream in = new FileInputStream(part.file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The finally block closes the stream even when a read throws partway through.
            in.close();
        }
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
