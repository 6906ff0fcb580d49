/*
 * Keeps one shared ORMLite dao over a single table that holds private messages for every
 * conversation, with rows told apart by their userId and targetId columns. Queries scoped to a
 * conversation read the current user's id from IM.getInstance().getUser() on every call, so IM
 * must already hold a user. Inserts use createIfNotExists and leave existing rows untouched, while
 * update uses createOrUpdate. SQL failures are logged and come back as false or null.
 */
package com.obrinex.lib_eco_im.client.data;

import android.content.Context;

import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.model.IMDBPrivateMessageModel;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.util.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

class DBPrivateMessageDao {

    private static final String TAG = DBPrivateMessageDao.class.getSimpleName();

    private Dao<IMDBPrivateMessageModel, Integer> mDao;

    private static DBPrivateMessageDao sInstance;

    /**
     * Synchronized lazy creation; a SQLException from getDao goes to the caller and leaves
     * sInstance null so that the next call retries.
     */
    public static synchronized DBPrivateMessageDao getInstance(Context context) throws SQLException {
        if (sInstance == null) {
            sInstance = new DBPrivateMessageDao(context);
        }
        return sInstance;
    }

    private DBPrivateMessageDao(Context context) throws SQLException {
        if (mDao == null) {
            mDao = DBHelper.getInstance(context).getDao(IMDBPrivateMessageModel.class);
        }
    }

    boolean insert(IMDBPrivateMessageModel model) {
        boolean ret = false;
        try {
            // If a row with the model's id already exists, nothing is written and true is still
            // returned.
            mDao.createIfNotExists(model);
            ret = true;
        } catch (SQLException e) {
            printException(e);
        }
        return ret;
    }

    boolean insert(final List<IMDBPrivateMessageModel> list) {
        boolean ret = false;
        try {
            // Every model in the list goes through createIfNotExists inside one ORMLite batch; any
            // exception inside call() makes the method return false.
            mDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (IMDBPrivateMessageModel model : list) {
                        mDao.createIfNotExists(model);
                    }
                    return null;
                }
            });
            ret = true;
        } catch (Exception e) {
            printException(e);
        }
        return ret;
    }

    boolean update(IMDBPrivateMessageModel model) {
        boolean ret = false;
        try {
            mDao.createOrUpdate(model);
            ret = true;
        } catch (SQLException e) {
            printException(e);
        }
        return ret;
    }

    /**
     * Accepts only statuses for which isSend() is false; any other status is logged as a warning
     * and the method returns false without touching the database.
     */
    boolean updateReadStatus(long messageId, IMUiMessage.Status status) {
        boolean ret = false;
        if (status.isSend()) {
            Log.w(TAG, "updateReadStatus(), status incorrect: " + status);
        } else {
            try {
                UpdateBuilder<IMDBPrivateMessageModel, Integer> updateBuilder = mDao.updateBuilder();
                // Matches on messageId alone, so every row carrying that id gets the new status,
                // whatever its userId or targetId.
                updateBuilder.updateColumnValue("msgStatus", n2s(status.getValue())).where().eq("messageId", n2s(messageId));
                updateBuilder.update();
                ret = true;
            } catch (SQLException e) {
                printException(e);
            }
        }
        return ret;
    }

    boolean updateAllAsRead(int targetId) {
        int userId = IM.getInstance().getUser().getId();
        boolean ret = false;
        try {
            UpdateBuilder<IMDBPrivateMessageModel, Integer> updateBuilder = mDao.updateBuilder();
            // Only rows that are still UNREAD in this user's conversation with targetId become
            // READ; rows in any other status keep it.
            updateBuilder.updateColumnValue("msgStatus", n2s(IMUiMessage.Status.READ.getValue())).where()
                    .eq("userId", n2s(userId)).and()
                    .eq("targetId", n2s(targetId)).and()
                    .eq("msgStatus", n2s(IMUiMessage.Status.UNREAD.getValue()));
            updateBuilder.update();
            ret = true;
        } catch (SQLException e) {
            printException(e);
        }
        return ret;
    }

    IMDBPrivateMessageModel getMessage(long messageId) {
        QueryBuilder<IMDBPrivateMessageModel, Integer> queryBuilder = mDao.queryBuilder();
        IMDBPrivateMessageModel messageModel = null;
        try {
            // Looks up by messageId without a user filter, so it returns the first stored row with
            // that id.
            queryBuilder.where().eq("messageId", n2s(messageId));
            messageModel = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            printException(e);
        }
        return messageModel;
    }

    IMDBPrivateMessageModel getLatestMessage(int targetId) {
        int userId = IM.getInstance().getUser().getId();

        QueryBuilder<IMDBPrivateMessageModel, Integer> queryBuilder = mDao.queryBuilder();
        IMDBPrivateMessageModel messageModel = null;
        try {
            long limit = 1;
            // "Latest" means the highest messageId, not the newest msgTime; limit 1 with
            // descending order returns that single row, or null if the conversation is empty.
            queryBuilder.limit(limit).orderBy("messageId", false).where()
                    .eq("userId", n2s(userId)).and()
                    .eq("targetId", n2s(targetId));
            messageModel = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            printException(e);
        }
        return messageModel;
    }

    /**
     * Pages backwards through a conversation and returns at most limit messages in ascending
     * messageId order.
     */
    List<IMDBPrivateMessageModel> getMessages(int targetId, long lastMessageId, long limit) {
        int userId = IM.getInstance().getUser().getId();

        QueryBuilder<IMDBPrivateMessageModel, Integer> queryBuilder = mDao.queryBuilder();
        List<IMDBPrivateMessageModel> list = null;
        try {
            Where<IMDBPrivateMessageModel, Integer> where = queryBuilder.limit(limit).orderBy("messageId", false).where()
                    .eq("userId", n2s(userId)).and()
                    .eq("targetId", n2s(targetId));
            // A lastMessageId of 0 or below sets no upper bound; with ids 1 to 10 and limit 3, a
            // bound of 8 yields 7, 6, 5, and no bound yields 10, 9, 8.
            if (lastMessageId > 0) {
                where.and().lt("messageId", n2s(lastMessageId));
            }
            list = queryBuilder.query();
            // Reverses the descending query result so the caller gets oldest first, for example 5,
            // 6, 7; on a SQL failure this step is skipped and null is returned.
            Collections.reverse(list);
        } catch (SQLException e) {
            printException(e);
        }
        return list;
    }

    boolean deleteMessage(long messageId) {
        boolean ret = false;
        DeleteBuilder<IMDBPrivateMessageModel, Integer> deleteBuilder = mDao.deleteBuilder();
        try {
            // Deletes every row with this messageId, across all users and conversations.
            deleteBuilder.where().eq("messageId", messageId);
            deleteBuilder.delete();
            ret = true;
        } catch (SQLException e) {
            printException(e);
        }
        return ret;
    }

    boolean deleteMessagesForTargetId(int targetId) {
        int userId = IM.getInstance().getUser().getId();
        DeleteBuilder<IMDBPrivateMessageModel, Integer> deleteBuilder = mDao.deleteBuilder();
        boolean res = false;
        try {
            // Clears the current user's whole conversation with targetId; messages of other users
            // with the same target stay.
            deleteBuilder.where().eq("userId", n2s(userId)).and()
                    .eq("targetId", n2s(targetId));
            deleteBuilder.delete();
            res = true;
        } catch (SQLException e) {
            printException(e);
        }
        return res;
    }

    private static void printException(Exception e) {
        Log.e(TAG, "operation fail", e);
    }

    private static String n2s(int num) {
        return Integer.toString(num);
    }

    private static String n2s(long num) {
        return Long.toString(num);
    }
}
