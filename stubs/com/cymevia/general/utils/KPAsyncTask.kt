package com.cymevia.general.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Stand-in for the SDK's async task: doInBackground runs on a worker thread, and a non-null
 * result reaches onPostExecute on the main thread.
 */
abstract class KPAsyncTask<T> {

    abstract fun doInBackground(): T?

    abstract fun onPostExecute(result: T)

    fun execute() {
        EXECUTOR.execute {
            val result = doInBackground()
            if (result != null) MAIN.post { onPostExecute(result) }
        }
    }

    private companion object {
        val EXECUTOR = Executors.newCachedThreadPool()
        val MAIN = Handler(Looper.getMainLooper())
    }
}
