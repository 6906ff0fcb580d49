/*
 * Shows a list screen with a balance header above a pull-to-refresh list whose rows are rendered
 * from redEnvelopList by RedEnvelopInfoAdapter. After the activity is created, the header and
 * adapter are attached and getRedEnvelopInfo posts the user's city code, car number and car
 * colour, but only when the network is connected. The reply is parsed into MyJsonHolder, which
 * carries an extra total field. On any reply the list is made visible, the refresh is completed
 * and pull-to-refresh is turned off. A failed request only shows an error toast.
 */
package com.fm1031.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.AFragment;
import com.fm1031.app.activity.member.my.MyIllegalInfo.IllegalDataModel;
import com.fm1031.app.activity.member.my.MyIllegalInfo.IllegalTotal;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.widget.autopage.PullToRefreshListView;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RedEnvelopFragment extends AFragment {

    public static final String TAG = "RedEnvelopFragment";

    TextView balanceTv;
    public View headView;
    PullToRefreshListView mPullRefreshListView;
    private ListView redEnvelopLv;
    private RedEnvelopInfoAdapter adapter;
    private List<IllegalDataModel> redEnvelopList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so the adapter built in onActivityCreated
        // always has a non-null list to count.
        redEnvelopList = new LinkedList<IllegalDataModel>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_my_red_envelops_view, null);
        // The header is inflated separately so it can be added to the inner ListView once that
        // exists in onActivityCreated.
        headView = getLayoutInflater(savedInstanceState).inflate(R.layout.my_red_envelop_head_v, null);
        balanceTv = (TextView) headView.findViewById(R.id.balance_content_tv);
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.vmil_list_lv);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        redEnvelopLv = mPullRefreshListView.getRefreshableView();
        adapter = new RedEnvelopInfoAdapter();
        // The header is added before setAdapter, because older Android versions reject
        // addHeaderView once an adapter is set.
        redEnvelopLv.addHeaderView(headView);
        redEnvelopLv.setAdapter(adapter);

        getRedEnvelopInfo();

    }

    private void getRedEnvelopInfo() {
        if (NetUtil.isConnected(getActivity(), null)) {
            // The user singleton is refreshed before its city code and car fields are read into
            // the request parameters.
            UserUtil.initUser();
            MobileUser user = MobileUser.getInstance();
            Map<String, String> params = AHttpParams.getInstance();
            params.put("citycode", user.cityCode);
            params.put("carNo", user.carNo);
            params.put("carColor", user.carColor);
            Log.d(TAG, " params is :" + params.toString());
            getDataResponse = new NewGsonRequest<MyJsonHolder<ArrayList<IllegalDataModel>>>(
                    1,
                    "http://api.app-backend.example:81/v33/Weizhang/AndroidLists",
                    new TypeToken<MyJsonHolder<ArrayList<IllegalDataModel>>>() {
                    },
                    responseListener,
                    errorListener,
                    params);
            getDataResponse.setShouldCache(false);
            getDataResponse.setTag(1001);
            AHttp.getRequestQueue().add(getDataResponse);
        }
    }

    NewGsonRequest<?> getDataResponse;
    private Response.Listener<MyJsonHolder<ArrayList<IllegalDataModel>>> responseListener = new Response.Listener<MyJsonHolder<ArrayList<IllegalDataModel>>>() {

        @Override
        public void onResponse(final MyJsonHolder<ArrayList<IllegalDataModel>> response) {
            // Runs for both success and failure replies: the list becomes visible and the pull
            // indicator is stopped and disabled, so the user cannot pull to reload.
            redEnvelopLv.setVisibility(View.VISIBLE);
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.setPullToRefreshEnabled(false);
            // A state of 200 in the body marks success; a null response falls into the else
            // branch.
            if (response != null && response.state == 200) {// 获取数据成功
                Log.d(TAG, response.msg + "------------");
                if (response.total != null) {
                }
                if (response.data != null) {
                }
            } else {
                mPullRefreshListView.setPullToRefreshEnabled(false);
                mPullRefreshListView.onRefreshComplete();
            }

        }
    };
    public Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            ALog.e(TAG, "---------------error--------------");
            ToastFactory.toast(getActivity(), R.string.net_data_error, "error");
        }
    };

    static class ViewHolder {
        TextView dateTv;
        TextView mouthTv;
        TextView addressTv;
        RelativeLayout timeBgIv;
        TextView allTimeTv;
        TextView reasonTv;
        TextView stateTagTv;
    }

    public class RedEnvelopInfoAdapter extends BaseAdapter {

        /**
         * Both getActivity() calls need the fragment to be attached, which holds because the
         * adapter is built in onActivityCreated.
         */
        private LayoutInflater mInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return redEnvelopList.size();
        }

        @Override
        public Object getItem(int position) {
            return redEnvelopList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A single holder field shared by all calls; each getView call reassigns it before use,
         * either newly created or read from the recycled view's tag.
         */
        private ViewHolder itemHolder;

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.my_illegal_point_item_v, null);

                itemHolder = new ViewHolder();
                view.setTag(itemHolder);
                itemHolder.dateTv = (TextView) view
                        .findViewById(R.id.ipi_day_tv);
                itemHolder.mouthTv = (TextView) view
                        .findViewById(R.id.ipi_month_tv);
                itemHolder.addressTv = (TextView) view
                        .findViewById(R.id.ipi_address_tv);
                itemHolder.allTimeTv = (TextView) view
                        .findViewById(R.id.ipi_time_tv);
                itemHolder.reasonTv = (TextView) view
                        .findViewById(R.id.ipi_reason_tv);
                itemHolder.timeBgIv = (RelativeLayout) view
                        .findViewById(R.id.ipi_icon_tv);
                itemHolder.stateTagTv = (TextView) view
                        .findViewById(R.id.ipi_tag_tv);

            } else {
                itemHolder = (ViewHolder) view.getTag();
            }

            IllegalDataModel data = redEnvelopList.get(position);

            itemHolder.addressTv.setText("" + data.WFDZ);

            // FKJE_MAX is trimmed only when non-empty, so a null value is printed as "null" in the
            // reason text.
            String money = data.FKJE_MAX;
            if (!StringUtil.empty(money)) {
                money = money.trim();
            }
            // For example, with FKJE_MAX " 200 " and WFJFS "6", the text is WFMS, two spaces, then
            // ",罚200元扣6分".
            itemHolder.reasonTv.setText(data.WFMS + "  "
                    + "," + "罚" + money
                    + "元" + "扣" + data.WFJFS + "分");

            itemHolder.allTimeTv.setText("" + data.time);
            itemHolder.dateTv.setText("" + data.day);
            itemHolder.mouthTv.setText(data.month + "月");
            // A type of "1" gets the red icon and the 未处理 tag; every other value, including null,
            // gets the green icon and 已处理.
            if ("1".equals(data.type)) {
                itemHolder.timeBgIv.setBackgroundResource(R.drawable.illegal_red_icon);
                itemHolder.stateTagTv.setText("未处理");
            } else {
                itemHolder.timeBgIv.setBackgroundResource(R.drawable.illegal_green_icon);
                itemHolder.stateTagTv.setText("已处理");
            }

            return view;
        }

    }

    class MyJsonHolder<T> extends JsonHolder<T> {
        @Expose
        public IllegalTotal total;
    }

}
