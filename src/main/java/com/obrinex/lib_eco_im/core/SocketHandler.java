/*
 * Receives MINA session events for the IM connection and reports them to SocketManager. Decoded
 * messages go to dispatchMsg, a both-idle session sends a heartbeat, and a closed session reports
 * one of three codes to stateChange. The two volatile flags record why the session is closing:
 * exceptionCaught and notifyRequestDisconnect set them before the close, and sessionClosed reads
 * and clears them.
 */
package com.obrinex.lib_eco_im.core;

import com.obrinex.lib_eco_im.core.exception.IMException;
import com.obrinex.lib_eco_im.core.protocol.MsgBase;
import com.obrinex.lib_eco_im.core.protocol.user.MsgHeartBeatReq;
import com.obrinex.lib_eco_im.util.Log;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * Socket 连接的操作处理类
 */
class SocketHandler implements IoHandler {

	private volatile boolean mIsOnException;//是否因异常而断开
	private volatile boolean mIsRequestDisconnect;//是否是因请求而断开
	private SocketManager mSocketManager;
	
	SocketHandler(SocketManager socketManager) {
		mIsOnException = false;
		mIsRequestDisconnect = false;
		mSocketManager = socketManager;
	}
	
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		Log.d("session created");
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		Log.d("session opened");
		mIsOnException = false;
		// A disconnect that found the session already closed left the request flag set; a new session starts clear.
		mIsRequestDisconnect = false;
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		Log.d("session closed");
		// An exception takes precedence over a requested disconnect when both flags are set.
		if (mIsOnException) {// 异常引起的关闭
			mSocketManager.stateChange(0, 103);
		} else if (mIsRequestDisconnect) {// 外部主动要求的关闭
			mSocketManager.stateChange(0, 101);
		} else {// 其他原因引起的关闭
			mSocketManager.stateChange(0, 104);
		}
		//状态重置
		mIsRequestDisconnect = false;
		// Both flags are cleared after reporting, so the next session's close is judged afresh.
		mIsOnException = false;
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		// Fires only when both reading and writing have been idle for the session's configured
		// idle time.
		if (status == IdleStatus.BOTH_IDLE) {
			Log.d("session idle, send heart beat");
			sendHeartBeatMsg();
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Log.e("session exception caught, close session", cause);
		// Set before the close so that sessionClosed reports the exception code.
		mIsOnException = true;
		session.close(true);
		// An IMException only closes the session; any other cause is also rethrown unchecked.
		if (!(cause instanceof IMException)) {// 系统错误，直接抛出
			throw new RuntimeException(cause);
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		MsgBase msg = (MsgBase) message;
		Log.d("session message received: " + msg);
		mSocketManager.dispatchMsg(msg);
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		Log.d("session message sent: " + message);
	}

	// MINA 2.0.27's IoHandler asks this when the server closes its side; close like its adapter does.
	public void inputClosed(IoSession session) throws Exception {
		session.closeNow();
	}

	/**
	 * 通知由于主动请求而断连
	 */
	void notifyRequestDisconnect() {
		mIsRequestDisconnect = true;
	}
	
	/**
	 * 心跳
	 */
	private void sendHeartBeatMsg() {
		mSocketManager.sendMsg(new MsgHeartBeatReq());
	}
}
