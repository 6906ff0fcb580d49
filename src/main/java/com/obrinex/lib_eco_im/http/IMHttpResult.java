/*
 * Holds one request's outcome and is built only through the static factories. An errorCode of 0
 * means success, so isSuccess() holds unless a factory set an error. newParsed also inspects an
 * IMHttpJsonHolder envelope, so a request can succeed at the HTTP level yet fail here. parsedData
 * stays null for errors and downloads, so callers check isSuccess() before reading it.
 */
package com.obrinex.lib_eco_im.http;

import com.obrinex.lib_eco_im.model.IMHttpJsonHolder;

/**
 * Outcome of one request: the parsed envelope (an IMHttpJsonHolder of the request's data type), or
 * an error code; for uploads also the file that was sent.
 */
public class IMHttpResult {

    /** 请求未完成 (连接或读写失败) */
    public static final int ERR_REQUEST_FAIL = 101;
    /** 服务器返回非 200 的 HTTP 状态 */
    public static final int ERR_HTTP_STATUS = 103;
    /** 返回内容无法解析 */
    public static final int ERR_PARSE = 104;
    /** 信封中的 state 不是成功 */
    public static final int ERR_SERVER_STATE = 105;

    /**
     * Fields a factory leaves unset keep their defaults: errorCode 0, httpCode 0, body and the
     * data fields null.
     */
    private String url;
    private int errorCode;
    private int httpCode;
    private Object parsedData;
    private Object uploadData;
    private String body;

    private IMHttpResult(String url) {
        this.url = url;
    }

    /**
     * The HTTP status is not stored, so httpCode stays 0 in error results.
     */
    public static IMHttpResult newError(String url, int errorCode) {
        IMHttpResult result = new IMHttpResult(url);
        result.errorCode = errorCode;
        return result;
    }

    public static IMHttpResult newErrorResult(String url, Object uploadData, int errorCode) {
        IMHttpResult result = newError(url, errorCode);
        result.uploadData = uploadData;
        return result;
    }

    /**
     * A parsed answer; it counts as failed when its envelope's state is not SUCCESS.
     */
    static IMHttpResult newParsed(String url, int httpCode, String body, Object parsedData, Object uploadData) {
        IMHttpResult result = new IMHttpResult(url);
        result.httpCode = httpCode;
        result.body = body;
        result.parsedData = parsedData;
        result.uploadData = uploadData;
        // Only an IMHttpJsonHolder envelope is checked; if its state is not SUCCESS the code
        // becomes 105, yet parsedData is still kept so the caller can inspect the envelope.
        if (parsedData instanceof IMHttpJsonHolder && ((IMHttpJsonHolder<?>) parsedData).state != IMHttpJsonHolder.SUCCESS) {
            result.errorCode = ERR_SERVER_STATE;
        }
        return result;
    }

    /**
     * A download, whose body went to a file.
     */
    static IMHttpResult newDownloaded(String url, int httpCode) {
        // No body or parsed data is kept, and with errorCode 0 the result counts as a success.
        IMHttpResult result = new IMHttpResult(url);
        result.httpCode = httpCode;
        return result;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getParsedData() {
        return parsedData;
    }

    public Object getUploadData() {
        return uploadData;
    }

    @Override
    public String toString() {
        // The raw body is included in full, so logging a result can produce long output.
        return "IMHttpResult{" +
                "url='" + url + '\'' +
                ", errorCode=" + errorCode +
                ", httpCode=" + httpCode +
                ", body=" + body +
                ", uploadData=" + uploadData +
                '}';
    }
}
