/*
 * Wraps a Runnable as a CASJob that holds it only weakly, so the job never keeps the work alive.
 * Running or cancelling clears both the reference and the handler, so isJobActive then reports
 * false and a second run does nothing.
 */
package com.velvovik.internal.threads

import android.os.Handler
import com.velvovik.internal.WeakReferenceHolder
import com.velvovik.sdk.base.CASJob
import java.lang.ref.WeakReference

internal class RunnableJob(
    work: Runnable,
    override var jobHandler: Handler?
) : CASJob {

    private val holder = WeakReferenceHolder(WeakReference(work))

    override fun cancelJob() {
        holder.reference?.get()?.let {
            jobHandler?.removeCallbacks(it)
            holder.reference = null
        }
        jobHandler = null
    }

    override fun isJobActive(): Boolean {
        return holder.reference?.get() != null
                && jobHandler != null
    }

    override fun run() {
        holder.reference?.get()?.run()
        holder.reference = null
        jobHandler = null
    }

}
