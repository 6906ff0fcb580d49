/*
 * Builds speech-synthesis HTTP requests and dispatches them from a dedicated handler thread, then
 * routes the replies. The first start() call creates the thread; its onLooperPrepared installs the
 * handler, gives it to the request source and posts message 1. Message 1 asks the request source
 * for the next text index, builds a form entity, and starts and records a request. Message 2
 * either passes a reply to the source or reports error 1001, and message 3 reports error 1002. The
 * pendingIndexes and requests collections are shared with reset() and cancel() and are guarded by
 * the instance lock.
 */
package com.baidu.speechsynthesizer.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;
import com.baidu.speechsynthesizer.utility.e;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * RequestDispatcher
 * 请求(request)分发器
 *
 */
public class RequestDispatcher {

    // 线程对象
    private DispatcherThread thread;
    // 线程一些请求相关的处理器
    private Handler handler;

    // 回调处理器
    private Handler callbackHandler;

    // 请求源：可以从这个请求源拿数据创建请求
    private com.baidu.speechsynthesizer.b.a_2 requestSource;

    // 配置参数
    private com.baidu.speechsynthesizer.a.a_2 config;

    /**
     * Used for the cuid and token lookups, and passed to every request that is created.
     */
    private Context context;
    // 处于pending状态(还未收到响应)的请求的index号。
    private Set<Integer> pendingIndexes;
    // 已经创建出来的请求，但无论它是否已经回来，都会放在这里
    private ArrayList<b> requests;
    // 当前请求的字符串
    private String text;

    public RequestDispatcher(Context cxt, com.baidu.speechsynthesizer.a.a_2 config,
            com.baidu.speechsynthesizer.b.a_2 requestSource, Handler callbackHandler) {
        context = cxt;
        this.config = config;
        this.callbackHandler = callbackHandler;
        this.requestSource = requestSource;

        // The collections are still null here, so reset() only allocates them and does not call
        // cancel().
        reset();
    }

    /**
     * 重置。将需要的变量清空、释放内存
     */
    @SuppressLint("NewApi")
    public synchronized void reset() {
        text = "";
        // A TreeSet keeps the pending indexes in ascending order when they are handed to
        // requestSource.a.
        if (pendingIndexes == null) {
            pendingIndexes = new TreeSet<Integer>();
        } else {
            pendingIndexes.clear();
        }
        if (requests == null) {
            requests = new ArrayList<b>();
        } else {
            // Existing requests are stopped through a() before the list drops them, so a reset
            // does not leave them running unreferenced.
            cancel();
            requests.clear();
        }
    }

    /**
     * Not synchronized. The text is read only when the entity for index 1 is built, so it must be
     * set before that request is created.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 启动线程；线程已存在时请求下一个。
     */
    public void start() {
        // The first call creates the thread, and the first request is sent from onLooperPrepared.
        // Later calls post message 1 to the existing handler. The handler is assigned on the new
        // thread, so a second start() made before it exists posts to the thread's looper, which
        // runs only after onLooperPrepared has assigned it.
        if (thread == null) {
            thread = new DispatcherThread("RequestDispatcherThread");
            thread.start();
        } else if (handler == null) {
            // HandlerThread.getLooper() blocks until the thread's looper exists, so this post
            // always has a queue to land on.
            new Handler(thread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            });
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 终止所有请求
     */
    public synchronized void cancel() {
        // The list is cleared only by reset(), so this also calls a() on requests that have
        // already been answered.
        for (b request : requests) {
            request.a();
        }
    }

    /**
     * 创建http请求
     * @param textIndex 文本的索引号
     * @param uttSerialNO utterance流水号
     * @return 创建的请求实体，失败时为null
     */
    private HttpEntity createEntity(int textIndex, String uttSerialNO) {
        // Stays null when the text cannot be encoded or the form entity cannot be built. The
        // caller then creates no request.
        UrlEncodedFormEntity entity = null;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("sn", uttSerialNO));
        nameValuePairs.add(new BasicNameValuePair("idx", String.valueOf(textIndex)));

        String charset;
        // 处理cod编码参数
        String codstr = (String) config.a().get("cod");
        // Reads "cod" from the config map: "0" selects GB18030, "1" selects Big5, and any other
        // value selects UTF-8. The same charset encodes both the text and the form body.
        if (codstr.equals("0")) {
            charset = "gb18030";
        } else if (codstr.equals("1")) {
            charset = "big5";
        } else {
            charset = "utf-8";
        }

        // 只有第一个请求才加入tex,ctp,cuid,ver及公共参数
        if (textIndex == 1) {
            try {
                // The text is percent-encoded here and then encoded again by the form entity. For
                // example, with UTF-8, "a b" becomes "a+b" here and "a%2Bb" in the body.
                nameValuePairs.add(new BasicNameValuePair("tex", URLEncoder.encode(text, charset)));
            } catch (UnsupportedEncodingException e) {
                // Reports error 4502 through callback message 1001. Returning null means no
                // request is started and no index is added to pendingIndexes.
                callbackHandler.sendMessage(callbackHandler.obtainMessage(
                        1001, new SpeechError(4502)));
                e.printStackTrace();
                return entity;
            }
            nameValuePairs.add(new BasicNameValuePair("ctp", "10"));
            nameValuePairs.add(new BasicNameValuePair(
                    "cuid", com.baidu.speechsynthesizer.utility.b.a(context)));
            nameValuePairs.add(new BasicNameValuePair("ver", "A1.1.1-13041+"));

            // 添加公有参数params中的数据。
            nameValuePairs.addAll(buildCommonParams(config.a()));
        }

        // 输出log
        StringBuffer logBuffer = new StringBuffer();
        // Parameters are collected only at log level 1 or above. Below that, an empty list is
        // still passed to logI.
        if (SpeechLogger.getLogLevel() >= 1) {
            for (NameValuePair param : nameValuePairs) {
                logBuffer.append(param.getName());
                logBuffer.append("=");
                // 令牌不写入日志
                logBuffer.append("tok".equals(param.getName()) ? "***" : param.getValue());
                logBuffer.append(",");
            }
        }
        SpeechLogger.logI("request params: " + logBuffer);

        try {
            // If the charset is rejected here, only a stack trace is printed and null is returned.
            entity = new UrlEncodedFormEntity(nameValuePairs, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * 构造公共的参数表
     * @param params
     *            输入的参数
     * @return 构造好公共参数表
     */
    private List<NameValuePair> buildCommonParams(Map<String, String> params) {
        // The "tok" value is added first, and only when "pdt" is absent. Every config entry then
        // follows in the map's iteration order, including "cod" itself. A "tok" key in the config
        // would therefore be sent twice.
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        // 如果params中含有pdt参数，不带上“tok”参数。
        if (!params.containsKey("pdt")) {
            String token = e.a(context).a();
            paramList.add(new BasicNameValuePair("tok", token));
        }
        for (String key : params.keySet()) {
            paramList.add(new BasicNameValuePair(key, params.get(key)));
        }
        return paramList;
    }

    /**
     * 请求分发线程
     */
    private class DispatcherThread extends HandlerThread {
        public DispatcherThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();

            // Every read and change of pendingIndexes and requests inside this handler runs on the
            // dispatcher thread, under the same lock as reset() and cancel() on the caller's thread.
            handler = new Handler(getLooper()) {
                @SuppressLint("NewApi")
                @Override
                public void handleMessage(Message msg) {
                    synchronized (RequestDispatcher.this) {
                        switch (msg.what) {
                        case 1: {
                            // 取得请求的序列号和utterance序列号
                            Integer index = requestSource.a(pendingIndexes);
                            // The index chosen by the source decides the body. Index 1 carries the
                            // text and common parameters; any other index carries only sn and idx.
                            HttpEntity entity = createEntity(index, requestSource.b());
                            // With a null entity this message ends without posting anything, so no
                            // further request goes out until another message 1 arrives.
                            if (entity != null) {
                                // Each request is given this same handler, and messages 2 and 3
                                // are processed on it.
                                b request = new b(context, index, entity, handler);
                                request.start();
                                requests.add(request);
                                // The index is recorded after start(). Any message the request
                                // posts runs only after this handleMessage returns, so it finds
                                // the index already in the set.
                                pendingIndexes.add(index);
                            }
                            break;
                        }
                        case 2: {
                            // Field c is the error number, b the index, a the serial number and d
                            // the error message. The index is removed by its absolute value, so b
                            // = -3 clears pending index 3.
                            com.baidu.speechsynthesizer.b.b resp = (com.baidu.speechsynthesizer.b.b) msg.obj;
                            // 响应无错误时交给requestSource，否则回调错误
                            if (resp.c.intValue() == 0) {
                                // 清除pending队列
                                pendingIndexes.remove(Math.abs(resp.b.intValue()));
                                // 将取回的字节数据给requestSource
                                requestSource.a(resp);
                                SpeechLogger.logI("get response, sn: " + resp.a + ", idx: " + resp.b + ", err_no: " + resp.c);
                            } else {
                                // On this path the index stays in pendingIndexes. The server code
                                // is offset by 4000, so an error number of 2 is reported as 4002
                                // under message 1001.
                                callbackHandler.sendMessage(
                                        callbackHandler.obtainMessage(1001,
                                        new SpeechError(resp.c.intValue() + 4000, resp.d)));
                                SpeechLogger.logI("get response, err_no: " + resp.c + ", error_msg: " + resp.d);
                            }
                            break;
                        }
                        case 3: {
                            // 清除pending队列
                            pendingIndexes.remove(msg.obj);
                            // msg.obj is removed from the pending set as an object, and arg1 is
                            // passed unchanged as the error code of message 1002.
                            callbackHandler.sendMessage(
                                    callbackHandler.obtainMessage(1002,
                                    new SpeechError((int)msg.arg1)));
                            break;
                        }
                        }
                    }
                }
            };

            // 设置消息通道
            requestSource.a(handler);
            // 启动消息循环
            handler.sendEmptyMessage(1);
        }
    }
}
