/*
 * Shows a discover screen of five tappable rows and sends each tap to another screen. initUi looks
 * up the rows and initListener registers this activity as their click listener, so initListener
 * needs initUi to have run first or setOnClickListener throws NullPointerException. initData hides
 * both navigation buttons and sets the title. onClick switches on the tapped view's id: the news
 * and activity rows open their screens directly, while the other three first require
 * UserUtil.isUserLogin to pass. A back key press is consumed and handed to ExitDoubleClick instead
 * of going to the default handling.
 */
package com.fm1031.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.abase.PublicFragmentActivity;
import com.fm1031.app.activity.discover.activity.HzRadioActivityList;
import com.fm1031.app.activity.faq.FaqFragmentActivity;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.event.RefreshRedPointEvent;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.UserUtil;

import java.util.HashMap;

/**
 * 发现
 */
public class NewDiscoverActivity extends MyActivity implements View.OnClickListener {
    public final static String TAG = NewDiscoverActivity.class.getSimpleName();
    private MobileUser user;

    private RelativeLayout carFriendFaqRl;//车友问答
    private RelativeLayout newsListRl;//资讯
    private RelativeLayout activityListRl;//活动
    private RelativeLayout kjgWebRl;//跨境购
    private RelativeLayout lcbxWebRl;//理财保险

    public NewDiscoverActivity() {
        super();
        // The MobileUser singleton is fetched once, at construction, before onCreate runs.
        user = MobileUser.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_new_discover);
    }

    @Override
    public void initUi() {
        super.initUi();
        carFriendFaqRl = (RelativeLayout) findViewById(R.id.rl_discover_faq);
        newsListRl = (RelativeLayout) findViewById(R.id.rl_discover_news);
        activityListRl = (RelativeLayout) findViewById(R.id.rl_discover_activity);
        kjgWebRl = (RelativeLayout) findViewById(R.id.rl_discover_kjg);
        lcbxWebRl = (RelativeLayout) findViewById(R.id.rl_discover_lcbx);
    }

    @Override
    public void initListener() {
        super.initListener();

        carFriendFaqRl.setOnClickListener(this);
        newsListRl.setOnClickListener(this);
        activityListRl.setOnClickListener(this);
        kjgWebRl.setOnClickListener(this);
        lcbxWebRl.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        navLeftBtn.setVisibility(View.GONE);
        navRightBtn.setVisibility(View.GONE);
        navTitleTv.setText("发现");
        initUpdateRedPointInfo();
    }

    private void initUpdateRedPointInfo() {

    }

    public void onEventMainThread(RefreshRedPointEvent rpe) {
        if (rpe != null && rpe.getIsRefresh()) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_discover_faq://车友问答
                // When isUserLogin returns false, no screen is started from this branch.
                if (UserUtil.isUserLogin(this)) {
                    Intent intent = new Intent(this, FaqFragmentActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_discover_news://新闻资讯
                // The title and fragment_name value 1 travel as extras for PublicFragmentActivity
                // to read.
                Intent pfaIntent = new Intent(this, PublicFragmentActivity.class);
                pfaIntent.putExtra("title", "918资讯");
                pfaIntent.putExtra("fragment_name", 1);
                startActivity(pfaIntent);
                break;
            case R.id.rl_discover_activity://活动
                Intent activityIntent = new Intent(this, HzRadioActivityList.class);
                startActivity(activityIntent);
                break;
            case R.id.rl_discover_kjg:
                if (UserUtil.isUserLogin(this)) {
                    Intent intent = new Intent(this, AdWebDetail.class);
                    // The user's id is added as uid, and + "" turns it into a string. The map and
                    // base address then go to UrlProduce.getUrl, and AdWebDetail receives the
                    // result as cur_url.
                    HashMap<String, String> params = AHttpParams.getInstance();
                    params.put("uid", MobileUser.getInstance().id + "");
                    intent.putExtra("cur_url", UrlProduce.getUrl("http://e.eqxiu.com/s/x0KeuhVJ", params));
                    intent.putExtra("title", "跨境购");
                    startActivity(intent);
                }
                break;
            case R.id.rl_discover_lcbx:
                if (UserUtil.isUserLogin(this)) {
                    Intent intent = new Intent(this, AdWebDetail.class);
                    // Same flow as the previous row, except the map comes from
                    // AHttpParams.getUrlParams rather than getInstance.
                    HashMap<String, String> params = AHttpParams.getUrlParams();
                    params.put("uid", MobileUser.getInstance().id + "");
                    intent.putExtra("cur_url", UrlProduce.getUrl("https://www.partner-site.example/WebApp/unionpay/index.aspx", params));
                    intent.putExtra("title", "理财保险");
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is taken. Returning true keeps the framework's
        // default back handling from running, and ExitDoubleClick gets 2500 and null instead.
        // Other keys fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
