/*
 * Tests TencentAsrV2Module's speech sessions through the React bridge by reading the events it
 * emits. start takes a session's options, while stop and cancel take only its id; every event
 * carries that id, so each test filters the bridge's event log by it. AAIClient takes the
 * transcript from a system property, which the @After hook clears so that one test's speech does
 * not reach the next. await advances the main looper in 40 ms steps until a matching event
 * appears.
 */
package com.prilalin.wanhelp.rn_packages.tencentasr

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import com.prilalin.wanhelp.MainActivity
import com.prilalin.wanhelp.MainApplication
import com.tencent.aai.AAIClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TencentAsrModuleTest {
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val bridge = (activity.application as MainApplication).reactNativeHost.reactContext.bridge
  /**
   * A JSON fragment without braces, spliced into each session's options; appId must be a string,
   * because a numeric one is rejected.
   */
  private val config = """"appId":"1300000000","secretId":"sid","secretKey":"skey""""

  @After
  fun clearSpeech() {
    System.clearProperty(AAIClient.TRANSCRIPT_PROPERTY)
  }

  private fun events(sessionId: String) = bridge.events.filter { it.optString("event") == "TencentAsrV2Event" }
    .map { it.getJSONObject("data") }.filter { it.getString("sessionId") == sessionId }

  private fun asr(method: String, arg: Any) = bridge.call("TencentAsrV2Module", method, JSONArray().put(arg))

  /** Lets audio frames pass (40 ms each on the main looper) until the session has an event of that type. */
  private fun await(sessionId: String, type: String, sentenceIndex: Int = -1): JSONObject {
    // Up to 1000 steps of 40 ms, about 40 simulated seconds; sentenceIndex -1 matches events
    // without that field, since optInt also defaults to -1.
    repeat(1000) {
      events(sessionId).lastOrNull { it.getString("type") == type && it.optInt("sentenceIndex", -1) == sentenceIndex }
        ?.let { return it }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
      Thread.sleep(2)
    }
    throw AssertionError("no $type for $sessionId: ${events(sessionId)}")
  }

  @Test
  fun startRecordsAndEmitsTranscriptsThenStopGivesTheFinalTextAndCancelEndsSilently() {
    // The two pipe-separated parts become two sentences, each a partial followed by a segment.
    System.setProperty(AAIClient.TRANSCRIPT_PROPERTY, "你好|世界")
    asr("start", JSONObject("""{"sessionId":"s1",$config}"""))
    await("s1", "transcript.segment", sentenceIndex = 1)
    asr("stop", "s1")
    val final = await("s1", "final")
    assertEquals("你好世界", final.getString("text"))
    assertFalse(final.getBoolean("fallbackUsed"))
    assertEquals(
      listOf("recorder.started", "asr.connected", "transcript.partial", "transcript.segment", "transcript.partial",
        "transcript.segment", "final"),
      events("s1").map { it.getString("type") })
    val segments = events("s1").filter { it.getString("type") == "transcript.segment" }
    assertEquals(listOf("你好", "世界"), segments.map { it.getString("text") })
    // Sequence counts the transcript events from 1: partial 1, segment 2, partial 3, segment 4.
    assertEquals(listOf(2, 4), segments.map { it.getInt("sequence") })

    asr("start", JSONObject("""{"sessionId":"s2",$config}"""))
    await("s2", "recorder.started")
    // After cancel the event count is frozen; a later stop and ten more frame steps must add none,
    // not even an error or a final.
    asr("cancel", "s2")
    val emitted = events("s2").size
    asr("stop", "s2")
    repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40)); Thread.sleep(2) }
    assertEquals(emitted, events("s2").size)
  }

  @Test
  fun badConfigDeniedFocusAndClientOrServerErrorsEndTheSessionWithAnError() {
    asr("start", JSONObject("""{"sessionId":"a","appId":"1300000000","secretId":"sid"}"""))
    // Session a lacks secretKey and b gives appId as a number; each yields exactly one event, a
    // non-retryable ASR_INVALID_CONFIG.
    asr("start", JSONObject("""{"sessionId":"b","appId":1300000000,"secretId":"sid","secretKey":"skey"}"""))
    for (id in listOf("a", "b")) {
      val error = events(id).single()
      assertEquals("ASR_INVALID_CONFIG", error.getString("code"))
      assertFalse(error.getBoolean("retryable"))
    }

    // appId 0 passes the config check but fails in the client with code -101.
    asr("start", JSONObject("""{"sessionId":"c","appId":"0","secretId":"sid","secretKey":"skey"}"""))
    assertEquals("-101", await("c", "error").getString("code"))

    asr("start", JSONObject("""{"sessionId":"d",$config,"engineModelType":"16k_xx"}"""))
    // An unknown engineModelType reaches the server, whose error keeps its code and message and is
    // tagged with stage asr.
    val server = await("d", "error")
    assertEquals("4001", server.getString("code"))
    assertEquals("engine_model_type 16k_xx is invalid", server.getString("message"))
    assertEquals("asr", server.getString("stage"))

    val audio = activity.application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // The next audio focus request fails, so session e ends at the recorder stage, and the error
    // is its only event.
    shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
    asr("start", JSONObject("""{"sessionId":"e",$config}"""))
    val denied = await("e", "error")
    assertEquals("ASR_AUDIO_FOCUS_DENIED", denied.getString("code"))
    assertEquals("recorder", denied.getString("stage"))
    assertEquals(listOf("error"), events("e").map { it.getString("type") })
  }
}
