/*
 * Lifts the picker's bottom bar above the system navigation bar and fills the uncovered strip with
 * a copy of the bar's background. When the view is created, it finds the bar, remembers its
 * original bottom margin and adds a hidden background view anchored to the parent's bottom. An
 * insets listener then sets the bar's margin to that base plus the navigation inset, sizes and
 * shows the strip through resolveSafeAreaBackgroundLayout, and refreshes its background. The final
 * requestApplyInsets starts the first pass, and each later inset change repeats it.
 */
package com.prilalin.wanhelp.rn_packages.mediapicker

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.luck.picture.lib.R
import com.luck.picture.lib.basic.IBridgeViewLifecycle

/**
 * 把 PictureSelector 底部导航栏抬到系统导航栏安全区之上，
 * 并在安全区内铺一块与底部导航栏相同的背景。
 */
object PictureSelectorInsetsLifecycle : IBridgeViewLifecycle {

    override fun onViewCreated(fragment: Fragment, view: View, savedInstanceState: Bundle?) {
        // Returns without changes if the bar is missing or its parent is not a ConstraintLayout.
        val bottomNavBar = view.findViewById<View>(R.id.bottom_nar_bar) ?: return
        val contentRoot = bottomNavBar.parent as? ConstraintLayout ?: return
        // Captured once, so repeated inset passes add the inset to the original margin rather than
        // stacking it.
        val baseBottomMargin = (bottomNavBar.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

        val initialLayout = resolveSafeAreaBackgroundLayout(bottomInset = 0)
        val safeAreaBackground = View(view.context).apply {
            id = View.generateViewId()
            visibility = View.GONE
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                initialLayout.height
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
        // Inserting at the bar's own index places the strip before it in child order, so the bar
        // draws on top.
        contentRoot.addView(safeAreaBackground, contentRoot.indexOfChild(bottomNavBar))

        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val navigationInset = insets
                .getInsets(WindowInsetsCompat.Type.navigationBars())
                .bottom
            val safeAreaLayout = resolveSafeAreaBackgroundLayout(navigationInset)
            (bottomNavBar.layoutParams as? ViewGroup.MarginLayoutParams)?.let { navParams ->
                val bottomMargin = baseBottomMargin + navigationInset
                // Layout params are only reassigned on a real change, which avoids extra layout
                // requests on repeated passes.
                if (navParams.bottomMargin != bottomMargin) {
                    navParams.bottomMargin = bottomMargin
                    bottomNavBar.layoutParams = navParams
                }
            }
            val backgroundParams = safeAreaBackground.layoutParams as ConstraintLayout.LayoutParams
            if (backgroundParams.height != safeAreaLayout.height) {
                backgroundParams.height = safeAreaLayout.height
                safeAreaBackground.layoutParams = backgroundParams
            }
            val visibility = if (safeAreaLayout.visible) View.VISIBLE else View.GONE
            if (safeAreaBackground.visibility != visibility) {
                safeAreaBackground.visibility = visibility
            }
            // A fresh, mutated copy keeps state changes on the strip's drawable from affecting the
            // bar's own drawable.
            safeAreaBackground.background = bottomNavBar.background?.constantState?.newDrawable()
                ?.mutate()
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }

    override fun onDestroy(fragment: Fragment) = Unit
}

/**
 * Negative insets count as zero. An inset of 48 gives height 48 and visible; 0 or -5 gives height
 * 1 and hidden.
 */
fun resolveSafeAreaBackgroundLayout(bottomInset: Int): SafeAreaBackgroundLayout {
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
