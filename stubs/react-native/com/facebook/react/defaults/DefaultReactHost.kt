// Stand-in for React Native's DefaultReactHost (the host program is not rebuilt here): one host per ReactNativeHost.
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost

object DefaultReactHost {
  private class Host(val reactNativeHost: ReactNativeHost) : ReactHost

  private var reactHost: Host? = null

  @JvmStatic
  fun getDefaultReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost {
    val host = reactHost
    if (host != null && host.reactNativeHost === reactNativeHost) return host
    return Host(reactNativeHost).also { reactHost = it }
  }
}
