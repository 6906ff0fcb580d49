// Stand-in for the Baidu speech SDK's SpeechSynthesizerListener.
package com.baidu.speechsynthesizer;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

public interface SpeechSynthesizerListener {

    void onStartWorking(SpeechSynthesizer synthesizer);

    void onSpeechStart(SpeechSynthesizer synthesizer);

    void onSpeechPause(SpeechSynthesizer synthesizer);

    void onSpeechResume(SpeechSynthesizer synthesizer);

    void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int progress);

    void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress);

    void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] audio, boolean isLastData);

    void onSpeechFinish(SpeechSynthesizer synthesizer);

    void onError(SpeechSynthesizer synthesizer, SpeechError error);

    void onCancel(SpeechSynthesizer synthesizer);
}
