/*
 * Keeps the Application passed to init for later reads; reading context before init throws.
 */
package com.prilalin.framework.base

import android.app.Application

object BaseLibSDK {
    private lateinit var appContext: Application

    fun init(context: Application) {
        appContext = context
    }

    val context: Application
        get() = appContext
}
