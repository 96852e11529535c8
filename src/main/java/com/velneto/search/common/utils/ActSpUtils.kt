package com.velneto.search.common.utils

import android.content.Context

/**
 * String values in a preferences file of their own ("act_sp"), such as the server config JSON.
 */
object ActSpUtils {
    private const val FILE_NAME = "act_sp"

    private fun prefs(context: Context) =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** The stored value, or null when none is stored. */
    fun getStringSharePref(context: Context, key: String): String? =
        prefs(context).getString(key, null)

    fun setStringSharePref(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }
}
