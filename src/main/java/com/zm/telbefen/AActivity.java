/*
 * An activity is added to the app's activity stack on create and taken off it on destroy. The
 * subclass's layout call drives view binding and its set-up hooks. The EventBus flag is read both
 * in onCreate and in onDestroy, so registering and unregistering pair up only if doConfig settles
 * it and nothing changes it later.
 */
package com.zm.telbefen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zm.telbefen.annotation.view.AView;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.GsonRequest;
import com.zm.telbefen.util.ALog;

import de.greenrobot.event.EventBus;

/**
 * Activity base. It registers itself in the app's activity stack under its simple class name.
 * setContentView(layout) binds the @ViewInject fields and then runs the hooks in this order:
 * doGetBundleData, doBeforSetUI, initUi, initListener, initData, doAfterSetView. doConfig runs
 * in onCreate; when it sets isUseEventBus the activity is registered with the EventBus until
 * onDestroy.
 */
public abstract class AActivity extends FragmentActivity {

    /** Set in doConfig to receive EventBus events. */
    protected boolean isUseEventBus;

    /** The last data request of the screen. */
    public GsonRequest<?> getDataResponse;

    /** An error listener that logs the failure, for requests whose failure needs no handling. */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Failures are logged under the concrete subclass's simple name, so the log shows
            // which screen failed.
            ALog.e(AActivity.this.getClass().getSimpleName(), "request failed: " + error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered under the subclass's simple name, before any subclass hook
        // runs.
        getAApplication().getAppManager().putActivity(getClass().getSimpleName(), this);
        // isUseEventBus is checked right after doConfig, so setting the flag in any later hook is
        // too late to register.
        doConfig();
        if (isUseEventBus) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only this overload runs the binding and the hooks; setContentView(View) and the other
        // overloads run none of them.
        super.setContentView(layoutResID);
        // The fields are bound before any hook, so that initUi and the later hooks can use them.
        AView.initView(this);
        doGetBundleData();
        doBeforSetUI();
        initUi();
        initListener();
        initData();
        doAfterSetView();
    }

    @Override
    protected void onDestroy() {
        // The activity is only unregistered if the flag still holds the value that made onCreate
        // register it.
        if (isUseEventBus) {
            EventBus.getDefault().unregister(this);
        }
        // The activity leaves the stack before the framework's onDestroy runs.
        getAApplication().getAppManager().unregister(this);
        super.onDestroy();
    }

    public AApplication getAApplication() {
        // The manifest's application class must be AApplication or a subclass of it, or this cast
        // throws ClassCastException.
        return (AApplication) getApplication();
    }

    /** Settings that must be made before the view is set (e.g. isUseEventBus). */
    public void doConfig() {
    }

    /** Reads the intent's extras. */
    public void doGetBundleData() {
    }

    /** Runs after the view is set, before initUi. */
    public abstract void doBeforSetUI();

    public void initUi() {
    }

    /** Sets up the toolbar; the subclass calls it when its layout has one. */
    public void initToolBar() {
    }

    public void initListener() {
    }

    public void initData() {
    }

    public void doAfterSetView() {
    }
}
