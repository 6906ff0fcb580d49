/*
 * Turns text into a WAV file with the Baidu speech synthesizer. generate records the message,
 * target path and callback in fields and starts synthesis. The synthesizer then delivers audio in
 * chunks to onNewDataArrive, which collects them in an EncodeVoiceHelper and, on the last chunk,
 * writes the file and reports the path. Because that per-request state lives in fields, only one
 * request can run at a time, which is why callers check isBusy first. Synthesis errors, cancels
 * and write failures all end a request through Callback.onError.
 */
package com.obrinex.lib_eco_im.voice;

import android.content.Context;
import android.media.AudioManager;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;
import com.obrinex.lib_eco_im.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class BaiduSpeechHelper implements SpeechSynthesizerListener {

    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    private SpeechSynthesizer mSynthesizer;     // 语音合成器
    /**
     * Volatile so that a change made in the listener callbacks is seen by the thread that polls
     * isBusy.
     */
    private volatile boolean mIsBusy = false;   // 繁忙
    private Callback mCallback;                 // 回调
    private String mMessage;                    // 待合成的内容
    private String mPath;                       // 保存路径
    private EncodeVoiceHelper mEncodeHelper;    // 语音编码辅助工具

    /**
     * Configures the synthesizer once; its listener is this object, so every synthesis started
     * here reports back to the callbacks below.
     */
    public BaiduSpeechHelper(Context context) {
        mSynthesizer = new SpeechSynthesizer(context, "holder", this);
        mSynthesizer.setApiKey(API_KEY, SECRET_KEY);
        mSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // 设置音量
        mSynthesizer.setParam("vol", "5");
        // 设置合成的语速
        mSynthesizer.setParam("spd", "5");
        // 设置合成的语调
        mSynthesizer.setParam("pit", "5");
        // 设置合成的发音人
        mSynthesizer.setParam("per", "0");
        // 设置音频编码格式
        mSynthesizer.setParam("aue", "1");
        // 设置合成的比特率
        mSynthesizer.setParam("rate", "4");
        // 设置日志等级
        SpeechLogger.setLogLevel(3);
    }

    public void generate(String message, String path, Callback callback) {
        // Marked busy before synthesis starts so the handler waits instead of sending another
        // message; the flag is cleared only on last data, an encode error, onError or onCancel.
        mIsBusy = true;
        mPath = path;
        mCallback = callback;
        mMessage = message;
        tmp_count = 1;
        mSynthesizer.synthesize(message);
    }

    public boolean isBusy() {
        return mIsBusy;
    }

    @Override
    public void onStartWorking(SpeechSynthesizer synthesizer) {}

    @Override
    public void onSpeechStart(SpeechSynthesizer synthesizer) {}

    @Override
    public void onSpeechPause(SpeechSynthesizer synthesizer) {}

    @Override
    public void onSpeechResume(SpeechSynthesizer synthesizer) {}

    @Override
    public void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int progress) {}

    @Override
    public void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress) {}

    int tmp_count = 1;

    @Override
    public void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] audio, boolean isLastData) {
        // 合成过程 数据分多次返回
        if (mEncodeHelper == null) {
            // The encoder is created on the first chunk of a request and reset to null when the
            // request ends, so each request starts with an empty buffer and the path passed to
            // generate.
            mEncodeHelper = new EncodeVoiceHelper(mPath);
        }

        try {
            mEncodeHelper.addData(audio, isLastData);
        } catch (IOException e) {
            Log.e("BaiduSpeech, encode data fail, message: "+mMessage, e);
            // After a write failure the encoder is dropped and the caller told; onComplete is not
            // called for this request.
            mEncodeHelper = null;
            mIsBusy = false;
            mCallback.onError();
            return;
        }

        // Only the final chunk writes the file, so onComplete fires after the WAV is on disk.
        if (isLastData) {
            mEncodeHelper = null;
            mIsBusy = false;
            mCallback.onComplete(mPath);
        }
    }

    @Override
    public void onSpeechFinish(SpeechSynthesizer synthesizer) {}

    @Override
    public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
        Log.w("BaiduSpeech, onError, message: "+mMessage+", err: "+error.errorDescription);
        // onError and onCancel below both clear busy.
        mEncodeHelper = null;
        mCallback.onError();
        mIsBusy = false;
    }

    @Override
    public void onCancel(SpeechSynthesizer synthesizer) {
        // Cancellation is reported to the caller as an error, the same as a failed synthesis.
        mEncodeHelper = null;
        mIsBusy = false;
        mCallback.onError();
    }

    /**
     * Implemented by callers of generate: onComplete receives the path given to generate, and
     * onError carries no detail, which is only logged here.
     */
    public interface Callback {
        void onComplete(String path);
        void onError();
    }

    /**
     * Accumulates raw PCM chunks for one request and, when a chunk is marked last, prefixes a WAV
     * header and writes the whole file to the path.
     */
    private static class EncodeVoiceHelper {
        byte[] buffer;
        String path;

        EncodeVoiceHelper(String path) {
            this.path = path;
        }

        void addData(byte[] data, boolean isLast) throws IOException {
            // Null or empty chunks are skipped. The first real chunk is kept as it is, and each
            // later one is appended by allocating a new array and copying both parts, so total
            // copying grows with the number of chunks.
            if (data != null && data.length != 0) {
                if (buffer == null) {
                    buffer = data;
                } else {
                    byte[] tmp = buffer;
                    buffer = new byte[tmp.length + data.length];
                    System.arraycopy(tmp, 0, buffer, 0, tmp.length);
                    System.arraycopy(data, 0, buffer, tmp.length, data.length);
                }
            }

            // 最后一块数据到达后 写入WAV文件
            if (isLast) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(path);
                    fos.write(decodeBaiDu(buffer));
                } finally {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                }
            }
        }

        /**
         * Builds a 44-byte RIFF/WAVE header for 16-bit mono PCM at 16000 samples per second and
         * returns the header plus the audio, or null for null or empty input.
         */
        private static byte[] decodeBaiDu(byte[] audio) {
            byte[] wav = null;
            if (audio != null && audio.length != 0) {
                // 采样位宽
                int bitsPerSample = 16;
                // 声道数
                int channels = 1;
                // 采样率
                long sampleRates = 16000;
                // 多少字节/秒 等于 采样率*声道*采样位数 /8 byte bits
                long byteRate = bitsPerSample * sampleRates * channels / 8;
                // 每次采样对应的 多少字节: 声道*采样位数/8
                int blockAlign = bitsPerSample * channels / 8;
                // 原始数据大小 PCM裸数据无WAV头
                long dataSize = audio.length;
                // 根据原始数据大小 得到总大小 + 44
                long totalSize = dataSize + 44;

                // Multi-byte fields are little-endian, lowest byte first. The rate 16000 is
                // 0x3E80, stored as 0x80, 0x3E, 0, 0. The byte rate is 16 * 16000 * 1 / 8 = 32000,
                // and the block align is 2. For 1000 bytes of audio, the two size fields hold 1044
                // and 1000.
                byte[] header = {
                        'R', 'I', 'F', 'F',             // ChunkID: RIFF
                        (byte) (totalSize & 0xff),      // ChunkSize
                        (byte) ((totalSize >> 8) & 0xff),
                        (byte) ((totalSize >> 16) & 0xff),
                        (byte) ((totalSize >> 24) & 0xff),
                        'W', 'A', 'V', 'E',             // Format: WAVE
                        'f', 'm', 't', ' ',             // Subchunk1ID: 'fmt '
                        16, 0, 0, 0,                    // Subchunk1Size: 16
                        1, 0,                           // AudioFormat: 1 for PCM
                        (byte) channels, 0,             // NumChannels: 1
                        (byte) (sampleRates & 0xff),    // SampleRate
                        (byte) ((sampleRates >> 8) & 0xff),
                        (byte) ((sampleRates >> 16) & 0xff),
                        (byte) ((sampleRates >> 24) & 0xff),
                        (byte) (byteRate & 0xff),       // ByteRate
                        (byte) ((byteRate >> 8) & 0xff),
                        (byte) ((byteRate >> 16) & 0xff),
                        (byte) ((byteRate >> 24) & 0xff),
                        (byte) blockAlign, 0,           // BlockAlign
                        (byte) bitsPerSample, 0,        // BitsPerSample
                        'd', 'a', 't', 'a',             // Subchunk2ID: 'data'
                        (byte) (dataSize & 0xff),       // Subchunk2Size
                        (byte) ((dataSize >> 8) & 0xff),
                        (byte) ((dataSize >> 16) & 0xff),
                        (byte) ((dataSize >> 24) & 0xff),
                };

                // The samples follow the header directly, so a 1000-byte input yields a 1044-byte
                // file.
                wav = new byte[header.length + audio.length];
                System.arraycopy(header, 0, wav, 0, header.length);
                System.arraycopy(audio, 0, wav, header.length, audio.length);
            }

            return wav;
        }
    }
}
