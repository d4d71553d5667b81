@file:JvmName("PictureSelectorInsetsLifecycleKt")

package com.prilalin.wanhelp.rn_packages.mediapicker

fun resolveSafeAreaBackgroundLayout(bottomInset: Int): SafeAreaBackgroundLayout {
    // Negative insets count as 0. Height stays at least 1 because 0 in ConstraintLayout means
    // MATCH_CONSTRAINT. A zero inset hides the view instead.
    val safeBottomInset = bottomInset.coerceAtLeast(0)
    return SafeAreaBackgroundLayout(
        height = safeBottomInset.coerceAtLeast(1),
        visible = safeBottomInset > 0
    )
}

/**
 * Size and visibility of the background laid under the bottom bar, over the navigation-bar inset.
 */
data class SafeAreaBackgroundLayout(val height: Int, val visible: Boolean)
