// Stand-in for Tencent ASR's built-in recorder source: 16 kHz mono 16-bit PCM read from the microphone through
// android.media.AudioRecord (Robolectric's recorder under test).
package com.tencent.aai.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.aai.exception.ClientException;

public class AudioRecordDataSource {
    public static final int SAMPLE_RATE = 16000;

    private AudioRecord audioRecord;

    /** No recording is saved to files here, whatever isSaveAudioRecordFiles says. */
    public AudioRecordDataSource(boolean isSaveAudioRecordFiles) {
    }

    public void start() throws ClientException {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, SAMPLE_RATE / 5) * 2);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new ClientException(ClientException.AUDIO_RECORD_INIT_FAILED, "audio record init failed");
        }
        record.startRecording();
        audioRecord = record;
    }

    /** Reads up to length samples; a negative count is a recorder error. */
    public int read(short[] audioPcmData, int length) {
        AudioRecord record = audioRecord;
        return record == null ? -1 : record.read(audioPcmData, 0, length);
    }

    public void stop() {
        AudioRecord record = audioRecord;
        audioRecord = null;
        if (record != null) {
            record.stop();
            record.release();
        }
    }
}
