/*
 * Checks YidunModule through the React bridge of a MainActivity built by Robolectric: getRuntime
 * reports an uninitialised default, init resolves with the new runtime, and failures keep their
 * codes and carry an empty token. Every call goes through the call helper. That helper requires
 * the promise to be resolved already when bridge.call returns and turns its value into JSON. So
 * each module method under test must settle synchronously and must resolve rather than reject.
 */
package com.prilalin.wanhelp.rn_packages.yidun

import com.facebook.react.bridge.JSBridge
import com.facebook.react.bridge.PromiseImpl
import com.prilalin.wanhelp.MainActivity
import com.prilalin.wanhelp.MainApplication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YidunModuleTest {
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val bridge = (activity.application as MainApplication).reactNativeHost.reactContext.bridge

  /**
   * Arguments are wrapped into a JSONArray in order. assertTrue on isResolved fails the test if
   * the promise was rejected or is still pending, and it runs before the value is read.
   */
  private fun call(method: String, vararg args: Any): JSONObject {
    val promise = bridge.call("YidunModule", method, JSONArray(args.toList())) as PromiseImpl
    assertTrue(promise.isResolved)
    return JSBridge.toJson(promise.value) as JSONObject
  }

  @Test
  fun runtimeIsTheDefaultUntilInitThenCarriesTheToken() {
    val before = call("getRuntime")
    assertFalse(before.getBoolean("initialized"))
    assertTrue(before.isNull("code"))
    assertTrue(before.isNull("updatedAt"))
    assertEquals("android", before.getString("platform"))

    val ready = call("init", JSONObject("""{"productId":"YD00000000000001","businessId":"login"}"""))
    assertTrue(ready.getBoolean("initialized"))
    assertEquals(200, ready.getInt("code"))
    assertEquals("login", ready.getString("businessId"))
    assertTrue(ready.getString("token").isNotEmpty())
    // Comparing whole JSON strings shows that getRuntime returns exactly the state init left
    // behind, field for field.
    assertEquals(ready.toString(), call("getRuntime").toString())
  }

  @Test
  fun initAndTokenFailuresKeepTheirCodesAndNoToken() {
    // A blank productId fails init itself: code 202, not initialized, and businessId comes back
    // empty even though "login" was sent.
    val initFailed = call("init", JSONObject("""{"productId":" ","businessId":"login"}"""))
    assertFalse(initFailed.getBoolean("initialized"))
    assertEquals(202, initFailed.getInt("code"))
    assertEquals("", initFailed.getString("token"))
    assertEquals("", initFailed.getString("businessId"))

    // Without a businessId, init still succeeds but the token request fails. So initialized is
    // true while code is 202.
    val tokenFailed = call("init", JSONObject("""{"productId":"YD00000000000001"}"""))
    assertTrue(tokenFailed.getBoolean("initialized"))
    assertEquals(202, tokenFailed.getInt("code"))
    assertEquals("businessId is empty", tokenFailed.getString("codeStr"))
    assertEquals("", tokenFailed.getString("token"))
  }
}
