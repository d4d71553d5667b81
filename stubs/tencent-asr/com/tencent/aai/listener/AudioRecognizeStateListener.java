// Stand-in for Tencent ASR's state listener: the recorder's start and stop, each audio frame read and its loudness.
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeStateListener {
    void onStartRecord(AudioRecognizeRequest request);

    void onStopRecord(AudioRecognizeRequest request);

    void onNextAudioData(short[] audioData, int readBufferLength);

    void onVoiceVolume(AudioRecognizeRequest request, int volume);

    void onVoiceDb(float volume);

    void onSilentDetectTimeOut();
}
