/*
 * Shows the signed-in user's system notices in a paged list with pull-to-refresh. loadData posts
 * one page request carrying the page size, the current mPage and the user id. The listener built
 * by responseListener appends the returned notices to payNoticeList, advances mPage and sets the
 * list footer to idle or finished. MsgPayLvAdapter reads the same list and picks one of five row
 * layouts from each notice's type. Tapping a row that has an activity id opens its detail screen,
 * and leaving through the left button or the back key goes through exit, which starts MainActivity
 * first if it is not already running.
 */
package com.fm1031.app.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemNotice;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.Log;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.google.gson.reflect.TypeToken;
import com.bravalor.czfw.app.R;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.my.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 收到的通知:系统通知
 */
public class MySystemMsgActivity extends AListActivity {
    public static final String TAG = "MySystemMsgActivity";
    /**
     * Page size sent to the server; the response handler also uses it to tell whether the last
     * page has been reached.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Backing list shared by the response listener, which fills it, the adapter, which renders it,
     * and the item click handler, which indexes into it.
     */
    private List<SystemNotice> payNoticeList = new LinkedList<SystemNotice>();
    /**
     * Re-read from the singleton in loadData before each request, so the user id sent is the
     * current one.
     */
    private MobileUser mobileUser = MobileUser.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_list_usual_v);
    }
    @Override
    public void initData() {
        super.initData();
        // Title text reads "system notices"; the right navigation button has no use on this
        // screen, so it is hidden.
        navTitleTv.setText("系统通知");
        navRightBtn.setVisibility(View.GONE);
    }

    @Override
    protected void setCurAdapter() {
        // The adapter reads payNoticeList directly, so it needs no data handed to it here.
        mAdapter = new MsgPayLvAdapter();
    }
    @Override
    public void configListView() {
        // Rows are drawn with no divider between them.
        mListView.setDividerHeight(0);
    }
    @Override
    protected void loadData(int next) {
        // The spinner is switched on only for a first-page load that is not already showing it;
        // later pages rely on the list footer instead.
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG,"当前页码："+next);
        mobileUser = MobileUser.getInstance();
        HashMap<String,  String> params = AHttpParams.getInstance();
        params.put("pagesize", String.valueOf(PAGE_SIZE));
        // The page sent is the field mPage; the argument next only decides whether the refresh
        // spinner is shown. mPage is advanced in the response listener, not here.
        params.put("page", mPage + "");
        params.put("userId", mobileUser.id + "");
        Log.e(TAG, " 获取系统通知参数:" + params.toString());

        // The TypeToken tells the Gson-based request to parse the body into a JsonHolder wrapping
        // an ArrayList of SystemNotice. The listener is created now, so it records whether this
        // particular request was for page 1.
        getDataResponse = new GsonRequest<JsonHolder<ArrayList<SystemNotice>>>(1,
                "http://api.service.example:81/v31/SystemNotice/Lists", new TypeToken<JsonHolder<ArrayList<SystemNotice>>>() {
                }, responseListener(), errorListener, params);
        // Caching is off so every refresh asks the server again rather than replaying an earlier
        // list.
        getDataResponse.setShouldCache(false);
        // Tag 1001 marks this request inside the shared request queue.
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);

    }

    /**
     * Builds the success callback for one request and captures, at build time, whether that
     * request was for page 1.
     */
    private Response.Listener<JsonHolder<ArrayList<SystemNotice>>> responseListener() {
        // Captured before the request is sent, because mPage is incremented inside onResponse;
        // reading it later would always see the advanced value.
        final boolean isRefreshFromTop = (1 == mPage);
        return new Response.Listener<JsonHolder<ArrayList<SystemNotice>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<SystemNotice>> response) {
                // Only a page-1 response replaces the list and stops the refresh spinner; later
                // pages are appended after the rows already shown.
                if (isRefreshFromTop) {
                    payNoticeList.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                // The page counter advances on every successful response, including an empty one.
                mPage++;
                if (response!=null && response.data!=null && response.data.size()!=0) {

                    payNoticeList.addAll(response.data);

                    // A short page means nothing is left to load. With PAGE_SIZE 15, a page of 15
                    // notices leaves the footer Idle so another page can be asked for, while a
                    // page of 7 sets TheEnd.
                    if(response.data.size() < PAGE_SIZE){
                        mListView.setState(LoadingFooter.State.TheEnd);
                    }else{
                        mListView.setState(LoadingFooter.State.Idle);
                    }
                }else {
                    // A null body or an empty or missing data list also ends paging.
                    mListView.setState(LoadingFooter.State.TheEnd);
                }
                // Runs on every response, so rows cleared by a page-1 reload disappear even when
                // the new page is empty.
                mAdapter.notifyDataSetChanged();
            }

        };
    }
    @Override
    public void initListener() {
        super.initListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by one: position 0 is skipped and position n maps to
                // notice n-1. The size check keeps the index inside payNoticeList.
                if(position > 0 && payNoticeList.size() >= position){
                    SystemNotice sysNotice = payNoticeList.get(position -1);
                    // A detail screen is opened only when the notice carries a nonzero activity
                    // id; notices without one do nothing on tap.
                    if(!String.valueOf(sysNotice.activityId).equals(null) && sysNotice.activityId !=0) {
                        Intent it = new Intent(MySystemMsgActivity.this, RadioActivityDetail.class);
                        // The activity id is passed to the detail screen under the extra key "id".
                        it.putExtra("id", sysNotice.activityId);
                        startActivity(it);
                    }
                }
            }
        });
    }
    @Override
    protected void leftBtnClick(View v) {
        // The left navigation button leaves through the same path as the back key.
        exit();
    }
    /**
     * Renders payNoticeList with one of five row layouts per notice. Each row's holder is stored
     * on the view under a resource-id tag, so a recycled view can be rebound without looking up
     * its children again.
     */
    public class MsgPayLvAdapter extends BaseAdapter {
        public static final String KEY = "key";
        public static final String VALUE = "value";
        /**
         * These constants are the view type indices that getItemViewType returns, one less than
         * the notice's own type value.
         */
        public static final int VALUE_LEFT_NS = 0;
        public static final int VALUE_LEFT_NA = 1;
        public static final int VALUE_LEFT_PN = 2; //支付通知-支付成功
        public static final int VALUE_TIME_PC = 3;
        public static final int VALUE_LEFT_REFOUD = 4; //支付通知-退款


        @Override
        public int getCount() {
            return payNoticeList.size();
        }

        @Override
        public Object getItem(int position) {

            return payNoticeList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The server-side type is 1-based: type 1 becomes view type 0 (VALUE_LEFT_NS), type 3
            // becomes 2 (VALUE_LEFT_PN) and type 5 becomes 4 (VALUE_LEFT_REFOUD).
            SystemNotice msg = payNoticeList.get(position);
            int type = msg.getType();

            // BaseAdapter requires the returned value to lie between 0 and getViewTypeCount() - 1,
            // that is 0 to 4 here.
            return type - 1;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of distinct values getItemViewType can return, so the list
            // recycles each row only into a row of the same layout.
            return 5;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            SystemNotice data = payNoticeList.get(position);

            // The row type decides both the layout inflated and which holder is read back from a
            // recycled view.
            int type = getItemViewType(position);

            ViewHolderNA itemHolderNA = null;
            ViewHolderPN itemHolderPN = null;
            ViewHolderPC itemHolderPC = null;
            ViewHolderNS itemHolderNS = null;

            // A new view is inflated only when the list has no recycled view to offer. Its holder
            // is filled and its text set here, and the binding pass below then sets the same
            // fields again.
            if (view == null) {
                switch (type) {
                    case VALUE_LEFT_NA:
                        view = getLayoutInflater().inflate(R.layout.notice_activity_msg, null);
                        itemHolderNA = new ViewHolderNA();

                        // Holders are stored with keyed tags, so the refund rows can share the
                        // payment layout's tag key without clashing with other row types.
                        view.setTag(R.id.tag_left_na, itemHolderNA);

                        itemHolderNA.itemNA =  (RelativeLayout) view
                                .findViewById(R.id.na_list_item);
                        itemHolderNA.namsg = (TextView) view.findViewById(R.id.na_msg_succsse_info);
                        itemHolderNA.natimes = (TextView) view.findViewById(R.id.na_msg_tv_times);

                        itemHolderNA.namsg.setText(data.content+"");
                        itemHolderNA.natimes.setText(data.createtime+"");
                        break;
                    case VALUE_LEFT_NS:
                        view = getLayoutInflater().inflate(R.layout.notice_shake_msg, null);
                        itemHolderNS = new ViewHolderNS();

                        view.setTag(R.id.tag_left_ns, itemHolderNS);

                        itemHolderNS.itemNS =  (RelativeLayout) view
                                .findViewById(R.id.notice_shake_list_item);
                        itemHolderNS.namsg = (TextView) view.findViewById(R.id.ns_msg_succsse_info);
                        itemHolderNS.natimes = (TextView) view.findViewById(R.id.ns_msg_tv_times);

                        itemHolderNS.namsg.setText(data.content+"");
                        itemHolderNS.natimes.setText(data.createtime+"");
                        break;

                    case VALUE_LEFT_PN:
                        view = getLayoutInflater().inflate(R.layout.pay_notice_list_item, null);
                        itemHolderPN = new ViewHolderPN();

                        view.setTag(R.id.tag_left_pn, itemHolderPN);

                        itemHolderPN.itemPN = (RelativeLayout) view
                                .findViewById(R.id.pay_notice_list_item);
                        itemHolderPN.succsseInfo = (TextView) view
                                .findViewById(R.id.pn_msg_succsse_info);
                        //售卖名称
                        itemHolderPN.itemValue = (TextView) view
                                .findViewById(R.id.pn_msg_item_value);
                        //消费者编号
                        itemHolderPN.consumerNo = (TextView) view
                                .findViewById(R.id.pn_msg_tv_consumer_no);
                        //有效期
                        itemHolderPN.valid = (TextView) view
                                .findViewById(R.id.pn_msg_tv_valid_v);
                        //时间
                        itemHolderPN.times  = (TextView) view
                                .findViewById(R.id.pn_msg_tv_times);
                      //成功信息
                        itemHolderPN.succsseInfo.setText(data.content + "");
                        itemHolderPN.itemValue.setText(data.title + "");
                        setConsumeNo(itemHolderPN.consumerNo, data.card_no);
                        itemHolderPN.valid.setText(data.end_time + "");
                        // The due-date suffix added here is replaced a few lines later, because
                        // the binding pass below writes createtime alone into the same field.
                        itemHolderPN.times.setText(data.createtime+""+"逾期无效");
                        break;

                    case VALUE_TIME_PC:

                        view = getLayoutInflater().inflate(R.layout.pay_consumer_list_item, null);
                        itemHolderPC = new ViewHolderPC();

                        view.setTag(R.id.tag_time_pc, itemHolderPC);

                        itemHolderPC.itemRl = (RelativeLayout) view
                                .findViewById(R.id.pay_consumer_list_item);
                        //成功信息
                        itemHolderPC.succsseInfo = (TextView) view
                                .findViewById(R.id.pn_consumer_succsse_info);
                        //售卖名称
                        itemHolderPC.itemValue = (TextView) view
                                .findViewById(R.id.pn_consumer_item_value);
                        //消费者编号
                        itemHolderPC.consumerNo = (TextView) view
                                .findViewById(R.id.pn_consumer_tv_consumer_no);
                        itemHolderPC.valid = (TextView) view
                                .findViewById(R.id.pn_consumer_tv_valid_v);
                        //时间
                        itemHolderPC.times = (TextView) view
                                .findViewById(R.id.pn_consumer_tv_times);


                        itemHolderPC.succsseInfo.setText(data.content + "");
                        itemHolderPC.itemValue.setText(data.title + "");
                        setConsumeNo(itemHolderPC.consumerNo, data.card_no);
                        itemHolderPC.valid.setText(data.business_name + "");
                        itemHolderPC.times.setText(data.createtime+"");
                        break;
                    // Refund rows reuse the payment notice layout and holder, then replace the
                    // heading and hide two fields. The separate view type makes the list recycle
                    // refund rows only into other refund rows, so the heading and the hidden
                    // fields are kept on reuse.
                    case VALUE_LEFT_REFOUD:
                        //退款
                        view = getLayoutInflater().inflate(R.layout.pay_notice_list_item, null);
                        itemHolderPN = new ViewHolderPN();

                        view.setTag(R.id.tag_left_pn, itemHolderPN);

                        itemHolderPN.itemPN = (RelativeLayout) view
                                .findViewById(R.id.pay_notice_list_item);
                        itemHolderPN.succsseInfo = (TextView) view
                                .findViewById(R.id.pn_msg_succsse_info);
                        //售卖名称
                        itemHolderPN.itemValue = (TextView) view
                                .findViewById(R.id.pn_msg_item_value);
                        //消费者编号
                        itemHolderPN.consumerNo = (TextView) view
                                .findViewById(R.id.pn_msg_tv_consumer_no);
                        //有效期
                        itemHolderPN.valid = (TextView) view
                                .findViewById(R.id.pn_msg_tv_valid_v);
                        //时间
                        itemHolderPN.times  = (TextView) view
                                .findViewById(R.id.pn_msg_tv_times);
                        //成功信息
                        itemHolderPN.succsseInfo.setText(data.content + "");
                        itemHolderPN.itemValue.setText(data.title + "");
                        setConsumeNo(itemHolderPN.consumerNo, data.card_no);
                        itemHolderPN.valid.setText(data.end_time + "");
                        itemHolderPN.times.setText(data.createtime+""+"逾期无效");
                        // The title and timeHave views are looked up only for refund rows; payment
                        // rows leave these holder fields null.
                        itemHolderPN.title = (TextView) view.findViewById(R.id.pn_msg_tv);
                        itemHolderPN.title.setText("退款成功通知");
                        itemHolderPN.times.setVisibility(View.GONE);
                        itemHolderPN.timeHave = (TextView) view.findViewById(R.id.pn_msg_tv_valid);
                        itemHolderPN.timeHave.setVisibility(View.GONE);
                        break;
                    // Any type outside 0 to 4 gets the consumer layout with every field blank, and
                    // the binding pass below leaves it blank.
                    default:

                        Log.e(TAG, "--------------view----------" + type);
                        view = getLayoutInflater().inflate(R.layout.pay_consumer_list_item, null);
                        itemHolderPC = new ViewHolderPC();

                        view.setTag(R.id.tag_time_pc, itemHolderPC);
                        itemHolderPC.itemRl = (RelativeLayout) view
                                .findViewById(R.id.pay_consumer_list_item);
                        //成功信息
                        itemHolderPC.succsseInfo = (TextView) view
                                .findViewById(R.id.pn_consumer_succsse_info);
                        //售卖名称
                        itemHolderPC.itemValue = (TextView) view
                                .findViewById(R.id.pn_consumer_item_value);
                        //消费者编号
                        itemHolderPC.consumerNo = (TextView) view
                                .findViewById(R.id.pn_consumer_tv_consumer_no);
                        itemHolderPC.valid = (TextView) view
                                .findViewById(R.id.pn_consumer_tv_valid_v);
                        //时间
                        itemHolderPC.times = (TextView) view
                                .findViewById(R.id.pn_consumer_tv_times);

                        itemHolderPC.succsseInfo.setText("");
                        itemHolderPC.itemValue.setText("");
                        itemHolderPC.consumerNo.setText("");
                        itemHolderPC.valid.setText("");
                        itemHolderPC.times.setText("");

                        break;
                }
                Log.e(TAG, "----------load----view----------");

            } else{//有缓存 再次进入

                Log.e(TAG, "----------cache----view----------"+type);

                // Each type reads back the holder stored under its own tag key. Refund rows use
                // the payment key because they were built with the payment layout.
                switch (type) {
                    case VALUE_LEFT_NA:
                        itemHolderNA = (ViewHolderNA) view.getTag(R.id.tag_left_na);
                        break;
                    case VALUE_LEFT_NS:
                        itemHolderNS = (ViewHolderNS) view.getTag(R.id.tag_left_ns);
                        break;
                    case VALUE_LEFT_PN:
                        itemHolderPN = (ViewHolderPN) view.getTag(R.id.tag_left_pn);
                        break;
                    case VALUE_TIME_PC:
                        itemHolderPC = (ViewHolderPC) view.getTag(R.id.tag_time_pc);
                        break;
                    case VALUE_LEFT_REFOUD:
                        itemHolderPN = (ViewHolderPN) view.getTag(R.id.tag_left_pn);
                        break;
                    default:
                        break;
                }
            }



            // Sets the row's text on both fresh and recycled views; for a fresh view this
            // overwrites what the creation branch just wrote.
            if (data != null) {
                switch (type) {

                    case VALUE_LEFT_NA:
                        itemHolderNA.namsg.setText(data.content + "");
                        itemHolderNA.natimes.setText(data.createtime+"");

                        break;
                    case VALUE_LEFT_NS:
                        itemHolderNS.namsg.setText(data.content + "");
                        itemHolderNS.natimes.setText(data.createtime + "");

                        break;
                    case VALUE_LEFT_PN:
                        itemHolderPN.succsseInfo.setText(data.content + "");
                        itemHolderPN.itemValue.setText(data.title + "");
                        // setConsumeNo writes nothing when the split yields no parts, so the
                        // consumer number field keeps whatever it already showed.
                        setConsumeNo(itemHolderPN.consumerNo, data.card_no);
                        itemHolderPN.valid.setText(data.end_time + "");
                        itemHolderPN.times.setText(data.createtime+"");
                        break;
                    case VALUE_TIME_PC:


                        itemHolderPC.succsseInfo.setText(data.content + "");
                        itemHolderPC.itemValue.setText(data.title + "");
                        setConsumeNo(itemHolderPC.consumerNo, data.card_no);
                        // Consumer rows show the business name in the valid field, where payment
                        // rows show the end time.
                        itemHolderPC.valid.setText(data.business_name + "");
                        itemHolderPC.times.setText(data.createtime+"");
                        break;
                    case VALUE_LEFT_REFOUD:


                        itemHolderPN.succsseInfo.setText(data.content + "");
                        itemHolderPN.itemValue.setText(data.title + "");
                        setConsumeNo(itemHolderPN.consumerNo, data.card_no);
                        itemHolderPN.valid.setText(data.end_time + "");
                        itemHolderPN.times.setText(data.createtime+"");
                        break;

                    default:
                        Log.e(TAG, "--------------view----------" + type);
                        break;
                }

            }
            return view;
        }

        private class ViewHolderNA {
            TextView namsg;
            TextView natimes;
            RelativeLayout itemNA;
        }
        private class ViewHolderNS {
            TextView namsg;
            TextView natimes;
            RelativeLayout itemNS;
        }

        /**
         * Holder for consumer rows; the default branch also uses it.
         */
        private class ViewHolderPC {
            RelativeLayout itemRl;
            TextView succsseInfo,itemValue;
            TextView consumerNo, valid, times;
        }

        /**
         * Holder shared by payment and refund rows. Only refund rows fill title and timeHave.
         */
        private class ViewHolderPN {//支付成功 退款
            RelativeLayout itemPN;
            TextView succsseInfo,itemValue;
            TextView consumerNo, valid, times,title,timeHave;
        }

    }

    /**
     * Formats card numbers for display: the comma-separated list is split, each number is printed
     * in groups of four characters separated by spaces, and the numbers are joined with ", ". For
     * example, "12345678,87654321" becomes "1234 5678, 8765 4321".
     */
    public void setConsumeNo(TextView consumerNo, String card_no) {
        String[] cardNos = card_no.split(",");
        StringBuilder sb = new StringBuilder();
        if (cardNos.length > 0) {
            for (int i = 0; i < cardNos.length; i++) {
                // Only whole four-character groups are copied. A 10-character number yields two
                // groups, "1234 5678 ": the last two characters are not written, and a trailing
                // space stays because 8 is less than 10.
                for (int j = 0; j < cardNos[i].length()/4; j++) {
                    sb.append(cardNos[i].substring(j * 4, j * 4 + 4));
                    if (j * 4 + 4 < cardNos[i].length()){
                        sb.append(" ");
                    }
                }
                // The separator is written between numbers, never after the last one.
                if (i < cardNos.length - 1){
                    sb.append(", ");
                }
            }
        } else {
            return;
        }
        consumerNo.setText(sb.toString());
    }
    private void exit() {
        // If this screen was opened without MainActivity running, MainActivity is started first,
        // so leaving does not close the app.
        if (!BaseApp.mApp.getAppManager().containsName("MainActivity")) {
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
        }
        // The activity is closed through the app's own activity manager, looked up by TAG.
        BaseApp.exitActivity(TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key triggers exit. The event is still passed to super,
        // which may run its own back handling as well.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
