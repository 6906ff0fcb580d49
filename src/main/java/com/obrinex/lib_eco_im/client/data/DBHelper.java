/*
 * An ORMLite SQLite open helper for the database eco_im_database at schema version 2. onCreate
 * makes tables for four model classes, each in its own try, so one failure does not stop the rest
 * from being created. onUpgrade adds the lastUnreadMessageId column for databases older than
 * version 2 and then runs onCreate again. getInstance gives out one shared helper, which
 * DBConversationDao and DBPrivateMessageDao use to get their daos.
 */
package com.obrinex.lib_eco_im.client.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obrinex.lib_eco_im.model.IMDBConversationModel;
import com.obrinex.lib_eco_im.model.IMDBPrivateMessageModel;
import com.obrinex.lib_eco_im.model.IMDBRoomMessageModel;
import com.obrinex.lib_eco_im.model.IMDBUserModel;
import com.obrinex.lib_eco_im.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "eco_im_database";
    /**
     * Android compares this value with the stored version and calls onUpgrade with both values
     * when the stored one is lower.
     */
    private static final int DATABASE_VERSION = 2;

    private static DBHelper sInstance;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        Log.d("DBHelper, onCreate()");

        // createTable, not createTableIfNotExists, is used, so each call throws for a table that
        // already exists; the error is logged and the next table is still attempted.
        try {
            TableUtils.createTable(connectionSource, IMDBPrivateMessageModel.class);
        } catch (SQLException e) {
            Log.e("DBHelper, create table fail", e);
        }

        try {
            TableUtils.createTable(connectionSource, IMDBRoomMessageModel.class);
        } catch (SQLException e) {
            Log.e("DBHelper, create table fail", e);
        }

        try {
            TableUtils.createTable(connectionSource, IMDBUserModel.class);
        } catch (SQLException e) {
            Log.e("DBHelper, create table fail", e);
        }

        try {
            TableUtils.createTable(connectionSource, IMDBConversationModel.class);
        } catch (SQLException e) {
            Log.e("DBHelper, create table fail", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.d("DBHelper, onUpgrade(), oldVersion=" + oldVersion + ", newVersion=" + newVersion);

        try {
            // A database at version 1 gets the new column; one already at 2 skips this step.
            if (oldVersion < 2) {
                Dao<IMDBConversationModel, Integer> dao = getDao(IMDBConversationModel.class);
                // If this ALTER throws, the catch below is reached and the onCreate call that
                // follows is skipped too.
                dao.executeRaw("ALTER TABLE `eco_im_private_chat` ADD COLUMN lastUnreadMessageId LONG DEFAULT 0;");
            }

            // Recreating on upgrade adds any model table that does not exist yet; tables that
            // already exist only cause logged create failures.
            onCreate(sqLiteDatabase, this.connectionSource);
        } catch (SQLException e) {
            Log.e("DBHelper, update table fail", e);
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Created lazily under a lock; the Context given on the first call is the one the helper
     * keeps.
     */
    public synchronized static DBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context);
        }
        return sInstance;
    }
}
