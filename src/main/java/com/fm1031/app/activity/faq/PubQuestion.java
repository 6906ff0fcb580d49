/*
 * Publishes a question through the shared RichInputActivity editor. onCreate can seed the editor
 * with a snapshot image before the base class starts. Once the base class hands over the uploaded
 * text, images and voice in onUploadDone, postQuestion sends them with the token and location. On
 * success it resets the question list cache and returns is_post_success to the caller.
 */
package com.fm1031.app.activity.faq;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fm1031.app.activity.common.RichInputActivity;
import com.fm1031.app.model.AudioInfo;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.ParamBuilder;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.widget.ToastFactory;

import java.util.ArrayList;

/**
 * 提问(快问快答): 文字、图片、语音; 截图分享时带 snapshot_img_path, 作为第一张图片
 */
public class PubQuestion extends RichInputActivity {
    public static final String TAG = "PubQuestion";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String snapshot = getIntent().getStringExtra("snapshot_img_path");
        // Only a fresh start with a snapshot path and no default content already supplied gets the
        // image. On recreation savedInstanceState is set, so the image is not added twice.
        if (savedInstanceState == null && !TextUtils.isEmpty(snapshot)
                && getIntent().getParcelableExtra(EXTRA_DEFAULT_CONTENT) == null) {
            LocalResult content = new LocalResult();
            content.mImagePaths = new ArrayList<String>();
            content.mImagePaths.add(snapshot);
            // The extra is written before super.onCreate runs, so it is already in the intent when
            // the base class starts.
            getIntent().putExtra(EXTRA_DEFAULT_CONTENT, content);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onUploadDone(UploadResult uploadResult) {
        Log.d(TAG, "PubQuestion.onUploadDone(), UploadResult=" + uploadResult);
        postQuestion(uploadResult);
    }

    public void postQuestion(UploadResult result) {
        showLoadingDialog("正在发布...");
        ParamBuilder builder = ParamBuilder.newInstance()
                .putToken()
                .putLocation()
                .put("content", result.text);

        // Optional fields go in only when present: street for a non-empty address, pic for at
        // least one image, and audio only with both a positive length and a key.
        if (!TextUtils.isEmpty(result.address)) {
            builder.put("street", result.address);
        }

        if (result.images != null && result.images.length > 0) {
            builder.putJson("pic", result.images);
        }

        if (result.voiceLength > 0 && !TextUtils.isEmpty(result.voiceKey)) {
            // The voice length is sent as text; for example, 12 becomes "12".
            builder.putJson("audio", new AudioInfo(result.voiceKey, result.voiceLength + ""));
        }

        RequestFactory.Circle.postQuestion(builder.build())
                .requestAsync(new RequestCallback() {
                    @Override
                    public void onRequestComplete(DataHull datahull) {
                        // The dialog is closed before the result is checked, so neither outcome
                        // leaves it showing.
                        dismissLoadingDialog();

                        if (datahull.isRequestSuccess()) {
                            ToastFactory.toast(PubQuestion.this, "发布成功", "success");
                            // 列表缓存作废, 回到互动列表时重新加载
                            FaqHome.questions = new ArrayList<Question>();

                            Intent it = new Intent();
                            it.putExtra("is_post_success", true);
                            // The caller receives RESULT_OK with is_post_success true. On failure
                            // the screen stays open and the error handler reports the problem.
                            setResult(RESULT_OK, it);
                            finish();
                        } else {
                            ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
                        }
                    }
                });
    }
}
