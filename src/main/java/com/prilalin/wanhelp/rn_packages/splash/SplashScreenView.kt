/*
 * Builds a full-screen cream splash with a hero image pinned to the top and a logo pinned to the
 * bottom, both sized by scaling a 1125-wide design canvas to the screen width. Each new view
 * registers itself as the shared instance, which SplashScreenModule.hide uses to fade it out. A
 * drawable that fails to load is logged and its layer skipped, so the background still shows.
 */
package com.prilalin.wanhelp.rn_packages.splash

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.prilalin.wanhelp.R
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * 启动页视图
 * 画布尺寸为 1125x1992。
 */
class SplashScreenView(context: Context) : FrameLayout(context) {

  companion object {
    /** 当前活跃的启动页实例 */
    var instance: SplashScreenView?
      get() = instanceRef.get()
      set(value) { instanceRef = WeakReference(value) }

    /** Held weakly, so a removed splash view and its activity can still be collected. */
    private var instanceRef = WeakReference<SplashScreenView>(null)

    private const val DESIGN_WIDTH = 1125f
    private const val HERO_IMAGE_HEIGHT = 1992f
    private const val LOGO_BOTTOM_OFFSET = 115f
    private const val ASSET_EXPORT_SCALE = 3f
  }

  init {
    // A second splash replaces this reference, so hide() only reaches the newest one.
    instance = this
    layoutParams = ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    )
    setBackgroundColor(Color.parseColor("#FBF3DE"))
    bindHeroImage(context)
    bindLogoImage(context)
  }

  /** 顶部主视觉图保持 1125x1992 比例贴顶铺满。 */
  private fun bindHeroImage(context: Context) {
    val drawable = resolveDrawable(context, R.drawable.native_splash_bg, "顶部启动主图") ?: return
    val screenWidth = resources.displayMetrics.widthPixels
    // Keeps the canvas ratio: on a 1080px-wide screen, 1080 * 1992 / 1125 = 1912.32, rounded to
    // 1912px, even if the screen is shorter.
    val heroHeight = (screenWidth * HERO_IMAGE_HEIGHT / DESIGN_WIDTH).roundToInt()
    addView(ImageView(context).apply {
      setImageDrawable(drawable)
      scaleType = ImageView.ScaleType.FIT_XY
      layoutParams = LayoutParams(
        LayoutParams.MATCH_PARENT,
        heroHeight
      )
    })
  }

  /**
   * 底部 Logo 按画布比例统一摆放。
   * 资源本身为 3 倍图，底部偏移按画布上的 115 像素换算。
   */
  private fun bindLogoImage(context: Context) {
    val drawable = resolveDrawable(context, R.drawable.native_splash_logo, "底部启动 Logo") ?: return
    val screenWidth = resources.displayMetrics.widthPixels
    // Dividing by 3 gives canvas pixels, then scaling by screen width; a 300px intrinsic width on
    // a 1080px screen gives 300 / 3 * 1080 / 1125 = 96px.
    val logoWidth = ((drawable.intrinsicWidth / ASSET_EXPORT_SCALE) * screenWidth / DESIGN_WIDTH).roundToInt()
    val logoHeight = ((drawable.intrinsicHeight / ASSET_EXPORT_SCALE) * screenWidth / DESIGN_WIDTH).roundToInt()
    // A drawable with no intrinsic size reports -1, which ends up here.
    if (logoWidth <= 0 || logoHeight <= 0) {
      Log.e("SplashScreen", "底部启动 Logo 尺寸异常，已跳过渲染")
      return
    }
    addView(ImageView(context).apply {
      setImageDrawable(drawable)
      scaleType = ImageView.ScaleType.FIT_XY
      layoutParams = LayoutParams(logoWidth, logoHeight).apply {
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // 115 canvas pixels scaled to the screen, e.g. 1080 * 115 / 1125 = 110.4, rounded to
        // 110px.
        bottomMargin = (screenWidth * LOGO_BOTTOM_OFFSET / DESIGN_WIDTH).roundToInt()
      }
    })
  }

  /** 隐藏启动页 */
  fun hide() {
    animate()
      .alpha(0f)
      .setDuration(180)
      .setInterpolator(AccelerateInterpolator())
      .withEndAction {
        // Runs only after the 180ms fade finishes; a later hide() on a detached view finds no
        // parent and removes nothing.
        visibility = GONE
        (parent as? ViewGroup)?.removeView(this)
      }
      .start()
  }

  private fun resolveDrawable(context: Context, resId: Int, label: String): Drawable? {
    return try {
      context.getDrawable(resId)
    } catch (e: Exception) {
      Log.e("SplashScreen", "读取${label}资源失败", e)
      null
    }
  }
}
