/*
 * Serialises speech-synthesis requests onto one background thread, because the shared
 * BaiduSpeechHelper handles only one request at a time. add puts a Request into a priority queue;
 * the thread started by start takes the best one, waits while the helper reports busy, then hands
 * it to generate. stop sets the quit flag and interrupts the thread, which then exits and clears
 * any queued requests without calling their callbacks.
 */
package com.obrinex.lib_eco_im.voice;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obrinex.lib_eco_im.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

class BaiduSpeechHandler {
    /**
     * With the one-second sleep below, a request waits about fifteen seconds for the helper before
     * it is failed.
     */
    private static final int WAIT_RETRY_TOTAL = 15; // 循环等待合成器的 尝试次数

    private BaiduSpeechHelper mHelper;
    private BlockingQueue<Request> mQueue = new PriorityBlockingQueue<>();
    private QueueThread mThread;
    private volatile boolean mIsQuit = false;

    BaiduSpeechHandler(Context context) {
        mHelper = new BaiduSpeechHelper(context);
    }

    void start() {
        mIsQuit = false;
        mThread = new QueueThread();
        mThread.start();
    }

    /**
     * Relies on start having created the thread. Setting the flag before interrupting lets the
     * thread tell a deliberate stop from a stray interrupt.
     */
    void stop() {
        mIsQuit = true;
        mThread.interrupt();
    }

    void add(String msg, String path, int priority, BaiduSpeechHelper.Callback cb) {
        mQueue.add(new Request(msg, path, priority, cb));
    }

    private void release() {
        Log.d("VoiceManager", "BaiduSpeechHandler, release");
        mQueue.clear();
    }

    private class QueueThread extends Thread {
        @Override
        public void run() {
            while (!mIsQuit) {
                Request request;
                try {
                    request = mQueue.take();
                } catch (InterruptedException e) {
                    if (mIsQuit) break; // 主动取消
                    else continue;
                }

                int curTryTotal = 0;
                while (!mIsQuit) {
                    if (mHelper.isBusy()) {
                        // 繁忙中
                        if (!sleepSilently(1000) && mIsQuit) {
                            // 主动退出
                            break;
                        }
                    } else {
                        mHelper.generate(request.message, request.path, request.callback);
                        break;
                    }

                    // Every busy check counts, including one cut short by an interrupt, so after
                    // the fifteenth the request is dropped and its callback gets onError.
                    if (++curTryTotal >= WAIT_RETRY_TOTAL) {
                        request.callback.onError();
                        break;
                    }
                }
            }

            release();
        }
    }

    private static class Request implements Comparable<Request> {
        private static int sIndex = 0;
        private int id = sIndex++;
        BaiduSpeechHelper.Callback callback;
        String message;
        String path;
        int priority;

        public Request(String message, String path, int priority, BaiduSpeechHelper.Callback callback) {
            this.message = message;
            this.path = path;
            this.priority = priority;
            this.callback = callback;
        }

        /**
         *
         * @param request another object to compare to this instance.
         * @return 如果小数值大 就 -1 (小数值更优先) ; 如果大数值大 就 1
         */
        @Override
        public int compareTo(@NonNull Request request) {
            // Lower priority numbers come first, and ties go by creation order: priorities 2, 1, 1
            // added as ids 0, 1, 2 are taken as id 1, id 2, id 0.
            int result = priority - request.priority;
            return (result == 0) ? (id - request.id) : result;
        }
    }

    private static boolean sleepSilently(long millis) {
        boolean result = false;
        try {
            TimeUnit.MILLISECONDS.sleep(millis);
            result = true;
        } catch (InterruptedException e) {
            // ignore
        }
        return result;
    }
}
