/*
 * Runs one background looper thread that owns the IM socket connection and routes every IM event
 * through a single Handler keyed by integer message codes. Callers post work with the static
 * sendEmptyMessage/sendMessage helpers. The callback then either drives the connection lifecycle
 * (server address lookup, connect, failure, close, full shutdown) or passes typed payloads to the
 * IMMessageManage created on this thread. Connection status changes are posted as code 8011
 * carrying an Integer: 6 connecting, 7 failed, 2 closed, 3 login succeeded, 4 login failed. Each
 * status is handed to every listener cached in EbCache, and connect() does nothing until
 * setBlockConnect(false) has been called.
 */
package com.telbefen.app.im.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.cache.EbCache;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.imlib.IMMessageManage;
import com.telbefen.app.im.listener.IMListenerInterface;
import com.telbefen.app.im.model.ImServerInfo;
import com.telbefen.app.im.protocol.MessageCodecFactory;
import com.telbefen.app.im.protocol.MessageDecoder;
import com.telbefen.app.im.protocol.MessageEncoder;
import com.telbefen.app.im.protocol.msg.ChatMsg;
import com.telbefen.app.im.protocol.msg.ChatMsgSendSp;
import com.telbefen.app.im.protocol.msg.LoginSp;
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
import com.telbefen.app.im.protocol.room.RoomMsgSp;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 
 * 主消息调度线程
 */
public class NewSocketManage extends HandlerThread {
	
	public static final String TAG = NewSocketManage.class.getSimpleName();
	/**
	 * Public and mutable, and read at each connect attempt, so a change applies from the next
	 * connect() on.
	 */
	public static int PORT = 5666;
    /**
     * Replaced by a successful server lookup in doGetImServerIp; an open session keeps its old
     * address, and only the next connect() uses the new one.
     */
    private String host = "203.0.113.10";
    
    /**
     * Single instance; null means not running. Full shutdown (code 11) sets it back to null.
     */
    private static NewSocketManage sm;
	/**
	 * Stays null until onLooperPrepared runs, so the thread must be started before any message is
	 * posted.
	 */
	private Handler socketHanlder;


	private IoConnector connector;
	private IoSession session;
	
	
	/**
	 * Set to true while the server address request is pending and cleared in both the success and
	 * error callbacks.
	 */
	private boolean isGetAddressIng = false;  // 是否正在获取IP 地址
    private boolean isLoading = false;       // 是否注册正在进行
    /**
     * Set to true only when connect() obtains a session, and cleared at the start of each attempt
     * and on close (code 2); code 10 reconnects only while it is false.
     */
    private boolean isConnSuccess = false;  // 是否连接成功

    private IMMessageManage imMessageManage;


	/**
	 * Returns true from the first getInstance() until full shutdown, whether or not the thread has
	 * been started.
	 */
	public static boolean IsRunning(){
		return sm != null;
	}
	
	/**
	 * 得到NewSocketManage 对象
	 * @return
	 */
	public static NewSocketManage getInstance(){
		// Creates the thread lazily but does not start it; the caller must call start() so that
		// onLooperPrepared creates the handler.
		if(sm == null){
			sm = new NewSocketManage(NewSocketManage.TAG);
		}
		return sm;
	}
	/**
	 * 发动一个消息 
	 * @param what
     */
	public static void sendEmptyMessage(int what){
		// Silently drops the code when no instance exists.
		if(IsRunning()){
			getInstance().getSocketHandler().obtainMessage(what).sendToTarget();
		}
	}
	
	/**
	 * 发送一个消息 
	 * @param msg
	 */
	public static void sendMessage(Message msg){
		if(IsRunning()){
			// Handler.sendMessage retargets msg to this handler, so a Message obtained elsewhere
			// is still dispatched to imHandler.
			getInstance().getSocketHandler().sendMessage(msg);
		}
	}
	
	private NewSocketManage(String name) {
		super(name);
	}
	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
        // Created here instead of in the constructor because the Handler binds to the current
        // thread's Looper, which only exists once prepared; every case of imHandler therefore runs
        // on this thread.
        imMessageManage = new IMMessageManage();
        socketHanlder = new Handler(imHandler);

    }
	
	@Override
	public void run() {
		super.run();
		socketHanlder.sendEmptyMessage(5); // 保持 连接
    }
	
	/**
	 * 获取 socket 消息处理
	 * @return
	 */
	private Handler getSocketHandler(){
		return socketHanlder;
	}

    /**
     * 连接状态标示
     */
    boolean blockConnect = true;

    /**
     * 阻止连接
     */
    public void setBlockConnect(boolean is){
        blockConnect = is;
    }

	/**
	 * 开始一个新的连接
	 */
	public void connect(){


        if(blockConnect){
            return;
        }

        // Re-entry guard; the finally block resets isLoading, so a failed attempt never leaves it
        // stuck at true.
        if(isLoading){

            return;
        }
        isLoading = true;
		try {
			// 更新为正在连接状态
			socketHanlder.sendEmptyMessage(6);

			// Cleared before the attempt so that, if the attempt fails, code 10 can still retry.
			isConnSuccess = false;
			
			Log.e(TAG, "准备连接服务器");
			// Drops the previous session and connector, so only one connection is held at a time.
			if (session != null) {
				session.close();
				session = null;
			}
            if(connector != null){
                connector.dispose(true);
            }
			// One NIO processor thread serves the single session.
			connector = new NioSocketConnector(1);
			// 30000 ms caps how long awaitUninterruptibly below can block; the 60-second idle time
			// fires once neither reads nor writes have happened for that long.
			connector.setConnectTimeout(30000);
			connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 60);
			// The codec filter turns raw bytes into protocol message objects and back, using
			// MessageEncoder and MessageDecoder.
			connector.getFilterChain().addLast(
                    "codec",
                    new ProtocolCodecFilter(new MessageCodecFactory(
                            new MessageEncoder(), new MessageDecoder())));

			connector.setHandler(new NewIMClientHandler());
			Log.d("imdebug", "NewSocketManage, try connect socket to " + host + ":" + PORT);
			ConnectFuture future = connector.connect(new InetSocketAddress(
                    host, PORT));
			// Blocks the calling thread (this looper thread when reached through code 10) for up
			// to 30 s; every other queued code waits behind it.
			future.awaitUninterruptibly();
			session = future.getSession();
			
			// A missing session is reported as code 7, which reaches the listeners as status 7
			// through 8011.
			if(session == null){
				// 连接失败
				socketHanlder.sendEmptyMessage(7);
			}else {
                isConnSuccess = true;
				if(imMessageManage != null){
					// Hands the session to IMMessageManage so its send methods write to this
					// connection.
					imMessageManage.setIoSession(session);
				}
			}
			
		} catch (Exception e) {
			// Any exception during setup or connect is also reported as failure code 7.
			Log.e(TAG, " -------------连接服务器失异常----------",e);
			socketHanlder.sendEmptyMessage(7);
		}finally{
            isLoading = false;
        }
	}

	public void checkAndConect(){
	}
	
	/**
	 * Returns true for every code, so the Handler's own handleMessage never runs and unknown codes
	 * are ignored. Each payload case checks the type of msg.obj and drops a mismatched object
	 * without logging.
	 */
	private Handler.Callback imHandler = new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case 5:
				// 保持连接

                checkAndConect();
                // Reposts itself after 2000 ms, forming a tick that repeats every two seconds
                // until the looper quits.
                socketHanlder.sendEmptyMessageDelayed(5, 2000);
				break;
			case 12:
				//获取IM 服务器 IP 地址
				doGetImServerIp();
				break;
			case 6:
				// 正在连接
				Log.e(TAG, "---开始连接socket连接 --- 更新socket状态");
				doSocketReadyConnect();
				break;
			case 8:
				Log.e(TAG, "-----SOCKET----连接成功 准备登录");
				if (imMessageManage != null) {
					// The login exchange after a connect is delegated to IMMessageManage; its
					// reply comes back as code 6002.
					imMessageManage.rcvSocketConSuccess();
				}
				break;
			case 7:
				// 连接失败
				doSocketConFailed();
				break;
			case 2:
				Log.e(TAG, "-----SOCKET----断开---------");
				// Status 2 goes to listeners, the connector is disposed and isConnSuccess is
				// cleared, so a later code 10 reconnects.
				doSocketClose();
				break;
			case 11 :
				Log.e(TAG, "---彻底关闭---");
				doSocketServiceClose();
				break;

            case 10:
                Log.e(TAG, "----------Timer 发送消息 初始化Socket-----------");
                // Connects only while not connected; connect() may still return early if it is
                // blocked or already loading.
                if(!isConnSuccess){
                    connect();
                }
                break;

			// 异步消息
			case 22:{ 
				Log.e(TAG, "---发送消息---");
                if(msg.obj != null && msg.obj instanceof UIMessage ){
                    // imMessageManage is created in onLooperPrepared just before the handler, so
                    // it is non-null whenever this case can run.
                    imMessageManage.sendMsg((UIMessage) msg.obj);
                }
                break;
			}
			case 6004:
				Log.e(TAG, "---发送消息状态改变---");
                if(msg.obj != null && msg.obj instanceof ChatMsgSendSp){
                    imMessageManage.rcvMsgAck((ChatMsgSendSp)msg.obj);
                }
				break;
			case 6003:
				Log.e(TAG, "---收到新消息---");
                if(msg.obj != null && msg.obj instanceof ChatMsg){
                    imMessageManage.rcvMessage((ChatMsg)msg.obj);
                }
				break;
			case 6005:
				Log.e(TAG, "---收到同步消息---");
				if(msg.obj != null && msg.obj instanceof ChatMsg){
					imMessageManage.rcvSynMessage((ChatMsg)msg.obj);
				}
				break;

			case 61:
				Log.e(TAG, "-------------通知act 接收到路况信息---------------");
				if (msg.obj !=null && msg.obj instanceof RoadInfoRcvMsg) {
					imMessageManage.rcvRoadInfo((RoadInfoRcvMsg)msg.obj);
				}
				break;

            case 63:
                Log.e(TAG, "-------------通知act 接收到语音路况信息---------------");
                if (msg.obj !=null && msg.obj instanceof VoiceRoadRcvMsg) {
                    imMessageManage.rcvRoadVoice((VoiceRoadRcvMsg)msg.obj);
                }
                break;
            case 62:
                Log.e(TAG, "-------------通知act 接收到用户进入信息---------------");
                if (msg.obj !=null && msg.obj instanceof UserEnterRcvMsg) {
                    imMessageManage.rcvRoadUserEnter((UserEnterRcvMsg)msg.obj);
                }
                break;


            case 6002:
                // 登录回复
                if(msg.obj != null && msg.obj instanceof LoginSp){
				    // The login reply is turned into status 3 or 4 and reported through 8011.
				    imLoginResponse((LoginSp) msg.obj);
                }
			    break;

            ////// 图聊
            case 2001:
                // 进入图聊

                if(msg.obj != null && msg.obj instanceof  RoomEnterReq){
                    imMessageManage.sendRoomLoginReq((RoomEnterReq)msg.obj);
                }
                break;
            case 2002:
                // 进入图聊回复
                if(msg.obj != null && msg.obj instanceof  RoomEnterReqSp){
                    imMessageManage.rcvRoomLoginSp((RoomEnterReqSp)msg.obj);
                }

                break;
            case 2003:
                // 进入图聊后消息 以后的都消息
                if(msg.obj != null && msg.obj instanceof  RoomMemberInfoRcv){
                    imMessageManage.rcvRoomMemeberInfoChange((RoomMemberInfoRcv)msg.obj);
                }
                break;
            case 2004:
                // 发送图聊消息
                if(msg.obj != null && msg.obj instanceof UIMessage ){
                    imMessageManage.sendRoomMsg((UIMessage) msg.obj);
                }
                break;

            case 2005:
                // 接收到图聊消息
                if(msg.obj != null && msg.obj instanceof RoomMsgRcv ){
                    imMessageManage.rcvRoomMsg((RoomMsgRcv)msg.obj);
                }
                break;

            case 2006:
                // 接收到回复图聊消息
                if(msg.obj != null && msg.obj instanceof RoomMsgSp ){
                    imMessageManage.rcvSendRoomMsgSp((RoomMsgSp)msg.obj);
                }
                break;

            case 13:
                // 发送路况
                if(msg.obj != null && msg.obj instanceof LocationMsg ){
                    imMessageManage.sendTmcMsg((LocationMsg)msg.obj);
                }
                break;

            case 14:
                // 发送语音路况
                if(msg.obj != null && msg.obj instanceof RoadVoiceSendMsg ){
                    imMessageManage.sendVoiceRoadMsg((RoadVoiceSendMsg)msg.obj);
                }
                break;

            case 8011:
              // socket 状态改变
              if(msg.obj != null && msg.obj instanceof Integer){
                  Log.e(TAG, "---Socket 状态改变---" + msg.obj.toString());
                   // Status codes sent here are 6, 7, 2, 3 and 4 from the helpers below.
                   rcvSocketStateChange((Integer)msg.obj);
              }
                break;

            //-----ImService 启动后 数据发送接收-----
            case 20513:
                Log.e(TAG, "---------IM-开始发送图片信息-----------");
                if(msg.obj != null && msg.obj instanceof UIMessage ){
                    imMessageManage.sendImageMsg((UIMessage) msg.obj);
                }
                break;


            case 20496:
                Log.e(TAG, "----------IM开始发送语音信息-----------");
                if(msg.obj != null && msg.obj instanceof UIMessage ){
                    imMessageManage.sendVoiceMsg((UIMessage) msg.obj);
                }
                break;
            case 20:
                // 请求附近用户数量
                if(msg.obj != null && msg.obj instanceof NearUserNumReq ){
                    imMessageManage.sendReqNearUserList((NearUserNumReq) msg.obj);
                }
                break;


            case 64:
                if(msg.obj != null && msg.obj instanceof NearUserNumRcvMsg ){
                    Log.e(TAG, "---收到用户数量信息---" + msg.obj.toString());
                    imMessageManage.rcvRoadNearUserCount((NearUserNumRcvMsg) msg.obj);
                }
                break;

			}
			return true;
		}
	};

    /**
     * 接收到socket 状态改变消息
     * @param socketStateCode
     */
    private void rcvSocketStateChange(int socketStateCode){
        // Listener callbacks run on this socket thread, not on the UI thread.
        Iterator<IMListenerInterface> it = EbCache.getInstance().getListenerCache().getImlistener().iterator();
        while (it.hasNext()) {
            IMListenerInterface listener =  it.next();
            listener.socketChange(socketStateCode);
        }
    }


    //  dns 地址
    public void doGetImServerIp() {
        // The lookup is skipped entirely without a network connection, and isGetAddressIng then
        // stays false.
        if (NetUtil.isConnected(BaseApp.mApp)) {
            isGetAddressIng = true;
            HashMap<String, String> params = AHttpParams.getInstance();
            NewGsonRequest<JsonHolder<ImServerInfo>> ugr = new NewGsonRequest<JsonHolder<ImServerInfo>>(
                    1, "http://api.im-server.example:81/v33/Chat/Host", // POST
                    new TypeToken<JsonHolder<ImServerInfo>>() {
                    }, new Response.Listener<JsonHolder<ImServerInfo>>() {

                @Override
                public void onResponse(JsonHolder<ImServerInfo> response) {
                    Log.d(TAG, " http response :" + response);
                    // Only state 200 with a non-empty address replaces host; any other reply keeps
                    // the previous address.
                    if (response.state == 200) {
                        if (response.data != null
                                && !StringUtil.empty(response.data.address)) {
                            Log.e(TAG, "获取dns 成功");
                            host = response.data.address;
                            Log.d("imdebug", "NewSocketManage, get server ip from dns: " + host + ":" + PORT);
                            if(socketHanlder != null){
                                // Only schedules a tick (code 5) after 150 ms; it does not call
                                // connect() itself.
                                socketHanlder.sendEmptyMessageDelayed(5, 150);
                            }

                        }
                    }
                    isGetAddressIng = false;
                }
            },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "获取dns 错误");
                            isGetAddressIng = false;
                        }
                    }, params);
            ugr.setShouldCache(false);// 不从缓存中取数据
            AHttp.getRequestQueue().add(ugr);
        } else {
            Log.e(TAG, "网络连接失败 无法获取dns 错误");
        }
    }

    private void doSocketConFailed() {
        Log.e(TAG, "---连接socket 失败---");
        // Routes failure to listeners as status 7; no reconnect is scheduled here.
        socketHanlder.obtainMessage(8011, 7).sendToTarget();
    }

    private void doSocketClose() {
        // Clearing this first lets the next code 10 start a fresh connection.
        isConnSuccess = false;
        socketHanlder.obtainMessage(8011,
                2).sendToTarget();
        Log.e(TAG, "---彻底关闭socket---");
        if (connector != null) {
			connector.dispose();
		}
		if(imMessageManage != null){
			imMessageManage.closeIoSession();
		}
		// The session itself is closed through IMMessageManage.closeIoSession; only the local
		// reference is dropped here.
		session = null;
    }

    private void doSocketServiceClose() {
		// close(true) closes the session immediately without waiting for pending writes to flush.
		if  (session != null) {
			session.close(true);
			session = null;
		}
		
		if (connector != null) {
			connector.dispose();
		}
		
		if(imMessageManage != null){
			imMessageManage.closeIoSession();
		}
		// With sm null, IsRunning() is false and the static senders drop messages, while
		// getInstance() builds a fresh thread. quit() stops the looper and discards queued
		// messages, which also ends the code 5 tick.
		sm = null;
		quit();
    }
	
	private void doSocketReadyConnect(){
		// Reports status 6 (connecting) to listeners through 8011.
		socketHanlder.obtainMessage(8011,
                6).sendToTarget();
	}
	
	private void imLoginResponse(LoginSp lr){
		// A return code of 0 is login success (status 3); any other value is reported as failure
		// (status 4).
		if  (lr != null && lr.getRet() ==0) {
            // 登录成功
            socketHanlder.obtainMessage(8011, 3).sendToTarget();
			Log.e(TAG, "------------登录聊天室 成功------------" + lr.toString());
	    }else{
            // 登录失败
			socketHanlder.obtainMessage(8011, 4).sendToTarget();
			Log.e(TAG, "------------登录聊天室 失败------------" + lr.toString());
		}
	}
	
}
