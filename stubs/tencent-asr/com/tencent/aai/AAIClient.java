// Stand-in for Tencent ASR's AAIClient (the SDK and its speech server are not served here): reads the request's audio
// source frame by frame on the main thread's queue (40 ms of audio a frame) and drives the listeners in order:
// onStartRecord, then per frame onNextAudioData, onVoiceVolume, onVoiceDb and the recognised text, and on stop
// onStopRecord and onSuccess. The speech it "hears" is the input a test or try supplies in the system property
// tencent.asr.transcript (sentences split by "|"), one character a frame; each sentence ends with a segment.
package com.tencent.aai;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class AAIClient {
    public static final String TRANSCRIPT_PROPERTY = "tencent.asr.transcript";
    static final int FRAME_MS = 40;
    /** Engine models the speech server serves; any other is a parameter error (server code 4001). */
    private static final List<String> ENGINE_MODELS = Arrays.asList("8k_zh", "8k_en", "16k_zh", "16k_zh-PY",
            "16k_zh_large", "16k_zh_dialect", "16k_en", "16k_yue", "16k_ja", "16k_ko");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Session session;
    private boolean released;

    public AAIClient(Context context, int appId, int projectId, String secretId, AbsCredentialProvider credentialProvider)
            throws ClientException {
        if (appId <= 0 || secretId == null || secretId.trim().isEmpty() || credentialProvider == null
                || credentialProvider.getSecretKey() == null || credentialProvider.getSecretKey().trim().isEmpty()) {
            throw new ClientException(ClientException.INVALID_PARAMETER, "appId, secretId or secretKey invalid");
        }
    }

    public AAIClient(Context context, int appId, int projectId, String secretId, String secretKey, String token)
            throws ClientException {
        this(context, appId, projectId, secretId, new LocalCredentialProvider(secretKey));
    }

    /**
     * configuration is ignored here, so no silence timeout runs and onSilentDetectTimeOut is never
     * called. The SDK applies these options.
     */
    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
        String transcript = System.getProperty(TRANSCRIPT_PROPERTY, "");
        List<String> sentences = new ArrayList<>();
        for (String sentence : transcript.split("\\|")) {
            if (!sentence.trim().isEmpty()) sentences.add(sentence.trim());
        }
        Session next = new Session(request, resultListener, stateListener, sentences);
        mainHandler.post(() -> {
            if (released) return;
            session = next;
            next.begin();
        });
    }

    /** Ends recording; the text heard so far comes back through onSuccess. */
    public void stopAudioRecognize() {
        mainHandler.post(() -> {
            Session current = session;
            if (current != null && current.end()) current.resultListener.onSuccess(current.request, current.text());
        });
    }

    /** Ends recording with no result. */
    public void cancelAudioRecognize() {
        mainHandler.post(() -> {
            Session current = session;
            if (current != null) current.end();
        });
    }

    public void release() {
        mainHandler.post(() -> {
            released = true;
            Session current = session;
            session = null;
            if (current != null) current.end();
        });
    }

    private final class Session implements Runnable {
        final AudioRecognizeRequest request;
        final AudioRecognizeResultListener resultListener;
        final AudioRecognizeStateListener stateListener;
        private final List<String> sentences;
        private final String voiceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        private final short[] frame = new short[AudioRecordDataSource.SAMPLE_RATE * FRAME_MS / 1000];
        private int sentence;
        private int heard;
        private boolean recording;

        Session(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                AudioRecognizeStateListener stateListener, List<String> sentences) {
            this.request = request;
            this.resultListener = resultListener;
            this.stateListener = stateListener;
            this.sentences = sentences;
        }

        void begin() {
            if (!ENGINE_MODELS.contains(request.getEngineModelType())) {
                String message = "engine_model_type " + request.getEngineModelType() + " is invalid";
                resultListener.onFailure(request, null, new ServerException(4001, message),
                        "{\"code\":4001,\"message\":\"" + message + "\"}");
                return;
            }
            try {
                request.getDataSource().start();
            } catch (ClientException e) {
                resultListener.onFailure(request, e, null, null);
                return;
            }
            recording = true;
            stateListener.onStartRecord(request);
            mainHandler.postDelayed(this, FRAME_MS);
        }

        /** Reads one frame, reports it and what was recognised in it, then waits for the next. */
        @Override
        public void run() {
            if (!recording) return;
            int read = request.getDataSource().read(frame, frame.length);
            if (read < 0) {
                end();
                resultListener.onFailure(request, new ClientException(ClientException.AUDIO_RECORD_READ_FAILED,
                        "audio record read failed: " + read), null, null);
                return;
            }
            stateListener.onNextAudioData(frame, read);
            double sum = 0;
            for (int i = 0; i < read; i++) sum += (double) frame[i] * frame[i];
            double rms = read == 0 ? 0 : Math.sqrt(sum / read);
            stateListener.onVoiceVolume(request, (int) Math.min(100, rms * 100 / Short.MAX_VALUE));
            stateListener.onVoiceDb(rms < 1 ? 0f : (float) (20 * Math.log10(rms)));
            if (sentence < sentences.size()) {
                String current = sentences.get(sentence);
                heard++;
                AudioRecognizeResult result = new AudioRecognizeResult(current.substring(0, heard), sentence,
                        heard == current.length() ? 2 : heard == 1 ? 0 : 1, voiceId);
                if (heard < current.length()) {
                    resultListener.onSliceSuccess(request, result, sentence);
                } else {
                    resultListener.onSegmentSuccess(request, result, sentence);
                    sentence++;
                    heard = 0;
                }
            }
            if (recording) mainHandler.postDelayed(this, FRAME_MS);
        }

        /** Stops the recorder; false when it was no longer recording. */
        boolean end() {
            if (!recording) return false;
            recording = false;
            mainHandler.removeCallbacks(this);
            request.getDataSource().stop();
            stateListener.onStopRecord(request);
            return true;
        }

        /** Every sentence heard, the last one as far as it was heard. */
        String text() {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < sentence; i++) text.append(sentences.get(i));
            if (sentence < sentences.size()) text.append(sentences.get(sentence), 0, heard);
            return text.toString();
        }
    }
}
