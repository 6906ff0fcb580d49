/*
 * Shows a paged list of SpeakThemeModel posts loaded from a list endpoint into mLostList, which
 * FindLostAdapter renders. loadData requests the page held in mPage, and each response increases
 * mPage and sets the footer to Idle or TheEnd. A response to a page-1 request clears the list
 * first. Tapping a row opens the post's detail page, and tapping the avatar opens the poster's
 * profile. The plus button opens the publish screen and reloads the list when it reports
 * RESULT_OK. Posts by the current user get a delete button: after confirmation, it sends a delete
 * request and removes the row locally.
 */
package com.fm1031.app.activity.discover;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.telbefen.app.image.UrlPicBrowser;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.discover.lost.SpeakThemeModel;
import com.fm1031.app.activity.faq.FaqHelper;
import com.fm1031.app.activity.faq.FaqPubTheme;
import com.fm1031.app.activity.faq.NewAnswerDetail;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 啄木鸟在行动
 */
public class DiscoverDiscloseActivity extends AListActivity {

    public static final String TAG = "DiscoverDiscloseActivity";

    public static final int OVER_THIS_INFO_TAG = 1;

    /**
     * Sent as the page size and also used to detect the last page: a response with fewer than 15
     * items ends paging.
     */
    private final int PAGE_SIZE = 15;

    /**
     * Shared by the adapter, the row click handler, the response listener and the delete action;
     * the list is appended page by page and cleared on a first-page response.
     */
    private List<SpeakThemeModel> mLostList = new ArrayList<SpeakThemeModel>();

    public static final int REQUEST_DISCOVER = 101;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);

    private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_list_usual_v);
    }

    @Override
    protected void setCurAdapter() {
        mAdapter = new FindLostAdapter();
    }

    @Override
    public void initUi() {
        super.initUi();
        navTitleTv.setText("啄木鸟在行动");
        navRightBtn.setText(getString(R.string.ic_plus));
        mListView.setDivider(null);
    }

    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        Intent intent = new Intent(this, FaqPubTheme.class);
        // Opens the publish screen with theme value 1001; its result comes back to
        // onActivityResult under REQUEST_DISCOVER.
        intent.putExtra("theme", 1001);
        startActivityForResult(intent, REQUEST_DISCOVER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so the list is reloaded via loadFirst only when publishing
        // reports success.
        if(-1 == resultCode) {
            loadFirst();
        }
    }

    @Override
    public void initListener() {
        super.initListener();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one higher than mLostList indexes, so position 3 maps to item
                // 2; positions at or past the list size, such as the footer, are ignored.
                int i = position - 1;
                if(i < mLostList.size()) {
                    SpeakThemeModel carFriendModel = mLostList.get(i);
                    if(carFriendModel != null) {
                        Intent intent = new Intent(DiscoverDiscloseActivity.this, NewAnswerDetail.class);
                        Question q = new Question(carFriendModel.questionId);
                        intent.putExtra("question", q);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData(final int next) {

        // The spinner is started by hand only for a first-page load that did not come from a
        // swipe, which would already be refreshing.
        if(!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }

        Log.e(TAG, "当前页码：" + next);

        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("pagesize", PAGE_SIZE + "");
        // The page sent is mPage, not the next argument; next only decides whether the spinner is
        // shown.
        params.put("page", mPage + "");
        params.put("type", "1");
        Log.d(TAG, " 获取找到了-寻物参数:" + params.toString());
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1,
                "http://api.app.example:81/v33/TipOff/Lists", new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
        }, responseListener(), errorListener, params);
        getDataResponse.setTag(1002);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> responseListener() {
        // Captured when the request is built, so the decision to clear the list depends on the
        // page requested, not on mPage when the response arrives.
        final boolean isRefreshFromTop = 1 == mPage;
        return new Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<SpeakThemeModel>> response) {
                if(isRefreshFromTop) {
                    mLostList.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                // mPage increases on every response, including an empty one.
                mPage++;
                // Footer rule: a null or empty response gives TheEnd. A full page keeps Idle so
                // another page can load. For example, page 1 returns 15 items: Idle, and mPage
                // becomes 2. Page 2 returns 7 items: they are appended, then TheEnd.
                if(response == null || response.data == null || response.data.size() == 0) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else {
                    mLostList.addAll(response.data);
                    if(response.data.size() < PAGE_SIZE) {
                        mListView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        mListView.setState(LoadingFooter.State.Idle);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    public class FindLostAdapter extends BaseAdapter {

        /**
         * Reassigned on every getView call; it refers to the holder of the row being bound only
         * for that call.
         */
        private ViewHolder itemHolder;
        private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

        @Override
        public int getCount() {
            return mLostList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLostList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // A new row is inflated only when there is no recycled view; its holder is stored as
            // the view tag, so recycled rows skip the findViewById lookups.
            if(view == null) {
                view = getLayoutInflater().inflate(R.layout.faq_disclose_item_v, null);
                itemHolder = new ViewHolder();
                view.setTag(itemHolder);
                itemHolder.carLogoIv = (ImageView) view.findViewById(R.id.ffiv_avatar_iv);
                itemHolder.uName = (TextView) view.findViewById(R.id.ffiv_uname_tv);
                itemHolder.createTime = (TextView) view.findViewById(R.id.ffiv_time_tv);
                itemHolder.contentTv = (EmotionTextView) view.findViewById(R.id.ffiv_content_tv);
                itemHolder.icover = (ImageView) view.findViewById(R.id.ffiv_cover_iv);
                itemHolder.delTv = (TextView) view.findViewById(R.id.new_del_tv);
            } else {
                itemHolder = (ViewHolder) view.getTag();
            }

            //  布局赋值
            final SpeakThemeModel data = mLostList.get(position);
            if(data != null) {

                // Listeners are set again on each bind because recycled rows would otherwise keep
                // the previous post's data.
                itemHolder.carLogoIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//  根据车友ID跳转进入车友详情页面
                                Intent intent = new Intent(DiscoverDiscloseActivity.this, CarFriendDetail.class);
                                intent.putExtra("car_friend_id", data.userId);
                                intent.putExtra("address", data.street);
                                startActivity(intent);
                            }
                        }
                );


                // A non-empty avatar id is appended to the media query URL. An empty one displays
                // null, so a recycled row does not keep an old avatar.
                if(!StringUtil.empty(data.avatar)) {
                    imageLoader.displayImage("http://media.app.example/get.php?id=" + data.avatar,
                            itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
                } else {
                    imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions);
                }

                itemHolder.uName.setText(StringUtil.getRealStr(data.userName, "未知用户"));

                // Only sex value 1 gets the male icon; any other value, including 0, gets the
                // female icon.
                if(1 == data.sex) {
                    itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.comment_male, 0);
                } else {
                    itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.comment_femal, 0);
                }

                itemHolder.createTime.setText(data.createtime);

                itemHolder.contentTv.setText(data.content + "");

                // 图片
                if(FaqHelper.isSingleImageExist(data.pic)) {

                    itemHolder.icover.setVisibility(View.VISIBLE);
                    String curImg = "http://media.app.example/get.php?id="
                            + FaqHelper.getSingleImageUrl(data.pic) + "thumb";

                    imageLoader.displayImage(curImg, itemHolder.icover, coverOptions,
                            animateFirstListener);
                    itemHolder.icover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DiscoverDiscloseActivity.this, UrlPicBrowser.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ImageInfoModelList", data.pic);
                            bundle.putInt("position", 0);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                } else {
                    itemHolder.icover.setVisibility(View.GONE);
                }
                /**
                 * 显示删除按钮，只显示自己发布的信息
                 */
                final int curPosition = position;
                // The delete button shows only on the current user's own posts, and is hidden
                // otherwise so recycled rows do not keep it.
                if(!UserUtil.isMyself(data.userId)) {
                    itemHolder.delTv.setVisibility(View.GONE);
                } else {
                    itemHolder.delTv.setVisibility(View.VISIBLE);
                    itemHolder.delTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(DiscoverDiscloseActivity.this)
                                    .setTitle("确认").setMessage("确定删除本条信息吗？")
                                    .setPositiveButton("是", new
                                            DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // After confirmation, the delete request is sent and
                                            // the row is removed locally right away, without
                                            // waiting for the server's reply; curPosition is the
                                            // position captured when the row was bound.
                                            del(DiscoverDiscloseActivity.this,
                                                    mLostList.get(curPosition).id);
                                            mLostList.remove(curPosition);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }).setNegativeButton("否", null).show();
                        }
                    });
                }
            }

            return view;
        }
    }

    /**
     * Caches one row's child views so that binding a recycled row does not search the layout
     * again.
     */
    static class ViewHolder {
        ImageView carLogoIv; //  车友头像
        TextView uName; //  车友昵称
        TextView createTime; //  发布信息时间
        EmotionTextView contentTv; //  车友寻物信息内容
        ImageView icover; //  图片
        TextView delTv;
    }

    /**
     * Does nothing when there is no connection. Otherwise it posts the current user id and the
     * post id; a reply that is null or whose state is not 200 is only logged, and network errors
     * are ignored.
     */
    public void del(Context context, int id) {
        if(!NetUtil.isConnected(context, null)) {
            return;
        }
        HashMap<String, String> params = AHttpParams.getInstance();
        // initUser runs before the MobileUser singleton is read for the user id.
        UserUtil.initUser();
        MobileUser mobileUser = MobileUser.getInstance();
        params.put("userId", mobileUser.id + "");
        params.put("id", id + "");
        NewGsonRequest<JsonHolder<String>> getDataResponse =
                new NewGsonRequest<JsonHolder<String>>(1,
                        "http://api.app.example:81/v33/TipOff/Delete", new TypeToken<JsonHolder<String>>() {
                },
                        new Response.Listener<JsonHolder<String>>() {
                            @Override
                            public void onResponse(JsonHolder<String> response) {
                                if(response == null || response.state != 200) {
                                    Log.d(TAG, "del --response：" + response);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                            }
                        }, params);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }
}
