/*
 * Carries chat, room and road-condition traffic between the app and one MINA IoSession. Send
 * methods turn a UIMessage or a request the caller has filled in into a protocol object and write
 * it to the shared session. Receive methods take decoded protocol messages and hand them to the
 * IMListenerInterface listeners cached in EbCache, to the default EventBus, or to both. Nothing is
 * sent until setIoSession has supplied a session, and rcvSocketConSuccess writes the login request
 * once the connection is up. A received chat message is answered with an acknowledgement over the
 * same session.
 */
package com.telbefen.app.im.imlib;

import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.cache.EbCache;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.event.MsgRecEvent;
import com.telbefen.app.im.event.RoomEnterSpEvent;
import com.telbefen.app.im.event.RoomRcvMsgEvent;
import com.telbefen.app.im.event.RoomSendMsgSpEvent;
import com.telbefen.app.im.listener.IMListenerInterface;
import com.telbefen.app.im.model.ImageMessage;
import com.telbefen.app.im.model.TextMessage;
import com.telbefen.app.im.model.VoiceMessage;
import com.telbefen.app.im.protocol.LV;
import com.telbefen.app.im.protocol.msg.ChatMsg;
import com.telbefen.app.im.protocol.msg.ChatMsgRcvSp;
import com.telbefen.app.im.protocol.msg.ChatMsgSendSp;
import com.telbefen.app.im.protocol.msg.LoginMsg;
import com.telbefen.app.im.protocol.road.LocationMsg;
import com.telbefen.app.im.protocol.road.NearUserNumRcvMsg;
import com.telbefen.app.im.protocol.road.NearUserNumReq;
import com.telbefen.app.im.protocol.road.RoadInfoRcvMsg;
import com.telbefen.app.im.protocol.road.RoadVoiceSendMsg;
import com.telbefen.app.im.protocol.road.UserEnterRcvMsg;
import com.telbefen.app.im.protocol.road.VoiceRoadRcvMsg;
import com.telbefen.app.im.protocol.room.RoomEnterReq;
import com.telbefen.app.im.protocol.room.RoomEnterReqSp;
import com.telbefen.app.im.protocol.room.RoomMemberInfoRcv;
import com.telbefen.app.im.protocol.room.RoomMsgRcv;
import com.telbefen.app.im.protocol.room.RoomMsgReq;
import com.telbefen.app.im.protocol.room.RoomMsgSp;
import com.telbefen.app.im.util.IMTimeHelper;
import com.telbefen.app.im.util.MD5;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.event.road.RcvNearUserNumEvent;
import com.fm1031.app.event.road.RcvRoadInfoEvent;
import com.fm1031.app.event.road.RcvRoadVoiceEvent;
import com.fm1031.app.event.road.RcvUserEnterEvent;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.UserUtil;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

/**
 *
 * 消息处理管理类
 *
 */
public class IMMessageManage {

    public static final String TAG = IMMessageManage.class.getSimpleName();

    /**
     * The single connection that every send method writes to; null means not connected, and those
     * sends then only log or drop silently.
     */
    private IoSession session;

    public void setIoSession(IoSession s) {
        session = s;
    }

    /**
     * 关闭socket连接
     * */
    public void  closeIoSession(){
        if(session != null) {
            // MINA's close(true) closes at once without flushing queued writes; clearing the field
            // afterwards sends later calls down the no-session branch.
            session.close(true);
            session = null;
        }

    }



    /**
     * 发送消息
     */
    public void sendMsg(UIMessage uim) {
        if (session != null) {
            ChatMsg msr = new ChatMsg();
            msr.setEncrypt((byte) 0);
            // The content must be a TextMessage, otherwise the cast throws ClassCastException;
            // voice and image content go through their own methods.
            TextMessage curMsg = (TextMessage) uim.getContent();
            msr.setMsg(new LV(curMsg.getContent()));
            // The target id must be a decimal integer string, so "1024" becomes peer 1024; any
            // other text throws NumberFormatException.
            msr.setPeer(Integer.valueOf(uim.getTargetId()));
            msr.setSeq(uim.getSeq());
            // The receive methods multiply msgTime by 1000 to get milliseconds, so this field
            // carries seconds.
            msr.setMsgTime(IMTimeHelper.get10TimStamp());

            Log.e(TAG, "LT 发送消息为：" + msr.toString());

            // Unlike the voice and image sends, this one waits on the WriteFuture, so the calling
            // thread blocks until MINA finishes or fails the write.
            WriteFuture future = session.write(msr);
            try {
                future.await();
                future.isWritten();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "LT失败  sesion失败！");
        }
    }

    /**
     * 发送语音消息
     */
    public void sendVoiceMsg(UIMessage uim) {

        if (session != null) {
            ChatMsg msr = new ChatMsg();
            msr.setEncrypt((byte) 0);
            VoiceMessage curMsg = (VoiceMessage) uim.getContent();
            // Same ChatMsg envelope as text; only the payload differs, here the voice upload data.
            // The write below is fire-and-forget.
            msr.setMsg(new LV(curMsg.getVoiceUploadData()));
            msr.setPeer(Integer.valueOf(uim.getTargetId()));
            msr.setSeq(uim.getSeq());
            msr.setMsgTime(IMTimeHelper.get10TimStamp());

            Log.e(TAG, "LT 发送消息为：" + msr.toString());

            session.write(msr);
        } else {
            Log.e(TAG, "LT失败  sesion失败！");
        }
    }

    /**
     * 发送图片消息
     */
    public void sendImageMsg(UIMessage uim) {

        if (session != null) {
            ChatMsg msr = new ChatMsg();
            msr.setEncrypt((byte) 0);
            ImageMessage curMsg = (ImageMessage) uim.getContent();
            // The payload is the image upload string; the write does not wait for completion.
            msr.setMsg(new LV(curMsg.getImageUploadStr()));
            msr.setPeer(Integer.valueOf(uim.getTargetId()));
            msr.setSeq(uim.getSeq());
            msr.setMsgTime(IMTimeHelper.get10TimStamp());

            Log.e(TAG, "LT 发送消息为：" + msr.toString());

            session.write(msr);
        } else {
            Log.e(TAG, "LT失败  sesion失败！");
        }
    }

    /**
     * 发送反馈
     */
    public  void sendMsgRecSp(ChatMsg mb) {
        // With no session the acknowledgement is dropped without any log.
        if(session != null) {
            ChatMsgRcvSp  mrs = new ChatMsgRcvSp();
            // Only the received msgId is echoed back. The peer is the local user's own id, and the
            // seq is a fresh value from the app counter, not the seq of the received message.
            mrs.setMsgId(mb.getMsgId());
            mrs.setPeer(MobileUser.getInstance().id);
            mrs.setSeq(BaseApp.mApp.getSeqId());

            Log.e(TAG,"LT 反馈发送消息为："+ mrs.toString());

            session.write(mrs);

        }
    }

    /***
     *  *******************************路况 且有关的实现
     * */

    /**
     *  发送 TMC 信息
     * */
    public  void sendTmcMsg(LocationMsg lmb) {
        if (session != null) {
            // Any seq the caller set is overwritten with a new one from the app counter each time.
            lmb.setSeq(BaseApp.mApp.getSeqId());
            Log.e(TAG,"----------上传TMC信息： "+ lmb.toString());
            session.write(lmb);
        } else {
            // Without a session the request is only logged and then discarded.
            Log.e(TAG,"----------上传TMC信息： "+ lmb.toString());
        }
    }

    /**
     *  请求获取周边路况用户信息
     * **/
    public void sendReqNearUserList(NearUserNumReq nunr) {
        if (session != null) {
            nunr.setSeq(BaseApp.mApp.getSeqId());
            Log.e(TAG,"----------请求周边用户信息数据： "+ nunr.toString());
            session.write(nunr);
        }
    }

    /**
     *  发送语音图信息
     * */
    public  void sendVoiceRoadMsg(RoadVoiceSendMsg rvsm) {
        if (session != null) {
            rvsm.setSeq(BaseApp.mApp.getSeqId());
            Log.e(TAG, "----------上传TMC信息： " + rvsm.toString());
            session.write(rvsm);
        }
    }






    /***
     * 以下为接收消息
     * ********************************
     * */

    /**
     * 接收到发送成功的反馈
     */
    public void rcvMsgAck(ChatMsgSendSp cmsp) {
        // Send acknowledgements go only to cached listeners, in the collection's iteration order,
        // and never to the EventBus.
        Iterator<IMListenerInterface> callBack = EbCache.getInstance().getListenerCache().getImlistener().iterator();
        while (callBack.hasNext()) {
            IMListenerInterface  listener = callBack.next();
            listener.onMsgAck(cmsp);
        }

    }

    /*****
     *
     * 路况消息处理
     *
     * */
    public void rcvRoadInfo(RoadInfoRcvMsg rirm) {
        // Road messages are wrapped in event objects and posted to the default EventBus; a null
        // message is ignored.
        if(rirm != null) {
            EventBus.getDefault().post(new RcvRoadInfoEvent(rirm));
        }
    }


    public void rcvRoadVoice(VoiceRoadRcvMsg vrrm) {
        if(vrrm != null) {
            EventBus.getDefault().post(new RcvRoadVoiceEvent(vrrm));
        }
    }


    public void rcvRoadUserEnter(UserEnterRcvMsg uerm) {
        if(uerm != null) {
            EventBus.getDefault().post(new RcvUserEnterEvent(uerm));
        }
    }


    public void rcvRoadNearUserCount(NearUserNumRcvMsg nunrm) {
        if(nunrm != null) {
            EventBus.getDefault().post(new RcvNearUserNumEvent(nunrm));
        }
    }






    /**
     * 接收到同步的消息
     */
    public void rcvSynMessage(ChatMsg mb) {
        Log.e(TAG,"----------同步到信息-----------" + mb.toString());


        // Synced messages are this account's own messages: direction 1 (received ones use 2),
        // already SENT, not sending, and flagged as synced.
        UIMessage synUim = new UIMessage();
        synUim.setMessageId(mb.getMsgId());
        synUim.setSeq(mb.getSeq());
        synUim.setSenderUserId("" + mb.getPeer());
        synUim.setSending(false);
        synUim.setSentStatus(RongIMClient.SentStatus.SENT);
        synUim.setMessageDirection(1);
        // Seconds become milliseconds, so 1000 becomes 1000000. The long literal makes the product
        // long, which avoids int overflow if msgTime is an int.
        synUim.setReceivedTime(mb.getMsgTime() * 1000L);
        synUim.setSentTime(mb.getMsgTime() * 1000L);
        synUim.setObjectName(mb.getMsgType());
        synUim.setContent(mb.getMsg().getMsgStr());
        synUim.setIsSyn(true);

        // Synced messages reach listeners through onMsgSyn only; no EventBus post and no
        // acknowledgement follow, unlike rcvMessage.
        Iterator<IMListenerInterface> callBack = EbCache.getInstance().getListenerCache().getImlistener().iterator();
        while (callBack.hasNext()) {
            IMListenerInterface listener = callBack.next();
            listener.onMsgSyn(synUim);
        }

    }

    /**
     * 接收到连接成功后的反馈
     */
    public void rcvSocketConSuccess() {

        // The user is refreshed first so that the id, password and device number read below are
        // current.
        UserUtil.initUser();

        MobileUser user = MobileUser.getInstance();
        String pwd = UserUtil.decodePwd(BaseApp.mApp);
        LoginMsg loginRequest = new LoginMsg();
        loginRequest.setSeq(BaseApp.mApp.getSeqId());
        // The auth code is the MD5 string of the decoded password. The terminal number requires
        // shortDevNum to parse as an integer.
        loginRequest.setAuthCode(new LV(MD5.getMD5Str(pwd)));
        loginRequest.setTerNo(Integer.valueOf(MobileUser.getInstance().shortDevNum));
        loginRequest.setUserId(user.id);
        loginRequest.setTerId((byte) 1);

        // The login message is built even without a session but is written only when one exists.
        if (session != null) {
            session.write(loginRequest);
        }
    }

    /**
     * 收到消息
     */
    public void rcvMessage(ChatMsg mb) {
        Log.e(TAG, "----------接收到信息-----------" + mb.toString());

        // 转码为统一消息实体
        UIMessage uim = new UIMessage();
        uim.setMessageId(mb.getMsgId());
        uim.setSeq(mb.getSeq());
        uim.setSenderUserId("" + mb.getPeer());
        // The received status is built from the constant 1 and the message's own seq.
        uim.setReceivedStatus(new RongIMClient.ReceivedStatus(1, mb.getSeq()));
        uim.setMessageDirection(2);
        uim.setReceivedTime(mb.getMsgTime() * 1000L);
        uim.setSentTime(mb.getMsgTime() * 1000L);
        uim.setObjectName(mb.getMsgType());
        uim.setContent(mb.getMsg().getMsgStr());

        // Delivery order is listeners first, then the EventBus post, then the acknowledgement. The
        // server is acknowledged only after local delivery has returned.
        Iterator<IMListenerInterface> callBack = EbCache.getInstance().getListenerCache().getImlistener().iterator();
        while (callBack.hasNext()) {
            IMListenerInterface listener = callBack.next();
            listener.onMsgRcv(uim);
        }

        EventBus.getDefault().post(new MsgRecEvent(uim));
        //反馈
        sendMsgRecSp(mb);
    }












    /**
     *****群聊天处理
     * */
    public void sendRoomLoginReq(RoomEnterReq ruer) {
        // The request is written exactly as given; unlike the road requests, no seq is assigned
        // here.
        if(session != null) {
            Log.e(TAG, "----------登录聊天室： " + ruer.toString());
            session.write(ruer);
        }
    }

    public void rcvRoomLoginSp(RoomEnterReqSp ruers) {
        if(ruers != null) {
            EventBus.getDefault().post(new RoomEnterSpEvent(ruers));
        }
    }


    public void  rcvRoomMemeberInfoChange(RoomMemberInfoRcv rmir) {

    }

    public void rcvRoomMsg(RoomMsgRcv rmr) {

        // Posting depends on having a session, not on rmr being non-null.
        if(session != null) {
            EventBus.getDefault().post(new RoomRcvMsgEvent(rmr));
        }
    }

    public  void sendRoomMsg(UIMessage uim) {

        if(session != null) {
            RoomMsgReq rmr = new RoomMsgReq();
            // The seq comes from the UIMessage, as in sendMsg.
            rmr.setSeq(uim.getSeq());
            // Every room message is addressed to room 1, whatever the UIMessage holds; its content
            // must be a TextMessage.
            rmr.setRoomId(1);
            TextMessage curMsg = (TextMessage) uim.getContent();
            rmr.setMsg(new LV(curMsg.getContent()));

            session.write(rmr);

        } else {
            Log.e(TAG, "LT失败  sesion失败！");
        }
    }

    /**
     *  接收到发送房间的消息回复
     * */
    public void rcvSendRoomMsgSp(RoomMsgSp rmp) {
        // The reply to a room send reaches subscribers only through the EventBus.
        if(rmp != null) {
            EventBus.getDefault().post(new RoomSendMsgSpEvent(rmp));
        }
    }
}
