package com.velvovik.sdk.base

import android.os.Handler
import android.os.Looper

/** Stand-in for the SDK's handlers: the main thread's. */
object CASHandler {
    val mainHandler = Handler(Looper.getMainLooper())
}
