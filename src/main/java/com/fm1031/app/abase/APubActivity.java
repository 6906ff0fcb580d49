/*
 * Keeps one submit progress dialog per screen, made in onCreate after super, and leaves checking
 * and sending to subclasses; AddIllegalOffenPlace's doPost, for one, calls filter first and stops
 * when it returns false.
 */
package com.fm1031.app.abase;

import android.os.Bundle;
import android.view.View;

import com.fm1031.app.widget.LoadingDialog;

/**
 * Base screen that sends a form: filter() checks the input, doPost() sends it, with postDataPgb
 * shown while it travels.
 */
public abstract class APubActivity extends MyActivity {

    /**
     * 提交数据时的进度框
     */
    protected LoadingDialog postDataPgb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postDataPgb = new LoadingDialog(this);
    }

    /**
     * Target of @ViewInject(click = "btnClick") fields.
     */
    public void btnClick(View v) {

    }

    /**
     * 提交数据
     */
    public abstract void doPost();

    /**
     * 检查输入，true表示可以提交
     */
    public abstract boolean filter();
}
