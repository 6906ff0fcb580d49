/*
 * Keeps one process-wide TCP connection to an IM server over Apache MINA and passes on
 * connection-state changes and incoming messages. connect closes any old session and connector. It
 * then builds a new NioSocketConnector with the codec filter and a SocketHandler that is given
 * this manager, and makes up to two connection attempts. Every state change goes through
 * stateChange, which updates the volatile mState and then calls each registered listener with the
 * new state, the old state and an extra code. Received messages go to MsgDispatcher through
 * dispatchMsg, and sendMsg writes to whatever session is current.
 */
package com.obrinex.lib_eco_im.core;

import com.obrinex.lib_eco_im.core.protocol.MsgBase;
import com.obrinex.lib_eco_im.util.Log;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class SocketManager {
    /**
     * Connect timeout in milliseconds, so one attempt can block connect for up to 30 seconds.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int IDLE_TIME = 60;              // 发呆时间（秒）
    /**
     * Total number of attempts, not extra retries: with 2, connect tries at most twice.
     */
    private static final int RETRY_CONNECT_COUNT = 2;
    /**
     * Pause in milliseconds after each failed attempt, including the last one, so two failures
     * cost up to 2 × (30 s + 4 s) = 68 s.
     */
    private static final int RETRY_CONNECT_INTERVAL = 4000;

    /**
     * Extra code for state changes that carry no error; codes 101 to 104 name disconnect reasons,
     * and this class itself sends only DISCONNECT_TRY_CONNECT_FAIL.
     */
    public static final int ERR_NONE = 0;
    public static final int DISCONNECT_ON_REQUEST = 101;
    public static final int DISCONNECT_TRY_CONNECT_FAIL = 102;
    public static final int DISCONNECT_CAUGHT_EXCEPTION = 103;
    public static final int DISCONNECT_UNKNOWN = 104;
    public static final int STATE_NOT_CONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private static SocketManager sInstance;

    private IoSession mSession;
    private IoConnector mConnector;
    private String mServerHost;
    private int mServerPort;
    private SocketHandler mSocketHandler;
    private MsgDispatcher mMsgDispatcher;
    private List<SocketStateListener> mStateListeners;

    /**
     * Volatile so getState on other threads sees the latest value without taking the manager's
     * lock.
     */
    private volatile int mState = STATE_NOT_CONNECTED;       // 0-未连接，1-连接中，2-已连接

    private SocketManager() {
        mMsgDispatcher = new MsgDispatcher();
        mStateListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized SocketManager getInstance() {
        if (sInstance == null) {
            sInstance = new SocketManager();
        }
        return sInstance;
    }

    // 请保证在子线程中执行
    public synchronized void connect(String serverHost, int serverPort) {
        // connect is synchronized, so this check and the whole attempt run under the manager's
        // lock and a second caller waits instead of starting a parallel connection; the re-sent
        // state has old equal to new.
        if (mState == STATE_CONNECTED || mState == STATE_CONNECTING) {
            // 如果已经已连接或在连接中，不再执行连接而直接触发监听
            stateChange(mState, ERR_NONE);
            return;
        }

        // Listeners hear CONNECTING before any teardown or network work starts.
        stateChange(STATE_CONNECTING, ERR_NONE);

        mServerHost = serverHost;
        mServerPort = serverPort;

        // 关闭旧连接
        if (mSession != null) {
            // close(true) closes the old session immediately instead of waiting for pending writes
            // to flush.
            mSession.close(true);
            mSession = null;
        }

        if (mConnector != null) {
            // dispose(true) waits for the old connector's threads to stop before the new one is
            // built.
            mConnector.dispose(true);
        }

        if (mSocketHandler == null) {
            // The handler is created once and reused by every later connector.
            mSocketHandler = new SocketHandler(this);
        }

        // 创建并配置新连接
        mConnector = new NioSocketConnector(1);
        mConnector.setConnectTimeoutMillis(CONNECT_TIMEOUT);
        mConnector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, IDLE_TIME);
        // SocketCodec encodes what sendMsg writes and decodes incoming bytes before the handler
        // sees them.
        mConnector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new SocketCodec()));
        mConnector.setHandler(mSocketHandler);

        int retry_count = 0;        // 已重连次数
        while (retry_count < RETRY_CONNECT_COUNT) {
            Log.d("socket, try connect to " + mServerHost + ":" + mServerPort + ", retry " + retry_count);
            try {
                // 发起连接
                InetSocketAddress socketAddress = new InetSocketAddress(mServerHost, mServerPort);
                ConnectFuture future = mConnector.connect(socketAddress);
                future.awaitUninterruptibly();          // 等待是否连接成功
                // getSession throws if the attempt failed or timed out, which sends control to the
                // catch block; on success the loop breaks.
                mSession = future.getSession();
            } catch (Exception e) {
                Log.e("connect socket fail", e);       // 连接失败
                try {
                    // Interruption is swallowed, so an interrupted thread still goes on to the
                    // next attempt.
                    Thread.sleep(RETRY_CONNECT_INTERVAL);
                } catch (InterruptedException e1) {
                }
                retry_count++;
                continue;
            }

            // 未抛出异常则不再重试
            break;
        }

        // mSession is null when the loop starts, so it is non-null here only if an attempt in this
        // call succeeded.
        if (mSession != null) {
            stateChange(STATE_CONNECTED, ERR_NONE);
        } else {
            stateChange(STATE_NOT_CONNECTED, DISCONNECT_TRY_CONNECT_FAIL);
        }
    }

    // 请保证在子线程中执行
    public synchronized void disconnect() {
        // Tells the handler the close was requested, then closes the session and disposes the
        // connector; mState is not changed in this method.
        Log.d("socket, disconnect");
        if (mSocketHandler != null) {
            mSocketHandler.notifyRequestDisconnect();
        }
        if (mSession != null) {
            mSession.close(true);
            mSession = null;
        }
        if (mConnector != null) {
            mConnector.dispose(true);
        }
    }

    public boolean isConnected() {
        // True only while a session exists and MINA reports it open; this can differ from
        // getState, which changes only through stateChange.
        return mSession != null && mSession.isConnected();
    }

    public int getState() {
        return mState;
    }

    public void registerSocketStateListener(SocketStateListener listener) {
        // The copy-on-write list lets listeners register or unregister during a notification,
        // while the running loop keeps iterating its earlier snapshot.
        mStateListeners.add(listener);
    }

    public void unregisterSocketStateListener(SocketStateListener listener) {
        mStateListeners.remove(listener);
    }

    public void registerMsgReceiver(MsgReceiver msgReceiver) {
        mMsgDispatcher.registerReceiver(msgReceiver);
    }

    public void unregisterMsgReceiver(MsgReceiver msgReceiver) {
        mMsgDispatcher.unregisterReceiver(msgReceiver);
    }

    public void sendMsg(MsgBase msg) {
        // Without a session the message is dropped and nothing is reported; the write is
        // asynchronous and its result is not checked.
        if (mSession != null) {
            mSession.write(msg);
        }
    }

    void dispatchMsg(MsgBase msg) {
        mMsgDispatcher.dispatch(msg);
    }

    /**
     * Sets mState before notifying, so a listener calling getState sees the new value. Example:
     * connecting from scratch gives listeners (1, 0, 0), then either (2, 1, 0) or (0, 1, 102).
     */
    void stateChange(int newState, int stateExtra) {
        int oldState = mState;
        mState = newState;
        Log.d("socket, state change, new=" + newState + ", old=" + oldState + ", err=" + stateExtra + ", listener_size=" + mStateListeners.size());

        if (mStateListeners.size() == 0) return;
        for (SocketStateListener listener : mStateListeners) {
            listener.onSocketStateChanged(mState, oldState, stateExtra);
        }
    }
}
