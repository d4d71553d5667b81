// Stand-in for React Native's ReactApplication (the host program is not rebuilt here).
package com.facebook.react

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
  val reactHost: ReactHost?
}
