package com.obrinex.lib_eco_im.client.data;

import android.app.Application;

import com.obrinex.lib_eco_im.http.IMHttpFactory;
import com.obrinex.lib_eco_im.http.IMHttpResult;
import com.obrinex.lib_eco_im.model.IMDBUserModel;
import com.obrinex.lib_eco_im.model.IMHttpJsonHolder;
import com.obrinex.lib_eco_im.model.IMHttpUserDetail;
import com.obrinex.lib_eco_im.util.Log;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names and avatars of the chat users: kept in memory and in the user table, fetched from the
 * server (User/InfoIM) for users not known yet. The server lookups block: call them off the UI
 * thread.
 */
public class IMUserProvider {

    private static IMUserProvider sInstance;

    private final Map<Integer, IMDBUserModel> mCache = new ConcurrentHashMap<>();
    private Dao<IMDBUserModel, Integer> mDao;

    private IMUserProvider(Application app) {
        try {
            mDao = DBHelper.getInstance(app).getDao(IMDBUserModel.class);
        } catch (SQLException e) {
            Log.e("IMUserProvider, get dao fail", e);
        }
    }

    public static void init(Application app) {
        sInstance = new IMUserProvider(app);
    }

    public static IMUserProvider getInstance() {
        return sInstance;
    }

    /**
     * The local record, else the server's (which is then kept).
     */
    public IMDBUserModel getUser(int userId) {
        IMDBUserModel user = getUserFromLocal(userId);
        return user != null ? user : getUserFromServer(userId);
    }

    public IMDBUserModel getUserFromLocal(int userId) {
        IMDBUserModel user = mCache.get(userId);
        if (user == null && mDao != null) {
            try {
                user = mDao.queryForId(userId);
            } catch (SQLException e) {
                Log.e("IMUserProvider, query user fail", e);
            }
            if (user != null) {
                mCache.put(userId, user);
            }
        }
        return user;
    }

    /**
     * Null when the server does not answer with the user.
     */
    public IMDBUserModel getUserFromServer(int userId) {
        IMHttpResult result = IMHttpFactory.getUserDetail(userId).request();
        if (!result.isSuccess()) {
            Log.w("IMUserProvider, get user " + userId + " from server fail: " + result);
            return null;
        }
        @SuppressWarnings("unchecked")
        IMHttpJsonHolder<IMHttpUserDetail> json = (IMHttpJsonHolder<IMHttpUserDetail>) result.getParsedData();
        if (json.data == null) {
            return null;
        }
        IMDBUserModel user = IMDBUserModel.obtain(userId, json.data);
        updateUser(user);
        return user;
    }

    public void updateUser(IMDBUserModel user) {
        mCache.put(user.userId, user);
        if (mDao != null) {
            try {
                mDao.createOrUpdate(user);
            } catch (SQLException e) {
                Log.e("IMUserProvider, update user fail", e);
            }
        }
    }
}
