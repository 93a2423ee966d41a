package com.velvovik.sdk.base

import android.os.Handler

/** Stand-in for the SDK's job: a runnable bound to a handler that can be cancelled. */
interface CASJob : Runnable {
    var jobHandler: Handler?

    fun cancelJob()

    fun isJobActive(): Boolean
}
