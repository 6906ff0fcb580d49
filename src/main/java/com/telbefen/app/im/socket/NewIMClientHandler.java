/*
 * Receives Apache MINA session events on the connector's I/O thread and passes them on, as Android
 * Message objects, to the NewSocketManage handler thread, which does the actual work. Lifecycle
 * events become empty messages: 8 when the session is created and 2 when it closes. Each decoded
 * protocol object is wrapped with a what code chosen by its class. Idle periods trigger a raw
 * heartbeat write. Nothing is posted while NewSocketManage has no instance, because its static
 * senders check IsRunning first.
 */
package com.telbefen.app.im.socket;

import android.os.Message;

import com.telbefen.app.im.protocol.msg.ChatMsg;
import com.telbefen.app.im.protocol.msg.ChatMsgSendSp;
import com.telbefen.app.im.protocol.msg.LoginSp;
import com.telbefen.app.im.protocol.road.NearUserNumRcvMsg;
import com.telbefen.app.im.protocol.road.RoadInfoRcvMsg;
import com.telbefen.app.im.protocol.road.UserEnterRcvMsg;
import com.telbefen.app.im.protocol.road.VoiceRoadRcvMsg;
import com.telbefen.app.im.protocol.room.RoomEnterReqSp;
import com.telbefen.app.im.protocol.room.RoomMemberInfoRcv;
import com.telbefen.app.im.protocol.room.RoomMsgRcv;
import com.telbefen.app.im.protocol.room.RoomMsgSp;
import com.fm1031.app.util.Log;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class NewIMClientHandler extends IoHandlerAdapter {

    public static final String TAG = NewIMClientHandler.class.getSimpleName();


    /**
     * Posts code 8, which the manager handles by calling rcvSocketConSuccess on IMMessageManage to
     * begin login; MINA fires this when the session object is created, before sessionOpened.
     */
    public void sessionCreated(IoSession session) throws Exception {
        super.sessionCreated(session);
		// socket 连接成功
		NewSocketManage.sendEmptyMessage(8);
		Log.e(TAG, "--------创建session--------" + session.toString());
	}

    /**
     * 此方法在连接成功时被调用
     */
    public void sessionOpened(IoSession session) throws Exception {
        super.sessionCreated(session);
        Log.e(TAG, "Im handler 线程 sessionOpened" + Thread.currentThread().getName());
    }

	
	/**
	   *  此方法在连接空闲超过指定时间后触发 
	   */
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		super.sessionIdle(session, status);
		// Only BOTH_IDLE is handled; the manager sets that idle time to 60 seconds, so a heartbeat
		// goes out after a minute with neither reads nor writes.
		if (status == IdleStatus.BOTH_IDLE) {
			Log.e("HEART", "------HEART-----------");
			
			//发送心跳包
			  IoBuffer buf = IoBuffer.allocate(7).setAutoExpand(true); 
			  // The 7-byte frame is a 2-byte length (7, counting itself), a 1-byte type 1 and a
			  // 4-byte timestamp; the int cast keeps only the low 32 bits of the millisecond
			  // clock, so the value wraps.
			  buf.putShort((short) 7);
			  buf.put((byte) 1);
			  buf.putInt((int)System.currentTimeMillis()); 
			  // MINA writes from position to limit, so flip sets the limit to the 7 bytes written
			  // and the position back to 0 before handing the buffer over.
			  buf.flip(); 
			  session.write(buf);
			
		}
	}

    /**
     * 接受消息处理回调
     */
    public void messageReceived(IoSession session, Object message) throws Exception{
        Log.e(TAG, "Im handler 线程 messageReceived " + Thread.currentThread().getName());
        // obj always carries the decoded object, so the manager can check its class again before
        // casting.
        Message curMsg = new Message();
        curMsg.obj = message;

        // Code table: ChatMsg gives 6005 when isSyn is true and 6003 otherwise, ChatMsgSendSp
        // gives 6004, LoginSp 6002, road messages 61 to 64, room messages 2002, 2003, 2005 and
        // 2006.
        if(message instanceof ChatMsg){
            //消息

             ChatMsg mb = (ChatMsg)message;
              if(mb.isSyn()){
                  // 同步消息
                  curMsg.what = 6005;
              }else{
                  // 单条接收消息
                  curMsg.what = 6003;
              }

        }else if(message instanceof ChatMsgSendSp){
            //消息转态
            curMsg.what = 6004;

        }else if (message instanceof LoginSp){
            //登陆
            curMsg.what = 6002;

        }else if(message instanceof RoadInfoRcvMsg){
            //路况详细信息
            curMsg.what = 61;

        }else if(message instanceof VoiceRoadRcvMsg){
            //语音路况信息
            curMsg.what = 63;
        }else if(message instanceof UserEnterRcvMsg){
            //用户进入接入图层
            curMsg.what = 62;
        }else if(message instanceof NearUserNumRcvMsg){
            //附近用户数量
            curMsg.what = 64;
        }else if(message instanceof RoomEnterReqSp){
            //登录图聊回复
            curMsg.what = 2002;
        }else if(message instanceof RoomMemberInfoRcv){
            //图聊用户列表
            curMsg.what = 2003;
        }else if(message instanceof RoomMsgSp){
            //图聊消息回复
            curMsg.what = 2006;
        }else if(message instanceof RoomMsgRcv){
            //图聊接收消息
            curMsg.what = 2005;
        }

        // An object of any other class is still posted, with what left at 0; the manager's switch
        // has no case for 0, so it is dropped there.
        NewSocketManage.sendMessage(curMsg);

    }


    /**
	   *  此方法用来捕捉抛出来的异常 
	   */
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        Log.e(TAG, "-------session---异常-..." + cause.getLocalizedMessage());
        // Closing immediately (true) drops pending writes; MINA then fires sessionClosed, which
        // posts code 2 so that the manager tears down the connector.
        session.close(true);
	}

	
	/**
	 * Posts code 2. The manager's doSocketClose marks the link as down, reports state 2 to
	 * listeners and disposes the connector, so a later code 10 can reconnect.
	 */
	public void sessionClosed(IoSession session) throws Exception {
		Log.e(TAG, "-------session---关闭-...");
		// socket 断开
		NewSocketManage.sendEmptyMessage(2);
	}

}
