/*
 * Gives the app one FM object that plays a stream through FMPlayService and mirrors its state.
 * play(url) stores the url, then either forwards it to the bound service proxy or starts a bind.
 * When the bind completes, the Connection registers itself as the play callback, hands over the
 * latest url and starts playback. Service callbacks are posted to the main thread and dropped if
 * their Connection is no longer current; the rest become changeState calls and error notifications
 * on the static listener lists. unbind() is the single way back to state 0, used by stop(), failed
 * binds, failed remote calls and play errors.
 */
package com.obrinex.lib_eco_fm.fm;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.obrinex.lib_eco_fm.IPlayCallback;
import com.obrinex.lib_eco_fm.IPlayService;
import com.obrinex.lib_eco_fm.R;
import com.obrinex.lib_eco_fm.service.FMPlayService;
import com.obrinex.lib_eco_fm.util.FMLog;

import java.util.LinkedList;
import java.util.List;

/**
 * 收听电台的开放接口. init() must be called with the Application before getInstance(). Playing binds
 * FMPlayService (from the Application, so playback outlives any screen); stop() and any play error
 * unbind it, which ends the service.
 *
 * States: 0 stopped (or not started), 1 binding the service, 2 service ready, 3 url set,
 * 4 preparing, 5 playing, 6 paused. Listeners are called on the main thread.
 */
public class FM {

    /**
     * Set by init(); the constructor, bind/unbind and the notification getters all read it, so the
     * static getters throw NullPointerException until init() has run.
     */
    private static Application sApp;
    private static FM sInstance;

    /**
     * Static, so listeners can register before getInstance(); the notification loops iterate over
     * a copy, so a listener may unregister itself from inside its callback.
     */
    private static List<FMStateChangeListener> sStateListeners = new LinkedList<>();
    private static List<FMPlayErrorListener> sErrorListeners = new LinkedList<>();

    /**
     * Play callbacks may arrive on a binder thread; they are posted here so mState, mConnection
     * and the listeners are only touched on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null only from onServiceConnected until unbind() or a disconnect; every control call
     * checks it first.
     */
    private IPlayService mService;
    /**
     * The current bind, non-null from bind() even before the service connects; this is what keeps
     * play(url) from binding twice.
     */
    private Connection mConnection;
    private int mState = 0;
    private int mLastErrorCode = 0;
    private String mPlayUrl;

    private FM() {
        if (sApp == null) {
            throw new IllegalStateException("FM.init() not called");
        }
    }

    public static void init(Application app) {
        sApp = app;
    }

    /**
     * synchronized so two first calls on different threads cannot create two instances.
     */
    public static synchronized FM getInstance() {
        if (sInstance == null) {
            sInstance = new FM();
        }
        return sInstance;
    }

    /**
     * The listener is registered for each of FMStateChangeListener and FMPlayErrorListener that it
     * implements.
     */
    public static void registerListener(Object listener) {
        // The contains checks keep duplicates out; an object implementing both interfaces goes
        // into both lists.
        if (listener instanceof FMStateChangeListener && !sStateListeners.contains(listener)) {
            sStateListeners.add((FMStateChangeListener) listener);
        }
        if (listener instanceof FMPlayErrorListener && !sErrorListeners.contains(listener)) {
            sErrorListeners.add((FMPlayErrorListener) listener);
        }
    }

    public static void unregisterListener(Object listener) {
        // Removing an object that was never registered leaves the lists unchanged.
        sStateListeners.remove(listener);
        sErrorListeners.remove(listener);
    }

    // notification settings, read by the service's notification

    public static String getNotificationTitle() {
        return sApp.getString(R.string.notification_default_title);
    }

    /**
     * The app's icon; it is also the notification's id, so it is never 0.
     */
    public static int getNotificationIconId() {
        int icon = sApp.getApplicationInfo().icon;
        // An application icon of 0 means the manifest sets none, so the library's own drawable is
        // used.
        return icon != 0 ? icon : R.drawable.fm_noti_btn_play;
    }

    /**
     * The app's launcher activity, opened from the notification; null if there is none.
     */
    public static Class<?> getNotificationActivity() {
        Intent launch = sApp.getPackageManager().getLaunchIntentForPackage(sApp.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            // The activity class must be loadable by this class's loader; otherwise a warning is
            // logged and null returned, as if there were no launcher.
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            FMLog.w("notification activity not found", e);
            return null;
        }
    }

    // state

    public int getState() {
        return mState;
    }

    /**
     * The error that last stopped playback; 0 after a play or a stop by the user.
     */
    public int getLastErrorCode() {
        return mLastErrorCode;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public boolean isPlaying() {
        return mState == 5;
    }

    /**
     * True while there is something to pause or resume.
     */
    public boolean isPlayControllable() {
        return mState == 5 || mState == 6;
    }

    // control

    public void play(String url) {
        FMLog.d("FM, play " + url);
        mPlayUrl = url;
        // Cleared so getLastErrorCode only reports errors from this play onward.
        mLastErrorCode = 0;
        // Three cases: with a service bound the url goes straight to it; with none and no bind
        // pending, a bind starts; with a bind pending only mPlayUrl changes. E.g. play("a") then
        // play("b") before the service connects gives one bind, and the service receives "b".
        if (mService != null) {
            try {
                mService.setPlayUrl(url);
                mService.play();
            } catch (RemoteException e) {
                // A failed call is only logged; mState keeps whatever the service last reported.
                FMLog.e("call remote play fail", e);
            }
        } else if (mConnection == null) {
            bind();
        }
        // while binding, the url is handed over once the service is connected
    }

    /**
     * Resumes; with no service bound it plays the last url again.
     */
    public void play() {
        if (mService != null) {
            try {
                mService.play();
            } catch (RemoteException e) {
                FMLog.e("call remote play fail", e);
            }
        } else if (mPlayUrl != null) {
            play(mPlayUrl);
        }
    }

    public void pause() {
        // Without a service there is nothing to pause, so the call is ignored.
        if (mService != null) {
            try {
                mService.pause();
            } catch (RemoteException e) {
                FMLog.e("call remote pause fail", e);
            }
        }
    }

    public void stop() {
        FMLog.d("FM, stop");
        // Cleared before unbind() so listeners seeing state 0 can tell a user stop from an error
        // stop.
        mLastErrorCode = 0;
        unbind();
    }

    // service binding

    private void bind() {
        // A fresh Connection makes callbacks of any earlier one stale. State 1 is reported before
        // bindService, so a failure below is seen as 1 then 0.
        mConnection = new Connection();
        changeState(1);
        Intent intent = new Intent(sApp, FMPlayService.class);
        if (!sApp.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            FMLog.w("bind FMPlayService fail");
            unbind();
        }
    }

    private void unbind() {
        if (mConnection != null) {
            // Any exception from unbindService is logged and swallowed, so the fields below are
            // always cleared.
            try {
                sApp.unbindService(mConnection);
            } catch (Exception e) {
                FMLog.w("unbind FMPlayService fail", e);
            }
        }
        mConnection = null;
        mService = null;
        // Listeners hear of the drop only if the state was not already 0.
        changeState(0);
    }

    private void changeState(int state) {
        if (mState != state) {
            int old = mState;
            mState = state;
            // Listeners get the previous and the new value, never two equal ones.
            for (FMStateChangeListener listener : new LinkedList<>(sStateListeners)) {
                listener.onPlayStateChanged(old, state);
            }
        }
    }

    /**
     * One connection per bind; callbacks from a service that was let go are dropped.
     */
    private class Connection extends IPlayCallback.Stub implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A connection arriving after stop() or a newer bind belongs to a service FM has
            // already let go.
            if (mConnection != this) {
                return;
            }
            IPlayService service = IPlayService.Stub.asInterface(binder);
            if (service == null) {
                FMLog.w("FMPlayService gave no binder");
                unbind();
                return;
            }
            // mService and state 2 are set before the remote calls, and the callback before
            // play(). A state the service reports during play() is therefore not overwritten.
            mService = service;
            changeState(2);
            try {
                service.setPlayCallback(this);
                // mPlayUrl is read now, so a url set while binding is the one played.
                service.setPlayUrl(mPlayUrl);
                service.play();
            } catch (RemoteException e) {
                FMLog.e("call remote service fail", e);
                unbind();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mConnection == this) {
                // The connection is dropped without unbindService; the next play(url) binds again
                // from state 0.
                mService = null;
                mConnection = null;
                changeState(0);
            }
        }

        @Override
        public void onPlayError(final int error) throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the post runs, not when the error arrived, so an error that
                    // races with stop() is ignored.
                    if (mConnection != Connection.this) {
                        return;
                    }
                    FMLog.d("FM, play error " + error);
                    // Set before the listeners run so they can read it through getLastErrorCode();
                    // unbind() leaves it in place after the drop to 0.
                    mLastErrorCode = error;
                    for (FMPlayErrorListener listener : new LinkedList<>(sErrorListeners)) {
                        listener.onPlayError(error);
                    }
                    // the service ends itself after an error; letting it go makes that happen
                    unbind();
                }
            });
        }

        @Override
        public void onPlayStateChanged(int oldState, final int newState) throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mConnection == Connection.this) {
                        // The service's state numbers are taken as FM's own, so both sides must
                        // use the same numbering.
                        changeState(newState);
                    }
                }
            });
        }

        @Override
        public void onPlayBufferingUpdate(int percent) throws RemoteException {
        }
    }
}
