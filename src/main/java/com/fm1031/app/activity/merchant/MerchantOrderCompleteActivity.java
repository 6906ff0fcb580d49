/*
 * Reuses the reservation order detail screen for a finished order. The bottom button goes to
 * MerchantAppraisalRepair with the order's business id and card number instead of cancelling.
 */
package com.fm1031.app.activity.merchant;

import android.content.Intent;
import android.view.View;

import com.alletor.app.R;

/**
 * 已完成的订单详情: 可修改评价(MerchantAppraisalRepair)
 */
public class MerchantOrderCompleteActivity extends MerchantOrderReservaActivity {
	
	public final static String TAG = MerchantOrderCompleteActivity.class.getSimpleName();

	/** 底部按钮改为修改评价(而不是取消预约), 其余同预约订单详情 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_ll:
			Intent appraisal = new Intent(this, MerchantAppraisalRepair.class);
			appraisal.putExtra("businessId", orderDetail.businessId);
			appraisal.putExtra("cardNo", orderDetail.cardNo);
			startActivity(appraisal);
			break;
		default:
			// Every other view keeps the parent's handling.
			super.onClick(v);
			break;
		}
	}
}
