/*
 * Holds app-wide state, mostly in static fields, and builds it at startup. initBaseApp stores this
 * instance in mApp and creates the KV store. It then sets up the location client, the emoticon
 * tables, the theme flag and the IM library, in that order. initPush, initImageLoader and initHttp
 * override AApplication hooks that configure JPush, the image loader and HTTP. Screens and the
 * static helpers reach this state through mApp, and exitActivity and back2Main act on the activity
 * list kept by its app manager.
 */
package com.fm1031.app;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.telbefen.app.im.base.Entboost;
import com.baidu.location.LocationClient;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.RoadModel;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.JpushUtil;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UUIDHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zm.telbefen.AApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BaseApp extends AApplication {
    public static final String TAG = "BaseApp";
    
    /**
     * Assigned only in initBaseApp; the static helpers below and MyActivity.initUi dereference it,
     * so they need initBaseApp to have run first.
     */
    public static BaseApp mApp;
    public static boolean DEBUG = false;
    public static int H = 800, W = 480;
    public static ScreenUtil.ScreenTypes screenTypes = ScreenUtil.ScreenTypes.LEVEL_TWO;
    public static AppConfig.CityName city = AppConfig.CityName.SJZ;
    public static List<String> mEmoticons = new ArrayList<String>(); // 表情符
    public static Map<String, Integer> mEmoticonsId = new HashMap<String, Integer>(); // 表情iD
    public static ArrayList<Integer> blackLists = new ArrayList<Integer>();
    public static LinkedList<RoadModel> roads = new LinkedList<RoadModel>();
    /**
     * Counter behind getSeqId; it starts at 0, so the first id handed out is 1.
     */
    public static int msgSeq = 0;
    public KV kv;
    public static String udid;
    public String themePackageName = "";
    public static boolean isOtherTheme;
    public LocationClient mLocationClient = null;
    
    /**
     * Order matters here: kv must exist before initTheme reads from it.
     */
    public void initBaseApp() {
        mApp = this;
        kv = new KV(mApp);
        initLocation();
        initEmoticon();
        initTheme();
        initIM();
    }
    
    /**
     * A missing or empty stored value falls back to this app's own package name. So isOtherTheme
     * is true only when a different, non-empty package name was saved under themePackageName.
     */
    public void initTheme() {
        themePackageName = kv.getString("themePackageName", "");
        if (StringUtil.empty(themePackageName)) {
            themePackageName = getPackageName();
        }
        if (!getPackageName().equals(themePackageName)) {
            isOtherTheme = true;
        } else {
            isOtherTheme = false;
        }
        Log.i(TAG, "isOtherTheme"+isOtherTheme);
        Log.i(TAG, "themePackageName:"+themePackageName);
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void initPush() {
        if (DEBUG) {
            JPushInterface.setDebugMode(true);
        } else {
            JPushInterface.setDebugMode(false);
        }
        // Registers with JPush and sets the number of latest notifications kept to 1. It then uses
        // the device udid as the push alias, passing null tags.
        JPushInterface.init(mApp);
        JPushInterface.setLatestNotifactionNumber(mApp, 1);
        udid = JPushInterface.getUdid(mApp);
        JPushInterface.setAliasAndTags(mApp, udid, null);
        JPushInterface.setDefaultPushNotificationBuilder(JpushUtil.createBuilder(mApp));
        Log.e(TAG, "BaseApp uuid: "+JPushInterface.getUdid(mApp));
        Log.e(TAG, "uuid"+UUIDHelper.create(this));
    }

    @Override
    public void initImageLoader() {
        // Images are cached on disk without a size limit under FileUtil.FILE_BRAND_DIR, with
        // MD5-hashed file names. LIFO order serves the most recently requested images first, and
        // only one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mApp)
        .threadPriority(3)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .discCache(new UnlimitedDiscCache(new File(FileUtil.FILE_BRAND_DIR)))
        .build();
        ImageLoader.getInstance().init(config);
    }
    
    public void initIM() {
    	Entboost.init(getApplicationContext());
    }

    @Override
    public void initHttp() {
        super.initHttp();
    }

    private void initLocation() {
        mLocationClient = new LocationClient(this);
    }

    private void initEmoticon() {
        // Builds the names [f_001] to [f_104], zero-padding the number to three digits: i=7 gives
        // [f_007] and drawable f_007, i=42 gives [f_042]. Each name is appended to mEmoticons in
        // order and mapped in mEmoticonsId to the drawable of the same name, or to 0 when
        // getIdentifier finds none.
        for (int i = 1; i <= 104; i++) {
            String emoticonsName = null;
            if (i < 10) {
                emoticonsName = "[f_00" + (i) + "]";
            } else if (i < 100) {
                emoticonsName = "[f_0" + i + "]";
            } else if (i < 1000) {
                emoticonsName = "[f_" + i + "]";
            }
            int emoticonsId = 0;
            if (i < 10) {
                emoticonsId = getResources().getIdentifier("f_00" + (i), "drawable", getPackageName());
            } else if (i < 100) {
                emoticonsId = getResources().getIdentifier("f_0" + i, "drawable", getPackageName());
            } else if (i < 1000) {
                emoticonsId = getResources().getIdentifier("f_" + i, "drawable", getPackageName());
            }
            mEmoticons.add(emoticonsName);
            mEmoticonsId.put(emoticonsName, emoticonsId);
        }
    }
    
    private void initBlackList() {
        
    }
    
    /**
     * Removes the activity registered under the given tag from the app manager; a tag it does not
     * contain is ignored.
     */
    public static void exitActivity(String curActivityTag) {
        if (mApp.getAppManager().containsName(curActivityTag)) {
            mApp.getAppManager().removeActivity(curActivityTag);
        } else {
            return;
        }
    }
    
    /**
     * Asks the app manager to close all activities, then starts MainActivity from the caller's
     * context.
     */
    public static void back2Main(Context context) {
        mApp.getAppManager().closeAllActivity();
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * Increments before returning, so ids run 1, 2, 3 and so on for the whole process, because the
     * counter is static.
     */
    public int getSeqId() {
    	msgSeq++;
    	return msgSeq;
    }
    
    /**
     * 聊天数据库
     * @return
     */
    public String getUserDb() {
    	// The file name depends on the current user id, e.g. id 25 gives czfw_1031_25.db, so each
    	// user gets a separate chat database.
    	return "czfw_1031_" + MobileUser.getInstance().id + ".db";
    }
}
