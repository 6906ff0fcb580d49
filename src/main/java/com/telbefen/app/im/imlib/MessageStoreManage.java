/*
 * Keeps one lazily created instance holding a DatabaseHelper, an ORMLite DAO for SystemMsg keyed
 * by Integer, and a SystemMsgImpl.
 */
package com.telbefen.app.im.imlib;

import com.telbefen.app.im.db.DatabaseHelper;
import com.telbefen.app.im.db.SystemMsgImpl;
import com.fm1031.app.model.SystemMsg;
import com.j256.ormlite.dao.Dao;

/**
 * 消息的存储管理
 */
public class MessageStoreManage {

    private DatabaseHelper databaseHelper;
    private Dao<SystemMsg, Integer> msgDao;
    private SystemMsgImpl daoImpl;

    private static MessageStoreManage ourInstance;
    /**
     * Creates the instance on the first call and returns it afterwards; the private constructor
     * leaves this as the only way to obtain one.
     */
    public static MessageStoreManage getInstance() {
        if(ourInstance == null) {
            ourInstance = new MessageStoreManage();
        }

        return ourInstance;
    }

    private MessageStoreManage() {

    }



}
