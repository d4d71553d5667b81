package com.prilalin.wanhelp.rn_packages.mediapicker

/**
 * Caps handed to PictureSelector. With exclusiveMixed one pick holds either images (up to maxSelectCount) or
 * videos (up to maxVideoSelectCount); otherwise both caps are the same maxCount.
 */
internal data class PictureSelectorSelectionLimits(
  val exclusiveMixed: Boolean,
  val maxSelectCount: Int,
  val maxVideoSelectCount: Int
) {
  /**
   * The most items one pick can hold, whichever kind it is; 1 means single selection.
   */
  val totalSelectionLimit: Int
    get() = maxOf(maxSelectCount, maxVideoSelectCount)
}
