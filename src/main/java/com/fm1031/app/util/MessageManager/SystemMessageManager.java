/*
 * getSystemMessage and getUnreadCount share the KV mark holding the newest createtime seen.
 * Loading the first page moves the mark forward and zeroes the count; getUnreadCount sends the
 * mark to the server and stores the number returned. Both paths end in setUnread, which posts a
 * RefreshRedPointEvent so the red dots are redrawn from RedHint.
 */
package com.fm1031.app.util.MessageManager;

import com.fm1031.app.event.RefreshRedPointEvent;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.SystemNotice;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The user's system notices. The newest notice seen on the first page is remembered; the unread
 * count is the number of notices newer than it, kept in RedHint.systemMessageCount.
 */
public class SystemMessageManager {

    /** KV key of the createtime of the newest notice the user has seen. */
    static final String KEY_LAST_SEEN = "system_message_last_time";

    public interface SystemMessageCallback {
        /** On the main thread; null when the request failed. */
        void onGetSystemMessages(List<SystemNotice> systemMessages);
    }

    /**
     * One page (from 1) of the notices, newest first. Reading the first page marks all as read.
     */
    public static void getSystemMessage(final int page, final SystemMessageCallback callback) {
        RequestFactory.Message.systemMessageList(page).requestAsync(new RequestCallback() {
            @Override
            public void onRequestComplete(DataHull d) {
                List<SystemNotice> list = null;
                if (d.isRequestSuccess()) {
                    JsonHolder<List<SystemNotice>> holder = d.getParsedData();
                    list = holder.data;
                    // Only page 1 holds the newest notice, so later pages leave the mark and the
                    // count alone, and a failed request changes neither.
                    if (page == 1) {
                        if (list != null && !list.isEmpty()) {
                            // The list is newest first, so element 0 has the largest createtime.
                            // An empty first page keeps the old mark but still clears the count.
                            KV.put(KEY_LAST_SEEN, list.get(0).createtime);
                            // commit puts the mark on disk before the callback runs, so it
                            // survives even if the process ends right after.
                            KV.commit();
                        }
                        setUnread(0);
                    }
                }
                // callback is called on every outcome and must not be null.
                callback.onGetSystemMessages(list);
            }
        });
    }

    /**
     * Asks the server for the number of notices newer than the newest seen; the callback may be null.
     */
    public static void getUnreadCount(final TopicMessageManager.UnreadCountCallback callback) {
        // When nothing has been seen yet, the mark is sent as 0.
        RequestFactory.Message.systemUnreadCount(KV.getLong(KEY_LAST_SEEN, 0)).requestAsync(new RequestCallback() {
            @Override
            public void onRequestComplete(DataHull d) {
                // countOf gives 0 on failure. The callback then receives 0, but the stored count
                // is left unchanged.
                int count = TopicMessageManager.countOf(d);
                if (d.isRequestSuccess()) {
                    setUnread(count);
                }
                if (callback != null) {
                    // type 0 marks a system count here, distinct from
                    // TopicMessageManager.TYPE_PROGRAM, which is 1.
                    callback.onGetUnreadCount(d, 0, count);
                }
            }
        });
    }

    private static void setUnread(int count) {
        RedHint.getInstance().systemMessageCount = count;
        // Posting after every change lets any subscriber redraw the dots from RedHint without
        // polling.
        EventBus.getDefault().post(new RefreshRedPointEvent(true));
    }
}
