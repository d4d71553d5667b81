// Stand-in for Tencent ASR's AudioRecognizeRequest: the audio source, the engine model and the VAD switch.
package com.tencent.aai.model;

import com.tencent.aai.audio.data.AudioRecordDataSource;

public class AudioRecognizeRequest {
    private final AudioRecordDataSource dataSource;
    private final String engineModelType;
    private final int needvad;

    private AudioRecognizeRequest(AudioRecordDataSource dataSource, String engineModelType, int needvad) {
        this.dataSource = dataSource;
        this.engineModelType = engineModelType;
        this.needvad = needvad;
    }

    public AudioRecordDataSource getDataSource() { return dataSource; }
    public String getEngineModelType() { return engineModelType; }

    public static class Builder {
        private AudioRecordDataSource dataSource;
        private String engineModelType = "16k_zh";
        private int needvad = 1;

        public Builder pcmAudioDataSource(AudioRecordDataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder setEngineModelType(String engineModelType) {
            this.engineModelType = engineModelType;
            return this;
        }

        public Builder setNeedvad(int needvad) {
            this.needvad = needvad;
            return this;
        }

        public AudioRecognizeRequest build() {
            return new AudioRecognizeRequest(dataSource, engineModelType, needvad);
        }
    }
}
