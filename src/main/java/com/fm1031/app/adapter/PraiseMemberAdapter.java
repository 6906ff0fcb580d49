/*
 * Turns a list of praising members into name tags for a FlowLayout through TagAdapter. Each call
 * inflates a new tag and shows the user's name. Only the first tag gets a praise icon to the left
 * of the name.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.model.PraiseMemberModel;
import com.fm1031.app.util.StringUtil;
import com.fm1031.widget.labeltag.FlowLayout;
import com.fm1031.widget.labeltag.TagAdapter;

import java.util.List;

public class PraiseMemberAdapter extends TagAdapter<PraiseMemberModel> {

    private static String TAG = PraiseMemberAdapter.class.getSimpleName();
    private ItemHolder holder;

    private Context context;

    public PraiseMemberAdapter(Context context, List<PraiseMemberModel> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    public View getView(FlowLayout parent, int position, PraiseMemberModel praiseMemberModel) {
        // Inflating against the parent without attaching lets the FlowLayout supply layout params
        // for the tag.
        View view = LayoutInflater.from(context).inflate(R.layout.v_item_priase, parent, false);

        holder = new ItemHolder();
        view.setTag(holder);

        holder.uName = (TextView) view.findViewById(R.id.tv_praise_uname);

        // A null member or blank name yields an empty tag and leaves the drawables untouched.
        if (praiseMemberModel != null && !StringUtil.emptyAll(praiseMemberModel.userName)) {
            // Position 0 gets the icon with 8 px padding; other positions explicitly clear the
            // drawable and padding.
            if (position == 0) {
                holder.uName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.topic_praise_start_icon, 0, 0, 0);
                holder.uName.setCompoundDrawablePadding(8);
            } else {
                holder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.uName.setCompoundDrawablePadding(0);
            }
            holder.uName.setText(praiseMemberModel.userName);
        } else {
            holder.uName.setText("");
        }

        return view;
    }

    private static class ItemHolder {
        static TextView uName;
    }


}
