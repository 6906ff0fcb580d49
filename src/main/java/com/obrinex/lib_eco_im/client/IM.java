/*
 * Client-side facade for the IM library. init stores the Application and prepares the helper
 * singletons and the image loader; after that, getInstance creates a single IM that owns a
 * RemoteService. connect checks for an existing connection, then the network, then the user, and
 * asks the HTTP layer for a server address. It falls back to built-in defaults and binds the
 * remote service with that address and the stored user. Conversation and unread queries go to
 * IMUiConversationManager and UI message sends to per-type managers, while raw room, road and
 * message requests are wrapped in IMMsgShell and sent through the service.
 */
package com.obrinex.lib_eco_im.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.obrinex.lib_eco_im.R;
import com.obrinex.lib_eco_im.client.callback.IMConnectCallback;
import com.obrinex.lib_eco_im.client.callback.IMConnectStateListener;
import com.obrinex.lib_eco_im.client.callback.IMConversationChangeListener;
import com.obrinex.lib_eco_im.client.callback.IMConversationListCallback;
import com.obrinex.lib_eco_im.client.callback.IMSendMessageCallback;
import com.obrinex.lib_eco_im.client.callback.IMSocketMessageReceiver;
import com.obrinex.lib_eco_im.client.callback.IMUiBehavior;
import com.obrinex.lib_eco_im.client.callback.IMUiBehaviorListeners;
import com.obrinex.lib_eco_im.client.callback.IMUnreadCountListener;
import com.obrinex.lib_eco_im.client.data.IMUiConversationManager;
import com.obrinex.lib_eco_im.client.data.IMUiMessageManager;
import com.obrinex.lib_eco_im.client.data.IMUiMessageManagerFactory;
import com.obrinex.lib_eco_im.client.data.IMUserProvider;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseReq;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageReq;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadVoiceReq;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomEnterReq;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomMessageReq;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomQuitReq;
import com.obrinex.lib_eco_im.core.protocol.user.MsgSendLocationReq;
import com.obrinex.lib_eco_im.http.IMHttpCallback;
import com.obrinex.lib_eco_im.http.IMHttpFactory;
import com.obrinex.lib_eco_im.http.IMHttpResult;
import com.obrinex.lib_eco_im.model.IMDBConversationModel;
import com.obrinex.lib_eco_im.model.IMHttpJsonHolder;
import com.obrinex.lib_eco_im.model.IMHttpMsgContent;
import com.obrinex.lib_eco_im.model.IMHttpServerInfo;
import com.obrinex.lib_eco_im.model.IMMsgShell;
import com.obrinex.lib_eco_im.model.IMUiConversation;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.model.IMUserInfo;
import com.obrinex.lib_eco_im.util.IMStringUtils;
import com.obrinex.lib_eco_im.util.IMUserUtils;
import com.obrinex.lib_eco_im.util.LocalNetUtils;
import com.obrinex.lib_eco_im.util.LocalPathUtils;
import com.obrinex.lib_eco_im.util.LocalThreadManager;
import com.obrinex.lib_eco_im.util.Log;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class IM {

    /**
     * Fallback server used when the address request fails or returns an empty address.
     */
    private static final String DEFAULT_SERVER_IP = "203.0.113.10";

    /**
     * Fallback port used when the returned port is 0.
     */
    private static final int DEFAULT_SERVER_PORT = 5222;

    private static Application sApp;

    private static IM sInstance;

    /**
     * Static and created at class load, so UI behavior listeners can be set before init or
     * getInstance.
     */
    private static IMUiBehaviorListeners sUiBehaviorListeners = new IMUiBehaviorListeners();

    private RemoteService mService;

    /**
     * User for the current session; it is kept across non-user disconnects, so a later
     * connect(null, ...) reuses it.
     */
    private IMUserInfo mUser;

    private IMUiConversationManager mConversationManager;

    private IM() {
        // init must run first; otherwise the first getInstance throws and sInstance stays null.
        if (sApp == null) {
            throw new IllegalStateException("IM.init() not called");
        }

        // Shared singleton from IMUiConversationManager, the same object that
        // getConversationManager returns.
        mConversationManager = IMUiConversationManager.getInstance();

        // The service callback reloads the conversation list each time the remote service reports
        // a connection.
        mService = new RemoteService(sApp, new RemoteService.ServiceConnectCallback() {

            @Override
            public void onRemoteServiceConnected() {
                Log.d("IM, onRemoteServiceConnected()");
                mConversationManager.refreshConversationList();
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one RemoteService.
     */
    public static synchronized IM getInstance() {
        if (sInstance == null) {
            sInstance = new IM();
        }
        return sInstance;
    }

    /**
     * Must be called with the Application before getInstance; each helper's init receives it here.
     */
    public static void init(Application app) {
        sApp = app;
        LocalPathUtils.init(app);
        LocalNetUtils.init(app);
        LocalThreadManager.init(app);
        IMUiMessageManagerFactory.init(app);
        IMUserProvider.init(app);
        IMUiConversationManager.init(app);

        initImageLoader(app);
    }

    // private

    private static void initImageLoader(Application app) {
        // Two low-priority loader threads served in FIFO order, a memory cache capped at 12
        // percent with decoded images at most 480x480, and a disk cache of 10*6*1024*1024 =
        // 62,914,560 bytes with MD5 file names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(app).threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory().memoryCacheSizePercentage(12)
                .memoryCacheExtraOptions(480, 480)
                .diskCacheSize(10 * 6 * 1024 * 1024) // 60M
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        ImageLoader.getInstance().init(config);
    }

    public static Application getApp() {
        return sApp;
    }

    public IMUserInfo getUser() {
        return mUser;
    }

    /**
     * Reports through callback: success at once if already connected, error 106 when the network
     * check fails, 101 when the stored user fails IMUserUtils.checkUser, and otherwise whatever
     * mService.bind reports.
     */
    public void connect(IMUserInfo user, final IMConnectCallback callback) {
        Log.d("IM, connect(), " + user);
        // A null user keeps the previously stored one, so reconnecting after disconnect() needs no
        // user argument.
        if (user != null) {
            mUser = user;
        }

        // This check comes before the network and user checks, so a connected client succeeds even
        // when user is null.
        if (mService.isConnected()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        if (!LocalNetUtils.isNetAvailable()) {
            if (callback != null) {
                callback.onError(106);
            }
            return;
        }

        if (!IMUserUtils.checkUser(mUser)) {
            if (callback != null) {
                callback.onError(101);
            }
            return;
        }

        // request server address
        IMHttpFactory.getServerAddress().requestAsync(new IMHttpCallback() {

            @Override
            public void onRequestComplete(IMHttpResult result) {
                // These start unset, so a failed request, or a success with no data, ends in both
                // defaults below.
                String serverIp = null;
                int serverPort = 0;

                if (result.isSuccess()) {
                    @SuppressWarnings("unchecked")
                    IMHttpJsonHolder<IMHttpServerInfo> json = (IMHttpJsonHolder<IMHttpServerInfo>) result.getParsedData();
                    // Only the data field is read; when it is null, both values stay unset.
                    if (json.data != null) {
                        serverIp = json.data.address;
                        serverPort = json.data.port;
                    }
                } else {
                    Log.e("im, request server ip fail. result: " + result);
                }

                // Address and port fall back independently: a reply with a valid address and port
                // 0 connects to that address on 5222.
                if (IMStringUtils.isEmpty(serverIp)) {
                    Log.e("im, server ip incorrect, use default. origin: " + serverIp);
                    serverIp = DEFAULT_SERVER_IP;
                }

                if (serverPort == 0) {
                    Log.e("im, server port incorrect, use default. origin: " + serverPort);
                    serverPort = DEFAULT_SERVER_PORT;
                }

                // connect
                mService.bind(serverIp, serverPort, mUser, callback);
            }
        });
    }

    public void disconnect() {
        disconnect(false);
    }

    /**
     * Always unbinds. Only a user-requested disconnect also forgets the user and clears the cached
     * conversation list, so a later connect must pass a user again.
     */
    public void disconnect(boolean isUserRequest) {
        Log.d("IM, disconnect(), isUserRequest: " + isUserRequest);
        mService.unbind();
        if (isUserRequest) {
            mUser = null;
            mConversationManager.clearList();
        }
    }

    public boolean isConnected() {
        return mService.isConnected();
    }

    /**
     * Forwards to RemoteService's static registration, so receivers can be added before an
     * instance or a connection exists.
     */
    public static void registerMsgReceiver(IMSocketMessageReceiver receiver) {
        RemoteService.registerMsgReceiver(receiver);
    }

    public static void unregisterMsgReceiver(IMSocketMessageReceiver receiver) {
        RemoteService.unregisterMsgReceiver(receiver);
    }

    public static void registerConnectStateListener(IMConnectStateListener connectStateListener) {
        RemoteService.registerConnectStateListener(connectStateListener);
    }

    public static void unregisterConnectStateListener(IMConnectStateListener connectStateListener) {
        RemoteService.unregisterConnectStateListener(connectStateListener);
    }

    public static void registerUnreadCountListener(IMUnreadCountListener unreadCountListener) {
        IMUiConversationManager.registerUnreadCountListener(unreadCountListener);
    }

    public static void unregisterUnreadCountListener(IMUnreadCountListener unreadCountListener) {
        IMUiConversationManager.unregisterUnreadCountListener(unreadCountListener);
    }

    public static void registerConversationChangeListener(IMConversationChangeListener conversationChangeListener) {
        IMUiConversationManager.registerConversationChangeListener(conversationChangeListener);
    }

    public static void unregisterConversationChangeListener(IMConversationChangeListener conversationChangeListener) {
        IMUiConversationManager.unregisterConversationChangeListener(conversationChangeListener);
    }

    /**
     * Stored on the shared static sUiBehaviorListeners, which getUiBehaviorListeners also returns.
     */
    public static void setUiBehaviorListener(IMUiBehavior.IMUiBehaviorListener listener) {
        sUiBehaviorListeners.setIMUiBehaviorListener(listener);
    }

    public static void removeUiBehaviorListener(IMUiBehavior.IMUiBehaviorListener listener) {
        sUiBehaviorListeners.removeIMUiBehaviorListener(listener);
    }

    // for conversation

    public IMUiConversationManager getConversationManager() {
        return mConversationManager;
    }

    /**
     * refreshIfNeed is passed through to the manager, which decides whether to reload.
     */
    public List<IMDBConversationModel> getConversationList(boolean refreshIfNeed) {
        return mConversationManager.getConversationList(refreshIfNeed);
    }

    public void getConversationList(boolean refreshIfNeed, IMConversationListCallback callback) {
        mConversationManager.getConversationList(refreshIfNeed, callback);
    }

    public int getUnreadCount(int targetId) {
        return mConversationManager.getUnreadCount(targetId);
    }

    public int getTotalUnreadCount() {
        return mConversationManager.getTotalUnreadCount();
    }

    /**
     * Returns the factory's manager for the type; sendMessage(IMUiMessage, ...) uses the same
     * lookup.
     */
    public IMUiMessageManager getUiMessageManager(IMUiConversation.ConversationType conversationType) {
        return IMUiMessageManagerFactory.getMessageManager(conversationType);
    }

    public IMUiBehaviorListeners getUiBehaviorListeners() {
        return sUiBehaviorListeners;
    }

    public void clearUnreadCount(int targetId) {
        mConversationManager.clearUnreadCount(targetId);
    }

    public void deleteConversation(int targetId) {
        mConversationManager.deleteConversation(targetId);
    }

    public void deleteSystemConversation() {
        mConversationManager.deleteSystemConversation();
    }

    // for open conversation

    public void startPrivateConversation(Context context, int targetId) {
        // Builds the eco_im conversation URI and opens it with ACTION_VIEW, so the system picks
        // the activity that handles it from that URI.
        Uri uri = createConversationUri(IMUiConversation.ConversationType.PRIVATE, targetId);
        Log.d("IM, startPrivateConversation, uri: " + uri);

        // The open animation is applied only when the context is an Activity.
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            a.overridePendingTransition(R.anim.im_image_browser_show, 0);
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void startRoomConversation(Context context, int targetId) {
        Uri uri = createConversationUri(IMUiConversation.ConversationType.ROOM, targetId);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    // for room

    public void joinRoomConversation(int roomId, IMSendMessageCallback callback) {
        // The enter request is sent with an empty second argument, and the callback receives the
        // send outcome.
        MsgRoomEnterReq msg = new MsgRoomEnterReq(roomId, "");
        mService.sendMsg(new IMMsgShell(msg), callback);
    }

    public void quitRoomConversation(int roomId) {
        MsgRoomQuitReq msg = new MsgRoomQuitReq(roomId);
        // Quit is sent without a callback, so its result is not reported.
        mService.sendMsg(new IMMsgShell(msg), null);
    }

    // for road

    public void sendRoadLocation(Location location) {
        MsgSendLocationReq req = new MsgSendLocationReq(location);
        mService.sendMsg(new IMMsgShell(req), null);
    }

    public void sendRoadVoice(String voiceKey, int voiceLength) {
        // The length is narrowed to a byte, so only -128 to 127 pass unchanged; 130 would arrive
        // as -126.
        MsgRoadVoiceReq req = new MsgRoadVoiceReq(voiceKey, (byte) voiceLength);
        mService.sendMsg(new IMMsgShell(req), null);
    }

    // for send

    public void sendTextMessage(IMUiConversation.ConversationType conversationType, int targetId, String text, IMSendMessageCallback callback) {
        // Builds text content, wraps it in a UI message addressed to targetId, and sends it
        // through the per-type manager path.
        IMHttpMsgContent content = IMHttpMsgContent.obtainTextContent(text);
        IMUiMessage message = IMUiMessage.obtainForSend(conversationType, targetId, content);
        sendMessage(message, callback);
    }

    public void sendVoiceMessage(IMUiConversation.ConversationType conversationType, int targetId, String voiceKey, int voiceLength, IMSendMessageCallback callback) {
        IMHttpMsgContent content = IMHttpMsgContent.obtainVoiceContent(voiceKey, voiceLength);
        IMUiMessage message = IMUiMessage.obtainForSend(conversationType, targetId, content);
        sendMessage(message, callback);
    }

    /**
     * Routes through the message manager for the message's own conversation type, unlike the
     * overload below, which builds the socket request directly.
     */
    public void sendMessage(IMUiMessage message, IMSendMessageCallback callback) {
        IMUiMessageManager m = IMUiMessageManagerFactory.getMessageManager(message.getConversationType());
        m.sendMessage(message, callback);
    }

    public void sendMessage(IMUiConversation.ConversationType conversationType, int targetId, IMHttpMsgContent content, IMSendMessageCallback callback) {
        // Fails with 102 before building anything when the service is not connected.
        if (!mService.isConnected()) {
            if (callback != null) {
                callback.onFail(102);
            }
            return;
        }

        // content type 1 is sent as its key only
        String contentStr;
        // Example: content with ic 1 and key "k1" sends "k1", while any other ic sends the whole
        // content as JSON.
        if (content.ic == 1) {
            contentStr = content.key;
        } else {
            contentStr = content.toJsonString();
        }

        MsgBaseReq msg = null;
        // PRIVATE becomes a direct message request and ROOM a room message request, both addressed
        // to targetId.
        switch (conversationType) {
            case PRIVATE:
                msg = new MsgMessageReq(targetId, contentStr);
                break;

            case ROOM:
                msg = new MsgRoomMessageReq(targetId, contentStr);
                break;

            default:
                break;
        }
        mService.sendMsg(new IMMsgShell(msg), callback);
    }

    // private

    private static Uri createConversationUri(IMUiConversation.ConversationType conversationType, int targetId) {
        return Uri.parse("eco_im://" + sApp.getPackageName()).buildUpon().appendPath("conversation").appendPath(conversationType.getPath()).appendQueryParameter("target_id", Integer.toString(targetId)).build();
    }
}
