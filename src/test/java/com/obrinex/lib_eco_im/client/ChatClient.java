/*
 * Runs one user's IM session. start initialises IM, creates IMService through Robolectric, makes
 * binding return its binder, registers listeners and connects. The later calls open screens, join
 * rooms, send texts and road data, and read the local store. Every callback becomes a string in
 * the shared sEvents list, which the test polls through events(). start must come first, because
 * every other method goes through the connected IM instance; stop ends the session by
 * disconnecting and destroying the service.
 */
package com.obrinex.lib_eco_im.client;

import android.app.Application;
import android.content.ComponentName;
import android.location.Location;

import com.obrinex.lib_eco_im.client.callback.IMConnectCallback;
import com.obrinex.lib_eco_im.client.callback.IMConnectStateListener;
import com.obrinex.lib_eco_im.client.callback.IMSendMessageCallback;
import com.obrinex.lib_eco_im.client.callback.IMSocketMessageReceiver;
import com.obrinex.lib_eco_im.client.data.IMUiMessageReceiver;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadMessageRcv;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadUserUpdateRcv;
import com.obrinex.lib_eco_im.model.IMUiConversation;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.model.IMUserInfo;
import com.obrinex.lib_eco_im.service.IMService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * One user's IM client, driven through the library's API as the app's screens drive it. The
 * library keeps its client in statics, so each user runs its own copy of the library and of this
 * class (IMChatTest loads them in a class loader per user); only JDK and Android types cross.
 * What the user sees is recorded as events: connected, state:N, sent:TEXT, fail:N, joined,
 * screen:TEXT (a message shown on an open conversation screen), location:USER:LAT:LON and
 * roadVoice:USER:KEY:SECONDS (the road room's map and voice).
 */
public class ChatClient {

    /**
     * Written by callbacks and read by the test through events(), hence the synchronized list; it
     * is static, so there is one list per copy of the class.
     */
    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set by start and destroyed by stop, so stop needs a prior start.
     */
    private static ServiceController<IMService> sService;

    /** Connects the user as the app does (with the tokens the HTTP stub server gave him), with the OS part (binding IMService) done by Robolectric. */
    public static void start(Application app, int userId, String token, String shortToken) {
        IM.init(app);
        sService = Robolectric.buildService(IMService.class).create();
        // Registers sService's binder for IMService's component before connect runs, so binding to
        // IMService reaches this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                sService.get().onBind(null));
        IM.registerConnectStateListener(new IMConnectStateListener() {
            @Override
            public void onIMConnectStateChanged(int newState, int oldState) {
                // Only the new state is recorded; the old one is dropped.
                sEvents.add("state:" + newState);
            }
        });
        IM.registerMsgReceiver(new IMSocketMessageReceiver() {
            @Override
            public void onSocketMessageReceived(MsgBaseRcv message) {
                // Only road user updates and road messages are recorded; other socket messages are
                // ignored. The latitude and longitude are written as the message carries them,
                // which the chat test expects in millionths of a degree.
                if (message instanceof MsgRoadUserUpdateRcv) {
                    MsgRoadUserUpdateRcv m = (MsgRoadUserUpdateRcv) message;
                    sEvents.add("location:" + m.userId + ":" + m.lat + ":" + m.lon);
                } else if (message instanceof MsgRoadMessageRcv) {
                    MsgRoadMessageRcv m = (MsgRoadMessageRcv) message;
                    sEvents.add("roadVoice:" + m.userId + ":" + m.getVoiceId() + ":" + m.voiceLength);
                }
            }
        });
        // The user name and password come from the id, so id 7 gives user7 and pw7; the tokens are
        // the ones passed in.
        IMUserInfo user = new IMUserInfo.Builder().setUserName("user" + userId).setPassword("pw" + userId)
                .setToken(token).setShortToken(shortToken).setId(userId).setCityCode(130100).build();
        IM.getInstance().connect(user, new IMConnectCallback() {
            @Override
            public void onSuccess() {
                sEvents.add("connected");
            }

            @Override
            public void onError(int errorCode) {
                // A failed connect records error:N.
                sEvents.add("error:" + errorCode);
            }
        });
    }

    /** Opens a conversation screen, as IMConversationFragment registers itself. */
    public static void open(String type, int targetId) {
        // The type string must name a ConversationType constant exactly, such as PRIVATE or ROOM;
        // any other string makes valueOf throw IllegalArgumentException.
        IMUiConversation.ConversationType t = IMUiConversation.ConversationType.valueOf(type);
        IM.getInstance().getUiMessageManager(t).registerUiMessageReceiver(new IMUiConversation(t, targetId),
                new IMUiMessageReceiver() {
                    @Override
                    public boolean onUiMessageReceived(IMUiMessage message) {
                        // Records the message's data as shown on the screen.
                        sEvents.add("screen:" + message.getData());
                        return true;
                    }
                });
    }

    public static void join(int roomId) {
        IM.getInstance().joinRoomConversation(roomId, new IMSendMessageCallback() {
            @Override
            public void onResult(MsgBaseRsp rsp) {
                // Both outcomes are recorded, so the test can wait for joined or fail:N.
                sEvents.add("joined");
            }

            @Override
            public void onFail(int errorCode) {
                sEvents.add("fail:" + errorCode);
            }
        });
    }

    public static void send(String type, int targetId, final String text) {
        IM.getInstance().sendTextMessage(IMUiConversation.ConversationType.valueOf(type), targetId, text,
                new IMSendMessageCallback() {
                    @Override
                    public void onResult(MsgBaseRsp rsp) {
                        // text is final so the callback can record which send succeeded.
                        sEvents.add("sent:" + text);
                    }

                    @Override
                    public void onFail(int errorCode) {
                        sEvents.add("fail:" + errorCode);
                    }
                });
    }

    /** The road room's position report and voice clip (RoadConditionActivity). */
    public static void road(double lat, double lon, String voiceKey, int seconds) {
        // The provider name only labels the Location; latitude and longitude are the only fields
        // set.
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        IM.getInstance().sendRoadLocation(location);
        IM.getInstance().sendRoadVoice(voiceKey, seconds);
    }

    /** The texts of the conversation in the local database, oldest first. */
    public static List<String> stored(String type, int targetId) {
        List<IMUiMessage> messages = IM.getInstance().getUiMessageManager(IMUiConversation.ConversationType.valueOf(type))
                .getMessages(targetId, 0);
        List<String> texts = new ArrayList<>();
        // A null result from the store reads as no messages, so callers always get a list.
        if (messages != null) {
            for (IMUiMessage m : messages) {
                texts.add(m.getData());
            }
        }
        return texts;
    }

    public static int unread(int targetId) {
        return IM.getInstance().getUnreadCount(targetId);
    }

    public static List<String> events() {
        // Returns a copy taken under the list's lock, so the caller can search it while callbacks
        // keep appending.
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    public static void stop() {
        // Disconnects before destroying the service the session was bound to.
        IM.getInstance().disconnect(true);
        sService.destroy();
    }
}
