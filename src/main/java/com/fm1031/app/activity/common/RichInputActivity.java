/*
 * Collects a submission's text, address and voice length, uploads its images and voice recording
 * at the same time, and returns everything as an UploadResult to the calling activity. Each media
 * kind counts the two-count latch down once: right away when that media is absent, or from its
 * upload listener when the upload finishes. When both have counted down, either on the calling
 * thread or in a pool thread blocked on the latch, checkAndCommit moves to the UI thread. There it
 * either finishes with RESULT_OK or shows a failure toast. The UploadResult is written to and read
 * from a Parcel in a fixed field order.
 */
package com.fm1031.app.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.util.upload.UploadAudioHelper;
import com.fm1031.app.util.upload.UploadImageHelper;
import com.fm1031.app.util.upload.UploadListener;
import com.fm1031.app.util.upload.UploadResponse;
import com.fm1031.app.widget.ToastFactory;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Description: 可发表文字、语音、图片的输入页面
 */
public class RichInputActivity extends AbsRichInputActivity {

    /**
     * Created anew on each upload attempt with a count of 2, one for images and one for voice;
     * both upload helpers count it down.
     */
    private CountDownLatch mLatch;
    /**
     * Once set by a successful attempt, a later submit skips uploading and returns the stored
     * mUploadResult directly.
     */
    private boolean mUploadSuccess = false;
    /**
     * Written by the upload listeners and read by the pool thread after the latch opens; any
     * single failure makes the whole attempt fail.
     */
    private volatile boolean mUploadFailed = false;
    /**
     * One object is reused across attempts: the submit fills the text fields, and the listeners
     * fill voiceKey and images.
     */
    private UploadResult mUploadResult = new UploadResult();

    @Override
    protected void onSubmitClicked(@NonNull LocalResult localResult) {
        Log.d("RichInput", "RichInputActivity.onSubmitClicked(), local_result=" + localResult
                + ", upload_success=" + mUploadSuccess);
        if(mUploadSuccess) {
            //如果子类在此之前已经上传了并且成功,而不需要再上传了
            onUploadDone(mUploadResult);
        } else {
            mUploadResult.text = localResult.mText;
            mUploadResult.address = localResult.mAddress;
            mUploadResult.voiceLength = localResult.mVoiceLength;
            // Cleared before each attempt so that a failure from an earlier attempt does not fail
            // this one.
            mUploadFailed = false;
            //初始化count down计数器
            mLatch = new CountDownLatch(2);
            uploadImage(localResult);
            uploadAudio(localResult);
            // A count of zero here means both helpers counted down synchronously. For example,
            // with no images and no voice, each helper calls countDown once, 2 becomes 0, and no
            // waiting thread is started.
            if(mLatch.getCount() == 0) {
                mUploadSuccess = !mUploadFailed; //没图片也没声音,则忽略,直接认为上传成功
                checkAndCommit();
            } else {
                //在子线程中等待上传结果
                GlobalThreadManager.runInThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Blocks a pool thread rather than the UI thread; if the wait is
                            // interrupted, the code goes on with whatever flags are set at that
                            // moment.
                            mLatch.await();
                        } catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Overrides the per-listener mUploadSuccess writes: success holds only if
                        // neither listener set mUploadFailed.
                        mUploadSuccess = !mUploadFailed;
                        checkAndCommit();
                    }
                });
            }
        }
    }

    /**
     * Puts the result under "extra_result", sets RESULT_OK and closes the page; it is reached both
     * after fresh uploads and on a repeat submit after an earlier success.
     */
    protected void onUploadDone(UploadResult uploadResult) {
        Log.d("RichInput", "upload result: " + uploadResult);
        dismissLoadingDialog();
        Intent data = new Intent();
        data.putExtra("extra_result", uploadResult);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void checkAndCommit() {
        // Posted to the UI thread because this can be called from the pool thread after await, and
        // the dialog, toast and finish must run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mUploadSuccess) {
                    onUploadDone(mUploadResult);
                } else {
                    dismissLoadingDialog();
                    ToastFactory.toast(RichInputActivity.this, "上传失败,请重新提交", "error");
                }
            }
        });
    }

    private void uploadAudio(LocalResult localResult) {
        if(!localResult.isVoiceValid()) {
            mLatch.countDown(); //没声音,不需要上传
        } else {
            showLoadingDialog("正在上传...");
            UploadAudioHelper.upload(localResult.mVoicePath, mVoiceUploadListener);
        }
    }

    private UploadListener mVoiceUploadListener = new UploadListener() {
        @Override
        public void onUploadComplete(UploadResponse response) {
            // On success, the response result is stored as the voice key by casting it to String.
            if(response.isSuccess()) {
                mUploadResult.voiceKey = (String) response.getResult();
                mUploadSuccess = true;
            } else {
                mUploadSuccess = false;
                mUploadFailed = true;
                Log.e("RichInput", "upload voice fail. " + response);
            }
            // Counts down on both success and failure, so the waiting thread is always released
            // once the callback runs.
            mLatch.countDown();
        }
    };

    private void uploadImage(LocalResult localResult) {
        if(!localResult.isImageValid()) {
            mLatch.countDown(); //没图片,不需要上传
        } else {
            showLoadingDialog("正在上传...");
            // The helper takes a String array, so the path list is copied into an array of the
            // same size.
            String[] array = new String[localResult.mImagePaths.size()];
            array = localResult.mImagePaths.toArray(array);
            UploadImageHelper.uploadArray(array, UploadImageHelper.Type.INTERACT,
                    mImageUploadListener);
        }
    }

    private UploadImageHelper.UploadArrayListener mImageUploadListener = new UploadImageHelper.UploadArrayListener() {
        @Override
        public void onUploadComplete( ImageInfoModel[] successArr, String[] failedArr) {
            // A null or empty failure list counts as success; a single failed path fails the whole
            // submit.
            if(failedArr == null || failedArr.length == 0) {
                mUploadResult.images = successArr;
                mUploadSuccess = true;
            } else {
                mUploadFailed = true;
                Log.d("RichInput", "upload image fail. failed images: " + Arrays.toString(failedArr));
                mUploadSuccess = false;
            }
            mLatch.countDown();
        }
    };

    public static class UploadResult implements Parcelable {
        public ImageInfoModel[] images;
        public String voiceKey;
        public int voiceLength;
        public String text;
        public String address;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
            dest.writeString(this.address);
            dest.writeString(this.voiceKey);
            dest.writeInt(this.voiceLength);
            dest.writeParcelableArray(images, flags);
        }

        public UploadResult() {}

        protected UploadResult(Parcel in) {
            this.text = in.readString();
            this.address = in.readString();
            this.voiceKey = in.readString();
            this.voiceLength = in.readInt();
            // A null or empty array leaves images null, so a result sent with an empty image array
            // arrives with images == null.
            Parcelable[] parcelables = in.readParcelableArray(ImageInfoModel.class.getClassLoader());
            if(parcelables == null || parcelables.length == 0) {
                return;
            }
            this.images = new ImageInfoModel[parcelables.length];
            for(int i = 0; i < images.length; i++) {
                images[i] = (ImageInfoModel) parcelables[i];
            }
        }

        public static final Creator<UploadResult> CREATOR = new Creator<UploadResult>() {
            @Override
            public UploadResult createFromParcel(Parcel source) {
                return new UploadResult(source);
            }

            @Override
            public UploadResult[] newArray(int size) {
                return new UploadResult[size];
            }
        };

        @Override
        public String toString() {
            return "UploadResult{" +
                    "images=" + Arrays.toString(images) +
                    ", voiceKey='" + voiceKey + '\'' +
                    ", voiceLength=" + voiceLength +
                    ", text='" + text + '\'' +
                    ", address='" + address + '\'' +
                    '}';
        }
    }
}
