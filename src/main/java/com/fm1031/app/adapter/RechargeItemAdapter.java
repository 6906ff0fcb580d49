/*
 * Lists recharge options in a RecyclerView as checkboxes labelled with the amount and the bonus.
 * Each checkbox mirrors its model's isChecked. Clicks on a row's container go to RVItemOnClick
 * with the row's layout position. Nothing in the adapter changes isChecked, so the listener must
 * update the models and notify the adapter for the checks to move.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.alletor.app.R;
import com.fm1031.app.model.RechargeItemModel;

import java.util.ArrayList;
import java.util.List;

public class RechargeItemAdapter extends RecyclerView.Adapter<RechargeItemAdapter.ViewHolder> {

    /**
     * This initial list is replaced by the constructor argument.
     */
    private List<RechargeItemModel> data = new ArrayList<RechargeItemModel>();
    private Context context;
    private RVItemOnClick rvItemOnClick;

    public RechargeItemAdapter(Context context, List<RechargeItemModel> data) {
        this.data = data;
        this.context = context;
    }

    public void setRvItemOnClick(RVItemOnClick rvItemOnClick) {
        this.rvItemOnClick = rvItemOnClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_v_recharge_item, null);
        // The listener is captured when a holder is created. setRvItemOnClick must therefore run
        // before holders exist, or earlier holders keep the old, possibly null, listener.
        return new ViewHolder(v, rvItemOnClick);
    }

    //执行绑定操作
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        RechargeItemModel dm = data.get(i);
        if (dm != null) {
            // With money 50 and gratis 10, the label reads "50元(10)".
            viewHolder.itemTagStrCb.setText(dm.money + "元(" + dm.gratis + ")");
            // Both branches set the state, because a recycled holder keeps the previous row's
            // check.
            if (dm.isChecked) {
                viewHolder.itemTagStrCb.setChecked(true);
            } else {
                viewHolder.itemTagStrCb.setChecked(false);
            }
        }
    }

    //获取长度匹配
    @Override
    public int getItemCount() {
        return data.size();
    }

    //定义viewholder
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RVItemOnClick itemOnClick;
        public RelativeLayout itemContainerRl;
        public CheckBox itemTagStrCb;

        public ViewHolder(View itemView, RVItemOnClick rvItemOnClick) {
            super(itemView);
            itemContainerRl = (RelativeLayout) itemView.findViewById(R.id.rl_item_cv);
            itemTagStrCb = (CheckBox) itemView.findViewById(R.id.cb_recharge_item);
            itemOnClick = rvItemOnClick;
            itemContainerRl.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_item_cv:
                    if (itemOnClick != null) {
                        // getLayoutPosition gives the position as of the latest layout pass.
                        itemOnClick.onItemClick(v, this.getLayoutPosition());
                    }
                    break;
            }
        }

    }

    //条目点击回调
    public interface RVItemOnClick {
        void onItemClick(View v, int position);
    }

}
