package com.velvovik.internal.threads

import android.os.Handler
import android.os.Looper
import com.velvovik.sdk.base.CASHandler

internal abstract class HandlerTask(
    @JvmField val handler: Handler
) : Runnable {

    constructor() : this(CASHandler.mainHandler)

    final override fun run() {
        // Runs the task directly on the handler's thread, otherwise prepares it and posts it there
        if (handler.looper == Looper.myLooper()) {
            execute()
        } else {
            beforePost()
            // Posting this same task makes run() execute again on the handler's thread, where it
            // takes the execute() branch.
            handler.post(this)
        }
    }

    abstract fun execute()

    abstract fun beforePost()

}
