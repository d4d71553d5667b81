/*
 * Thin wrapper over one private SharedPreferences file, opened once per instance, for string and
 * int values.
 */
package com.prilalin.framework.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads and writes the SharedPreferences file of the given name.
 */
class SPUtil(context: Context, name: String) {

    private val sp: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** Null when the key was never saved. */
    fun getString(key: String): String? = sp.getString(key, null)

    fun putString(key: String, value: String) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        sp.edit().putString(key, value).apply()
    }

    fun getInt(key: String, default: Int): Int = sp.getInt(key, default)

    fun putInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }
}
