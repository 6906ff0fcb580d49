/*
 * Hosts one media player behind a bound AIDL interface and drives it through integer states: 0
 * before creation and after destruction, 2 once set up, 3 with a URL set, 4 while preparing, 5
 * playing and 6 paused. Clients set a URL and then call play, which prepares asynchronously;
 * onPrepared starts the stream and moves to 5. State changes and errors go through the notify
 * helpers, which report to the client callback and keep the notification helper in step. A
 * reported error or the end of the stream stops the service, and a phone-state listener pauses
 * playback during calls.
 */
package com.obrinex.lib_eco_fm.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obrinex.lib_eco_fm.IPlayCallback;
import com.obrinex.lib_eco_fm.IPlayService;
import com.obrinex.lib_eco_fm.util.FMLog;
import com.obrinex.lib_eco_fm.util.FMStringUtils;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

public class FMPlayService extends Service implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private int mState = 0;
    private String mAudioUrl;
    private MediaPlayer mMediaPlayer;
    private IPlayCallback mPlayCallback;

    private FMNotificationHelper mNotificationHelper;

    /**
     * 来电时暂停播放、通话结束后恢复播放的电话状态监听器
     */
    private PhoneStateListener mPhoneListener = new PhoneStateListener() {

        // Set only when a call pauses playback, so a call that arrives while the user has already
        // paused does not start audio afterwards.
        private boolean mIsPausedByPhoneCall = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            FMLog.d("service, phone state change: " + state);

            switch (state) {
            // 无电话状态
            case TelephonyManager.CALL_STATE_IDLE:
                // 因打电话暂停时，自动恢复播放
                if (mIsPausedByPhoneCall) {
                	mIsPausedByPhoneCall = false;
                    // If the state is still 6 from that pause, play() resumes with start() instead
                    // of preparing again.
                    play();
                }
                break;

            // 有电话状态
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 正在播放时，暂停播放
                if (mMediaPlayer.isPlaying()) {
                	// Checks the player rather than mState; when ringing turns into off-hook the
                	// player is already paused, so the flag stays set until the call ends.
                	mIsPausedByPhoneCall = true;
                    pause();
                }
                break;
            }
        }
    };

    /**
     * 向外提供的AIDL接口实现类
     */
    private IPlayService.Stub mBinder = new IPlayService.Stub() {

        // Each stub method only forwards to the service's package-private method of the same name.
        @Override
        public void setPlayUrl(String audioUrl) throws RemoteException {
        	FMPlayService.this.setPlayUrl(audioUrl);
        }

        @Override
        public void play() throws RemoteException {
        	FMPlayService.this.play();
        }

        @Override
        public void pause() throws RemoteException {
        	FMPlayService.this.pause();
        }

        @Override
        public String getPlayUrl() throws RemoteException {
            return FMPlayService.this.getPlayUrl();
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return FMPlayService.this.isPlaying();
        }

        @Override
        public boolean isBuffering() throws RemoteException {
            return FMPlayService.this.isBuffering();
        }

        @Override
        public void setPlayCallback(IPlayCallback callback)
                throws RemoteException {
        	FMPlayService.this.setPlayCallback(callback);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    @Override
	public void onCreate() {
        super.onCreate();

        // 创建MediaPlayer，并设置相关监听
        mMediaPlayer = new MediaPlayer(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setAdaptiveStream(true);
		mMediaPlayer.setBufferSize(2048L);

        // 获取电话服务, 并监听
        TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        tpm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        // 注册通知消息接收器
        mNotificationHelper = new FMNotificationHelper(this);
        IntentFilter filterNotification = new IntentFilter();
        filterNotification.addAction("fm_play_intent_action_btn_close");
        filterNotification.addAction("fm_play_intent_action_btn_play");
        // The same helper object builds the notification and receives its button broadcasts;
        // onDestroy unregisters it.
        registerReceiver(mNotificationHelper, filterNotification);
        
        // 已初始化
        mState = 2;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        FMLog.d("service, onDestroy");
        super.onDestroy();

        // 停止电话服务监听
        TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        tpm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);

        // 停止播放
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        
        // 注销通知消息接收器
        unregisterReceiver(mNotificationHelper);

        // 释放资源
        mMediaPlayer.release();
        
        mState = 0;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        notifyPlayBufferingUpdate(percent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        FMLog.d("service, MediaPlay.onError, what="+what+", extra="+extra);

        // Code 103 when there is no usable network, 105 for any other player error; both paths
        // stop the service in notifyPlayError.
        if (!isNetConnected()) {
            // 网络不可用
            notifyPlayError(103);
        } else {
            notifyPlayError(105);
        }
        
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // 准备完成，开始播放
    	mMediaPlayer.start();
    	// Coming from 4, this transition makes notifyPlayStateChange show the notification and
    	// move the service to the foreground.
    	notifyPlayStateChange(5);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopSelf();
    }

    /*package*/ void setPlayUrl(String audioUrl) {
        FMLog.d("service, set play url: " + audioUrl);

        // A null URL is an error that stops the service; an unchanged URL leaves everything as it
        // is, so repeating setPlayUrl during playback does not restart it.
        if (audioUrl == null) {
        	// 播放地址为空
        	notifyPlayError(102);
        } else if (!FMStringUtils.isEqual(mAudioUrl, audioUrl)) {
        	// 如果不一样
            if (mState == 4 || mState == 5 || mState == 6) {
                // 如果在准备中、播放中或暂停中，先停止
            	mMediaPlayer.reset();
            }
            // The player is reset only in states 4 to 6; moving to 3 afterwards cancels the
            // notification.
            mAudioUrl = audioUrl;
            // 已设置播放地址
        	notifyPlayStateChange(3);
        }
    }

    /*package*/ void play() {
    	FMLog.d("service, play, state="+mState+", url="+mAudioUrl);
    	
        // 如果正在播放或准备中, 直接返回
        if (mState == 5 || mState == 4) {
            // Repeated play calls while preparing or playing return here, so prepareAsync is not
            // issued again for the same source.
            return;
        }

        // 如果播放地址不为null
        if (mAudioUrl != null) {
            // Example: from 3 the state goes 3→4 and the player prepares; from 6 it goes 6→5 and
            // resumes the prepared stream without touching the data source.
            if (mState == 6) {
                // 如果处于暂停状态，则继续播放
                mMediaPlayer.start();
            	notifyPlayStateChange(5);
            } else {
            	// 其他状态，重新设置待播放地址，开始播放
            	notifyPlayStateChange(4);
                try {
                    mMediaPlayer.setDataSource(mAudioUrl);
                    mMediaPlayer.prepareAsync();
                } catch (IOException e) {
                    FMLog.e("service, call play encounter exception", e);
                    notifyPlayError(104);
                }
            }
        }
    }

    /*package*/ void pause() {
        // 当正在播放时，可以暂停
        if (mMediaPlayer.isPlaying()) {
        	// Uses the player's own playing flag, so pausing while still preparing does nothing.
        	mMediaPlayer.pause();
        	notifyPlayStateChange(6);
        }
    }

    /*package*/ String getPlayUrl() {
        return mAudioUrl;
    }

    /*package*/ boolean isPlaying() {
        // Reads mState, not the player, so it turns true only once onPrepared or a resume has
        // reported state 5.
        return mState == 5;
    }

    /*package*/ boolean isBuffering() {
        return mMediaPlayer.isBuffering();
    }

    /*package*/ void setPlayCallback(IPlayCallback callback) {
        mPlayCallback = callback;
    }

    private void notifyPlayError(int error) {
        try {
            mPlayCallback.onPlayError(error);
        } catch (RemoteException e) {
            FMLog.e("callback to client fail", e);
        }
        // The service is stopped after the callback has been attempted, whether or not the
        // callback succeeded.
        stopSelf();
    }

    private void notifyPlayStateChange(int state) {
        // Same-state notifications are dropped, so clients see each transition once.
        if (mState != state) {

        	int oldState = mState;
        	mState = state;

        // After the callback, 4→5 shows the notification; states 5 and 6 then redraw its button
        // and any other state cancels it. Example: 6→5 on resume only refreshes, while 5→3 on a
        // new URL cancels.
        try {
            mPlayCallback.onPlayStateChanged(oldState, state);
            } catch (RemoteException e) {
                FMLog.e("callback to client fail", e);
            }
            
        	// 准备->播放
        	if (oldState == 4 && state == 5) {
        		// 显示通知提示
        		mNotificationHelper.showNotification();
            }

        	// 既不在播放也不在暂停
        	if (state != 6 && state != 5) {
        		// 取消通知提示
        		mNotificationHelper.cancelNotification();
            } else {
                // 刷新通知按钮
        		mNotificationHelper.refreshButton();
            }
        }
    }

    private void notifyPlayBufferingUpdate(int percent) {
        try {
            mPlayCallback.onPlayBufferingUpdate(percent);
        } catch (RemoteException e) {
            FMLog.e("callback to client fail", e);
        }
    }

    private boolean isNetConnected() {
        boolean connected = false;

        // 获取网络连接管理对象
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // 获取活动的网络连接信息
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // 如果不为null,则获得网络连接状态
        if (networkInfo != null) {
            // An active network counts as connected when it is either available or connected; no
            // active network means offline.
            connected = networkInfo.isAvailable() || networkInfo.isConnected();
        }
        return connected;
    }
}
