/*
 * Bridges React Native calls to the Tencent speech recognition SDK and reports every outcome to
 * JavaScript as a map on one device event, each tagged with version 2 and the session id. start
 * checks the credentials and resets the shared session state under stateLock. A worker thread then
 * takes audio focus, builds the client and starts recognition, with the SDK recording the audio
 * itself. SDK callbacks pass through isCurrentSession, so callbacks from a replaced or ended
 * session are dropped. stop, cancel and dispose may arrive at any time. A stop that comes before
 * the client exists is held in stopRequested and applied once startAudioRecognize returns.
 */
package com.prilalin.wanhelp.rn_packages.tencentasr

import android.content.Context
import android.media.AudioManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.tencent.aai.AAIClient
import com.tencent.aai.audio.data.AudioRecordDataSource
import com.tencent.aai.auth.LocalCredentialProvider
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.model.AudioRecognizeConfiguration
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult
import org.json.JSONObject
import java.util.TreeMap

class TencentAsrModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * isCurrentSession treats COMPLETED, CANCELLED, FAILED and IDLE as meaning no live session, so
     * only PREPARING, RECORDING and STOPPING let callbacks through.
     */
    private enum class SessionState {
        IDLE,
        PREPARING,
        RECORDING,
        STOPPING,
        COMPLETED,
        CANCELLED,
        FAILED,
    }

    /**
     * start calls createDataSource once per session, after the new client has been stored.
     */
    private interface TencentAsrAudioSource {
        fun createDataSource(): AudioRecordDataSource
    }

    private class SdkBuiltInRecorderAudioSource : TencentAsrAudioSource {
        override fun createDataSource(): AudioRecordDataSource {
            // SDK 内置录音源：由腾讯 SDK 负责 PCM 采集。
            return AudioRecordDataSource(false)
        }
    }

    companion object {
        const val MODULE_NAME = "TencentAsrV2Module"
        const val EVENT_NAME = "TencentAsrV2Event"
    }

    private val stateLock = Any()

    @Volatile
    private var state: SessionState = SessionState.IDLE

    private val audioSource: TencentAsrAudioSource = SdkBuiltInRecorderAudioSource()

    @Volatile
    private var activeSessionId: String? = null

    /**
     * Reset to 0 on each start and incremented before each transcript event, so the first
     * transcript event of a session carries sequence 1.
     */
    @Volatile
    private var eventSequence = 0

    /**
     * Set by stop even before a client exists; start's worker reads it after startAudioRecognize
     * returns and applies the stop then.
     */
    @Volatile
    private var stopRequested = false

    /**
     * Lets "asr.connected" go out once per session, just before the first non-blank transcript.
     */
    @Volatile
    private var connectedEmitted = false

    /**
     * Both maps are keyed by sentence index and sorted by TreeMap, so the fallback text joins in
     * index order. committedSegments holds finished sentences, and partialSegments holds the
     * latest unfinished text for each index.
     */
    private val committedSegments = TreeMap<Int, String>()
    private val partialSegments = TreeMap<Int, String>()

    /**
     * These three fields belong to the active session; finishSession and cancelActiveSession clear
     * them.
     */
    private var client: AAIClient? = null
    private var audioManager: AudioManager? = null
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null

    override fun getName(): String = MODULE_NAME

    @ReactMethod
    fun start(params: ReadableMap) {
        val sessionId = params.stringValue("sessionId")
        // Values are trimmed, and a missing or non-string value reads as "". A non-numeric or
        // absent appId becomes null here, which fails the check below.
        val appId = params.stringValue("appId").toIntOrNull()
        val secretId = params.stringValue("secretId")
        val secretKey = params.stringValue("secretKey")
        val token = params.optionalStringValue("token")
        val engineId = params.optionalStringValue("engineModelType") ?: "16k_zh"

        // An invalid config goes straight through emitError, not failSession, so it leaves any
        // running session untouched and is sent even when sessionId is blank.
        if (sessionId.isBlank() || appId == null || secretId.isBlank() || secretKey.isBlank()) {
            emitError(
                sessionId = sessionId,
                code = "ASR_INVALID_CONFIG",
                message = "语音识别配置无效",
                stage = "asr",
                retryable = false,
            )
            return
        }

        // Any earlier session is cancelled first. Its late callbacks then fail isCurrentSession,
        // and its client is cancelled and released on a separate thread.
        cancelActiveSession()
        synchronized(stateLock) {
            activeSessionId = sessionId
            state = SessionState.PREPARING
            stopRequested = false
            eventSequence = 0
            connectedEmitted = false
            committedSegments.clear()
            partialSegments.clear()
        }

        // Focus, client construction and the SDK start run off the bridge thread. Each failure
        // goes through failSession, which stays silent once the session is no longer current.
        Thread {
            try {
                // When focus is denied, or the session was replaced while it was being requested,
                // the session is failed. A replaced session's error is dropped by failSession.
                if (!requestAudioFocus(sessionId)) {
                    failSession(
                        sessionId = sessionId,
                        code = "ASR_AUDIO_FOCUS_DENIED",
                        message = "无法获取录音音频焦点",
                        stage = "recorder",
                        retryable = true,
                    )
                    return@Thread
                }

                // Without a token, the secret key is wrapped in LocalCredentialProvider; with a
                // token, the key and token go to the constructor directly.
                val nextClient = if (token.isNullOrBlank()) {
                    AAIClient(
                        reactApplicationContext,
                        appId,
                        0,
                        secretId,
                        LocalCredentialProvider(secretKey),
                    )
                } else {
                    AAIClient(reactApplicationContext, appId, 0, secretId, secretKey, token)
                }
                // A cancel or a newer start can land while the client is being built. The unused
                // client is released, and only the still-current session's client is stored. The
                // check and the store hold the lock, so a cancel cannot fall between them.
                synchronized(stateLock) {
                    if (!isCurrentSession(sessionId)) {
                        nextClient.release()
                        return@Thread
                    }
                    client = nextClient
                }

                val dataSource = audioSource.createDataSource()
                val request = AudioRecognizeRequest.Builder()
                    .pcmAudioDataSource(dataSource) // SDK 内置录音源
                    .setEngineModelType(engineId)
                    .setNeedvad(1)
                    .build()

                val configuration = AudioRecognizeConfiguration.Builder()
                    .setSilentDetectTimeOut(false)
                    .build()

                // Both listeners capture sessionId, so every callback from this run is checked
                // against activeSessionId before it acts.
                nextClient.startAudioRecognize(
                    request,
                    createResultListener(sessionId),
                    createStateListener(sessionId),
                    configuration,
                )

                // Applies a stop that came in before the client was stored. Example: stop arrives
                // while the client is being built, finds client null, and only sets the flag and
                // STOPPING; this line then calls stopAudioRecognize.
                if (stopRequested && isCurrentSession(sessionId)) {
                    state = SessionState.STOPPING
                    nextClient.stopAudioRecognize()
                }
            } catch (error: ClientException) {
                failSession(
                    sessionId = sessionId,
                    code = error.code.toString(),
                    message = error.message ?: "腾讯语音识别启动失败",
                    stage = "asr",
                    retryable = true,
                )
            } catch (error: Exception) {
                failSession(
                    sessionId = sessionId,
                    code = "ASR_START_FAILED",
                    message = error.message ?: "腾讯语音识别启动失败",
                    stage = "recorder",
                    retryable = true,
                )
            }
        }.start()
    }

    @ReactMethod
    fun stop(sessionId: String) {
        // A stale or finished session id is ignored.
        if (!isCurrentSession(sessionId)) return
        stopRequested = true
        val currentClient = client
        // With no client yet, only the flag and the state record the request, and start's worker
        // carries it out.
        if (currentClient == null) {
            state = SessionState.STOPPING
            return
        }
        state = SessionState.STOPPING
        // stopAudioRecognize runs on its own thread. The final text comes back later through
        // onSuccess, which ends the session; a thrown error fails it instead.
        Thread {
            try {
                currentClient.stopAudioRecognize()
            } catch (error: Exception) {
                failSession(
                    sessionId = sessionId,
                    code = "ASR_STOP_FAILED",
                    message = error.message ?: "停止语音识别失败",
                    stage = "finalize",
                    retryable = true,
                )
            }
        }.start()
    }

    @ReactMethod
    fun cancel(sessionId: String) {
        // cancel acts only on the current session, while dispose cancels whatever is active
        // without checking an id.
        if (!isCurrentSession(sessionId)) return
        cancelActiveSession()
    }

    @ReactMethod
    fun dispose() {
        cancelActiveSession()
    }

    @ReactMethod
    fun addListener(eventName: String) {
        // Required by RN NativeEventEmitter.
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // Required by RN NativeEventEmitter.
    }

    private fun createResultListener(sessionId: String): AudioRecognizeResultListener {
        // Slice callbacks deliver partial text, segment callbacks deliver stable text, and
        // onSuccess delivers the whole result and closes the session.
        return object : AudioRecognizeResultListener {
            override fun onSliceSuccess(
                request: AudioRecognizeRequest,
                result: AudioRecognizeResult,
                seq: Int,
            ) {
                handleTranscript(sessionId, result, seq, stable = false)
            }

            override fun onSegmentSuccess(
                request: AudioRecognizeRequest,
                result: AudioRecognizeResult,
                seq: Int,
            ) {
                handleTranscript(sessionId, result, seq, stable = true)
            }

            override fun onSuccess(
                request: AudioRecognizeRequest,
                result: String,
            ) {
                if (!isCurrentSession(sessionId)) return
                // The final text is the SDK's result string, trimmed, or the stored segments
                // joined when that string is blank. fallbackUsed is true only when that substitute
                // is non-blank. Example: result "  " with committed {0:"ab"} gives text "ab" and
                // fallbackUsed true.
                val stableText = result.trim()
                val fallbackText = buildFallbackText()
                val finalText = if (stableText.isNotBlank()) stableText else fallbackText
                emitEvent(
                    Arguments.createMap().apply {
                        putInt("version", 2)
                        putString("sessionId", sessionId)
                        putString("type", "final")
                        putString("text", finalText)
                        putBoolean("fallbackUsed", stableText.isBlank() && fallbackText.isNotBlank())
                    },
                )
                // This call comes after the emit because finishSession clears the segment maps
                // that buildFallbackText reads.
                finishSession(sessionId, SessionState.COMPLETED)
            }

            override fun onFailure(
                request: AudioRecognizeRequest,
                clientException: ClientException?,
                serverException: ServerException?,
                response: String?,
            ) {
                // The code is the first usable one from the client exception, the server
                // exception's field, the response JSON, and then a constant. The extractors reject
                // blank and "0", so a zero code falls through to the next source.
                val code = clientException?.code?.toString()
                    ?: extractServerErrorCode(serverException)
                    ?: extractTencentServerErrorCode(response)
                    ?: "ASR_SERVER_ERROR"
                // The message falls back in the same order, then to the server exception's own
                // message, and last to a fixed text.
                val message = clientException?.message
                    ?: extractServerErrorMessage(serverException)
                    ?: extractTencentServerErrorMessage(response)
                    ?: serverException?.message
                    ?: "腾讯语音识别失败"
                failSession(
                    sessionId = sessionId,
                    code = code,
                    message = message,
                    stage = "asr",
                    retryable = true,
                )
            }
        }
    }

    /**
     * Reads an int field named "code" declared on the exception's runtime class by reflection. Any
     * failure, such as a missing field or a wrong type, yields null, and "0" also counts as no
     * code.
     */
    private fun extractServerErrorCode(serverException: ServerException?): String? {
        if (serverException == null) return null
        val code = runCatching {
            val field = serverException.javaClass.getDeclaredField("code")
            field.isAccessible = true
            field.getInt(serverException).toString()
        }.getOrNull()
        return code?.takeIf { it.isNotBlank() && it != "0" }
    }

    /**
     * Same reflection for a String field named "message", giving a trimmed non-blank value or
     * null.
     */
    private fun extractServerErrorMessage(serverException: ServerException?): String? {
        if (serverException == null) return null
        val message = runCatching {
            val field = serverException.javaClass.getDeclaredField("message")
            field.isAccessible = true
            field.get(serverException) as? String
        }.getOrNull()
        return message?.trim()
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * Malformed JSON yields null, and optString gives "" for an absent key, which the blank check
     * then rejects.
     */
    private fun extractTencentServerErrorCode(response: String?): String? {
        if (response.isNullOrBlank()) return null
        val code = runCatching { JSONObject(response).optString("code") }.getOrNull()
        return code?.trim()?.takeIf { it.isNotBlank() && it != "0" }
    }

    /**
     * Uses "message", or "msg" when "message" is absent or blank.
     */
    private fun extractTencentServerErrorMessage(response: String?): String? {
        if (response.isNullOrBlank()) return null
        val message = runCatching {
            val json = JSONObject(response)
            json.optString("message").ifBlank { json.optString("msg") }
        }.getOrNull()
        return message?.trim()?.takeIf { it.isNotBlank() }
    }

    private fun createStateListener(sessionId: String): AudioRecognizeStateListener {
        return object : AudioRecognizeStateListener {
            override fun onStartRecord(request: AudioRecognizeRequest) {
                if (!isCurrentSession(sessionId)) return
                // RECORDING is set only here, when the SDK reports that the recorder has actually
                // started.
                state = SessionState.RECORDING
                emitLifecycleEvent(sessionId, "recorder.started")
            }

            override fun onStopRecord(request: AudioRecognizeRequest) {
                if (!isCurrentSession(sessionId)) return
                // Only RECORDING moves to STOPPING; a session already stopping or still preparing
                // keeps its state.
                if (state == SessionState.RECORDING) {
                    state = SessionState.STOPPING
                }
            }

            override fun onNextAudioData(audioData: ShortArray, readBufferLength: Int) {
            }

            override fun onVoiceVolume(request: AudioRecognizeRequest, volume: Int) {
            }

            override fun onVoiceDb(volume: Float) {
            }

            override fun onSilentDetectTimeOut() {
                // 静音超时检测已关闭，这里忽略。
            }
        }
    }

    private fun handleTranscript(
        sessionId: String,
        result: AudioRecognizeResult,
        callbackSequence: Int,
        stable: Boolean,
    ) {
        if (!isCurrentSession(sessionId)) return
        val text = result.text.orEmpty().trim()
        if (text.isBlank()) return
        // The sentence index comes from the result's own seq when it is non-negative, and from the
        // callback's seq otherwise.
        val sentenceIndex = if (result.seq >= 0) result.seq else callbackSequence
        synchronized(stateLock) {
            // Text is committed when it arrives through a segment callback or its sliceType is 2.
            // Committing drops the partial at that index so fallback text holds each sentence
            // once. Example: partial {3:"hel"}, then segment 3 "hello", gives committed
            // {3:"hello"} and an empty partial map.
            if (stable || result.sliceType == 2) {
                committedSegments[sentenceIndex] = text
                partialSegments.remove(sentenceIndex)
            } else {
                partialSegments[sentenceIndex] = text
            }
            eventSequence += 1
        }
        // This is emitted outside the lock; the first result to arrive sends "asr.connected" ahead
        // of its transcript event.
        if (!connectedEmitted) {
            connectedEmitted = true
            emitLifecycleEvent(sessionId, "asr.connected", result.voiceId)
        }
        emitEvent(
            Arguments.createMap().apply {
                putInt("version", 2)
                putString("sessionId", sessionId)
                putString("type", if (stable || result.sliceType == 2) "transcript.segment" else "transcript.partial")
                putInt("sequence", eventSequence)
                putInt("sentenceIndex", sentenceIndex)
                putString("text", text)
                putString("voiceId", result.voiceId)
            },
        )
    }

    /**
     * Takes the union of both key sets in sorted order, prefers committed text at each index, and
     * joins with no separator. Example: committed {0:"a",2:"c"} and partial {1:"b",2:"x"} give
     * "abc".
     */
    private fun buildFallbackText(): String {
        synchronized(stateLock) {
            val indices = (committedSegments.keys + partialSegments.keys).toSortedSet()
            return indices.joinToString(separator = "") { index ->
                committedSegments[index] ?: partialSegments[index].orEmpty()
            }
        }
    }

    /**
     * voiceId is added only when it is non-blank.
     */
    private fun emitLifecycleEvent(
        sessionId: String,
        type: String,
        voiceId: String? = null,
    ) {
        emitEvent(
            Arguments.createMap().apply {
                putInt("version", 2)
                putString("sessionId", sessionId)
                putString("type", type)
                if (!voiceId.isNullOrBlank()) {
                    putString("voiceId", voiceId)
                }
            },
        )
    }

    /**
     * Sends an error regardless of session state; failSession is the variant that checks the
     * session first.
     */
    private fun emitError(
        sessionId: String,
        code: String,
        message: String,
        stage: String,
        retryable: Boolean,
    ) {
        emitEvent(
            Arguments.createMap().apply {
                putInt("version", 2)
                putString("sessionId", sessionId)
                putString("type", "error")
                putString("code", code)
                putString("message", message)
                putString("stage", stage)
                putBoolean("retryable", retryable)
            },
        )
    }

    private fun failSession(
        sessionId: String,
        code: String,
        message: String,
        stage: String,
        retryable: Boolean,
    ) {
        // Errors for a session that is no longer current are dropped, so late failures from a
        // replaced session never reach JavaScript.
        if (!isCurrentSession(sessionId)) return
        emitError(sessionId, code, message, stage, retryable)
        finishSession(sessionId, SessionState.FAILED)
    }

    private fun isCurrentSession(sessionId: String): Boolean {
        // True only when the id matches and the state is PREPARING, RECORDING or STOPPING.
        return activeSessionId == sessionId && state !in setOf(
            SessionState.COMPLETED,
            SessionState.CANCELLED,
            SessionState.FAILED,
            SessionState.IDLE,
        )
    }

    /**
     * Ignores any other id. It leaves the terminal state in place so later callbacks fail
     * isCurrentSession, gives back focus, and releases the client on the calling thread.
     */
    private fun finishSession(sessionId: String, terminalState: SessionState) {
        synchronized(stateLock) {
            if (activeSessionId != sessionId) return
            state = terminalState
            activeSessionId = null
            stopRequested = false
            abandonAudioFocus()
            client?.release()
            client = null
            committedSegments.clear()
            partialSegments.clear()
        }
    }

    /**
     * Runs unconditionally and sets CANCELLED even when nothing is active. The client field is
     * cleared at once, while cancel and release run on a new thread; release sits in finally so it
     * runs even when cancel throws.
     */
    private fun cancelActiveSession() {
        synchronized(stateLock) {
            val currentClient = client
            state = SessionState.CANCELLED
            activeSessionId = null
            stopRequested = false
            abandonAudioFocus()
            client = null
            committedSegments.clear()
            partialSegments.clear()
            if (currentClient != null) {
                Thread {
                    try {
                        currentClient.cancelAudioRecognize()
                    } finally {
                        currentClient.release()
                    }
                }.start()
            }
        }
    }

    /**
     * Returns true without a request when no AudioManager is available. Focus is requested as
     * transient gain on the music stream.
     */
    private fun requestAudioFocus(sessionId: String): Boolean {
        val manager = reactApplicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            ?: return true
        // The listener captures sessionId, so a focus loss after that session ends is dropped by
        // failSession. Both permanent and transient loss end the session.
        val listener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            if (
                focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
            ) {
                failSession(
                    sessionId = sessionId,
                    code = "ASR_AUDIO_FOCUS_INTERRUPTED",
                    message = "录音音频焦点被系统中断",
                    stage = "recorder",
                    retryable = true,
                )
            }
        }
        val granted = manager.requestAudioFocus(
            listener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
        ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        if (!granted) return false
        // A session cancelled or replaced meanwhile gives the focus back at once, so its listener
        // never stays held or takes a newer session's place; failSession drops its error.
        synchronized(stateLock) {
            if (!isCurrentSession(sessionId)) {
                manager.abandonAudioFocus(listener)
                return false
            }
            audioManager = manager
            audioFocusListener = listener
        }
        return true
    }

    /**
     * Does nothing when no listener is stored. finishSession and cancelActiveSession call it while
     * holding stateLock.
     */
    private fun abandonAudioFocus() {
        val listener = audioFocusListener ?: return
        val manager = audioManager
        manager?.abandonAudioFocus(listener)
        audioFocusListener = null
        audioManager = null
    }

    /**
     * Every payload goes out under EVENT_NAME, and JavaScript tells events apart by their "type"
     * field.
     */
    private fun emitEvent(payload: WritableMap) {
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(EVENT_NAME, payload)
    }

    /**
     * A missing, null or non-string key reads as "". Values are trimmed.
     */
    private fun ReadableMap.stringValue(key: String): String {
        if (!hasKey(key) || isNull(key) || getType(key) != ReadableType.String) return ""
        return getString(key)?.trim().orEmpty()
    }

    /**
     * Blank becomes null, so "" and "  " both count as absent, and start's default engine applies.
     */
    private fun ReadableMap.optionalStringValue(key: String): String? {
        return stringValue(key).ifBlank { null }
    }
}
