/*
 * A RecyclerView adapter that shows DiscoverModel tiles, each with a name, an icon loaded into a
 * Fresco SimpleDraweeView from the URL that NewImageHelper builds, and a tag shown only for new
 * items. Clicks on a tile's container are passed to an RVItemOnClick listener together with the
 * tile's layout position. The listener is handed to each ViewHolder when it is created, so
 * setRvItemOnClick must be called before the holders are made; holders made earlier keep a null
 * listener and ignore clicks.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.image.NewImageHelper;
import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.model.DiscoverModel;

import java.util.ArrayList;
import java.util.List;

public class DynimicModelAdapter extends RecyclerView.Adapter<DynimicModelAdapter.ViewHolder> {
    /**
     * The empty list is replaced by the constructor argument, which is used as given.
     */
    private List<DiscoverModel> data = new ArrayList<>();
    private Context context;
    private RVItemOnClick rvItemOnClick;

    public DynimicModelAdapter(Context context, List<DiscoverModel> data) {
        this.data = data;
        this.context = context;
    }

    public void setRvItemOnClick(RVItemOnClick rvItemOnClick) {
        this.rvItemOnClick = rvItemOnClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_v_dynamic_model, null);
        return new ViewHolder(v, rvItemOnClick);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        DiscoverModel dm = data.get(i);
        if (dm != null) {
            // Concatenating "" shows a null name as "null" instead of passing null to setText.
            viewHolder.modelNameTv.setText(dm.name + "");
            viewHolder.iconSdv.setImageURI(Uri.parse(NewImageHelper.getPicUrl(dm.icon)));
            // Visibility is set in both branches because holders are reused across items.
            if (dm.isNew)
                viewHolder.tagIcon.setVisibility(View.VISIBLE);
            else
                viewHolder.tagIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Receives the clicked view and the holder's layout position.
     */
    public static interface RVItemOnClick {
        void onItemClick(View v, int pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView modelNameTv;
        public TextView tagIcon;
        public RelativeLayout itemContainerRl;
        public SimpleDraweeView iconSdv;
        private RVItemOnClick itemOnClick;

        public ViewHolder(View itemView, RVItemOnClick rvItemOnClick) {
            super(itemView);
            itemContainerRl = (RelativeLayout) itemView.findViewById(R.id.rl_item_cv);
            modelNameTv = (TextView) itemView.findViewById(R.id.tv_action_name);
            tagIcon = (TextView) itemView.findViewById(R.id.tv_mli_tag);
            iconSdv = (SimpleDraweeView) itemView.findViewById(R.id.sdv_action_cover);
            this.itemOnClick = rvItemOnClick;
            itemContainerRl.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the container's id is handled, since it is the only view given this listener.
            switch (v.getId()) {
                case R.id.rl_item_cv:
                    if (itemOnClick != null) {
                        itemOnClick.onItemClick(v, getLayoutPosition());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
