// Stand-in for the Baidu speech SDK's SpeechSynthesizer: there is no speech service, so a synthesis gives
// silence (16 kHz, 16-bit mono PCM, 0.2 s per character) in one last chunk, reporting start, data and finish
// to its listener on the main thread after a delay that grows with the text; empty text is an error.
package com.baidu.speechsynthesizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

public class SpeechSynthesizer {

    private static final int BYTES_PER_CHAR = 16000 * 2 / 5;
    private static final long DELAY_PER_CHAR_MS = 20;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SpeechSynthesizerListener mListener;

    public SpeechSynthesizer(Context context, String holder, SpeechSynthesizerListener listener) {
        mListener = listener;
    }

    /**
     * Ignored; the Baidu SDK authorizes its online synthesis with these keys.
     */
    public void setApiKey(String apiKey, String secretKey) {
    }

    /**
     * Ignored; the Baidu SDK plays speech on this stream.
     */
    public void setAudioStreamType(int streamType) {
    }

    /**
     * Dropped; in the Baidu SDK these set speaker, speed, volume and the like.
     */
    public void setParam(String key, String value) {
    }

    public void synthesize(String text) {
        final int chars = text == null ? 0 : text.length();
        if (chars == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SpeechError error = new SpeechError();
                    error.errorDescription = "empty text";
                    mListener.onError(SpeechSynthesizer.this, error);
                }
            });
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onStartWorking(SpeechSynthesizer.this);
                mListener.onSpeechStart(SpeechSynthesizer.this);
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onBufferProgressChanged(SpeechSynthesizer.this, 100);
                mListener.onNewDataArrive(SpeechSynthesizer.this, new byte[chars * BYTES_PER_CHAR], true);
                mListener.onSpeechProgressChanged(SpeechSynthesizer.this, 100);
                mListener.onSpeechFinish(SpeechSynthesizer.this);
            }
        }, DELAY_PER_CHAR_MS * chars);
    }
}
