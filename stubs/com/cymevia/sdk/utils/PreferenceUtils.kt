package com.cymevia.sdk.utils

import android.content.Context
import android.preference.PreferenceManager

/** Stand-in for the SDK's preference helper: int values in the app's default preferences. */
object PreferenceUtils {

    fun getInt(context: Context, key: String, defaultValue: Int): Int {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue)
    }

    fun setInt(context: Context, key: String, value: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply()
    }
}
