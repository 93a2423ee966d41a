package com.cymevia.general.utils

import android.util.Log

/** Stand-in for the SDK's logger: writes to the Android log. */
object KPLogger {
    private const val TAG = "KPLogger"

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
