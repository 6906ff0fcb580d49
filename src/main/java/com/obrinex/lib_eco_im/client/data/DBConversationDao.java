/*
 * Keeps one shared ORMLite dao for IMDBConversationModel rows, taken from the DBHelper singleton
 * the first time getInstance is called. Callers can list a user's conversations newest first, read
 * one by id, write one or many with create-or-update, and delete by id. Each operation catches
 * SQLException, logs it through printException, and returns null or false instead of throwing.
 * Numeric keys go into where clauses as decimal strings built by n2s.
 */
package com.obrinex.lib_eco_im.client.data;

import android.content.Context;

import com.obrinex.lib_eco_im.model.IMDBConversationModel;
import com.obrinex.lib_eco_im.util.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

class DBConversationDao {

    private static final String TAG = DBConversationDao.class.getSimpleName();

    private Dao<IMDBConversationModel, Integer> mDao;
    private static DBConversationDao sInstance;

    /**
     * Synchronized so that concurrent first calls share a single instance; if getDao throws, the
     * exception reaches the caller and sInstance stays null, so a later call tries again.
     */
    public static synchronized DBConversationDao getInstance(Context context) throws SQLException {
        if (sInstance == null) {
            sInstance = new DBConversationDao(context);
        }
        return sInstance;
    }

    private DBConversationDao(Context context) throws SQLException {
        if (mDao == null) {
            // The dao comes from the shared DBHelper, so it uses the same database connection as
            // the other daos built from that helper.
            mDao = DBHelper.getInstance(context).getDao(IMDBConversationModel.class);
        }
    }

    public List<IMDBConversationModel> getConversationList(int userId) {
        QueryBuilder<IMDBConversationModel, Integer> qb = mDao.queryBuilder();
        List<IMDBConversationModel> models = null;
        try {
            // Sorts by time descending and keeps only rows of the given user; for times 100, 300
            // and 200 the list comes back as 300, 200, 100.
            qb.orderBy("time", false).where().eq("userId", n2s(userId));
            models = qb.query();
        } catch (SQLException e) {
            printException(e);
        }
        // Null when the query failed, which is not the same as an empty list for a user with no
        // conversations.
        return models;
    }

    IMDBConversationModel getConversation(int id) {
        QueryBuilder<IMDBConversationModel, Integer> qb = mDao.queryBuilder();
        IMDBConversationModel model = null;
        try {
            qb.where().eq("id", n2s(id));
            // queryForFirst gives null when no row has this id, and model also stays null on a SQL
            // failure, so callers cannot tell the two apart.
            model = qb.queryForFirst();
        } catch (SQLException e) {
            printException(e);
        }
        return model;
    }

    boolean update(IMDBConversationModel model) {
        boolean ret = false;
        try {
            // createOrUpdate inserts the model when its id is not stored yet and otherwise
            // overwrites the stored row.
            mDao.createOrUpdate(model);
            ret = true;
        } catch (SQLException e) {
            printException(e);
        }
        return ret;
    }

    boolean update(final List<IMDBConversationModel> list) {
        boolean ret = false;
        try {
            // All writes run inside one ORMLite batch; call() may throw any Exception, so the
            // catch below is broader than SQLException.
            mDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (IMDBConversationModel model : list) {
                        mDao.createOrUpdate(model);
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

    boolean delete(int id) {
        boolean ret = false;
        DeleteBuilder<IMDBConversationModel, Integer> deleteBuilder = mDao.deleteBuilder();
        try {
            deleteBuilder.where().eq("id", n2s(id));
            // True only means no SQLException was thrown; deleting an id that does not exist still
            // reports success.
            deleteBuilder.delete();
            ret = true;
        } catch (SQLException e) {
            printException(e);
        }
        return ret;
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
