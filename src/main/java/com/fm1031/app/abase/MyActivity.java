/*
 * Base activity that reads an optional "nav_title_str" extra, finds the nav bar's left/right
 * buttons and title by id, and routes their clicks to overridable methods. The title is applied in
 * initUi only if doGetBundleData has filled navTitleStr beforehand. By default the left button
 * removes this activity from the app manager, and the right button disables itself for 300 ms to
 * absorb repeated taps.
 */
package com.fm1031.app.abase;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.util.StringUtil;
import com.zm.telbefen.AActivity;
import com.zm.telbefen.util.ALog;

public class MyActivity extends AActivity {
    public static String TAG = "MyActivity";

    protected TextView navLeftBtn;// 返回按钮
    protected TextView navRightBtn;// 右侧按钮
    protected TextView navTitleTv;// 标题文本

    /**
     * 界面标题文本
     */
    protected String navTitleStr;
    protected String skinPkgName;

    public Toolbar toolbar;

    /**
     * 异步数据请求的首次返回response
     */
    public NewGsonRequest<?> getDataResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void doBeforSetUI() {

    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        navTitleStr = getIntent().getStringExtra("nav_title_str");
    }

    @Override
    public void initUi() {
        super.initUi();
        // Reads BaseApp.mApp, so the application must have run initBaseApp.
        skinPkgName = BaseApp.mApp.themePackageName;
        navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
        navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
        navTitleTv = (TextView) findViewById(R.id.nav_title_tv);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is optional; initToolBar runs only when the layout contains one.
        if (toolbar!=null) {
            initToolBar();
        }
        // navTitleTv must exist in the layout whenever a non-empty title is passed.
        if (!StringUtil.empty(navTitleStr)) {
            navTitleTv.setText(navTitleStr);
        }
    }

    /**
     * 初始化toolbar(子类重写)
     */
    @Override
    public void initToolBar() {

    }

    @Override
    public void initListener() {
        super.initListener();

        // Each button is optional; a listener is attached only if the layout contains it.
        if (navLeftBtn != null) {
            navLeftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    leftBtnClick(v);
                }
            });
        }

        if (navRightBtn != null) {
            navRightBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rightBtnClick(v);
                }
            });
        }
    }

    protected void onNetDisConnect() {

    }

    protected void onNetConnect() {
        ALog.e(TAG, "网络连接");
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 右侧按钮
     */
    protected void rightBtnClick(View v) {
        // Re-enabled after 300 ms by a Handler on the current thread's looper, so taps within that
        // window are ignored.
        v.setClickable(false);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 300);
    }

    /**
     * 左侧按钮(子类可重写，不重写此方法默认removeActivity())
     */
    protected void leftBtnClick(View v) {
        // Removes this activity from the app manager, keyed by the class's simple name.
        BaseApp.mApp.getAppManager().removeActivity(getClass().getSimpleName());
    }

    /**
     * Target of @ViewInject(click = "btnClick") fields.
     */
    public void btnClick(View v) {

    }

}
