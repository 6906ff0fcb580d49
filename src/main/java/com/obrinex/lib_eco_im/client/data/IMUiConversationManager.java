package com.obrinex.lib_eco_im.client.data;

import android.app.Application;

import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.client.callback.IMConversationChangeListener;
import com.obrinex.lib_eco_im.client.callback.IMConversationListCallback;
import com.obrinex.lib_eco_im.client.callback.IMUnreadCountListener;
import com.obrinex.lib_eco_im.http.IMHttpFactory;
import com.obrinex.lib_eco_im.http.IMHttpResult;
import com.obrinex.lib_eco_im.model.IMDBConversationModel;
import com.obrinex.lib_eco_im.model.IMHttpChatInfo;
import com.obrinex.lib_eco_im.model.IMHttpJsonHolder;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.model.IMUserInfo;
import com.obrinex.lib_eco_im.util.LocalThreadManager;
import com.obrinex.lib_eco_im.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The current user's conversation list, newest first: fetched from the server (Chat/ChatUserList)
 * and kept in the conversation table, moved by every private message sent or received, with the
 * unread count of each conversation. Listeners are called on the UI thread.
 */
public class IMUiConversationManager {

    private static IMUiConversationManager sInstance;

    private static final List<IMUnreadCountListener> sUnreadCountListeners = new CopyOnWriteArrayList<>();
    private static final List<IMConversationChangeListener> sConversationChangeListeners = new CopyOnWriteArrayList<>();

    private final Object mLock = new Object();
    private Application mApp;
    private DBConversationDao mDao;
    private List<IMDBConversationModel> mList;     // null until read from the table

    private IMUiConversationManager(Application app) {
        mApp = app;
        try {
            mDao = DBConversationDao.getInstance(app);
        } catch (SQLException e) {
            Log.e("IMUiConversationManager, get dao fail", e);
        }
    }

    public static void init(Application app) {
        sInstance = new IMUiConversationManager(app);
    }

    public static IMUiConversationManager getInstance() {
        return sInstance;
    }

    public static void registerUnreadCountListener(IMUnreadCountListener listener) {
        sUnreadCountListeners.add(listener);
    }

    public static void unregisterUnreadCountListener(IMUnreadCountListener listener) {
        sUnreadCountListeners.remove(listener);
    }

    public static void registerConversationChangeListener(IMConversationChangeListener listener) {
        sConversationChangeListeners.add(listener);
    }

    public static void unregisterConversationChangeListener(IMConversationChangeListener listener) {
        sConversationChangeListeners.remove(listener);
    }

    public void refreshConversationList() {
        LocalThreadManager.runInThreadPool(new Runnable() {
            @Override
            public void run() {
                refreshFromServer();
            }
        });
    }

    /**
     * Blocks on the server when refreshIfNeed: call off the UI thread then.
     */
    public List<IMDBConversationModel> getConversationList(boolean refreshIfNeed) {
        if (refreshIfNeed) {
            refreshFromServer();
        }
        synchronized (mLock) {
            return new ArrayList<>(loadList());
        }
    }

    public void getConversationList(final boolean refreshIfNeed, final IMConversationListCallback callback) {
        LocalThreadManager.runInThreadPool(new Runnable() {
            @Override
            public void run() {
                final List<IMDBConversationModel> list = getConversationList(refreshIfNeed);
                LocalThreadManager.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetConversationList(list);
                    }
                });
            }
        });
    }

    public int getUnreadCount(int targetId) {
        synchronized (mLock) {
            IMDBConversationModel conversation = find(loadList(), IMDBConversationModel.TYPE_MSG, targetId);
            return conversation == null ? 0 : conversation.unreadCount;
        }
    }

    public int getTotalUnreadCount() {
        synchronized (mLock) {
            return total(loadList());
        }
    }

    /**
     * Also marks the conversation as read on the server.
     */
    public void clearUnreadCount(int targetId) {
        IMDBConversationModel changed = null;
        int oldTotal;
        int newTotal;
        synchronized (mLock) {
            List<IMDBConversationModel> list = loadList();
            oldTotal = total(list);
            IMDBConversationModel conversation = find(list, IMDBConversationModel.TYPE_MSG, targetId);
            if (conversation != null && conversation.unreadCount != 0) {
                conversation.unreadCount = 0;
                conversation.lastUnreadMessageId = conversation.lastMessageId;
                mDao.update(conversation);
                changed = conversation.getCopy();
            }
            newTotal = total(list);
        }
        IMHttpFactory.clearUnread(targetId).requestAsync(null);
        if (changed != null) {
            notifyUnreadChanged(changed, oldTotal, newTotal);
        }
    }

    /**
     * Removes the private conversation with targetId, here (with its stored messages) and on the
     * server.
     */
    public void deleteConversation(final int targetId) {
        IMDBConversationModel removed;
        int oldTotal;
        int newTotal;
        synchronized (mLock) {
            List<IMDBConversationModel> list = loadList();
            oldTotal = total(list);
            removed = find(list, IMDBConversationModel.TYPE_MSG, targetId);
            if (removed != null) {
                list.remove(removed);
                mDao.delete(removed.id);
            }
            newTotal = total(list);
        }
        LocalThreadManager.runInThreadPool(new Runnable() {
            @Override
            public void run() {
                DBPrivateMessageDaoWrapper.getInstance(mApp).deleteMessagesForTargetId(targetId);
            }
        });
        IMHttpFactory.deleteChat(targetId).requestAsync(null);
        if (removed != null && oldTotal != newTotal) {
            notifyUnreadChanged(removed, oldTotal, newTotal);
        }
    }

    public void deleteSystemConversation() {
        synchronized (mLock) {
            List<IMDBConversationModel> list = loadList();
            for (IMDBConversationModel conversation : new ArrayList<>(list)) {
                if (conversation.type == IMDBConversationModel.TYPE_SYS) {
                    list.remove(conversation);
                    mDao.delete(conversation.id);
                }
            }
        }
        IMHttpFactory.deleteSystemChat().requestAsync(null);
    }

    /**
     * Forgets the list (the user logged out); the next user's list is read anew.
     */
    public void clearList() {
        synchronized (mLock) {
            mList = null;
        }
    }

    /**
     * A private message was sent or received: its conversation moves to the top, and a received
     * message not shown on screen adds to the unread count. The user lookups this needs may go to
     * the server, so the work runs in the pool.
     */
    void onUiMessage(final IMUiMessage message) {
        LocalThreadManager.runInThreadPool(new Runnable() {
            @Override
            public void run() {
                IMUserInfo user = IM.getInstance().getUser();
                if (user == null) {
                    return;
                }
                IMDBConversationModel changed;
                int oldTotal;
                int newTotal;
                synchronized (mLock) {
                    List<IMDBConversationModel> list = loadList();
                    oldTotal = total(list);
                    IMDBConversationModel conversation = find(list, IMDBConversationModel.TYPE_MSG, message.getPeerUserId());
                    if (conversation == null) {
                        conversation = IMDBConversationModel.obtain(user.getId(), message);
                    } else {
                        conversation.update(message);
                        list.remove(conversation);
                    }
                    list.add(0, conversation);
                    mDao.update(conversation);
                    newTotal = total(list);
                    changed = conversation.getCopy();
                }
                notifyConversationChanged(changed);
                if (oldTotal != newTotal) {
                    notifyUnreadChanged(changed, oldTotal, newTotal);
                }
            }
        });
    }

    /**
     * Replaces the stored rows by the server's, keeping the unread state counted here.
     */
    private void refreshFromServer() {
        IMUserInfo user = IM.getInstance().getUser();
        if (user == null) {
            return;
        }
        IMHttpResult result = IMHttpFactory.getChatList().request();
        if (!result.isSuccess()) {
            Log.w("IMUiConversationManager, get conversation list fail: " + result);
            return;
        }
        @SuppressWarnings("unchecked")
        IMHttpJsonHolder<ArrayList<IMHttpChatInfo>> json = (IMHttpJsonHolder<ArrayList<IMHttpChatInfo>>) result.getParsedData();
        List<IMDBConversationModel> models = new ArrayList<>();
        if (json.data != null) {
            for (IMHttpChatInfo info : json.data) {
                models.add(IMDBConversationModel.obtain(user.getId(), info));
            }
        }
        synchronized (mLock) {
            for (IMDBConversationModel model : models) {
                IMDBConversationModel local = mDao.getConversation(model.id);
                if (local != null) {
                    model.unreadCount = local.unreadCount;
                    model.lastUnreadMessageId = local.lastUnreadMessageId;
                }
            }
            mDao.update(models);
            mList = null;
        }
    }

    /**
     * The current user's rows, newest first; call holding mLock.
     */
    private List<IMDBConversationModel> loadList() {
        if (mList == null) {
            IMUserInfo user = IM.getInstance().getUser();
            if (user == null) {
                return new ArrayList<>();
            }
            List<IMDBConversationModel> rows = mDao.getConversationList(user.getId());
            mList = rows == null ? new ArrayList<IMDBConversationModel>() : new ArrayList<>(rows);
        }
        return mList;
    }

    private static IMDBConversationModel find(List<IMDBConversationModel> list, int type, int targetUserId) {
        for (IMDBConversationModel conversation : list) {
            if (conversation.type == type && conversation.targetUserId == targetUserId) {
                return conversation;
            }
        }
        return null;
    }

    private static int total(List<IMDBConversationModel> list) {
        int total = 0;
        for (IMDBConversationModel conversation : list) {
            total += conversation.unreadCount;
        }
        return total;
    }

    private static void notifyConversationChanged(final IMDBConversationModel conversation) {
        LocalThreadManager.runInUiThread(new Runnable() {
            @Override
            public void run() {
                for (IMConversationChangeListener listener : sConversationChangeListeners) {
                    listener.onConversationChanged(conversation);
                }
            }
        });
    }

    private static void notifyUnreadChanged(final IMDBConversationModel conversation, final int oldTotal, final int newTotal) {
        LocalThreadManager.runInUiThread(new Runnable() {
            @Override
            public void run() {
                for (IMUnreadCountListener listener : sUnreadCountListeners) {
                    listener.onUnreadChanged(conversation, oldTotal, newTotal);
                }
            }
        });
    }
}
