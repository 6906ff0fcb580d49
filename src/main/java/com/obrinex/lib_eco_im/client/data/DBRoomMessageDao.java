/*
 * Stores chat-room messages in a local database through one process-wide ORMLite DAO for
 * IMDBRoomMessageModel. Callers insert rows, change a message's status, page through a room's
 * history and delete by message id. Each operation catches SQLException, logs it and reports
 * failure as false or null rather than throwing.
 */
package com.obrinex.lib_eco_im.client.data;

import android.content.Context;

import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.model.IMDBRoomMessageModel;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.util.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

class DBRoomMessageDao {

    private static final String TAG = DBRoomMessageDao.class.getSimpleName();

    private static DBRoomMessageDao sInstance;

    private Dao<IMDBRoomMessageModel, Integer> mDao;

    /**
     * Synchronized so two first callers cannot build two DAOs. The first Context wins and later
     * ones are ignored. A SQLException reaches the caller and leaves sInstance null, so the next
     * call tries again.
     */
    public static synchronized DBRoomMessageDao getInstance(Context context)
        throws SQLException {
        if (sInstance == null) {
            sInstance = new DBRoomMessageDao(context);
        }
        return sInstance;
    }

    private DBRoomMessageDao(Context context) throws SQLException {
        if (mDao == null) {
            DBHelper helper = DBHelper.getInstance(context);
            mDao = helper.getDao(IMDBRoomMessageModel.class);
        }
    }

    /**
     * createIfNotExists writes the row only when no row with the same id is stored, so a repeat
     * insert is skipped. The result is still true in that case and false only on SQLException.
     */
    boolean insert(IMDBRoomMessageModel message) {
        boolean rlt = true;
        try {
            mDao.createIfNotExists(message);
        } catch (SQLException e) {
            rlt = false;
            printException(e);
        }
        return rlt;
    }

    /**
     * Sets msgStatus on every row with this messageId. Statuses whose isSend() is true are refused
     * with a warning and false, so only receive-side states are written here.
     */
    boolean updateReadStatus(long messageId, IMUiMessage.Status status) {
        boolean rlt = false;
        if (status.isSend()) {
            Log.w(TAG, "updateReadStatus(), status incorrect: " + status);
        } else {
            try {
                UpdateBuilder<IMDBRoomMessageModel, Integer> ub
                    = mDao.updateBuilder();
                ub.updateColumnValue("msgStatus", n2s(status.getValue()))
                    .where().eq("messageId", n2s(messageId));
                ub.update();
                rlt = true;
            } catch (SQLException e) {
                printException(e);
            }
        }
        return rlt;
    }

    /**
     * Filters by the logged-in user from IM, so each account sees only its own rows, and returns
     * null when the query fails. Example: count 20 and lastId 500 fetch 499 down to 480, which are
     * then reversed to 480..499.
     */
    List<IMDBRoomMessageModel> getMessages(int targetId, long lastId, long count) {
        int userId = IM.getInstance().getUser().getId();
        List<IMDBRoomMessageModel> rlt = null;
        QueryBuilder<IMDBRoomMessageModel, Integer> qb = mDao.queryBuilder();
        try {
            // The newest count rows below lastId, ascending; a lastId of 0 means no bound, so the
            // first page is the newest messages for this user and room.
            if (lastId == 0) {
                qb.limit(count).orderBy("messageId", false)
                    .where().eq("userId", n2s(userId))
                    .and().eq("targetId", n2s(targetId));
            } else {
                qb.limit(count).orderBy("messageId", false)
                    .where().eq("userId", n2s(userId))
                    .and().eq("targetId", n2s(targetId))
                    .and().lt("messageId", n2s(lastId));
            }
            rlt = qb.query();
            Collections.reverse(rlt);
        } catch (SQLException e) {
            printException(e);
        }
        return rlt;
    }

    /**
     * Removes every row with this messageId. The result is true whenever the statement ran, even
     * if no row matched.
     */
    boolean deleteMessage(long messageId) {
        boolean rlt = false;
        DeleteBuilder<IMDBRoomMessageModel, Integer> db = mDao.deleteBuilder();
        try {
            db.where().eq("messageId", messageId);
            db.delete();
            rlt = true;
        } catch (SQLException e) {
            printException(e);
        }
        return rlt;
    }

    private static void printException(Exception e) {
        Log.e(TAG, "operation fail", e);
    }

    private static String n2s(int n) {
        return Integer.toString(n);
    }

    private static String n2s(long n) {
        return Long.toString(n);
    }
}
