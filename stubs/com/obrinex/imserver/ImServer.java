// Stand-in IM server (stub): the chat socket server of the IM library's protocol (core/ codec over MINA) on loopback.
package com.obrinex.imserver;

import com.fm1031.stubserver.StubServer;
import com.obrinex.lib_eco_im.constant.Protocol;
import com.obrinex.lib_eco_im.core.protocol.MsgBase;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageRcv;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageRcvRsp;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageReq;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageRsp;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadInfoRcv;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadMessageRcv;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadUserUpdateRcv;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadVoiceReq;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomEnterReq;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomEnterRsp;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomMessageRcv;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomMessageReq;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomMessageRsp;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomQuitReq;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomQuitRsp;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomUserEnterRcv;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomUserLeaveRcv;
import com.obrinex.lib_eco_im.core.protocol.user.MsgLoginReq;
import com.obrinex.lib_eco_im.core.protocol.user.MsgLoginRsp;
import com.obrinex.lib_eco_im.core.protocol.user.MsgSendLocationReq;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs users in (a user of the HTTP stub server with the short token it gave that user, which the login sends as
 * its devNo; without that server nobody), hands a private message to its target when online and keeps
 * it otherwise (handed over at the target's next login, until its client acknowledges it), and
 * passes room messages, road positions and road voice clips to the other members of the sender's
 * rooms; a road report the station broadcasts reaches every other user online as road info. What it keeps is read back through ImHttpApi. Start: {@code ImServer.start(0)}; the chat
 * API's host answer (Chat/Host) then names 127.0.0.1 and its port.
 */
public class ImServer extends IoHandlerAdapter {

    private static final String USER = "imserver.user";
    private static volatile ImServer sCurrent;

    private final NioSocketAcceptor mAcceptor;
    private final ImStore mStore = ImStore.INSTANCE;
    private final Map<Integer, IoSession> mSessions = new HashMap<>();
    private int mSeq;

    private ImServer(int port) throws IOException {
        mAcceptor = new NioSocketAcceptor();
        mAcceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ServerCodec()));
        mAcceptor.setHandler(this);
        mAcceptor.setReuseAddress(true);
        mAcceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Listens on loopback (port 0: any free port) and becomes the server the host answer names. */
    public static ImServer start(int port) throws IOException {
        ImServer server = new ImServer(port);
        sCurrent = server;
        return server;
    }

    static ImServer current() {
        return sCurrent;
    }

    public int getPort() {
        return mAcceptor.getLocalAddress().getPort();
    }

    /** Closes every connection and stops listening. */
    public void stop() {
        if (mAcceptor.isDisposing() || mAcceptor.isDisposed()) {
            return;
        }
        if (sCurrent == this) {
            sCurrent = null;
        }
        mAcceptor.unbind();
        for (IoSession session : mAcceptor.getManagedSessions().values()) {
            session.closeNow();
        }
        mAcceptor.dispose(true);
    }

    /** Road info (type 9, status 0) to every user online but the poster; without a running server nothing is sent. */
    public static void roadInfo(int poster, String content) {
        ImServer server = sCurrent;
        if (server == null) {
            return;
        }
        MsgRoadInfoRcv info = new MsgRoadInfoRcv();
        info.messageContent = new SegmentText(content);
        for (IoSession session : server.mAcceptor.getManagedSessions().values()) {
            Integer user = (Integer) session.getAttribute(USER);
            if (user != null && user != poster) {
                session.write(info);
            }
        }
    }

    // ------------------------------------------------------------------ socket events

    @Override
    public void messageReceived(IoSession session, Object message) {
        synchronized (mStore) {
            Integer user = (Integer) session.getAttribute(USER);
            if (message instanceof MsgLoginReq) {
                login(session, (MsgLoginReq) message);
            } else if (user == null) {
                System.err.println("[imserver] not logged in, dropped: " + message);
            } else if (message instanceof MsgMessageReq) {
                privateMessage(session, user, (MsgMessageReq) message);
            } else if (message instanceof MsgMessageRcvRsp) {
                ImStore.Msg m = mStore.message(((MsgMessageRcvRsp) message).messageId);
                if (m != null && m.to == user) {
                    m.delivered = true;
                }
            } else if (message instanceof MsgRoomEnterReq) {
                enterRoom(session, user, (MsgRoomEnterReq) message);
            } else if (message instanceof MsgRoomQuitReq) {
                MsgRoomQuitReq req = (MsgRoomQuitReq) message;
                leaveRoom(user, req.roomId);
                MsgRoomQuitRsp rsp = new MsgRoomQuitRsp();
                rsp.seq = req.seq;
                rsp.roomId = req.roomId;
                session.write(rsp);
            } else if (message instanceof MsgRoomMessageReq) {
                roomMessage(session, user, (MsgRoomMessageReq) message);
            } else if (message instanceof MsgSendLocationReq) {
                MsgSendLocationReq req = (MsgSendLocationReq) message;
                mStore.locations.put(user, new int[]{req.lon, req.lat});
                MsgRoadUserUpdateRcv update = new MsgRoadUserUpdateRcv();
                update.userId = user;
                update.lon = req.lon;
                update.lat = req.lat;
                toRoomMates(user, update);
            } else if (message instanceof MsgRoadVoiceReq) {
                MsgRoadVoiceReq req = (MsgRoadVoiceReq) message;
                Map<String, String> profile = ImHttpApi.profile(user);
                MsgRoadMessageRcv voice = new MsgRoadMessageRcv();
                voice.userId = user;
                voice.voiceLength = req.voiceLength;
                voice.gender = (byte) ImHttpApi.num(profile.get("sex"));
                voice.userName = new SegmentText(profile.get("userName"));
                voice.userAvatar = new SegmentText(profile.get("avatar"));
                voice.voiceId = new SegmentText(req.voiceKey == null ? null : req.voiceKey.getText());
                toRoomMates(user, voice);
            }
            // heartbeats (and acknowledgements of room messages) need nothing
        }
    }

    @Override
    public void sessionClosed(IoSession session) {
        synchronized (mStore) {
            Integer user = (Integer) session.getAttribute(USER);
            if (user != null && mSessions.get(user) == session) {
                mSessions.remove(user);
                for (int roomId : mStore.roomsOf(user)) {
                    leaveRoom(user, roomId);
                }
            }
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        System.err.println("[imserver] " + cause + ", closing " + session);
        session.closeNow();
    }

    // ------------------------------------------------------------------ the protocol

    private void login(IoSession session, MsgLoginReq req) {
        MsgLoginRsp rsp = new MsgLoginRsp();
        rsp.seq = req.seq;
        rsp.serverVersion = 0x100;
        rsp.cipher = new SegmentText("");
        if (!admits(req.userId, req.devNo)) {
            rsp.result = 1;
            session.write(rsp);
            return;
        }
        IoSession old = mSessions.put(req.userId, session);
        if (old != null && old != session) {
            old.closeNow();
        }
        session.setAttribute(USER, req.userId);
        rsp.result = 0;
        session.write(rsp);
        // kept private messages
        for (ImStore.Msg m : mStore.undelivered(req.userId)) {
            session.write(toRcv(m));
        }
    }

    /** Store.checkToken of the HTTP stub server started last: the user's own short token. */
    private static boolean admits(int userId, int devNo) {
        StubServer http = StubServer.current();
        if (http == null) {
            return false;
        }
        synchronized (http.store()) {
            return http.store().checkToken(userId, null, String.valueOf(devNo));
        }
    }

    private void privateMessage(IoSession session, int user, MsgMessageReq req) {
        String content = req.messageContent == null ? null : req.messageContent.getText();
        int time = req.createTime != 0 ? req.createTime : (int) (System.currentTimeMillis() / 1000);
        ImStore.Msg m = mStore.addMessage(user, req.peerId, content, time);
        IoSession target = mSessions.get(req.peerId);
        MsgMessageRsp rsp = new MsgMessageRsp();
        rsp.seq = req.seq;
        rsp.messageId = m.id;
        rsp.peerId = req.peerId;
        rsp.result = target != null ? Protocol.MessageResponse.RESULT_OK : Protocol.MessageResponse.RESULT_OFFLINE;
        session.write(rsp);
        if (target != null) {
            target.write(toRcv(m));
        }
    }

    private MsgMessageRcv toRcv(ImStore.Msg m) {
        MsgMessageRcv rcv = new MsgMessageRcv();
        rcv.seq = ++mSeq;
        rcv.peerId = m.from;
        rcv.createTime = m.createTime;
        rcv.messageId = m.id;
        rcv.messageContent = new SegmentText(m.content);
        return rcv;
    }

    private void enterRoom(IoSession session, int user, MsgRoomEnterReq req) {
        List<Integer> others = new java.util.ArrayList<>(mStore.room(req.roomId));
        others.remove((Integer) user);
        mStore.room(req.roomId).add(user);

        MsgRoomEnterRsp rsp = new MsgRoomEnterRsp();
        rsp.seq = req.seq;
        rsp.roomId = req.roomId;
        rsp.result = Protocol.RoomEnterResult.SUCCESS;
        session.write(rsp);
        // the newcomer learns who is there, the others learn of the newcomer
        for (int other : others) {
            session.write(userEnter(req.roomId, other));
        }
        MsgRoomUserEnterRcv enter = userEnter(req.roomId, user);
        for (int other : others) {
            send(other, enter);
        }
    }

    private MsgRoomUserEnterRcv userEnter(int roomId, int user) {
        Map<String, String> profile = ImHttpApi.profile(user);
        int[] location = mStore.locations.get(user);
        MsgRoomUserEnterRcv enter = new MsgRoomUserEnterRcv();
        enter.seq = ++mSeq;
        enter.roomId = roomId;
        enter.userId = user;
        enter.lon = location == null ? 0 : location[0];
        enter.lat = location == null ? 0 : location[1];
        enter.gender = (byte) ImHttpApi.num(profile.get("sex"));
        enter.userName = new SegmentText(profile.get("userName"));
        enter.userAvatar = new SegmentText(profile.get("avatar"));
        return enter;
    }

    private void leaveRoom(int user, int roomId) {
        if (!mStore.room(roomId).remove(user)) {
            return;
        }
        MsgRoomUserLeaveRcv leave = new MsgRoomUserLeaveRcv();
        leave.seq = ++mSeq;
        leave.roomId = roomId;
        leave.userId = user;
        for (int other : mStore.room(roomId)) {
            send(other, leave);
        }
    }

    private void roomMessage(IoSession session, int user, MsgRoomMessageReq req) {
        MsgRoomMessageRsp rsp = new MsgRoomMessageRsp();
        rsp.seq = req.seq;
        rsp.roomId = req.roomId;
        if (!mStore.room(req.roomId).contains(user)) {
            rsp.result = Protocol.MessageResponse.RESULT_FAILED;
            session.write(rsp);
            return;
        }
        rsp.result = Protocol.MessageResponse.RESULT_OK;
        rsp.messageId = mStore.newMessageId();
        session.write(rsp);

        MsgRoomMessageRcv rcv = new MsgRoomMessageRcv();
        rcv.seq = ++mSeq;
        rcv.roomId = req.roomId;
        rcv.messageId = rsp.messageId;
        rcv.userId = user;
        rcv.messageContent = new SegmentText(req.messageContent == null ? null : req.messageContent.getText());
        for (int member : mStore.room(req.roomId)) {
            if (member != user) {
                send(member, rcv);
            }
        }
    }

    /** To the other members of every room user is in. */
    private void toRoomMates(int user, MsgBase msg) {
        for (int roomId : mStore.roomsOf(user)) {
            for (int member : mStore.room(roomId)) {
                if (member != user) {
                    send(member, msg);
                }
            }
        }
    }

    private void send(int user, MsgBase msg) {
        IoSession session = mSessions.get(user);
        if (session != null) {
            session.write(msg);
        }
    }

    /** Runs the server: {@code java ... com.obrinex.imserver.ImServer [port]}. */
    public static void main(String[] args) throws Exception {
        ImServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("imserver listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
