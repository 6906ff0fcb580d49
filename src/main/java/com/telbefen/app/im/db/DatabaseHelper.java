/*
 * Opens the message database and hands out one cached DAO for SystemMsg rows. The table is created
 * along with the database and rebuilt on any version change.
 */
package com.telbefen.app.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fm1031.app.model.SystemMsg;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The local message database (ORMLite): the entries of the message list.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "telbefen_msg.db";
	/**
	 * Raising this runs onUpgrade, which drops the table and every stored entry before creating it
	 * again.
	 */
	private static final int DATABASE_VERSION = 1;

	private Dao<SystemMsg, Integer> msgDataDao;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, SystemMsg.class);
		} catch (SQLException e) {
			// The failure is rethrown unchecked, so opening the database fails instead of leaving
			// it without the table.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, SystemMsg.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}

	public Dao<SystemMsg, Integer> getMsgDataDao() throws SQLException {
		// Created on the first call and reused after that; a SQLException from getDao goes to the
		// caller.
		if (msgDataDao == null) {
			msgDataDao = getDao(SystemMsg.class);
		}
		return msgDataDao;
	}
}
