package com.prilalin.wanhelp.rn_packages.mediapicker

import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle

/**
 * Album style: the complete action stays in the bottom bar (which PictureSelectorInsetsLifecycle lifts above the
 * system navigation bar) and shows how many items are picked.
 */
fun createPictureSelectorActionStyle(): PictureSelectorStyle {
  return PictureSelectorStyle().apply {
    selectMainStyle = SelectMainStyle().apply {
      isCompleteSelectRelativeTop = false
      isSelectNumberStyle = true
    }
    bottomBarStyle = BottomNavBarStyle().apply {
      isCompleteCountTips = true
    }
  }
}
