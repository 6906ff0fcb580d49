/*
 * Shows the signed-in user's consumer vouchers as a paged list and opens a voucher's product
 * details when a row is tapped. loadData posts the current page number, with a page size of 15,
 * and the user id to the voucher endpoint. responseListener then merges each reply into
 * consumerList and advances mPage. The inherited list footer is marked as finished or idle
 * depending on how many items came back. PrizeLvAdapter renders consumerList, and setConsumeNo
 * formats each voucher's card numbers into groups of four.
 */
package com.fm1031.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListFragment;
import com.fm1031.app.activity.merchant.ProductDetailsActivity;
import com.fm1031.app.model.ConsumerVoucherModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConsumFragment extends AListFragment {

    public final String TAG = "ConsumFragment";
    private final int PAGE_SIZE = 15;
    //是否已使用和未使用
    public static final String STATUS_OK = "1";//已消费
    public static final String STATUS_NO = "0";//未消费

    //用户信息对象
    private MobileUser mobileUser = MobileUser.getInstance();
    /**
     * Backing data for PrizeLvAdapter; it is cleared when page 1 returns and appended to on later
     * pages.
     */
    private List<ConsumerVoucherModel> consumerList = new ArrayList<ConsumerVoucherModel>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "--------------onCreateView--------------");
        View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
        initUi(view);
        return view;
    }

    @Override
    protected void setCurAdapter() {
        mAdapter = new PrizeLvAdapter();
    }

    @Override
    protected void setPreLoadNum() {
        PRE_AUOT_LOAD_NUM = 4;
    }

    @Override
    public void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "position:" + position);
                UserUtil.initUser();
                {
                    // List positions are one ahead of consumerList indexes, so position 0 and any
                    // position beyond the list size are ignored; with 3 items, positions 1 to 3
                    // map to indexes 0 to 2.
                    if (position < 1 || consumerList.size() < position) {
                        return;
                    }
                    ConsumerVoucherModel model = consumerList.get(position - 1);
                    String status = consumerList.get(position - 1).status;
                    String idCord = consumerList.get(position - 1).id;

                    String suggestId = consumerList.get(position - 1).goodsId;
                    // ProductDetailsActivity receives the voucher id, goods id and status, plus
                    // this fragment's TAG as the caller marker.
                    Intent intent = new Intent();
                    intent.putExtra("idCord", idCord);
                    intent.putExtra("suggestId", suggestId);
                    intent.putExtra("buyStatus", status);
                    intent.putExtra("fromWhere", TAG);
                    intent.setClass(getActivity(), ProductDetailsActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void loadData(int next) {
        // next only decides whether the swipe spinner is forced on for a first-page load; the page
        // actually requested is mPage.
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + next);
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("numPerPage", PAGE_SIZE + "");
        params.put("page", mPage + "");
        params.put("userId", mobileUser.id + "");

        Log.d(TAG, " 获取活跃车友参数:" + params.toString());
        // A new response listener is built per request, so it captures whether this request was
        // for page 1.
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ConsumerVoucherModel>>>(
                1,
                "http://api.app-backend.example:81/v33/CarWelfare/cardLists/",
                new TypeToken<JsonHolder<ArrayList<ConsumerVoucherModel>>>() {
                },
                responseListener(),
                errorListener,
                params);
        getDataResponse.setTag(1002);
        getDataResponse.setShouldCache(false);//不启用缓存
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<ConsumerVoucherModel>>> responseListener() {
        // Captured before the request runs, because onResponse increments mPage; a request sent
        // with mPage 1 still clears the list when it returns, even though mPage is 2 by then.
        final boolean isRefreshFromTop = (1 == mPage);
        return new Response.Listener<JsonHolder<ArrayList<ConsumerVoucherModel>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<ConsumerVoucherModel>> response) {
                if (isRefreshFromTop) {
                    consumerList.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                mPage++;

                // An empty or missing payload ends paging; a short page also does, so 15 items
                // leave the footer idle for the next load while 9 items mark the end.
                if (null == response || null == response.data
                        || 0 == response.data.size()) {
                    //隐藏加载按钮,表示已加载所有数据
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else {
                    consumerList.addAll(response.data);
                    if (response.data.size() < PAGE_SIZE) {
                        //隐藏加载按钮,表示已加载所有数据
                        mListView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        //隐藏加载按钮,表示加载成功,等待下次加载
                        mListView.setState(LoadingFooter.State.Idle);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * 显示券号，每张券号按四位一组分隔
     *
     * @param consumerNo 券号文本
     * @param card_no 逗号分隔的券号
     */
    public void setConsumeNo(TextView consumerNo, String card_no) {
        // card_no must not be null, since split is called on it directly. If the split yields no
        // parts, for example when card_no is only commas, the TextView is left unchanged. Each
        // part is cut into groups of four with a space between groups, and parts are joined by ",
        // ". So "12345678901,ABCD" becomes "1234 5678 901, ABCD".
        String[] cardNos = card_no.split(",");
        StringBuilder sb = new StringBuilder();
        if (cardNos.length > 0) {
            for (int i = 0; i < cardNos.length; i++) {
                // (length + 3) / 4 rounds up, so an 11-character number gives 3 groups and the
                // last group takes the 3 remaining characters.
                for (int j = 0; j < (cardNos[i].length() + 3) / 4; j++) {
                    sb.append(cardNos[i].substring(j * 4, Math.min(j * 4 + 4, cardNos[i].length())));
                    // A space is added only when more characters follow, so no trailing space is
                    // left after the last group.
                    if (j * 4 + 4 < cardNos[i].length()) {
                        sb.append(" ");
                    }
                }
                if (i < cardNos.length - 1) {
                    sb.append(", ");
                }
            }
            consumerNo.setText("券号:" + sb.toString());
        }
    }


    /**
     * listview的item的adapter
     */
    public class PrizeLvAdapter extends BaseAdapter {
        private ImageLoadingListener animateFirstListener =
                ImageAnimateDisplayFactory.getInstance(1);

        @Override
        public int getCount() {
            return consumerList.size();
        }

        @Override
        public Object getItem(int position) {
            return consumerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: a fresh row inflates the layout and caches its views in a
            // tag, and a recycled row reads them back instead of calling findViewById again.
            ViewHolder itemHolder = null;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.consumer_voucher_item, null);
                itemHolder = new ViewHolder();
                convertView.setTag(itemHolder);
                itemHolder.coverIv = (ImageView) convertView.findViewById(R.id.pic_iv);
                itemHolder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
                itemHolder.numberTv = (TextView) convertView.findViewById(R.id.number_tv);
                itemHolder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
                itemHolder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
            } else {
                itemHolder = (ViewHolder) convertView.getTag();
            }
            ConsumerVoucherModel consumerVM = consumerList.get(position);
            if (consumerVM != null) {
                Log.i(TAG, "prize:" + consumerVM.toString());
                itemHolder.titleTv.setText("" + consumerVM.title);//标题
                //券号
                setConsumeNo(itemHolder.numberTv, consumerVM.cardNo);

                if (STATUS_OK.equals(consumerVM.status)) {//已使用
                    itemHolder.statusTv.setTextColor(getResources().getColor(R.color.v3_font_l_content));
                    itemHolder.statusTv.setText("已消费");
                } else {
                    itemHolder.statusTv.setTextColor(getResources().getColor(R.color.v3_font_red));
                    itemHolder.statusTv.setText("未消费");
                }

                itemHolder.dateTv.setText("有效期至" + consumerVM.endTime);//有效期
                // The cover is requested only when pic is non-empty; the pic value is appended as
                // the id query parameter of the media URL.
                if (!StringUtil.empty(consumerVM.pic)) {
                    //下载图片
                    String tmpImgUrl = "http://media.app-backend.example/get.php?id=" + consumerVM.pic;
                    imageLoader.displayImage(tmpImgUrl, itemHolder.coverIv, options, animateFirstListener);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView coverIv;
            TextView titleTv;
            TextView numberTv;
            TextView statusTv;
            TextView dateTv;
        }
    }
}
