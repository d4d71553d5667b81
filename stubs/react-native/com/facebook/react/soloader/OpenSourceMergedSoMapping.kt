// Stand-in for React Native's OpenSourceMergedSoMapping: no library is merged on the JVM.
package com.facebook.react.soloader

import com.facebook.soloader.ExternalSoMapping

object OpenSourceMergedSoMapping : ExternalSoMapping {
  override fun mapLibName(input: String): String = input
}
