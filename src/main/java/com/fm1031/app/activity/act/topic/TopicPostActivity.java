/*
 * Posting screen for a topic built on RichInputActivity. It checks that a topic id was supplied,
 * and once the input's uploads finish it submits the text, address, images and voice clip through
 * the topic post request. Success returns RESULT_OK with is_post_success to the caller.
 */
package com.fm1031.app.activity.act.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fm1031.app.activity.common.RichInputActivity;
import com.fm1031.app.model.AudioInfo;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.ParamBuilder;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.widget.ToastFactory;

public class TopicPostActivity extends RichInputActivity {
    /**
     * Intent extra key for the topic id; an empty value closes the screen in onCreate.
     */
    public static final String EXTRA_TOPIC_ID = "extra_topic_id";
    private String mTopicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The topic id is checked on entry, so a missing id ends the screen right after
        // super.onCreate.
        mTopicId = getIntent().getStringExtra(EXTRA_TOPIC_ID);
        if(TextUtils.isEmpty(mTopicId)) {
            super.onCreate(savedInstanceState);
            ToastFactory.toast(this, "无效的话题ID", "error");
            finish();
        } else {
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onUploadDone(UploadResult uploadResult) {
        Log.d("RichInput", "TopicPostActivity.onSubmitClicked(), UploadResult=" + uploadResult);
        postTopic(uploadResult);
    }

    public void postTopic(UploadResult result) {
        showLoadingDialog("正在发布...");
        ParamBuilder builder = ParamBuilder.newInstance()
                .putUserId()
                .putToken()
                .put("broadcastId", mTopicId)
                .put("content", result.text)
                ;

        // Optional fields are added only when present: street when the address is non-empty, pic
        // when there is at least one image, and audio when there is both a positive length and a
        // key.
        if(!TextUtils.isEmpty(result.address)) {
            builder.put("street", result.address);
        }

        if(result.images != null && result.images.length > 0) {
            builder.putJson("pic", result.images);
        }

        if(result.voiceLength > 0 && !TextUtils.isEmpty(result.voiceKey)) {
            // The length is sent as a string; for example, 12 becomes "12".
            builder.putJson("audio", new AudioInfo(result.voiceKey, result.voiceLength + ""));
        }

        RequestFactory.Topic.postTopic(builder.build())
                .requestAsync(new RequestCallback() {
                    @Override
                    public void onRequestComplete(DataHull datahull) {
                        // The dialog is dismissed before branching; on failure the JSON error
                        // handler runs and the screen stays open.
                        dismissLoadingDialog();

                        if (datahull.isRequestSuccess()) {
                            ToastFactory.toast(TopicPostActivity.this, "发布成功", "success");

                            Intent it = new Intent();
                            it.putExtra("is_post_success", true);
                            setResult(RESULT_OK, it);
                            finish();
                        } else {
                            ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
                        }
                    }
                });
    }
}
