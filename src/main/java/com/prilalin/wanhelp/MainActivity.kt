/*
 * Hosts the React Native component "wanhelp" and, on a fresh launch, lays a native splash view
 * over the content area. The splash is kept on top by raising it and giving it a very high
 * elevation, and the navigation bar is tinted to match it. Between onStart and onStop the activity
 * is registered with EventBus and forwards each MessageEvent to JavaScript as a device event;
 * configuration changes are rebroadcast as an intent.
 */
package com.prilalin.wanhelp

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.prilalin.wanhelp.rn_packages.splash.SplashScreenView
import com.prilalin.wanhelp.util.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : ReactActivity() {
    private var nativeSplashView: SplashScreenView? = null

    override fun getMainComponentName(): String = "wanhelp"

    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The superclass gets null, so it restores no saved state, while the splash decision still
        // uses whether a bundle existed.
        super.onCreate(null)
        if (MainActivityLaunchPolicy.shouldShowNativeSplash(savedInstanceState != null)) {
            showNativeSplash()
        }
    }

    fun showNativeSplash() {
        applyNativeSplashNavigationBar()
        val contentView = findViewById<ViewGroup>(android.R.id.content)
        val splashView = nativeSplashView
        // A splash that is already attached is only raised again, so repeated calls never stack a
        // second view.
        if (splashView?.parent != null) {
            bringNativeSplashToFront(splashView)
            return
        }

        nativeSplashView = SplashScreenView(this)
        contentView.addView(nativeSplashView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        nativeSplashView?.let(::bringNativeSplashToFront)
    }

    private fun bringNativeSplashToFront(splashView: SplashScreenView) {
        splashView.visibility = View.VISIBLE
        splashView.alpha = 1f
        splashView.bringToFront()
        splashView.translationZ = 9999f
        splashView.elevation = 9999f
        // Repeats the raise when the view's queue runs this task, covering siblings added in the
        // meantime.
        splashView.post {
            splashView.bringToFront()
            splashView.translationZ = 9999f
            splashView.elevation = 9999f
        }
    }

    private fun applyNativeSplashNavigationBar() {
        window.navigationBarColor = Color.parseColor(NATIVE_SPLASH_BACKGROUND_COLOR)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The light navigation bar flag makes the bar's icons dark against the light splash
            // colour.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
    }

    /**
     * Resets only the colour; the light-bar flag set for the splash stays on.
     */
    fun clearNativeSplashNavigationBar() {
        window.navigationBarColor = Color.TRANSPARENT
    }

    /**
     * EventBus 注册
     */
    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so events are delivered only while the activity is
        // started.
        EventBus.getDefault().register(this)
    }

    /**
     * EventBus 解注册
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * EventBus 消息分发给 Rn层使用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // 获取当前上下文
        val currentContext = reactActivityDelegate.currentReactContext

        // 仅当 currentContext 已初始化，才可发送事件
        if (currentContext != null) {
            // Events that arrive before the React context exists are dropped, not queued; the
            // event's message becomes the JS event name and its data the payload.
            currentContext
                //得到通向RN的模块
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                //发送事件给RN
                .emit(event.message, event.data)

        }
    }

    /**
     * 配置更新时发送消息
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Receivers listen for the action "onConfigurationChanged" and read the Configuration from
        // the "newConfig" extra.
        val intent = Intent("onConfigurationChanged")
        intent.putExtra("newConfig", newConfig)
        sendBroadcast(intent)//发送配置更新的消息
    }

    companion object {
        private const val NATIVE_SPLASH_BACKGROUND_COLOR = "#FBF3DE"
    }

}
