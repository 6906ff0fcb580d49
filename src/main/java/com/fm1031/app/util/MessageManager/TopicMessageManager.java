/*
 * getMessages and getInteractMessages both go through load. On a pool thread, load optionally
 * fetches unread messages from the server, stores them in Store under the current user id and a
 * list name, then reads one page back from the table and passes it to the UI thread. Only a
 * request from the newest position fetches; later pages read the table alone, so paging further
 * never touches the network. init must run before getInstance is used, because Store needs a
 * Context.
 */
package com.fm1031.app.util.MessageManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.TopicMessage;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.util.request.RequestImpl;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's topic messages (replies and interactions). The server hands out the unread ones;
 * they are kept in a local table, so the lists page through everything received so far, newest
 * first, by the id of the last message shown (0 = from the newest).
 */
public class TopicMessageManager {

    private static final String TAG = "TopicMessageManager";

    /** type passed to UnreadCountCallback for the unread count of one programme. */
    public static final int TYPE_PROGRAM = 1;

    /** Local list names, kept in TopicMessage.programId (a local-only field). */
    static final String LIST_ALL = "all";
    static final String LIST_INTERACT = "interact";
    /**
     * The page sizes also size the unread fetch: 30 for the full list, and at least 15 for the
     * interaction list.
     */
    static final int PAGE_SIZE_ALL = 30;
    static final int PAGE_SIZE_INTERACT = 15;

    public interface TopicMessageCallback {
        /** On the main thread; an empty list when there is nothing (more). */
        void onGetTopicMessages(List<TopicMessage> messages);
    }

    public interface UnreadCountCallback {
        /** On the main thread; count is 0 when the request failed. */
        void onGetUnreadCount(DataHull d, int type, int count);
    }

    private static TopicMessageManager instance;

    private final Store store;

    /**
     * Package-private and takes the Store, so an instance can be built around another Store
     * without init.
     */
    TopicMessageManager(Store store) {
        this.store = store;
    }

    /**
     * Replaces any earlier instance together with its Store.
     */
    public static void init(Context app) {
        instance = new TopicMessageManager(new Store(app));
    }

    public static TopicMessageManager getInstance() {
        return instance;
    }

    /**
     * All the user's messages. Asking from the newest (lastId 0) first fetches the unread ones.
     */
    public void getMessages(long lastId, TopicMessageCallback callback) {
        // For later pages fetch stays null, which tells load to skip the network.
        RequestImpl fetch = lastId == 0 ? RequestFactory.Message.totalUnreadList(PAGE_SIZE_ALL) : null;
        load(LIST_ALL, fetch, lastId, PAGE_SIZE_ALL, callback);
    }

    /**
     * The user's interaction (Q&A) messages. From the newest, the unread ones are fetched first,
     * at least unreadCount of them.
     */
    public void getInteractMessages(long lastId, int unreadCount, TopicMessageCallback callback) {
        // Math.max keeps the request at least one page long: unreadCount 40 asks for 40,
        // unreadCount 3 asks for 15.
        RequestImpl fetch = lastId == 0
                ? RequestFactory.Message.faqUnreadList(Math.max(unreadCount, PAGE_SIZE_INTERACT)) : null;
        load(LIST_INTERACT, fetch, lastId, PAGE_SIZE_INTERACT, callback);
    }

    /**
     * Number of unread messages of one programme (topic).
     */
    public static void getProgramUnreadCount(String topicId, final UnreadCountCallback callback) {
        // Static and stores nothing locally. callback must not be null, and it always receives
        // TYPE_PROGRAM as the type.
        RequestFactory.Message.pgmUnreadNum(topicId).requestAsync(new RequestCallback() {
            @Override
            public void onRequestComplete(DataHull d) {
                callback.onGetUnreadCount(d, TYPE_PROGRAM, countOf(d));
            }
        });
    }

    /**
     * Shared with SystemMessageManager. A failed request, a missing holder and a null data value
     * all count as 0.
     */
    static int countOf(DataHull d) {
        if (!d.isRequestSuccess()) {
            return 0;
        }
        JsonHolder<Integer> holder = d.getParsedData();
        // Testing holder.data for null first avoids a NullPointerException when the Integer is
        // unboxed.
        return holder == null || holder.data == null ? 0 : holder.data;
    }

    private void load(final String list, final RequestImpl fetch, final long lastId, final int pageSize,
                      final TopicMessageCallback callback) {
        // Read on the calling thread before the work moves to the pool, so messages are filed
        // under the user who is current at call time.
        final int userId = UserUtil.getUserId();
        GlobalThreadManager.runInThreadPool(new Runnable() {
            @Override
            public void run() {
                if (fetch != null) {
                    DataHull d = fetch.request();
                    // A failed fetch is ignored and the page still comes from what is already
                    // stored, so callers get the local messages instead of an error.
                    if (d.isRequestSuccess()) {
                        JsonHolder<ArrayList<TopicMessage>> holder = d.getParsedData();
                        if (holder.data != null) {
                            // Saving before querying lets the fetched messages appear on this same
                            // page.
                            store.save(holder.data, userId, list);
                        }
                    }
                }
                // Runs after save on the same pool thread, so it sees the rows just saved.
                final List<TopicMessage> page = store.page(userId, list, lastId, pageSize);
                GlobalThreadManager.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // callback must not be null. It receives the page on the UI thread even
                        // when the fetch failed.
                        callback.onGetTopicMessages(page);
                    }
                });
            }
        });
    }

    /**
     * The local table of received messages.
     */
    static class Store extends OrmLiteSqliteOpenHelper {
        private static final String DATABASE_NAME = "topic_message.db";
        /**
         * onUpgrade is empty, so raising DATABASE_VERSION alone leaves the existing table as it
         * is.
         */
        private static final int DATABASE_VERSION = 1;

        Store(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
            try {
                // createTableIfNotExists leaves an existing table alone. A failure is only logged,
                // after which saves log errors and pages come back empty.
                TableUtils.createTableIfNotExists(cs, TopicMessage.class);
            } catch (SQLException e) {
                Log.e(TAG, "create table fail", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        }

        /**
         * Keeps the messages as the user's, in the named list; a message already kept (same id)
         * is replaced.
         */
        synchronized void save(List<TopicMessage> messages, int userId, String list) {
            // Synchronized on the Store, so a save and a page running on different pool threads
            // never interleave.
            try {
                Dao<TopicMessage, Long> dao = getDao(TopicMessage.class);
                for (TopicMessage m : messages) {
                    // Overwrites userId and programId on each message, using programId as the list
                    // name. With one row per id, a message saved for both lists ends up under
                    // whichever list saved it last.
                    m.userId = userId;
                    m.programId = list;
                    // createOrUpdate inserts unknown ids and updates known ones, so fetching the
                    // same unread message twice still leaves one row.
                    dao.createOrUpdate(m);
                }
            } catch (SQLException e) {
                Log.e(TAG, "save fail", e);
            }
        }

        /**
         * Up to pageSize of the user's messages in the list, newest (highest id) first, older
         * than lastId unless it is 0.
         */
        synchronized List<TopicMessage> page(int userId, String list, long lastId, int pageSize) {
            try {
                Dao<TopicMessage, Long> dao = getDao(TopicMessage.class);
                QueryBuilder<TopicMessage, Long> qb = dao.queryBuilder();
                // SelectArg binds the list name as a query parameter instead of writing it into
                // the SQL text.
                Where<TopicMessage, Long> where = qb.where().eq("userId", userId).and().eq("programId", new SelectArg(list));
                // lastId 0 means the top of the list. Otherwise only lower ids qualify; for
                // example, lastId 120 with pageSize 30 gives up to 30 ids below 120, highest
                // first.
                if (lastId != 0) {
                    where.and().lt("id", lastId);
                }
                // Sorting by id descending treats higher ids as newer, which is what makes paging
                // by lastId work.
                return qb.orderBy("id", false).limit((long) pageSize).query();
            } catch (SQLException e) {
                Log.e(TAG, "query fail", e);
                // Errors give an empty list, which callers read the same as nothing more to show.
                return new ArrayList<TopicMessage>();
            }
        }
    }
}
