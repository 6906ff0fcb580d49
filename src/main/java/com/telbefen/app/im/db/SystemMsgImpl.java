/*
 * Keeps one stored message per type and circle by deleting the old rows and then writing the new
 * one.
 */
package com.telbefen.app.im.db;

import com.fm1031.app.model.SystemMsg;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

/**
 * Writes message-list entries.
 */
public class SystemMsgImpl {

	/**
	 * A circle keeps one entry in the message list: the entries of the same type and circle are
	 * replaced by sm. Nothing is written without a dao.
	 */
	public void updateCircleMsg(Dao<SystemMsg, Integer> dao, SystemMsg sm) {
		if (dao == null) {
			return;
		}
		try {
			DeleteBuilder<SystemMsg, Integer> delete = dao.deleteBuilder();
			// Matches the columns "type" and "cid"; deleting before writing leaves sm as the only
			// row with these values once both steps succeed.
			delete.where().eq("type", sm.getType()).and().eq("cid", sm.getCid());
			delete.delete();
			dao.createOrUpdate(sm);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
