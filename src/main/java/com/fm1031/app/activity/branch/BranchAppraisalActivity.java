/*
 * Reuses the payment-success rating screen for a consumption record. Price details are shown and
 * submissions accepted only when mPriceModel is present, and on leaving it closes itself and the
 * trade-log list by their tags.
 */
package com.fm1031.app.activity.branch;

import android.view.View;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.card.MyTradeLogList;
import com.fm1031.app.activity.pay.PaySuccessActivity;

/**
 * 评价一条消费记录(交易记录里的"去评价"): 服务态度与专业水平打分, 与支付成功页同一接口
 */
public class BranchAppraisalActivity extends PaySuccessActivity {

    /**
     * Name under which exitSelf closes this screen through BaseApp.
     */
    public static final String TAG = BranchAppraisalActivity.class.getSimpleName();

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("评价");
    }

    // 消费明细列表的整行点击不带 consume_data, 此时只显示打分
    @Override
    protected void showPriceModel() {
        if (mPriceModel != null) {
            super.showPriceModel();
        }
    }

    // 到交易记录(先关掉进来时的交易记录, 重新打开以显示已评价)
    @Override
    protected void exitSelf() {
        BaseApp.exitActivity(TAG);
        BaseApp.exitActivity(MyTradeLogList.TAG);
    }

    // 没有消费记录时提交不做任何事
    @Override
    public void onClick(View view) {
        if (mPriceModel != null) {
            super.onClick(view);
        }
    }

}
