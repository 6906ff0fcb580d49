/*
 * Lists consumer vouchers on top of TelbefenBaseAdapter, which supplies the context, data list,
 * image loader, display options and animation used here. Each row shows the title, the voucher
 * numbers grouped in blocks of four, a used/unused status coloured to match, an expiry line, and a
 * cover picture when the model has one. Rows reuse a ViewHolder stored as the view tag.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.model.ConsumerVoucherModel;
import com.fm1031.app.util.StringUtil;

import java.util.List;

public class ConsumListAdapter extends TelbefenBaseAdapter<ConsumerVoucherModel> {

  /**
   * Status codes: only "1" counts as used, and any other value, null included, is shown as unused.
   */
  public static final String STATUS_NO = "0";

  public static final String STATUS_OK = "1";


  public ConsumListAdapter(Context context, List<ConsumerVoucherModel> data) {
    super(context, data);
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {

    ViewHolder itemHolder;

    if (view == null) {
      view = LayoutInflater.from(mContext).inflate(
          R.layout.consumer_voucher_item, null);

      itemHolder = new ViewHolder();
      view.setTag(itemHolder);

      itemHolder.coverIv = (ImageView) view.findViewById(R.id.pic_iv);
      itemHolder.titleTv = (TextView) view.findViewById(R.id.title_tv);
      itemHolder.numberTv = (TextView) view.findViewById(R.id.number_tv);
      itemHolder.statusTv = (TextView) view.findViewById(R.id.status_tv);
      itemHolder.dateTv = (TextView) view.findViewById(R.id.date_tv);

    } else {
      itemHolder = (ViewHolder) view.getTag();
    }

    ConsumerVoucherModel consumerVM = dataList.get(position);
    if (consumerVM != null) {
      // Concatenating "" turns a null title into the text "null".
      itemHolder.titleTv.setText(consumerVM.title + "");
      setConsumeNo(itemHolder.numberTv, consumerVM.cardNo);

      if (STATUS_OK.equals(consumerVM.status)) {
        // 状态为1，已使用
        itemHolder.statusTv.setTextColor(mContext.getResources().getColor(
            R.color.v3_font_l_content));
        itemHolder.statusTv.setText("已消费");
      } else {
        // 状态为0，未使用
        itemHolder.statusTv.setTextColor(mContext.getResources().getColor(
            R.color.v3_font_red));
        itemHolder.statusTv.setText("未消费");
      }

      itemHolder.dateTv.setText("有效期至" + consumerVM.endTime);

      // The cover is requested only when pic has a value, built from the media address followed by
      // the pic id.
      if (!StringUtil.empty(consumerVM.pic)) {
        String tmpImgUrl = "http://media.example/get.php?id=" + consumerVM.pic;
        imageLoader.displayImage(tmpImgUrl, itemHolder.coverIv,
            displayOptions, imageShowAnimate);
      }
    }

    return view;
  }

  /**
   * 设置消费券号码<br/>
   * 每4位用空格隔开，多个券号之间用逗号间隔<br/>
   *
   * @param consumerNo
   * @param card_no   以逗号间隔的券号
   */
  private void setConsumeNo(TextView consumerNo, String card_no) {
    // Numbers are split on commas: "12345678,9" ends as "券号:1234 5678, 9". A string of only commas
    // splits to an empty array, and then the text view is left unchanged.
    String[] cardNos = card_no.split(",");
    StringBuilder sb = new StringBuilder();
    if (cardNos.length > 0) {
      for (int i = 0; i < cardNos.length; i++) {
        // Split into 4-character blocks: "123456789" becomes "1234 5678 9".
        for (int j = 0; j * 4 < cardNos[i].length(); j++) {
          sb.append(cardNos[i].substring(j * 4, Math.min(j * 4 + 4, cardNos[i].length())));

          // 如果没到底层，就添加一个空格
          if (j * 4 + 4 < cardNos[i].length()) {
            sb.append(" ");

          }
        }

        // 如果还有下一个数据，则要多一个“,”符号
        if (i < cardNos.length - 1) {
          sb.append(", ");
        }
      }
      consumerNo.setText("券号:" + sb.toString());
    }
  }

  /**
   * Caches the row's sub-views so recycled rows skip findViewById.
   */
  static class ViewHolder {
    ImageView coverIv;

    TextView titleTv;

    TextView numberTv;

    TextView statusTv;

    TextView dateTv;

  }

}
