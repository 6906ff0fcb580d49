/*
 * Stores private messages in one SQLite table per user and target pair instead of a single shared
 * table. getDao builds ORMLite's table config from IMDBPrivateMessageModel, renames it to the
 * pair's table, creates that table with raw SQL if it is missing, gets a dao through
 * DBRenameTableDaoManager, and caches the dao by table name. Each operation first resolves its
 * dao, either from the model's own userId and targetId or from the current user on IM plus the
 * given targetId, so the queries need no user or target filters. SQL failures are logged and
 * returned as false or null.
 */
package com.obrinex.lib_eco_im.client.data;

import android.content.Context;
import android.database.Cursor;

import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.model.IMDBPrivateMessageModel;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.util.Log;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

class DBPrivateMessageDaoWrapper {

    private static final String TAG = DBPrivateMessageDaoWrapper.class.getSimpleName();

    private static final String PREFIX = "eco_im_private_message_";

    private DBHelper mHelper;
    /**
     * Table name to dao; an entry is added only after a dao is created, so a failed creation is
     * tried again on the next lookup of that pair.
     */
    private Map<String, Dao<IMDBPrivateMessageModel, Integer>> mDaoMap = new HashMap<>();

    private static DBPrivateMessageDaoWrapper instance;

    public static synchronized DBPrivateMessageDaoWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new DBPrivateMessageDaoWrapper(context);
        }
        return instance;
    }

    private DBPrivateMessageDaoWrapper(Context context) {
        // The helper comes from ORMLite's OpenHelperManager rather than from DBHelper.getInstance.
        mHelper = OpenHelperManager.getHelper(context, DBHelper.class);
    }

    // One table per user/target pair; daos are cached by table name
    private Dao<IMDBPrivateMessageModel, Integer> getDao(int userId, int targetId) {
        // For user 12 and target 34 this gives eco_im_private_message_12_34.
        String tableName = PREFIX + userId + "_" + targetId;
        Dao<IMDBPrivateMessageModel, Integer> dao = null;

        if (mDaoMap.containsKey(tableName)) {
            dao = mDaoMap.get(tableName);
        } else {
            try {
                // The config is read from the model class's annotations; only its table name is
                // replaced, so the column mapping stays the model's own.
                DatabaseTableConfig<IMDBPrivateMessageModel> config = DatabaseTableConfigUtil.fromClass(mHelper.getConnectionSource(), IMDBPrivateMessageModel.class);
                config.setTableName(tableName);

                // The table is created before the dao is built, so the first query on a new pair
                // finds an existing table.
                createTableIfNotExist(tableName);

                dao = DBRenameTableDaoManager.createDao(mHelper.getConnectionSource(), config);
            } catch (SQLException e) {
                Log.e("private message dao wrapper, getDao() fail ", e);
            }

            // Null is returned to the caller uncached when config, table creation or dao creation
            // failed.
            if (dao != null) {
                mDaoMap.put(tableName, dao);
            }
        }

        return dao;
    }

    private void createTableIfNotExist(String tableName) {
        if (!isTableExist(tableName)) {
            // The columns of IMDBPrivateMessageModel, which the dao over this table reads and writes.
            String createSQL = "CREATE TABLE " + tableName + " (`messageId` BIGINT , `userId` INTEGER , `targetId` INTEGER , `senderId` INTEGER , `chatType` INTEGER , `msgType` INTEGER , `msgStatus` INTEGER , `msgTime` BIGINT , `voiceLen` INTEGER , `updateTime` BIGINT , `key` VARCHAR NOT NULL , PRIMARY KEY (`messageId`) )";
            mHelper.getWritableDatabase().execSQL(createSQL);
            // Logs a second existence check, so the log shows whether the CREATE actually took
            // effect.
            Log.d("private message dao wrapper, table exist - " + tableName + " : " + isTableExist(tableName));
        }
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name; a null name, no match or
     * any exception all give false.
     */
    private boolean isTableExist(String tableName) {
        boolean result = false;
        if(tableName == null){
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from Sqlite_master where type ='table' and name ='"+tableName.trim()+"' ";
            cursor = mHelper.getReadableDatabase().rawQuery(sql, null);
            // The count query always returns one row, and its first column holds the number of
            // matching tables.
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.e("private message dao wrapper, query table exist fail ", e);
        } finally {
            if(cursor != null) {
                // The cursor is closed in finally, so it is released even when the query or the
                // read throws.
                cursor.close();
            }
        }
        return result;
    }

    boolean insert(IMDBPrivateMessageModel model) {
        boolean ret = false;
        // The table comes from the model's own userId and targetId, not from the current user on
        // IM.
        Dao<IMDBPrivateMessageModel, Integer> dao = getDao(model.userId, model.targetId);
        try {
            dao.createIfNotExists(model);
            ret = true;
        } catch (SQLException e) {
            printException(e);
        }
        return ret;
    }

    boolean insert(final List<IMDBPrivateMessageModel> list) {
        boolean ret = false;

        // The batch runs on the first model's dao; each model is written to its own pair's table.
        if (list.isEmpty()) {
            // An empty list counts as success and does not touch the database.
            return true;
        }
        IMDBPrivateMessageModel model = list.get(0);
        final Dao<IMDBPrivateMessageModel, Integer> dao = getDao(model.userId, model.targetId);
        try {
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (IMDBPrivateMessageModel model : list) {
                        // A model whose pair has no table yet gets its table created here, inside
                        // the running batch.
                        getDao(model.userId, model.targetId).createIfNotExists(model);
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
        Dao<IMDBPrivateMessageModel, Integer> dao = getDao(model.userId, model.targetId);
        boolean ret = false;
        try {
            dao.createOrUpdate(model);
            ret = true;
        } catch (SQLException e) {
            printException(e);
        }
        return ret;
    }

    boolean updateReadStatus(int targetId, long messageId, IMUiMessage.Status status) {
        boolean ret = false;
        int userId = IM.getInstance().getUser().getId();
        // The dao is resolved before the status check, so even a rejected call creates the pair's
        // table if it is missing.
        Dao<IMDBPrivateMessageModel, Integer> dao = getDao(userId, targetId);
        if (status.isSend()) {
            Log.w(TAG, "updateReadStatus(), status incorrect: " + status);
        } else {
            try {
                UpdateBuilder<IMDBPrivateMessageModel, Integer> updateBuilder = dao.updateBuilder();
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
        Dao<IMDBPrivateMessageModel, Integer> dao = getDao(userId, targetId);
        boolean ret = false;
        try {
            UpdateBuilder<IMDBPrivateMessageModel, Integer> updateBuilder = dao.updateBuilder();
            // No user or target filter is needed because this table holds only the one
            // conversation; every UNREAD row in it becomes READ.
            updateBuilder.updateColumnValue("msgStatus", n2s(IMUiMessage.Status.READ.getValue())).where()
                    .eq("msgStatus", n2s(IMUiMessage.Status.UNREAD.getValue()));
            updateBuilder.update();
            ret = true;
        } catch (SQLException e) {
            printException(e);
        }
        return ret;
    }

    IMDBPrivateMessageModel getMessage(int targetId, long messageId) {
        int userId = IM.getInstance().getUser().getId();
        Dao<IMDBPrivateMessageModel, Integer> dao = getDao(userId, targetId);
        QueryBuilder<IMDBPrivateMessageModel, Integer> queryBuilder = dao.queryBuilder();
        IMDBPrivateMessageModel messageModel = null;
        try {
            queryBuilder.where().eq("messageId", n2s(messageId));
            messageModel = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            printException(e);
        }
        return messageModel;
    }

    IMDBPrivateMessageModel getLatestMessage(int targetId) {
        int userId = IM.getInstance().getUser().getId();
        Dao<IMDBPrivateMessageModel, Integer> dao = getDao(userId, targetId);
        QueryBuilder<IMDBPrivateMessageModel, Integer> queryBuilder = dao.queryBuilder();
        IMDBPrivateMessageModel messageModel = null;
        try {
            long limit = 1;
            // Highest messageId first with limit 1; returns null if the pair's table is empty.
            queryBuilder.limit(limit).orderBy("messageId", false);
            messageModel = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            printException(e);
        }
        return messageModel;
    }

    List<IMDBPrivateMessageModel> getMessages(int targetId, long lastMessageId, long limit) {
        int userId = IM.getInstance().getUser().getId();
        Dao<IMDBPrivateMessageModel, Integer> dao = getDao(userId, targetId);
        QueryBuilder<IMDBPrivateMessageModel, Integer> queryBuilder = dao.queryBuilder();
        List<IMDBPrivateMessageModel> list = null;
        try {
            // The newest limit rows with messageId below lastMessageId, ascending; a lastMessageId of 0
            // (nothing loaded yet) sets no bound, as for rooms.
            queryBuilder.limit(limit).orderBy("messageId", false).where()
                    .lt("messageId", n2s(lastMessageId == 0 ? Long.MAX_VALUE : lastMessageId));
            // With ids 1 to 10, lastMessageId 8 and limit 3 the query gives 7, 6, 5, which are
            // reversed below to 5, 6, 7; a negative lastMessageId is used as the bound unchanged.
            list = queryBuilder.query();
            Collections.reverse(list);
        } catch (SQLException e) {
            printException(e);
        }
        return list;
    }

    boolean deleteMessage(int targetId, long messageId) {
        int userId = IM.getInstance().getUser().getId();
        Dao<IMDBPrivateMessageModel, Integer> dao = getDao(userId, targetId);
        DeleteBuilder<IMDBPrivateMessageModel, Integer> deleteBuilder = dao.deleteBuilder();
        boolean ret = false;
        try {
            // The table holds a single conversation, so messageId alone picks the row to remove.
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
        Dao<IMDBPrivateMessageModel, Integer> dao = getDao(userId, targetId);
        DeleteBuilder<IMDBPrivateMessageModel, Integer> deleteBuilder = dao.deleteBuilder();
        boolean ret = false;
        try {
            // With no where clause this empties the pair's table; the table itself and its cached
            // dao remain.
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
