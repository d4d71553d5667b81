/*
 * Builds the PictureSelector style for the album screen. Only its main style is replaced, so that
 * picks show numbered badges.
 */
package com.prilalin.wanhelp.rn_packages.mediapicker

import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle

/**
 * Album style: each picked item shows its pick order; the complete action, counting the picks, stays in the bottom
 * bar that PictureSelectorInsetsLifecycle lifts above the system navigation bar.
 */
fun createPictureSelectorActionStyle(): PictureSelectorStyle {
  return PictureSelectorStyle().apply {
    selectMainStyle = SelectMainStyle().apply {
      isSelectNumberStyle = true
    }
  }
}
