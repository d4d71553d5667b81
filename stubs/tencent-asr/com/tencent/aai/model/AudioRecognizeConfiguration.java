// Stand-in for Tencent ASR's AudioRecognizeConfiguration: session options (kept; no silence detection runs here).
package com.tencent.aai.model;

public class AudioRecognizeConfiguration {
    final boolean silentDetectTimeOut;

    private AudioRecognizeConfiguration(boolean silentDetectTimeOut) {
        this.silentDetectTimeOut = silentDetectTimeOut;
    }

    public static class Builder {
        private boolean silentDetectTimeOut = true;

        public Builder setSilentDetectTimeOut(boolean enabled) {
            silentDetectTimeOut = enabled;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return new AudioRecognizeConfiguration(silentDetectTimeOut);
        }
    }
}
