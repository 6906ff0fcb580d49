/*
 * Adds an optional search box to the paged list. The search views are looked up before the parent
 * builds the list; once listeners are set up, the search button hides the keyboard and restarts at
 * page one.
 */
package com.fm1031.app.abase;

import android.view.View;
import android.widget.EditText;

import com.alletor.app.R;
import com.fm1031.app.activity.discover.lost.SpeakThemeModel;
import com.fm1031.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list with a search box above it (layout v3_slist_fg_usual_v: search_et, search_btn,
 * telbefen_srl, telbefen_lv). The subclass's loadData decides from searchEt whether it searches
 * or lists; the search button reloads from the first page. A layout without them only lists.
 */
public class ASearchListFragment extends AListFragment {

    /** 搜索框 */
    protected EditText searchEt;
    /** 搜索按钮 */
    protected View searchBtn;
    /** 列表数据 */
    protected List<SpeakThemeModel> mData = new ArrayList<SpeakThemeModel>();

    @Override
    public void initUi(View view) {
        // Found before the list is built, since building it loads the first page and loadData
        // reads the search box.
        searchEt = (EditText) view.findViewById(R.id.search_et);
        searchBtn = view.findViewById(R.id.search_btn);
        super.initUi(view);
    }

    @Override
    public void initListener() {
        super.initListener();
        if (searchBtn == null) {
            return; // a layout without the search box (FindLostFragment's)
        }
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the reload so it does not cover the refreshed
                // list; loadFirst resets mPage to 1, so a new query never continues an earlier
                // result's paging.
                ViewUtils.setKeyboardVisible(searchEt, false);
                loadFirst();
            }
        });
    }
}
