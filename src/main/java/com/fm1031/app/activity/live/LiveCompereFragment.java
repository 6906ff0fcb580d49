/*
 * Shows one host's card: title, background picture, name, constellation, send word and praise
 * count, all from a CompereModel that newInstance puts into the arguments. onCreateView reads the
 * model and binds views through obtainView, and onViewCreated then fills them with showData and
 * wires the praise box. A praise tap raises the count on screen at once, locks the box and sends a
 * request. On failure the box is unlocked again; on success an EmceeUpdateEvent is posted and a
 * toast shows the server's message.
 */
package com.fm1031.app.activity.live;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.abase.AFragment;
import com.fm1031.app.event.EmceeUpdateEvent;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.widget.ToastFactory;

import de.greenrobot.event.EventBus;

public class LiveCompereFragment extends AFragment implements
        View.OnClickListener {

    public static final String TAG = LiveCompereFragment.class.getSimpleName();
    private CompereModel mCompereModel;
    private ImageView liveBgIv;
    private TextView titleTv;
    private CheckBox praiseCb;
    private TextView nameTagTv;
    private TextView nameTv;
    private TextView constellationTagTv;
    private TextView constellationTv;
    private TextView sendWordTagTv;
    private TextView sendWordTv;
    private int position;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "---onCreateView");
        // The arguments exist only when the fragment was made through newInstance, which stores
        // the model under this key.
        mCompereModel = (CompereModel) getArguments().getSerializable("mCompereModel");
        View v = inflater.inflate(R.layout.live_compere_v, null);
        obtainView(v);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager can call this before onCreateView, so the model is read from the arguments
        // here rather than taken from the field.
        mCompereModel = (CompereModel) getArguments().getSerializable("mCompereModel");
        Log.e(TAG, "---setUserVisibleHint：" + isVisibleToUser + "---index:" + mCompereModel.index);
        super.setUserVisibleHint(isVisibleToUser);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "---onViewCreated");
        showData();
        initListener();
    }

    private void initListener() {
        praiseCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking the box first stops a second tap while the request is in flight; after a
                // success it stays locked, so one praise is allowed per showing.
                praiseCb.setClickable(false);
                mCompereModel.praiseCount++;
                praiseCb.setText("" + mCompereModel.praiseCount);
                RequestFactory.Topic.favorPgm(mCompereModel.id).requestAsync(new RequestCallback() {
                    @Override
                    public void onRequestComplete(DataHull datahull) {
                        // On failure only the lock is lifted so the user can try again.
                        if (!datahull.isRequestSuccess()) {
                            //请求失败
                            praiseCb.setClickable(true);
                            return;
                        }
                        //请求成功
                        EventBus.getDefault().post(new EmceeUpdateEvent(true));

                        JsonHolder<String> data = (JsonHolder<String>) datahull.getParsedData();
                        // An empty server message falls back to the fixed success text.
                        String msg = StringUtil.empty(data.msg) ? "赞成功" : data.msg;
                        ToastFactory.toast(getActivity(), msg, "success");

                    }
                });

            }
        });
        // 已赞过的不能再赞 (setOnClickListener 会让它可点)
        praiseCb.setClickable(!mCompereModel.isPraised);
    }


    @Override
    public void onClick(View v) {
    }

    private void showData() {
        Log.e(TAG, "---showData");

        // With no model the views keep whatever the layout inflated.
        if (mCompereModel != null) {
            titleTv.setText(mCompereModel.title);
            // A non-empty pic is passed through ImageHelper.getUsualImg before being parsed as a
            // URI; an empty one clears the image with resource 0.
            if (!StringUtil.emptyAll(mCompereModel.pic)) {
                liveBgIv.setImageURI(Uri.parse(ImageHelper.getUsualImg(mCompereModel.pic)));
            } else {
                liveBgIv.setImageResource(0);
            }
            Log.e(TAG, "---mCompereModel:" + mCompereModel);

            nameTagTv.setText("姓名:");
            nameTv.setText(mCompereModel.name);

            constellationTv.setText(mCompereModel.constellation);

            sendWordTv.setText(mCompereModel.sendWord);
            // 赞数与是否已赞
            praiseCb.setText("" + mCompereModel.praiseCount);
            // The box's checked state mirrors whether this user has already praised.
            praiseCb.setChecked(mCompereModel.isPraised);
            constellationTagTv.setVisibility(View.VISIBLE);
            sendWordTagTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The model goes into the Bundle so it is restored if the fragment is recreated. position is
     * set only on the field, so a recreated instance has its default value of 0.
     */
    public static LiveCompereFragment newInstance(CompereModel mCompereModel, int position) {
        Log.e(TAG, "---newInstance");
        Bundle args = new Bundle();
        args.putSerializable("mCompereModel", mCompereModel);
        LiveCompereFragment fragment = new LiveCompereFragment();
        fragment.setArguments(args);
        fragment.position = position;
        return fragment;
    }

    /**
     * Called from onCreateView, so every view field is bound before onViewCreated runs showData
     * and initListener.
     */
    @Override
    public void obtainView(View view) {
        super.obtainView(view);

        liveBgIv = (ImageView) view.findViewById(R.id.live_bg_iv);
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        praiseCb = (CheckBox) view.findViewById(R.id.praise_tv);

        nameTagTv = (TextView) view.findViewById(R.id.tv_tag_name);
        nameTv = (TextView) view.findViewById(R.id.name_tv);

        constellationTagTv = (TextView) view.findViewById(R.id.tv_tag_constellation);
        constellationTv = (TextView) view.findViewById(R.id.tv_constellation);

        sendWordTagTv = (TextView) view.findViewById(R.id.tv_tag_send_word);
        sendWordTv = (TextView) view.findViewById(R.id.tv_send_word);
    }
}
