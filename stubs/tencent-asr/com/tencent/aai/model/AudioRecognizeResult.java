// Stand-in for Tencent ASR's AudioRecognizeResult: text recognised for one sentence (seq), whether it is the
// sentence's start (sliceType 0), middle (1) or end (2), and the session's voice id.
package com.tencent.aai.model;

public class AudioRecognizeResult {
    private final String text;
    private final int seq;
    private final int sliceType;
    private final String voiceId;

    public AudioRecognizeResult(String text, int seq, int sliceType, String voiceId) {
        this.text = text;
        this.seq = seq;
        this.sliceType = sliceType;
        this.voiceId = voiceId;
    }

    public String getText() { return text; }
    public int getSeq() { return seq; }
    public int getSliceType() { return sliceType; }
    public String getVoiceId() { return voiceId; }
}
