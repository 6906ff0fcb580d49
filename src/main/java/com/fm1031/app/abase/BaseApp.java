/*
 * Sets up app-wide services when initBaseApp runs: thread pool, KV store, a bound location
 * service, theme choice, IM and FM libraries, topic messages and activity lifecycle tracking. It
 * stores itself in the static mApp, so static helpers such as exitActivity and back2Main depend on
 * initBaseApp having run first. Location goes through a binder that arrives asynchronously after
 * bindService. Until onServiceConnected stores it, the location methods do nothing or return null
 * or 0. A Handler given to quickRequestLocation receives location messages through
 * SimpleLocationListener until parseLocation or stopLocation clears it.
 */
package com.fm1031.app.abase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.multidex.MultiDex;

import com.telbefen.app.im.base.IMEntrance;
import com.amap.api.location.AMapLocation;
import com.obrinex.lib_eco_fm.fm.FM;
import com.obrinex.lib_eco_im.client.IM;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.fm1031.app.activity.MainActivity;
import com.fm1031.app.activity.rout.MyLocationService;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.IMUtils;
import com.fm1031.app.util.JpushUtil;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MessageManager.TopicMessageManager;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zm.telbefen.AApplication;

import java.io.File;

public class BaseApp extends AApplication {

	public static boolean DEBUG = false;
	
	/**
	 * 当前定位的城市
	 */
	public static AppConfig.CityName city = AppConfig.CityName.SJZ;
	/**
	 * Null until initBaseApp assigns it.
	 */
	public static BaseApp mApp;
	public KV kv;
	/**
	 * Null until the service connects, and null again after stopLocation.
	 */
	private MyLocationService.MyLocationBinder locationBinder;
	public static final String TAG = "BaseApp";
	/**
	 * Target for forwarded location messages; set only by quickRequestLocation and cleared by
	 * clearLocationData.
	 */
	private Handler handler;
	/**
	 * 换肤
	 */
	public boolean isOtherTheme;
	/**
	 * 包名
	 */
	public String themePackageName = "";
	/**
	 * 分辨率
	 */
	public ScreenUtil.ScreenTypes screenTypes = ScreenUtil.ScreenTypes.LEVEL_TWO;

    public String udid;

    /**
     * getSeqId pre-increments, so starting from 0 the first id handed out is 1, then 2.
     */
    public int msgSeq = 0;
    public int curChatToUserId = 0;

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any binder of another type is ignored and leaves locationBinder null;
            // onServiceDisconnected does not reset it.
            if (service instanceof MyLocationService.MyLocationBinder) {
                locationBinder = (MyLocationService.MyLocationBinder) service;
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

	@Override
	public void initBaseApp() {
		// Assigned first so the init steps below and the static helpers can reach the instance.
		mApp = this;

        //全局线程池初始化
        GlobalThreadManager.init(this);

		//kv初始化
        KV.init(this);
		// KV.init must come before this and before initTheme, which reads themePackageName from
		// KV.
		kv = KV.getInstance();

        //初始化定位
		initLocation();
		//初始化theme
		initTheme();
		//初始化im--- eco_im
		initIM();

        //FM
        FM.init(this);
        // IM
        IM.init(this);

        TopicMessageManager.init(this);

        // Lifecycle tracking is registered last, after IM is initialised, because its callbacks
        // forward to IMUtils.
        initActivityManager();
	}

    @Override
    public void onTerminate() {
        super.onTerminate();

        GlobalThreadManager.shutdownThreadPool();
    }

    @Override
    public void onPreCreateApplication() {
        super.onPreCreateApplication();
    }

    private void initActivityManager() {
        // EcoActivityManager receives every activity lifecycle event; the listener below logs each
        // foreground/background switch and passes the activity to IMUtils.
        registerActivityLifecycleCallbacks(EcoActivityManager.getInstance());
        EcoActivityManager.registerAppBackgroundListener(new EcoActivityManager.AppStateListener() {
            @Override
            public void onAppGoBackground(Activity lastForegroundActivity) {
                Log.d(TAG, "onAppGoBackground, last activity: " + lastForegroundActivity.getClass().getSimpleName());
                IMUtils.onAppGoBackground(lastForegroundActivity);
            }

            @Override
            public void onAppGoForeground(Activity foregroundActivity) {
                Log.d(TAG, "onAppGoForeground, top activity: " + foregroundActivity.getClass().getSimpleName());
                IMUtils.onAppGoForeground(foregroundActivity);
            }
        });
    }

	public void initTheme() {
		themePackageName = KV.getString("themePackageName", "");
		// An empty stored value falls back to this app's own package. For example, stored "" gives
		// isOtherTheme false, while a stored name that differs from getPackageName() gives true.
		if (StringUtil.empty(themePackageName)) {
			themePackageName = this.getPackageName();
		}
		if (!this.getPackageName().equals(themePackageName)) {
			isOtherTheme = true;
		}else {
			isOtherTheme = false;
		}
		Log.i(TAG, "isOtherTheme" + isOtherTheme);
		Log.i(TAG, "themePackageName:" + themePackageName);
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate code runs.
        MultiDex.install(this);
    }

    @Override
    public void initPush(){
        //推送
        JpushUtil.initJpush();
    }


    @Override
    public void initImageLoader() {

        // UNIVERSAL IMAGE LOADER SETUP
        int cpu_count = Runtime.getRuntime().availableProcessors();
        // On a 4-core device the pool has 5 threads at priority NORM_PRIORITY - 2 (3), processed
        // FIFO. The memory cache takes 12% of available memory and keeps one size per image,
        // decoded to at most 480x480. The disk cache lives in FileUtil.FILE_BRAND_DIR with
        // MD5-named files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                mApp)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(cpu_count + 1).tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage(12)
                .memoryCacheExtraOptions(480, 480)
                .diskCache(new UnlimitedDiskCache(new File(FileUtil.FILE_BRAND_DIR)))
                .diskCacheSize(60 * 1024 * 1024)
                .diskCacheFileNameGenerator(
                        new Md5FileNameGenerator())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        // End

        ImageLoader.getInstance().init(config);

        // fresco init
        Fresco.initialize(this);
    }

    public void initIM() {
        IMEntrance.init(getApplicationContext());
    }

	@Override
	public void initHttp() {
		super.initHttp();
	}

    private void initLocation() {
        Intent intent = new Intent(this, MyLocationService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through conn.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 停止定位并清除回调
     */
    public void parseLocation() {
        // Stops updates and drops the handler but keeps the service bound, unlike stopLocation.
        if (locationBinder != null) {
            clearLocationData();
        }
    }

    /**
     * 清除handler和locationListener
     */
    private void clearLocationData() {
        // Requires a non-null locationBinder; both callers check that first.
        locationBinder.binderStopLocation();
        locationBinder.binderRemoveLocationListener();
        handler = null;
    }

    /**
     * 快速定位
     *
     * @param requestSrc 请求源
     */
    public void quickRequestLocation(Handler handler, int requestSrc) {
        // If the service has not connected yet, the request is dropped and the handler is not
        // stored. Each successful call installs a new SimpleLocationListener.
        if (locationBinder != null) {
            this.handler = handler;
            locationBinder.binderQuickRequestLocation(requestSrc);
            locationBinder.binderSetLocationListener(new SimpleLocationListener());
        }
    }

    public AMapLocation getLastLocation() {
        // Returns null before the service connects or after stopLocation.
        return locationBinder != null ? locationBinder.getLastLocation() : null;
    }

    public byte getStarCount() {
        return locationBinder != null ? locationBinder.getStarCount() : 0;
    }

    public void stopLocation() {
        if (locationBinder != null) {
            clearLocationData();
            // Only unbinds once a binder has arrived; locationBinder is reset afterwards, so a
            // second call does nothing.
            unbindService(conn);
            locationBinder = null;
        }
    }

	public static void exitActivity(String curActivityTag) {
		// Removes the activity only if the app manager tracks that name, so an unknown tag is a
		// no-op.
		if (mApp.getAppManager().containsName(curActivityTag)) {
			mApp.getAppManager().removeActivity(curActivityTag);
		}
	}

    /**
     * 首页
     */
    public static void back2Main(Context context) {
        // Clears the tracked activity stack, then starts MainActivity from the caller's context.
        mApp.getAppManager().closeAllActivity();
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public int getSeqId() {
        return ++msgSeq;
    }

    public String getUserDb() {
        // Gives one database file per user id; for example, id 42 yields "czfw_1031_42.db".
        return "czfw_1031_" + MobileUser.getInstance().id + ".db";
    }

    /**
     * 返回空字符串或者是他的值
     */
    public String getShortDevNum() {
        return KV.getString("s_token", "");
    }

    public String getToken() {
        return KV.getString("short_dev_num", "");
    }

    private class SimpleLocationListener implements MyLocationService.MyLocationListener {

        @Override
        public void sendLocationMsg(int requestSrc) {
            // Messages are dropped once clearLocationData has nulled the handler.
            if (handler != null) {
                handler.sendEmptyMessage(requestSrc);
            }
        }

        @Override
        public void sendLocationMsg(Message msg) {
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }
}
