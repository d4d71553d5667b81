/*
 * Registers the native modules for React Native: a WsfAppModule and a ContactSelectModule per
 * bridge context, with no view managers.
 */
package com.prilalin.framework

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.prilalin.webviewrn.module.phone_contact.ContactSelectModule

/**
 * AppPackage
 */
class WsfAppPackage : ReactPackage {
    /**
     * No native UI components are provided, so this list is empty.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return ArrayList()
    }

    /**
     * Each call builds new instances bound to the given context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules: MutableList<NativeModule> = mutableListOf(
        )
        modules.add(WsfAppModule(reactContext))
        modules.add(ContactSelectModule(reactContext))
        return modules
    }

}
