/*
 * Caches the live stream URL, per-program stream URLs and the time window of the current live
 * broadcast, and tells registered listeners when that window is refreshed. One lazily created
 * instance holds two maps: URLs keyed by program id, and time info, which this class only ever
 * writes under FAKE_LIVE_ID. getLiveUrl and getProgramUrl make a synchronous request only on a
 * cache miss. getProgramList fetches asynchronously, stores the live window from the returned
 * list, notifies listeners and then hands the raw result to the caller's callback.
 */
package com.fm1031.app.util.data;

import android.text.TextUtils;

import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.TopicModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * 记录直播的相关数据（节目流地址与时间信息）
 */
public class FMProgramProvider {

    private static final String TAG = FMProgramProvider.class.getSimpleName();

    /** 从服务器拿到的时间信息与实际的节目没有关系，所以只使用 "fake_live_pid" 来表示当前直播*/
    private static final String FAKE_LIVE_ID = "fake_live_pid";

    /** 用于记录节目ID与流信息的对应关系*/
    private HashMap<String, String> mProgramUrls = new HashMap<>();
    /** 用于记录节目ID与时间信息的对应关系*/
    private HashMap<String, FMTimeInfo> mTimeInfoMap = new HashMap<>();
    /** 存放对数据改变感兴趣的监听器*/
    private LinkedList<DataChangeListener> mListeners = new LinkedList<>();

    private static FMProgramProvider sInstance;

    private FMProgramProvider() {}

    /**
     * Synchronized so that concurrent first calls cannot create two instances; the instance is
     * never reset afterwards.
     */
    public static synchronized FMProgramProvider getInstance() {
        if (sInstance == null) {
            sInstance = new FMProgramProvider();
        }
        return sInstance;
    }

    public FMTimeInfo getLiveTimeInfo() {
        return mTimeInfoMap.get(FAKE_LIVE_ID);
    }
    /**
     * A null pid returns null; any other id resolves only if it is in the map, and this class
     * writes the map only under FAKE_LIVE_ID.
     */
    public FMTimeInfo getTimeInfo(String pid) {
        if (pid == null) {
            return null;
        }
        return mTimeInfoMap.get(pid);
    }

    /**
     * Null listeners are ignored; a listener added twice is stored twice and is then notified
     * twice per change.
     */
    public void addDataChangeListener(DataChangeListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeDataChangeListener(DataChangeListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Returns the cached live URL, or on a miss makes a synchronous request, caches the parsed
     * data field and returns it. On failure the error handler gets the result and null is
     * returned; nothing is cached, so the next call retries. It is synchronized alongside
     * getProgramUrl because both read and write mProgramUrls.
     */
    public synchronized String getLiveUrl() {
        String url = mProgramUrls.get(FAKE_LIVE_ID);
        if (url == null) {
            DataHull datahull = RequestFactory.Topic.getFMLiveUrl().request();
            if (datahull.isRequestSuccess()) {
                JsonHolder<String> json = (JsonHolder<String>) datahull.getParsedData();
                url = json.data;
                mProgramUrls.put(FAKE_LIVE_ID, url);
            } else {
                ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
            }
        }
        return url;
    }

    /**
     * 同步方法，会发起同步网络请求，可能比较耗时
     */
    public synchronized String getProgramUrl(String pid) {
        // Follows the same cache-then-request flow as getLiveUrl but is keyed by pid; a null data
        // field is stored as null, which still counts as a miss on the next call.
        String url = mProgramUrls.get(pid);
        if (url == null) {
            DataHull datahull = RequestFactory.Topic.getFMProgramUrl(pid).request();
            if (datahull.isRequestSuccess()) {
                JsonHolder<String> json = (JsonHolder<String>) datahull.getParsedData();
                url = json.data;
                mProgramUrls.put(pid, url);
            } else {
                ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
            }
        }
        return url;
    }

    /**
     * The inner callback may run after this method returns; the caller's callback is invoked on
     * success and on failure alike, always after any map update and listener notification.
     */
    public void getProgramList(int page, final RequestCallback callback) {
        RequestFactory.Topic.getTopicList(page).requestAsync(new RequestCallback() {
            @Override
            public void onRequestComplete(DataHull dataHull) {
                if (dataHull.isRequestSuccess()) {
                    JsonHolder<ArrayList<TopicModel>> json = (JsonHolder<ArrayList<TopicModel>>) dataHull.getParsedData();
                    ArrayList<TopicModel> result = json.data;
                    if (result != null && result.size() != 0) {
                        for (TopicModel model : result) {
                            // Each live entry overwrites the same FAKE_LIVE_ID slot, so when
                            // several items have is_live above zero the last one in list order
                            // wins.
                            if (model.is_live > 0) {
                                FMTimeInfo info = new FMTimeInfo(model.starttime, model.endtime, true);
                                mTimeInfoMap.put(FAKE_LIVE_ID, info);
                            }
                        }
                        // Listeners are notified for any non-empty list, even when no item was
                        // live and the map was left unchanged.
                        notifyDataChanged();
                    }
                }
                callback.onRequestComplete(dataHull);
            }
        });
    }

    private void notifyDataChanged() {
        for (DataChangeListener listener : mListeners) {
            listener.onFMProgramDataChanged();
        }
    }

    /**
     * Holds a start and end time of day given as "HH:mm" strings, resolved into calendar instants
     * at construction. The instants stay tied to the day of construction, so an object kept past
     * midnight still refers to that earlier day.
     */
    public static class FMTimeInfo {

        private String mStartString;
        private String mEndString;
        private boolean mIsLive;

        private Calendar mStart;
        private Calendar mEnd;

        FMTimeInfo(String start, String end, boolean isLive) {
            mStartString = start;
            mEndString = end;
            mIsLive = isLive;

            mStart = parseTime(start);
            mEnd   = parseTime(end);
        }

        /**
         * For a live item, overdue means the current time has passed the end instant. A non-live
         * item already has its end moved to the previous day by parseTime and gets one extra day
         * of grace. For example, an end of "10:00" built today resolves to yesterday 10:00 and is
         * not overdue until today 10:00.
         */
        public boolean isOverdue() {
            boolean overdue = true;
            long end = mEnd.getTimeInMillis();
            if (mIsLive) {
                if (System.currentTimeMillis() <= end) {
                    overdue = false;
                }
            } else {
                if (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) <= end) {
                    overdue = false;
                }
            }
            return overdue;
        }

        /**
         * Returns false only when start and end resolve to the same millisecond.
         */
        public boolean isValid() {
            return getStartTime() != getEndTime();
        }

        public long getStartTime() {
            return mStart.getTimeInMillis();
        }

        public long getEndTime() {
            return mEnd.getTimeInMillis();
        }

        /**
         * Starts from the current time, steps back one day for non-live items, then overwrites
         * hour, minute and second. For a live item, "21:30" becomes today at 21:30:00. mIsLive
         * must be assigned before this is called, which the constructor does.
         */
        private Calendar parseTime(String time) {
            int[] hourAndMinute = parseHourAndMinute(time);
            Calendar calendar = Calendar.getInstance();
            if (!mIsLive) {
                // 如果不是直播的话，那么程序以昨天的时间来当做播放时间
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, hourAndMinute[0]);
            calendar.set(Calendar.MINUTE, hourAndMinute[1]);
            calendar.set(Calendar.SECOND, 0);

            return calendar;
        }

        /**
         * Splits on ':' and reads the first two parts as hour and minute. Null or empty input
         * leaves both at 0. A NumberFormatException stops parsing at that part and leaves it and
         * any later part at 0.
         */
        private static int[] parseHourAndMinute(String time) {
            int[] ret = new int[2];
            if (!TextUtils.isEmpty(time)) {
                String[] parts = time.split(":");
                try {
                    ret[0] = Integer.parseInt(parts[0]);
                    ret[1] = Integer.parseInt(parts[1]);
                } catch (NumberFormatException e) {
                    Log.d(TAG, "format time fail", e);
                }
            }
            return ret;
        }

        @Override
        public String toString() {
            return "FMTimeInfo{" +
                    "mStartString='" + mStartString + '\'' +
                    ", mEndString='" + mEndString + '\'' +
                    ", mIsLive=" + mIsLive +
                    '}';
        }
    }

    /**
     * Fired from getProgramList's completion after the live time info may have changed.
     */
    public interface DataChangeListener {
        public void onFMProgramDataChanged();
    }
}
