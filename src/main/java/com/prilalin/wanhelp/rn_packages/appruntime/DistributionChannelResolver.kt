/*
 * Picks the first non-blank channel after trimming, trying Walle, then build config, and otherwise
 * returns "default".
 */
package com.prilalin.wanhelp.rn_packages.appruntime

internal const val DEFAULT_DISTRIBUTION_CHANNEL = "default"

internal fun resolveDistributionChannel(
  walleChannel: String?,
  buildConfigChannel: String?,
): String {
  // For example, " store " becomes "store", while null or all spaces become empty and fall
  // through.
  val normalizedWalleChannel = walleChannel?.trim().orEmpty()
  if (normalizedWalleChannel.isNotEmpty()) {
    return normalizedWalleChannel
  }

  val normalizedBuildConfigChannel = buildConfigChannel?.trim().orEmpty()
  if (normalizedBuildConfigChannel.isNotEmpty()) {
    return normalizedBuildConfigChannel
  }

  return DEFAULT_DISTRIBUTION_CHANNEL
}
