/*
 * Base fragment that runs the initData hook once the fragment's view has been created; obtainView
 * is an empty hook that a subclass calls itself.
 */
package com.fm1031.app.abase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telbefen.app.http.NewGsonRequest;

/**
 * Base fragment: the subclass binds its views in obtainView (from onCreateView); initData runs
 * once the view exists.
 */
public class AFragment extends Fragment {

    /**
     * 异步数据请求的首次返回response
     */
    public NewGsonRequest<?> getDataResponse;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so views bound during onCreateView are ready here.
        initData();
    }

    /**
     * 绑定控件
     */
    public void obtainView(View v) {

    }

    /**
     * 初始化数据
     */
    protected void initData() {

    }
}
