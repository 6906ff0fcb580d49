/*
 * Lists violation records, each with its day, month, place and time, a reason line giving the
 * description, the fine in yuan and the points deducted, and a red or green marker background
 * chosen by the record's type. Each row keeps a holder stored as the view tag and reuses it when
 * recycled.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.activity.member.my.MyIllegalInfo.IllegalDataModel;
import com.fm1031.app.util.StringUtil;

import java.util.List;

public class IllegalInfoAdapter  extends BaseAdapter{
	private List<IllegalDataModel> illegalDatas;
	private Context context;
	/**
	 * Overwritten on every getView call; it refers only to the row being bound.
	 */
	private IllegalDataItemHolder itemHolder;
	private static String TAG = "IllegalInfoAdapter";//log信息

	public IllegalInfoAdapter(List<IllegalDataModel> illegalDatas,Context mContext) {
		this.illegalDatas = illegalDatas;
		this.context = mContext;
	}
	
	@Override
	public int getCount() {
		return illegalDatas.size();
	}
	@Override
	public Object getItem(int position) {
		return illegalDatas.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_illegal_point_item_v, null);
			itemHolder = new IllegalDataItemHolder();
			convertView.setTag(itemHolder);
			itemHolder.dateTv = (TextView) convertView.findViewById(R.id.ipi_day_tv);
			itemHolder.mouthTv = (TextView) convertView.findViewById(R.id.ipi_month_tv);
			itemHolder.addressTv = (TextView) convertView.findViewById(R.id.ipi_address_tv);
			itemHolder.allTimeTv = (TextView) convertView.findViewById(R.id.ipi_time_tv);
			itemHolder.reasonTv = (TextView) convertView.findViewById(R.id.ipi_reason_tv);
			itemHolder.timeBgIv = (RelativeLayout) convertView.findViewById(R.id.ipi_icon_tv);
		}else 
		{
			itemHolder = (IllegalDataItemHolder) convertView.getTag();
		}
		
		IllegalDataModel data = this.illegalDatas.get(position);
		// Concatenating "" shows a null address as "null" instead of passing null to setText.
		itemHolder.addressTv.setText(""+data.WFDZ);
		
		// The fine is trimmed only when it has a value: " 200 " becomes "200".
		String money = data.FKJE_MAX;
		if (!StringUtil.empty(money)) {
			money = money.trim();
		}
		
		// With WFMS "X", a fine of "200" and WFJFS "6", the line reads "X  ,罚200元扣6分".
		itemHolder.reasonTv.setText(data.WFMS+"  ,"+"罚"+money+"元扣"+data.WFJFS+"分");
		itemHolder.allTimeTv.setText(""+data.time);
		itemHolder.dateTv.setText(""+data.day);
		itemHolder.mouthTv.setText(data.month+"月");
		
		// Only type "1" gets the red marker; every other value, null included, gets the green one.
		if ("1".equals(data.type)) {
			itemHolder.timeBgIv.setBackgroundResource(R.drawable.illegal_red_icon);
		}else {
			itemHolder.timeBgIv.setBackgroundResource(R.drawable.illegal_green_icon);
		}
		return convertView;
	}
	
	
	private static class IllegalDataItemHolder {
		TextView dateTv;//日期
		TextView mouthTv;//月份
		TextView addressTv;//地址
		TextView reasonTv;//原因
		TextView allTimeTv;//时间
		RelativeLayout timeBgIv;//背景
	}
}
