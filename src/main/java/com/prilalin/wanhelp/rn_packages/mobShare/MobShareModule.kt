package com.prilalin.wanhelp.rn_packages.mobShare

/**
 * Android package names of Facebook Lite and the main Facebook app.
 */
private const val FACEBOOK_LITE_PACKAGE_NAME = "com.facebook.lite"
private const val FACEBOOK_PACKAGE_NAME = "com.facebook.katana"
