/*
 * Base screen that wires a shared navigation bar (left button, right button, title) and reports
 * resume and pause to MobclickAgent analytics. initUi must run before initListener, because the
 * listeners are attached to the views it looks up. It also copies the selected theme package from
 * BaseApp.mApp for subclasses to use. Subclasses override leftBtnClick and rightBtnClick to change
 * what the bar's buttons do.
 */
package com.fm1031.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.fm1031.app.util.Log;
import com.bravalor.czfw.app.R;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AActivity;
import com.zm.telbefen.util.ALog;

public class MyActivity extends AActivity {
    public static String TAG = "MyActivity";
    protected String skinPkgName; // 皮肤包名
    protected TextView navLeftBtn, navRightBtn;
    protected TextView navTitleTv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void doBeforSetUI() {
    }
    
    @Override
    public void initUi() {
        super.initUi();
        // Requires BaseApp.initBaseApp to have run, otherwise mApp is null here.
        skinPkgName = BaseApp.mApp.themePackageName;
        navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
        navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
        navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
    }

    @Override
    public void initListener() {
        super.initListener();
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftBtnClick(v);
            }
        });
        navRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightBtnClick(v);
            }
        });
    }
    
    protected void onNetDisConnect() {
    }
    
    protected void onNetConnect() {
        ALog.e(TAG, "网络连接");
    }
    
    // 统计用
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//统计时长
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call, so the analytics timing stops when the screen leaves the
        // foreground.
        MobclickAgent.onPause(this);
    }
    
    /**
     * By default this only makes the button unclickable for 300 ms, which absorbs a quick double
     * tap. Subclasses override it to act.
     */
    protected void rightBtnClick(View v) {
        v.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 300);
    }
    
    /**
     * Removes this screen from the app manager by its simple class name, logging the stack size
     * before and after.
     */
    protected void leftBtnClick(View v) {
        Log.e(TAG, "----退出activity----" + getAApplication().getAppManager().size());
        getAApplication().getAppManager().removeActivity(getClass().getSimpleName());
        Log.e(TAG, "----退出activity----" + getAApplication().getAppManager().size());
    }
}
